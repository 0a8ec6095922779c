/* Replaces the NAS's archive tools for the NAS stand-in: zip and 7z writing, listing and reading. */
package nasstub;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

// Passwords: 7z uses AES-256 (commons-compress), zip uses the traditional PKWARE cipher written below.
class Archives {
    static class Entry {
        String name;
        File file;
        byte[] data;
        long mtime;
        long size;
        long packed;
        boolean dir;
        boolean encrypted;
    }

    static class NeedPassword extends IOException {
    }

    interface Visitor {
        void entry(Entry e, InputStream in) throws IOException;
    }

    static boolean is7z(File f) {
        return f.getName().toLowerCase().endsWith(".7z");
    }

    static void collect(File f, String name, List<Entry> into) {
        Entry e = new Entry();
        e.name = name;
        e.file = f;
        e.dir = f.isDirectory();
        e.mtime = f.lastModified();
        e.size = e.dir ? 0 : f.length();
        into.add(e);
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                collect(k, name + "/" + k.getName(), into);
            }
        }
    }

    static List<Entry> list(File f) throws IOException {
        final List<Entry> out = new ArrayList<Entry>();
        read(f, null, false, new Visitor() {
            public void entry(Entry e, InputStream in) {
                out.add(e);
            }
        });
        return out;
    }

    static Entry entry(SevenZArchiveEntry x) {
        Entry e = new Entry();
        e.name = x.getName();
        e.dir = x.isDirectory();
        e.size = x.getSize();
        e.packed = x.getSize();
        e.mtime = x.getHasLastModifiedDate() ? x.getLastModifiedDate().getTime() : 0;
        if (x.getContentMethods() != null) {
            for (SevenZMethodConfiguration c : x.getContentMethods()) {
                e.encrypted |= c.getMethod() == SevenZMethod.AES256SHA256;
            }
        }
        return e;
    }

    static Entry entry(ZipArchiveEntry z) {
        Entry e = new Entry();
        e.name = z.getName();
        e.dir = z.isDirectory();
        e.size = z.getSize();
        e.packed = z.getCompressedSize();
        e.mtime = z.getTime();
        e.encrypted = z.getGeneralPurposeBit().usesEncryption();
        return e;
    }

    /** Visits every entry (with its content if asked); a missing or wrong password on encrypted content throws NeedPassword. */
    static void read(File f, String password, boolean content, Visitor v) throws IOException {
        boolean encrypted = false;
        try {
            if (is7z(f)) {
                SevenZFile.Builder b = SevenZFile.builder().setFile(f);
                try (SevenZFile s = password == null ? b.get() : b.setPassword(password.toCharArray()).get()) {
                    SevenZArchiveEntry x;
                    while ((x = s.getNextEntry()) != null) {
                        Entry e = entry(x);
                        encrypted |= e.encrypted && content;
                        v.entry(e, !content ? null : x.hasStream() ? s.getInputStream(x) : new ByteArrayInputStream(new byte[0]));
                    }
                }
                return;
            }
            try (ZipFile z = ZipFile.builder().setFile(f).get()) {
                for (Enumeration<ZipArchiveEntry> en = z.getEntries(); en.hasMoreElements(); ) {
                    ZipArchiveEntry ze = en.nextElement();
                    Entry e = entry(ze);
                    encrypted |= e.encrypted && content;
                    if (!content || !e.encrypted) {
                        v.entry(e, content ? z.getInputStream(ze) : null);
                        continue;
                    }
                    if (password == null) {
                        throw new NeedPassword();
                    }
                    InputStream in = new Decrypt(z.getRawInputStream(ze), password);
                    in = ze.getMethod() == ZipArchiveEntry.DEFLATED ? new InflaterInputStream(in, new Inflater(true)) : in;
                    final CheckedInputStream c = new CheckedInputStream(in, new CRC32());
                    final long crc = ze.getCrc();
                    InputStream checked = new FilterInputStream(c) {
                        public int read(byte[] b, int off, int len) throws IOException {
                            int n = in.read(b, off, len);
                            if (n < 0 && c.getChecksum().getValue() != crc) {
                                throw new NeedPassword();
                            }
                            return n;
                        }

                        public void close() {
                        }
                    };
                    v.entry(e, checked);
                    while (checked.read(new byte[8192]) >= 0) {
                        continue;
                    }
                }
            }
        } catch (PasswordRequiredException e) {
            throw new NeedPassword();
        } catch (IOException e) {
            if (encrypted && !(e instanceof NeedPassword) && !(e instanceof FileExplorer.Cancelled)) {
                throw new NeedPassword();
            }
            throw e;
        }
    }

    /** Writes entries (from files or bytes) as type "7z" or "zip"; level -1/0/1/2 = default/low/middle/high. */
    static void write(File out, String type, List<Entry> entries, String password, int level, FileExplorer.Job job)
            throws IOException {
        int deflate = level == 0 ? 1 : level == 1 ? 5 : level == 2 ? 9 : 6;
        byte[] buf = new byte[65536];
        if (type.equals("7z")) {
            try (SevenZOutputFile o = password == null ? new SevenZOutputFile(out) : new SevenZOutputFile(out, password.toCharArray())) {
                o.setContentMethods(Collections.singletonList(new SevenZMethodConfiguration(SevenZMethod.DEFLATE, deflate)));
                for (Entry e : entries) {
                    SevenZArchiveEntry x = new SevenZArchiveEntry();
                    x.setName(e.name);
                    x.setDirectory(e.dir);
                    x.setLastModifiedDate(new Date(e.mtime));
                    o.putArchiveEntry(x);
                    try (InputStream in = e.dir ? new ByteArrayInputStream(buf, 0, 0) : open(e)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            job.check(n, e.name);
                            o.write(buf, 0, n);
                        }
                    }
                    o.closeArchiveEntry();
                }
            }
            return;
        }
        try (Counting co = new Counting(new BufferedOutputStream(new FileOutputStream(out)))) {
            ByteArrayOutputStream cd = new ByteArrayOutputStream();
            for (Entry e : entries) {
                byte[] name = (e.dir && !e.name.endsWith("/") ? e.name + "/" : e.name).getBytes(StandardCharsets.UTF_8);
                int dos = dosTime(e.mtime);
                boolean enc = password != null && !e.dir;
                int flags = 0x808 | (enc ? 1 : 0);
                int method = e.dir ? 0 : 8;
                long offset = co.count;
                le(co, 0x04034b50, 4, 20, 2, flags, 2, method, 2, dos, 4, 0, 4, 0, 4, 0, 4, name.length, 2, 0, 2);
                co.write(name);
                long start = co.count;
                CRC32 crc = new CRC32();
                long size = 0;
                if (!e.dir) {
                    OutputStream target = enc ? new Encrypt(co, password, dos) : co;
                    Deflater deflater = new Deflater(deflate, true);
                    DeflaterOutputStream d = new DeflaterOutputStream(target, deflater, 65536);
                    try (InputStream in = open(e)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            job.check(n, e.name);
                            crc.update(buf, 0, n);
                            size += n;
                            d.write(buf, 0, n);
                        }
                        d.finish();
                    } finally {
                        deflater.end();
                    }
                }
                long packed = co.count - start;
                le(co, 0x08074b50, 4, crc.getValue(), 4, packed, 4, size, 4);
                le(cd, 0x02014b50, 4, 20, 2, 20, 2, flags, 2, method, 2, dos, 4, crc.getValue(), 4, packed, 4, size, 4,
                        name.length, 2, 0, 2, 0, 2, 0, 2, 0, 2, e.dir ? 0x10 : 0, 4, offset, 4);
                cd.write(name);
            }
            long cdOffset = co.count;
            cd.writeTo(co);
            le(co, 0x06054b50, 4, 0, 2, 0, 2, entries.size(), 2, entries.size(), 2, cd.size(), 4, cdOffset, 4, 0, 2);
        }
    }

    static InputStream open(Entry e) throws IOException {
        return e.data != null ? new ByteArrayInputStream(e.data) : new FileInputStream(e.file);
    }

    static void copy(InputStream in, OutputStream o, byte[] buf, FileExplorer.Job job, String name) throws IOException {
        int n;
        while ((n = in.read(buf)) > 0) {
            job.check(n, name);
            o.write(buf, 0, n);
        }
    }

    /** Little-endian fields given as value, width pairs. */
    static void le(OutputStream o, long... vw) throws IOException {
        for (int i = 0; i < vw.length; i += 2) {
            for (int b = 0; b < vw[i + 1]; b++) {
                o.write((int) (vw[i] >>> (8 * b)) & 0xff);
            }
        }
    }

    static int dosTime(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        int year = Math.max(c.get(Calendar.YEAR), 1980);
        return ((year - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21) | (c.get(Calendar.DAY_OF_MONTH) << 16)
                | (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
    }

    static class Counting extends FilterOutputStream {
        long count;

        Counting(OutputStream o) {
            super(o);
        }

        public void write(int b) throws IOException {
            out.write(b);
            count++;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count += len;
        }
    }

    /** The traditional PKWARE zip cipher. */
    static class Cipher {
        static final int[] CRC = new int[256];

        static {
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                CRC[n] = c;
            }
        }

        int k0 = 0x12345678;
        int k1 = 0x23456789;
        int k2 = 0x34567890;

        Cipher(String password) {
            for (byte b : password.getBytes(StandardCharsets.UTF_8)) {
                update(b & 0xff);
            }
        }

        void update(int b) {
            k0 = CRC[(k0 ^ b) & 0xff] ^ (k0 >>> 8);
            k1 = (k1 + (k0 & 0xff)) * 134775813 + 1;
            k2 = CRC[(k2 ^ (k1 >>> 24)) & 0xff] ^ (k2 >>> 8);
        }

        int key() {
            int t = (k2 | 2) & 0xffff;
            return ((t * (t ^ 1)) >>> 8) & 0xff;
        }

        int encrypt(int p) {
            int c = (key() ^ p) & 0xff;
            update(p & 0xff);
            return c;
        }

        int decrypt(int c) {
            int p = (key() ^ c) & 0xff;
            update(p);
            return p;
        }
    }

    static class Encrypt extends FilterOutputStream {
        final Cipher cipher;

        Encrypt(OutputStream o, String password, int dos) throws IOException {
            super(o);
            cipher = new Cipher(password);
            byte[] head = new byte[12];
            NasStandIn.RANDOM.nextBytes(head);
            head[11] = (byte) (dos >>> 8);
            write(head, 0, 12);
        }

        public void write(int b) throws IOException {
            out.write(cipher.encrypt(b));
        }

        public void write(byte[] b, int off, int len) throws IOException {
            byte[] c = new byte[len];
            for (int i = 0; i < len; i++) {
                c[i] = (byte) cipher.encrypt(b[off + i]);
            }
            out.write(c, 0, len);
        }
    }

    static class Decrypt extends FilterInputStream {
        final Cipher cipher;

        Decrypt(InputStream in, String password) throws IOException {
            super(in);
            cipher = new Cipher(password);
            for (int i = 0; i < 12; i++) {
                if (read() < 0) {
                    throw new NeedPassword();
                }
            }
        }

        public int read() throws IOException {
            int c = in.read();
            return c < 0 ? c : cipher.decrypt(c);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            for (int i = 0; i < n; i++) {
                b[off + i] = (byte) cipher.decrypt(b[off + i] & 0xff);
            }
            return n;
        }
    }
}
