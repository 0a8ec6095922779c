/* Replaces the NAS's file explorer CGIs (fileExplorer.cgi, upload.cgi, settings/recyclebin.cgi) for the NAS stand-in:
   share folders are the top-level folders of the stand-in's folder, each with a #Recycle bin; a folder whose
   owner lacks the x bit is reported without the traverse right. */
package nasstub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class FileExplorer {
    static final String BIN = "#Recycle";

    final NasStandIn nas;
    final File root;
    final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
    final AtomicInteger nextPid = new AtomicInteger(100);

    static class Cancelled extends IOException {
    }

    static class Job {
        volatile String state = "running";
        volatile int percent;
        volatile int error;
        volatile boolean cancel;
        volatile String file = "";
        volatile String path = "";
        long total = 1;
        long done;
        long size;
        List<Map<String, Object>> datas;

        void check(int n, String name) throws Cancelled {
            if (cancel) {
                throw new Cancelled();
            }
            done += n;
            file = name.substring(name.lastIndexOf('/') + 1);
            percent = (int) Math.min(99, done * 100 / Math.max(1, total));
        }

        void finish(int code) {
            error = code;
            if (code == 0 && !cancel) {
                percent = 100;
            }
            state = "ending";
        }
    }

    FileExplorer(NasStandIn nas) {
        this.nas = nas;
        this.root = nas.root;
    }

    Object handle(NasStandIn.Req r, String act) throws Exception {
        switch (act) {
            case "file_list":
                return fileList(r);
            case "createdir":
                return createDir(r);
            case "rename":
                return rename(r);
            case "delete":
                return delete(r);
            case "copy":
            case "move":
                return copyOrMove(r, act.equals("move"));
            case "compress_file":
                return compress(r);
            case "compression_list":
                return compressionList(r);
            case "extract_file":
                return extract(r);
            case "get_extract_compress_process":
            case "stop_extract_compress":
            case "copy_progress":
            case "get_properties_progress":
                return poll(r, act);
            case "add_links":
                return nas.addLinks(r);
            case "search_advanced":
                return search(r);
            case "search_status":
            case "search_list":
                return searchResult(r, act.equals("search_status"));
            case "get_properties":
                return properties(r);
            case "restore_files":
                return restore(r);
            default:
                return NasStandIn.err(5301);
        }
    }

    /** The file a NAS path such as /home/admin/a.txt names, or null when it is outside the share folders. */
    File file(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.isEmpty() || p.startsWith(".")) {
            return null;
        }
        Path f = new File(root, p).toPath().normalize();
        return f.startsWith(root.toPath()) && !f.equals(root.toPath()) ? f.toFile() : null;
    }

    String nasPath(File f) {
        return "/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i > 0 ? name.substring(i + 1).toLowerCase(Locale.ROOT) : "";
    }

    static String time(long t) {
        return new SimpleDateFormat("MM/dd/yyyy a hh:mm", Locale.ENGLISH).format(t);
    }

    static boolean hasSubdir(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                if (k.isDirectory()) {
                    return true;
                }
            }
        }
        return false;
    }

    List<File> children(File dir) {
        List<File> out = new ArrayList<File>();
        File[] kids = dir.listFiles();
        if (kids != null) {
            for (File k : kids) {
                if (!k.getName().startsWith(".")) {
                    out.add(k);
                }
            }
        }
        return out;
    }

    Map<String, Object> item(File f, String account) {
        boolean dir = f.isDirectory();
        String path = nasPath(f);
        String[] seg = path.split("/");
        String t = time(f.lastModified());
        String type = dir ? "dir" : ext(f.getName()).isEmpty() ? "file" : ext(f.getName());
        int itemType = seg.length >= 3 && seg[2].equals(BIN) ? (seg.length == 3 ? 8 : dir ? 4 : 2) : 1;
        return NasStandIn.map("exist_subdir", hasSubdir(f) ? 1 : 0, "is_dir", dir ? 1 : 0, "item_type", itemType,
                "filename", f.getName(), "extension_type", type, "file_path", path, "physical_path", "/volume1" + path,
                "file_size", dir ? 0 : f.length(), "access_time", t, "change_time", t, "modify_time", t,
                "file_permission", dir ? "drwxrwxrwx" : "-rwxrwxrwx", "owner", account, "group", "administrators",
                "enabled_acl", false, "access_permission", acl(f));
    }

    static String acl(File f) {
        try {
            return !f.isDirectory() || Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OWNER_EXECUTE)
                    ? "8191" : "8159";
        } catch (Exception e) {
            return "8191";
        }
    }

    Map<String, Object> searchItem(File f, String account) {
        Map<String, Object> a = item(f, account);
        String[] keys = {"exist_subdir", "exist_subdir", "folder", "is_dir", "text", "filename", "type", "extension_type",
                "path", "file_path", "filesize", "file_size", "at", "access_time", "ct", "change_time", "mt", "modify_time",
                "permission", "file_permission", "owner", "owner", "group", "group", "physical_path", "physical_path",
                "enabled_acl", "enabled_acl", "access_permission", "access_permission"};
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keys.length; i += 2) {
            m.put(keys[i], a.get(keys[i + 1]));
        }
        return m;
    }

    static void sort(List<File> list, final String by, final boolean desc) {
        Collections.sort(list, new Comparator<File>() {
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int c = 0;
                if (by.equals("filesize")) {
                    c = Long.compare(a.isDirectory() ? 0 : a.length(), b.isDirectory() ? 0 : b.length());
                } else if (by.equals("mt")) {
                    c = Long.compare(a.lastModified(), b.lastModified());
                } else if (by.equals("type") || by.equals("filetype")) {
                    c = ext(a.getName()).compareTo(ext(b.getName()));
                }
                if (c == 0) {
                    c = a.getName().compareToIgnoreCase(b.getName());
                }
                return desc ? -c : c;
            }
        });
    }

    static <T> List<T> page(List<T> l, int start, int limit) {
        int from = Math.min(Math.max(start, 0), l.size());
        int to = limit < 0 ? l.size() : Math.min(l.size(), from + limit);
        return new ArrayList<T>(l.subList(from, to));
    }

    Object fileList(NasStandIn.Req r) {
        String path = r.get("path", "");
        List<File> list = new ArrayList<File>();
        if (path.equals("share_folders") || path.equals("share")) {
            for (File f : children(root)) {
                if (f.isDirectory() && !(f.getName().equals("home") && "false".equals(r.get("showhome")))) {
                    list.add(f);
                }
            }
            sort(list, "name", false);
        } else {
            File dir = file(path);
            if (dir == null || !dir.isDirectory()) {
                return NasStandIn.err(5005);
            }
            String filter = r.get("filter", "").toLowerCase(Locale.ROOT);
            for (File f : children(dir)) {
                if ((f.isDirectory() || !"true".equals(r.get("onlydir")))
                        && (!f.getName().equals(BIN) || !"false".equals(r.get("showrecyclebin")))
                        && f.getName().toLowerCase(Locale.ROOT).contains(filter)) {
                    list.add(f);
                }
            }
            sort(list, r.get("sortway", "name"), "DESC".equalsIgnoreCase(r.get("dirway")));
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (File f : page(list, r.getInt("start", 0), r.getInt("limit", -1))) {
            data.add(item(f, r.account));
        }
        return NasStandIn.ok("total", list.size(), "all", list.size(), "haslargefiles", false, "data", data);
    }

    Object createDir(NasStandIn.Req r) {
        File parent = file(r.get("dest_path"));
        String name = r.get("dest_folder", "").trim();
        if (parent == null || !parent.isDirectory()) {
            return NasStandIn.err(5005);
        }
        if (name.isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) {
            return NasStandIn.err(5303);
        }
        if (name.getBytes(StandardCharsets.UTF_8).length > 255) {
            return NasStandIn.err(5602);
        }
        File d = new File(parent, name);
        if (d.exists()) {
            return NasStandIn.err(5008);
        }
        if (!d.mkdir()) {
            return NasStandIn.err(5401);
        }
        return NasStandIn.ok("text", name, "id", nasPath(d));
    }

    Object rename(NasStandIn.Req r) {
        File f = file(r.get("path", "") + "/" + r.get("current_filename", ""));
        String name = r.get("target_filename", "").trim();
        if (f == null || !f.exists()) {
            return NasStandIn.err(5005);
        }
        if (name.isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) {
            return NasStandIn.err(5303);
        }
        File t = new File(f.getParentFile(), name);
        if (t.exists()) {
            Map<String, Object> m = NasStandIn.err(5008);
            m.put("error_msg", "\"" + name + "\" already exists");
            return m;
        }
        return f.renameTo(t) ? NasStandIn.ok() : NasStandIn.err(5401);
    }

    Object delete(NasStandIn.Req r) throws IOException {
        int delway = 2;
        for (String name : NasStandIn.split(r.get("file", ""), "/")) {
            File f = file(r.get("path", "") + "/" + name);
            if (f == null || !f.exists()) {
                return NasStandIn.err(5005);
            }
            Path rel = root.toPath().relativize(f.toPath());
            if (rel.getNameCount() < 2) {
                return NasStandIn.err(5401);
            }
            if (rel.getName(1).toString().equals(BIN)) {
                deleteTree(f);
                delway = 1;
                continue;
            }
            File target = new File(new File(root, rel.getName(0) + "/" + BIN), rel.subpath(1, rel.getNameCount()).toString());
            target.getParentFile().mkdirs();
            deleteTree(target);
            Files.move(f.toPath(), target.toPath());
        }
        return NasStandIn.ok("pid", 0, "delway", delway);
    }

    static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                deleteTree(k);
            }
        }
        f.delete();
    }

    static void copyTree(File src, File dst, boolean overwrite) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            for (File k : src.listFiles()) {
                copyTree(k, new File(dst, k.getName()), overwrite);
            }
        } else if (overwrite || !dst.exists()) {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    static void moveTree(File src, File dst, boolean overwrite) throws IOException {
        if (!dst.exists()) {
            Files.move(src.toPath(), dst.toPath());
        } else if (src.isDirectory() && dst.isDirectory()) {
            for (File k : src.listFiles()) {
                moveTree(k, new File(dst, k.getName()), overwrite);
            }
            src.delete();
        } else if (overwrite) {
            deleteTree(dst);
            Files.move(src.toPath(), dst.toPath());
        }
    }

    /** Sources: src_path + names split on "/", or full paths split on "///"; ezsync/<uid> names an EZ Sync item. */
    Object copyOrMove(NasStandIn.Req r, boolean move) throws IOException {
        String files = r.get("file", "");
        String srcPath = r.get("src_path", "");
        List<String> srcs = new ArrayList<String>();
        if (!srcPath.isEmpty() && !files.contains("///")) {
            for (String name : NasStandIn.split(files, "/")) {
                srcs.add(srcPath + "/" + name);
            }
        } else {
            srcs = NasStandIn.split(files, "///");
        }
        String dest = r.get("dest_path", "");
        boolean overwrite = r.isTrue("overwrite");
        File destDir = dest.startsWith("ezsync/") ? null : file(dest);
        if (srcs.isEmpty() || (destDir == null ? !nas.ez.isFolder(dest.substring(7)) : !destDir.isDirectory())) {
            return NasStandIn.err(5005);
        }
        Job job = new Job();
        for (String s : srcs) {
            if (s.startsWith("ezsync/")) {
                if (destDir == null || nas.ez.exportTo(s.substring(7), destDir, overwrite) == null) {
                    return NasStandIn.err(5005);
                }
                if (move) {
                    nas.ez.purge(s.substring(7));
                }
                job.file = nas.ez.name(s.substring(7));
                continue;
            }
            File src = file(s);
            if (src == null || !src.exists()) {
                return NasStandIn.err(5005);
            }
            if (destDir != null && destDir.toPath().startsWith(src.toPath())) {
                return NasStandIn.err(5401);
            }
            if (destDir == null) {
                nas.ez.importFrom(src, dest.substring(7), overwrite);
                if (move) {
                    deleteTree(src);
                }
            } else if (move) {
                moveTree(src, new File(destDir, src.getName()), overwrite);
            } else {
                copyTree(src, new File(destDir, src.getName()), overwrite);
            }
            job.file = src.getName();
        }
        job.finish(0);
        return started(job, false);
    }

    Map<String, Object> started(Job job, boolean pidAsString) {
        String pid = String.valueOf(nextPid.incrementAndGet());
        jobs.put(pid, job);
        return NasStandIn.ok("pid", pidAsString ? pid : (Object) Integer.valueOf(pid));
    }

    Object poll(NasStandIn.Req r, String act) {
        Job j = jobs.get(r.get("pid", ""));
        if (j == null || j.error != 0) {
            return NasStandIn.err(j == null ? 5303 : j.error);
        }
        if (act.equals("stop_extract_compress")) {
            j.cancel = true;
            return NasStandIn.ok();
        }
        if (act.equals("copy_progress")) {
            return NasStandIn.ok("progress", j.percent == 100 ? 1.0 : 0.0, "file", j.file, "transmit_rate", 0.0);
        }
        if (act.equals("get_properties_progress")) {
            return NasStandIn.ok("status", "done", "files", Arrays.asList(NasStandIn.map("file_size", j.size)));
        }
        return NasStandIn.ok("state", j.state, "percent", j.percent, "filename", j.file, "path", j.path);
    }

    /** Mode 1 add, 2 update (newer only), 3 freshen (existing entries, newer only), 4 synchronize (sources only). */
    Object compress(NasStandIn.Req r) throws IOException {
        final List<File> srcs = new ArrayList<File>();
        for (String s : NasStandIn.split(r.get("file", ""), "///")) {
            File f = file(s);
            if (f == null || !f.exists()) {
                return NasStandIn.err(5005);
            }
            srcs.add(f);
        }
        String name = r.get("target_filename", "");
        if (srcs.isEmpty() || name.isEmpty() || name.contains("/")) {
            return NasStandIn.err(5302);
        }
        String d = r.get("dest_path", "-1");
        final File dest = d.equals("-1") ? srcs.get(0).getParentFile() : file(d);
        if (dest == null || !dest.isDirectory()) {
            return NasStandIn.err(5005);
        }
        final File target = new File(dest, name);
        final String type = "7z".equalsIgnoreCase(r.get("type")) ? "7z" : "zip";
        final String password = r.get("password", null);
        final int level = r.getInt("level", -1);
        final int mode = r.getInt("mode", 1);
        final Job job = new Job();
        job.path = nasPath(dest);
        job.file = name;
        NasStandIn.daemon(new Runnable() {
            public void run() {
                File tmp = new File(dest, ".nas-" + target.getName() + ".tmp");
                try {
                    List<Archives.Entry> entries = new ArrayList<Archives.Entry>();
                    for (File f : srcs) {
                        Archives.collect(f, f.getName(), entries);
                    }
                    if (target.exists() && mode != 4) {
                        entries = merge(target, password, entries, mode);
                    }
                    for (Archives.Entry e : entries) {
                        job.total += e.size;
                    }
                    Archives.write(tmp, type, entries, password, level, job);
                    Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    job.finish(0);
                } catch (Exception e) {
                    tmp.delete();
                    job.finish(e instanceof Cancelled ? 0 : 5401);
                }
            }
        });
        return started(job, false);
    }

    static List<Archives.Entry> merge(File archive, String password, List<Archives.Entry> fresh, int mode) throws IOException {
        final Map<String, Archives.Entry> all = new LinkedHashMap<String, Archives.Entry>();
        Archives.read(archive, password, true, new Archives.Visitor() {
            public void entry(Archives.Entry e, InputStream in) throws IOException {
                e.data = NasStandIn.readAll(in);
                all.put(e.name.replaceAll("/$", ""), e);
            }
        });
        for (Archives.Entry e : fresh) {
            Archives.Entry old = all.get(e.name);
            boolean newer = old == null || e.mtime > old.mtime + 2000;
            if (mode == 1 || (mode == 2 && newer) || (mode == 3 && old != null && newer)) {
                all.put(e.name, e);
            }
        }
        return new ArrayList<Archives.Entry>(all.values());
    }

    Object compressionList(NasStandIn.Req r) throws IOException {
        File dir = file(r.get("path"));
        File arc = dir == null ? null : new File(dir, r.get("src_file", ""));
        if (arc == null || !arc.isFile()) {
            return NasStandIn.err(5005);
        }
        String node = r.get("file", "/").replaceAll("^/+|/+$", "");
        Map<String, Map<String, Object>> kids = new LinkedHashMap<String, Map<String, Object>>();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        for (Archives.Entry e : Archives.list(arc)) {
            String n = e.name.replaceAll("^/+|/+$", "");
            String rest = node.isEmpty() ? n : n.startsWith(node + "/") ? n.substring(node.length() + 1) : "";
            int i = rest.indexOf('/');
            String child = i < 0 ? rest : rest.substring(0, i);
            if (child.isEmpty() || (kids.containsKey(child) && i >= 0)) {
                continue;
            }
            boolean folder = i >= 0 || e.dir;
            kids.put(child, NasStandIn.map("filename", child, "text", node.isEmpty() ? child : node + "/" + child,
                    "attributes", folder ? "D...." : "....A", "encrypted", e.encrypted && !folder ? "+" : "-", "method", "",
                    "size", String.valueOf(folder ? 0 : e.size), "packedsize", String.valueOf(folder ? 0 : e.packed),
                    "date", fmt.format(e.mtime)));
        }
        final boolean desc = "desc".equalsIgnoreCase(r.get("dirway"));
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(kids.values());
        Collections.sort(all, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = String.valueOf(b.get("attributes")).compareTo(String.valueOf(a.get("attributes")));
                int n = String.valueOf(a.get("filename")).compareToIgnoreCase(String.valueOf(b.get("filename")));
                return c != 0 ? c : desc ? -n : n;
            }
        });
        List<Map<String, Object>> datas = page(all, r.getInt("start", -1), r.getInt("limit", -1));
        return NasStandIn.ok("all", String.valueOf(all.size()), "datas", datas);
    }

    Object extract(NasStandIn.Req r) throws IOException {
        File dir = file(r.get("path"));
        final File arc = dir == null ? null : new File(dir, r.get("src_file", ""));
        final File dest = file(r.get("dest_path"));
        if (arc == null || !arc.isFile() || dest == null || !dest.isDirectory()) {
            return NasStandIn.err(5005);
        }
        String pw = r.get("password", "-1");
        final String password = pw.equals("-1") ? null : pw;
        final boolean overwrite = r.isTrue("overwrite");
        final Set<String> picked = new HashSet<String>();
        if (r.getInt("total", 0) > 0 && r.get("updatePath") == null) {
            for (String s : NasStandIn.split(r.get("file", ""), "///")) {
                picked.add(s.replaceAll("^/+|/+$", ""));
            }
        }
        final Job job = new Job();
        job.path = nasPath(dest);
        job.file = arc.getName();
        for (Archives.Entry e : Archives.list(arc)) {
            job.total += e.size;
        }
        NasStandIn.daemon(new Runnable() {
            public void run() {
                try {
                    Archives.read(arc, password, true, new Archives.Visitor() {
                        public void entry(Archives.Entry e, InputStream in) throws IOException {
                            String n = e.name.replaceAll("^/+|/+$", "");
                            boolean chosen = picked.isEmpty();
                            for (String p : picked) {
                                chosen |= n.equals(p) || n.startsWith(p + "/");
                            }
                            Path out = dest.toPath().resolve(n).normalize();
                            if (!chosen || !out.startsWith(dest.toPath()) || n.isEmpty()) {
                                return;
                            }
                            File f = out.toFile();
                            if (e.dir) {
                                f.mkdirs();
                            } else if (overwrite || !f.exists()) {
                                f.getParentFile().mkdirs();
                                try (OutputStream o = new FileOutputStream(f)) {
                                    Archives.copy(in, o, new byte[65536], job, n);
                                } catch (IOException x) {
                                    f.delete();
                                    throw x;
                                }
                                if (e.mtime > 0) {
                                    f.setLastModified(e.mtime);
                                }
                            }
                        }
                    });
                    job.finish(0);
                } catch (Exception e) {
                    job.finish(e instanceof Cancelled ? 0 : e instanceof Archives.NeedPassword ? 5603 : 5401);
                }
            }
        });
        return started(job, false);
    }


    void find(File dir, String keyword, List<File> into) {
        for (File f : children(dir)) {
            if (f.getName().equals(BIN)) {
                continue;
            }
            if (f.getName().toLowerCase(Locale.ROOT).contains(keyword)) {
                into.add(f);
            }
            if (f.isDirectory()) {
                find(f, keyword, into);
            }
        }
    }

    Object search(NasStandIn.Req r) {
        String keyword = r.get("keyword", "").toLowerCase(Locale.ROOT);
        String base = r.get("path1", "");
        File dir = base.isEmpty() ? root : file(base);
        if (dir == null || !dir.isDirectory()) {
            return NasStandIn.err(5005);
        }
        List<File> found = new ArrayList<File>();
        find(dir, keyword, found);
        Job job = new Job();
        job.datas = new ArrayList<Map<String, Object>>();
        sort(found, "name", false);
        for (File f : found) {
            job.datas.add(searchItem(f, r.account));
        }
        job.finish(0);
        return started(job, true);
    }

    Object searchResult(NasStandIn.Req r, boolean status) {
        String pid = r.get(status ? "pid" : "list", "");
        Job j = jobs.get(pid);
        if (j == null || j.datas == null) {
            return NasStandIn.err(5303);
        }
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(j.datas);
        if (!status) {
            final String by = r.get("sortway", "text");
            final boolean desc = "DESC".equalsIgnoreCase(r.get("dirway"));
            Collections.sort(all, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    if (!a.get("folder").equals(b.get("folder"))) {
                        return a.get("folder").equals(1) ? -1 : 1;
                    }
                    String k = by.equals("filesize") ? "filesize" : by.equals("filetype") ? "type" : by.equals("mt") ? "mt" : "text";
                    int c = k.equals("filesize") ? Long.compare(((Number) a.get(k)).longValue(), ((Number) b.get(k)).longValue())
                            : String.valueOf(a.get(k)).compareToIgnoreCase(String.valueOf(b.get(k)));
                    c = c != 0 ? c : String.valueOf(a.get("text")).compareToIgnoreCase(String.valueOf(b.get("text")));
                    return desc ? -c : c;
                }
            });
        }
        List<Map<String, Object>> datas = page(all, r.getInt("start", 0), r.getInt("limit", -1));
        if (status) {
            return NasStandIn.ok("status", "finish", "list", pid, "total", all.size(), "all", all.size(), "overlimit", 0,
                    "datas", datas);
        }
        return NasStandIn.ok("total", all.size(), "All", all.size(), "haslargefiles", false, "datas", datas);
    }

    static long sizeOf(File f) {
        long n = f.isFile() ? f.length() : 0;
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                n += sizeOf(k);
            }
        }
        return n;
    }

    Object properties(NasStandIn.Req r) {
        Job job = new Job();
        for (String s : NasStandIn.split(r.get("file_path", ""), "///")) {
            File f = file(s);
            if (f == null || !f.exists()) {
                return NasStandIn.err(5005);
            }
            job.size += sizeOf(f);
        }
        job.finish(0);
        return started(job, true);
    }


    /** Moves /<share>/#Recycle/<path> back to /<share>/<path>; option 1 overwrites, otherwise a clash is 5008. */
    Object restore(NasStandIn.Req r) throws IOException {
        int error = 0;
        for (String id : NasStandIn.split(r.get("file", ""), "///")) {
            File f = file(id);
            Path rel = f == null ? null : root.toPath().relativize(f.toPath());
            if (rel == null || !f.exists() || rel.getNameCount() < 3 || !rel.getName(1).toString().equals(BIN)) {
                error = 5005;
                continue;
            }
            File target = new File(new File(root, rel.getName(0).toString()), rel.subpath(2, rel.getNameCount()).toString());
            if (target.exists() && r.getInt("option", 0) != 1) {
                error = 5008;
                continue;
            }
            target.getParentFile().mkdirs();
            deleteTree(target);
            Files.move(f.toPath(), target.toPath());
        }
        return error == 0 ? NasStandIn.ok() : NasStandIn.err(error);
    }

    Object emptyRecycleBin(String share) {
        File s = file(share);
        if (s == null || !s.isDirectory() || s.getParentFile().compareTo(root) != 0) {
            return NasStandIn.err(5401);
        }
        File[] kids = new File(s, BIN).listFiles();
        if (kids != null) {
            for (File k : kids) {
                deleteTree(k);
            }
        }
        return NasStandIn.ok();
    }

    /** upload.cgi: the part of a multipart body holding a hand-made inner part "--*****" with the file name. */
    Object upload(NasStandIn.Req r) throws IOException {
        File dir = file(r.get("path"));
        byte[][] part = multipart(r);
        if (dir == null || part == null || part[1] == null) {
            return NasStandIn.err(dir == null ? 5005 : 5302);
        }
        File share = new File(root, root.toPath().relativize(dir.toPath()).getName(0).toString());
        if (!share.isDirectory()) {
            return NasStandIn.err(5005);
        }
        String name = new String(part[1], StandardCharsets.UTF_8);
        dir.mkdirs();
        File target = new File(dir, name.substring(name.replace('\\', '/').lastIndexOf('/') + 1));
        if (!target.exists() || r.isTrue("overwrite")) {
            write(part[0], target);
        }
        return NasStandIn.ok();
    }

    static void write(byte[] data, File target) throws IOException {
        File tmp = new File(target.getParentFile(), ".nas-" + target.getName() + ".part");
        Files.write(tmp.toPath(), data);
        Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The first part of a multipart body: {content, file name (or null)}; an inner "--*****" part is unwrapped. */
    static byte[][] multipart(NasStandIn.Req r) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, boundary, 0);
        int head = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        byte[] endMark = new byte[boundary.length + 2];
        endMark[0] = '\r';
        endMark[1] = '\n';
        System.arraycopy(boundary, 0, endMark, 2, boundary.length);
        int end = head < 0 ? -1 : indexOf(body, endMark, head + 4);
        if (end < 0) {
            return null;
        }
        String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
        byte[] content = Arrays.copyOfRange(body, head + 4, end);
        byte[] inner = "--*****\r\n".getBytes(StandardCharsets.ISO_8859_1);
        if (indexOf(content, inner, 0) == 0) {
            int ih = indexOf(content, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            headers = new String(content, 0, ih, StandardCharsets.UTF_8);
            content = Arrays.copyOfRange(content, ih + 4, content.length);
        }
        int f = headers.indexOf("filename=\"");
        String name = f < 0 ? null : headers.substring(f + 10, headers.indexOf('"', f + 10));
        return new byte[][]{content, name == null ? null : name.getBytes(StandardCharsets.UTF_8)};
    }
}
