/* Replaces the NAS the app is a client of: its CGI web API (login, file explorer, download, upload, EZ Sync),
   its mDNS advertisement and wake-on-LAN, over a real folder, on loopback only. */
package nasstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class NasStandIn implements HttpHandler {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    public static final String SERVICE_TYPE = "_VELVEZA_ADM._tcp.local.";

    final File root;
    final Map<String, String> accounts;
    final String[] addresses;
    final String hostId;
    final String serverName = "StandInNAS";
    final String model = "SI-404";
    final String version = "3.5.0.R001";
    final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    final Map<String, Link> links = new ConcurrentHashMap<String, Link>();
    final Set<String> wokenMacs = Collections.synchronizedSet(new LinkedHashSet<String>());
    final FileExplorer fe;
    final EzSync ez;
    final List<HttpServer> servers = new ArrayList<HttpServer>();
    int port;
    int wolPort;
    boolean mdnsEnabled = true;
    ExecutorService pool;
    DatagramSocket wolSocket;
    volatile JmDNS jmdns;

    static class Link {
        List<String> ids = new ArrayList<String>();
        String password;
        long expires;
    }

    public NasStandIn(File root, Map<String, String> accounts, int port, String... addresses) throws IOException {
        this.root = root.getCanonicalFile();
        this.accounts = accounts;
        this.port = port;
        this.addresses = addresses.length > 0 ? addresses : new String[]{"127.0.0.1", "127.0.0.2"};
        int h = this.root.getPath().hashCode();
        this.hostId = String.format("00:11:32:%02x:%02x:%02x", (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
        this.fe = new FileExplorer(this);
        this.ez = new EzSync(this);
    }

    public NasStandIn(File root, File accountsFile, int port, String... addresses) throws IOException {
        this(root, readAccounts(accountsFile), port, addresses);
    }

    static Map<String, String> readAccounts(File f) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            int i = line.indexOf(':');
            if (i > 0 && !line.startsWith("#")) {
                m.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: NasStandIn <folder> <address[,address]> <port> [accounts file] [wake-on-LAN port]");
            System.exit(2);
        }
        File accounts = new File(args.length > 3 ? args[3] : "stubs/nas/accounts.txt");
        NasStandIn nas = new NasStandIn(new File(args[0]), accounts, Integer.parseInt(args[2]), args[1].split(","));
        nas.setWolPort(args.length > 4 ? Integer.parseInt(args[4]) : 0);
        nas.start();
        System.out.println("NAS stand-in on " + args[1] + " port " + nas.getPort() + ", wake-on-LAN on UDP port "
                + nas.getWolPort() + ", host id " + nas.getHostId());
    }

    public void setWolPort(int port) {
        wolPort = port;
    }

    public void setMdnsEnabled(boolean enabled) {
        mdnsEnabled = enabled;
    }

    public void setEzRecycleBinEnabled(boolean enabled) {
        ez.recycleBin = enabled;
    }

    public int getPort() {
        return port;
    }

    public int getWolPort() {
        return wolPort;
    }

    public String getHostId() {
        return hostId;
    }

    public String getServerName() {
        return serverName;
    }

    public Set<String> getWokenMacs() {
        return wokenMacs;
    }

    public void expireSessions() {
        sessions.clear();
        ez.clients.clear();
    }

    public synchronized void start() throws IOException {
        pool = Executors.newCachedThreadPool();
        for (String a : addresses) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(a), port), 50);
            s.createContext("/", this);
            s.setExecutor(pool);
            s.start();
            port = s.getAddress().getPort();
            servers.add(s);
        }
        wolSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(addresses[0]), wolPort));
        wolPort = wolSocket.getLocalPort();
        daemon(new Runnable() {
            public void run() {
                receiveMagicPackets(wolSocket);
            }
        });
        if (mdnsEnabled) {
            daemon(new Runnable() {
                public void run() {
                    advertise();
                }
            });
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "nas-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (pool != null) {
            pool.shutdownNow();
        }
        if (wolSocket != null) {
            wolSocket.close();
        }
        final JmDNS m = jmdns;
        jmdns = null;
        if (m != null) {
            daemon(new Runnable() {
                public void run() {
                    try {
                        m.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    void advertise() {
        try {
            Map<String, String> txt = new HashMap<String, String>();
            txt.put("httpport", String.valueOf(port));
            txt.put("httpsport", String.valueOf(port));
            txt.put("httpenabled", "1");
            txt.put("httpsenabled", "0");
            jmdns = JmDNS.create(InetAddress.getByName(addresses[0]), serverName);
            jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, serverName + "-" + port, port, 0, 0, txt));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void receiveMagicPackets(DatagramSocket socket) {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] b = packet.getData();
            boolean ok = packet.getLength() >= 102;
            for (int i = 0; ok && i < 6; i++) {
                ok = b[i] == (byte) 0xff;
            }
            for (int i = 12; ok && i < 102; i++) {
                ok = b[i] == b[6 + (i - 6) % 6];
            }
            if (ok) {
                wokenMacs.add(String.format("%02x:%02x:%02x:%02x:%02x:%02x", b[6], b[7], b[8], b[9], b[10], b[11]));
            }
        }
    }

    /** One request: its exchange, its parameters (query wins over a urlencoded body), its body and account. */
    static class Req {
        HttpExchange ex;
        Map<String, String> p = new HashMap<String, String>();
        byte[] body;
        String account;

        String get(String k) {
            return p.get(k);
        }

        String get(String k, String def) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? def : v;
        }

        int getInt(String k, int def) {
            try {
                return (int) Double.parseDouble(p.get(k));
            } catch (Exception e) {
                return def;
            }
        }

        boolean isTrue(String k) {
            String v = p.get(k);
            return "1".equals(v) || "true".equalsIgnoreCase(v) || "overwrite".equalsIgnoreCase(v);
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.body = readAll(ex.getRequestBody());
            parse(ex.getRequestURI().getRawQuery(), r.p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (r.body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                parse(new String(r.body, StandardCharsets.ISO_8859_1), r.p);
            }
            Object reply = route(ex.getRequestURI().getRawPath(), r);
            if (reply != null) {
                sendJson(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 200, err(8888));
        } finally {
            ex.close();
        }
    }

    Object route(String path, Req r) throws Exception {
        String act = r.get("act", "");
        if (path.equals("/")) {
            send(r.ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        if (path.startsWith("/share/")) {
            serveLink(r, path.substring(7));
            return null;
        }
        if (path.equals("/portal/apis/login.cgi")) {
            return login(r, act);
        }
        if (path.startsWith("/portal/apis/backupRestore/ezsync")) {
            return ez.handle(r, act, path.endsWith("ezsync_upload.cgi"));
        }
        r.account = sessions.get(r.get("sid", ""));
        boolean binary = path.endsWith("/download.cgi");
        if (r.account == null) {
            if (binary) {
                sendJson(r.ex, 401, err(5000));
                return null;
            }
            return err(5000);
        }
        if (path.equals("/portal/apis/fileExplorer/fileExplorer.cgi")) {
            return fe.handle(r, act);
        }
        if (path.equals("/portal/apis/settings/recyclebin.cgi") && act.equals("empty")) {
            return fe.emptyRecycleBin(r.get("name", ""));
        }
        if (binary) {
            File f = fe.file(act.equals("thumbnail") ? r.get("path") : r.get("path", "") + "/" + r.get("file", ""));
            if (f == null || !f.isFile()) {
                sendJson(r.ex, 404, err(5005));
            } else if (act.equals("thumbnail")) {
                sendThumbnail(r.ex, f, r.get("preferred_short_side_length", "le512"));
            } else {
                sendFile(r.ex, f, f.getName(), "0".equals(r.get("mod_cntype")));
            }
            return null;
        }
        if (path.equals("/portal/apis/fileExplorer/upload.cgi")) {
            return fe.upload(r);
        }
        sendJson(r.ex, 404, err(5301));
        return null;
    }

    Object login(Req r, String act) {
        if (act.equals("login")) {
            String account = r.get("account");
            String password = r.get("password");
            if (account == null || password == null) {
                return err(5302);
            }
            if (!password.equals(accounts.get(account))) {
                return err(5001);
            }
            String sid = token(16);
            sessions.put(sid, account);
            String ip = r.ex.getLocalAddress().getAddress().getHostAddress();
            return ok("sid", sid, "account", account, "isadministrators", "1", "isAdminGroup", "1", "hostid", hostId,
                    "hostname", serverName, "model", model, "serial", "SI" + hostId.replace(":", "").toUpperCase(Locale.ROOT),
                    "version", version, "osbit", "64", "chassis", "0", "haslcm", "0", "hasotbakup", "0", "platform", "x86_64",
                    "lanport", "1", "sataport", "4", "satabay", "4", "isfromlocal", "1", "islocal", "1", "wanip", ip, "ddns", "",
                    "iparray", Collections.singletonList(ip), "macarray", Collections.singletonList(hostId), "http_port", port,
                    "https_port", port);
        }
        String sid = r.get("sid", "");
        if (act.equals("revive")) {
            return sessions.containsKey(sid) ? ok() : err(5000);
        }
        if (act.equals("logout")) {
            sessions.remove(sid);
            return ok();
        }
        return err(5301);
    }

    Map<String, Object> addLinks(Req r) throws Exception {
        long expires = 0;
        String end = r.get("end_date", "");
        int dateType = r.getInt("datetype", 2);
        if (dateType == 0 && end.matches("\\d+-\\d+")) {
            String[] dh = end.split("-");
            expires = System.currentTimeMillis() + (Long.parseLong(dh[0]) * 24 + Long.parseLong(dh[1])) * 3600000L;
        } else if (dateType == 1 && !end.isEmpty()) {
            expires = new SimpleDateFormat("MM-dd-yyyy-HH-mm", Locale.ENGLISH).parse(end).getTime();
        }
        String expiration = expires == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(expires);
        List<String> ids = split(r.get("path", ""), "///");
        List<Link> made = new ArrayList<Link>();
        List<File> temps = new ArrayList<File>();
        for (String id : ids) {
            if (resolve(id, temps) == null) {
                cleanUp(temps);
                return err(5005);
            }
            if (made.isEmpty() || !"1".equals(r.get("savetozip"))) {
                Link l = new Link();
                l.password = r.get("password", "");
                l.expires = expires;
                made.add(l);
            }
            made.get(made.size() - 1).ids.add(id);
        }
        if (made.isEmpty()) {
            return err(5302);
        }
        String host = r.ex.getRequestHeaders().getFirst("Host");
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Link l : made) {
            String tok = token(8);
            links.put(tok, l);
            File f = resolve(l.ids.get(0), temps);
            String name = l.ids.size() > 1 ? "share.zip" : f.getName();
            data.add(map("url_link", "http://" + host + "/share/" + tok,
                    "file_path", l.ids.get(0).startsWith("ezsync/") || l.ids.size() > 1 ? l.ids.get(0) : fe.nasPath(f),
                    "name", name, "size", (double) FileExplorer.sizeOf(f), "type", f.isDirectory() ? "dir" : FileExplorer.ext(name),
                    "date_type", String.valueOf(dateType), "end_date", end, "user", r.account, "password", l.password,
                    "permission", r.get("permission", "1"), "expiration_date", expiration));
        }
        cleanUp(temps);
        return ok("expiration_date", expiration, "data", data);
    }

    /** A file explorer path, or ezsync/<uid> exported to a temporary folder. */
    File resolve(String id, List<File> temps) throws IOException {
        if (id.startsWith("ezsync/")) {
            File tmp = Files.createTempDirectory("nas-ez").toFile();
            temps.add(tmp);
            return ez.exportTo(id.substring(7), tmp, true);
        }
        File f = fe.file(id);
        return f != null && f.exists() ? f : null;
    }

    void serveLink(Req r, String tok) throws Exception {
        Link l = links.get(tok);
        if (l == null || (l.expires != 0 && l.expires < System.currentTimeMillis())) {
            sendJson(r.ex, 404, err(5005));
            return;
        }
        if (!l.password.isEmpty() && !l.password.equals(r.get("password"))) {
            sendJson(r.ex, 401, err(5001));
            return;
        }
        List<File> files = new ArrayList<File>();
        List<File> temps = new ArrayList<File>();
        try {
            for (String id : l.ids) {
                File f = resolve(id, temps);
                if (f == null) {
                    sendJson(r.ex, 404, err(5005));
                    return;
                }
                files.add(f);
            }
            sendFiles(r, files);
        } finally {
            cleanUp(temps);
        }
    }

    static void cleanUp(List<File> temps) {
        for (File t : temps) {
            FileExplorer.deleteTree(t);
        }
    }

    void sendFiles(Req r, List<File> files) throws IOException {
        if (files.size() == 1 && files.get(0).isFile()) {
            sendFile(r.ex, files.get(0), files.get(0).getName(), true);
            return;
        }
        File zip = File.createTempFile("nas-link", ".zip");
        try {
            List<Archives.Entry> entries = new ArrayList<Archives.Entry>();
            for (File f : files) {
                Archives.collect(f, f.getName(), entries);
            }
            Archives.write(zip, "zip", entries, null, -1, new FileExplorer.Job());
            sendFile(r.ex, zip, files.size() == 1 ? files.get(0).getName() + ".zip" : "share.zip", true);
        } finally {
            zip.delete();
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("success", true);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> err(int code) {
        return map("success", false, "error_code", code, "error_msg", "error " + code);
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static List<String> split(String s, String sep) {
        List<String> out = new ArrayList<String>();
        for (String x : s.split(java.util.regex.Pattern.quote(sep))) {
            if (!x.isEmpty()) {
                out.add(x);
            }
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form decoding: '+' is a space, %XX are bytes, raw characters are kept; UTF-8, else ISO-8859-1. */
    static void parse(String q, Map<String, String> into) {
        if (q == null) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            if (!k.isEmpty() && !into.containsKey(k)) {
                into.put(k, i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    static void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream o = ex.getResponseBody();
        o.write(data);
        o.close();
    }

    /** Sends a file, or the part a "Range: bytes=a-b" header asks for (206), with an exact Content-Length. */
    static void sendFile(HttpExchange ex, File f, String name, boolean attachment) throws IOException {
        long len = f.length();
        long from = 0;
        long to = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ab = range.substring(6).trim().split("-", -1);
            try {
                if (ab[0].isEmpty()) {
                    from = Math.max(0, len - Long.parseLong(ab[1]));
                } else {
                    from = Long.parseLong(ab[0]);
                    if (!ab[1].isEmpty()) {
                        to = Math.min(to, Long.parseLong(ab[1]));
                    }
                }
            } catch (NumberFormatException e) {
                from = len;
            }
            if (from > to || from >= len) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                sendJson(ex, 416, err(5303));
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (attachment) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
                    + java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        }
        long count = to - from + 1;
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        OutputStream o = ex.getResponseBody();
        RandomAccessFile in = new RandomAccessFile(f, "r");
        try {
            in.seek(from);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                o.write(buf, 0, n);
                count -= n;
            }
        } finally {
            in.close();
            o.close();
        }
    }

    /** A copy of the image scaled so that its short side is at most the number in "le<N>". */
    static void sendThumbnail(HttpExchange ex, File f, String le) throws IOException {
        BufferedImage img;
        InputStream in = new FileInputStream(f);
        try {
            img = ImageIO.read(in);
        } catch (Exception e) {
            img = null;
        } finally {
            in.close();
        }
        if (img == null) {
            sendJson(ex, 404, err(5005));
            return;
        }
        int limit = 512;
        try {
            limit = Integer.parseInt(le.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            limit = 512;
        }
        double scale = Math.min(1.0, limit / (double) Math.min(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
        String ext = FileExplorer.ext(f.getName());
        boolean jpeg = ext.equals("jpg") || ext.equals("jpeg");
        BufferedImage out = new BufferedImage(w, h, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(out, jpeg ? "jpg" : "png", b);
        send(ex, 200, jpeg ? "image/jpeg" : "image/png", b.toByteArray());
    }
}
