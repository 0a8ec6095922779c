/* Replaces the NAS's EZ Sync space and its CGIs (ezsync.cgi, ezsync_upload.cgi) for the NAS stand-in: items with
   uids, versions and a recycle bin in <folder>/.ezsync/index.json, their contents in <folder>/.ezsync/files/<uid>. */
package nasstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EzSync {
    static final String ROOT = "1";
    static final String BIN = "2";

    static class Item {
        String uid;
        String name;
        String parent;
        String type;
        int version = 1;
        long size;
        long mtime;
        boolean recycled;
    }

    static class State {
        int next = 3;
        Map<String, Item> items = new LinkedHashMap<String, Item>();
    }

    final NasStandIn nas;
    final File files;
    final File index;
    final Map<String, String> clients = new ConcurrentHashMap<String, String>();
    volatile boolean recycleBin = true;
    State st;

    EzSync(NasStandIn nas) throws IOException {
        this.nas = nas;
        File dir = new File(nas.root, ".ezsync");
        files = new File(dir, "files");
        index = new File(dir, "index.json");
        files.mkdirs();
        if (index.exists()) {
            st = NasStandIn.GSON.fromJson(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8), State.class);
        } else {
            st = new State();
            add(ROOT, "EZ Sync", "0", "folder");
            add(BIN, "Recycle Bin", ROOT, "recyclebin");
            save();
        }
    }

    Item add(String uid, String name, String parent, String type) {
        Item i = new Item();
        i.uid = uid != null ? uid : String.valueOf(st.next++);
        i.name = name;
        i.parent = parent;
        i.type = type;
        i.mtime = System.currentTimeMillis() / 1000;
        st.items.put(i.uid, i);
        return i;
    }

    void save() throws IOException {
        File tmp = new File(index.getPath() + ".tmp");
        Files.write(tmp.toPath(), NasStandIn.GSON.toJson(st).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), index.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    File content(Item i) {
        return new File(files, i.uid);
    }

    static boolean folder(Item i) {
        return !i.type.equals("file");
    }

    /** In the recycle bin: recycled itself or below a recycled folder. */
    boolean inBin(Item i) {
        for (Item p = i; p != null; p = st.items.get(p.parent)) {
            if (p.recycled) {
                return true;
            }
        }
        return false;
    }

    Item active(String uid) {
        Item i = st.items.get(uid);
        return i == null || inBin(i) ? null : i;
    }

    List<Item> kids(String uid, boolean bin) {
        List<Item> out = new ArrayList<Item>();
        for (Item i : st.items.values()) {
            if (uid.equals(i.parent) && (bin || !i.recycled)) {
                out.add(i);
            }
        }
        return out;
    }

    List<Item> binTop() {
        List<Item> out = new ArrayList<Item>();
        for (Item i : st.items.values()) {
            if (i.recycled && !inBin(st.items.containsKey(i.parent) ? st.items.get(i.parent) : null)) {
                out.add(i);
            }
        }
        return out;
    }

    Item child(String parent, String name) {
        for (Item i : kids(parent, false)) {
            if (i.name.equals(name)) {
                return i;
            }
        }
        return null;
    }

    Map<String, Object> json(Item i) {
        String ext = FileExplorer.ext(i.name);
        return NasStandIn.map("uid", i.uid, "version", String.valueOf(i.version), "name", i.name, "type", i.type,
                "size", i.size, "modifiedtime", i.mtime, "parent", i.parent, "extension", folder(i) || ext.isEmpty() ? "" : "." + ext);
    }

    synchronized boolean isFolder(String uid) {
        Item i = active(uid);
        return i != null && i.type.equals("folder");
    }

    synchronized String name(String uid) {
        Item i = st.items.get(uid);
        return i == null ? "" : i.name;
    }

    synchronized void purge(String uid) throws IOException {
        for (Item k : kids(uid, true)) {
            purge(k.uid);
        }
        if (!uid.equals(ROOT) && !uid.equals(BIN) && st.items.remove(uid) != null) {
            new File(files, uid).delete();
        }
        save();
    }

    /** Copies an item (a folder with its contents) into a folder of the file system; returns the copy. */
    synchronized File exportTo(String uid, File destDir, boolean overwrite) throws IOException {
        Item i = st.items.get(uid);
        if (i == null || i.type.equals("recyclebin")) {
            return null;
        }
        File t = new File(destDir, i.name);
        if (folder(i)) {
            t.mkdirs();
            for (Item k : kids(uid, inBin(i))) {
                exportTo(k.uid, t, overwrite);
            }
        } else if (overwrite || !t.exists()) {
            Files.copy(content(i).toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
            t.setLastModified(i.mtime * 1000);
        }
        return t;
    }

    /** Copies a file or folder of the file system into an EZ Sync folder; an existing file gets a new version. */
    synchronized void importFrom(File src, String parent, boolean overwrite) throws IOException {
        Item same = child(parent, src.getName());
        if (src.isDirectory()) {
            Item d = same != null && same.type.equals("folder") ? same : add(null, src.getName(), parent, "folder");
            for (File k : src.listFiles()) {
                importFrom(k, d.uid, overwrite);
            }
        } else if (same == null || (overwrite && !folder(same))) {
            store(same != null ? same : add(null, src.getName(), parent, "file"), Files.readAllBytes(src.toPath()));
        }
        save();
    }

    void store(Item i, byte[] data) throws IOException {
        if (content(i).exists()) {
            i.version++;
        }
        FileExplorer.write(data, content(i));
        i.size = data.length;
        i.mtime = System.currentTimeMillis() / 1000;
    }

    Object handle(NasStandIn.Req r, String act, boolean upload) throws Exception {
        if (act.equals("device_login")) {
            String account = nas.sessions.get(r.get("sid", ""));
            if (account == null) {
                return NasStandIn.err(5000);
            }
            String id = NasStandIn.token(16);
            clients.put(id, account);
            return NasStandIn.ok("device_info", NasStandIn.map("user", account, "client_id", id,
                    "device_name", r.get("device_name", ""), "device_ip", r.ex.getRemoteAddress().getAddress().getHostAddress(),
                    "device_type", r.get("device_type", ""), "valid", true, "device_uid", NasStandIn.token(8),
                    "time", System.currentTimeMillis() / 1000));
        }
        String user = clients.get(r.get("client_id", ""));
        r.account = user != null && user.equalsIgnoreCase(r.get("user", "")) ? user : null;
        boolean download = act.equals("download") && !upload;
        if (r.account == null && download) {
            r.account = nas.sessions.get(r.get("sid", ""));
        }
        if (r.account == null) {
            if (download) {
                NasStandIn.sendJson(r.ex, 401, NasStandIn.err(5000));
                return null;
            }
            return NasStandIn.err(5000);
        }
        if (download) {
            Item i;
            synchronized (this) {
                i = st.items.get(r.get("uid", ""));
            }
            if (i == null || folder(i) || !content(i).isFile()) {
                NasStandIn.sendJson(r.ex, 404, NasStandIn.err(5005));
            } else if (r.get("preferred_short_side_length") != null) {
                NasStandIn.sendThumbnail(r.ex, content(i), r.get("preferred_short_side_length"));
            } else {
                NasStandIn.sendFile(r.ex, content(i), i.name, r.isTrue("download"));
            }
            return null;
        }
        synchronized (this) {
            Object reply = upload ? upload(r) : act(r, act);
            save();
            return reply;
        }
    }

    Object upload(NasStandIn.Req r) throws IOException {
        Item parent = active(r.get("parent", ""));
        byte[][] part = FileExplorer.multipart(r);
        String name = r.get("name", "");
        if (parent == null || !folder(parent) || part == null || name.isEmpty() || name.contains("/")) {
            return NasStandIn.err(parent == null ? 5005 : 5302);
        }
        Item same = child(parent.uid, name);
        if (same != null && folder(same)) {
            return NasStandIn.err(5008);
        }
        Item i = same != null ? same : add(null, name, parent.uid, "file");
        store(i, part[0]);
        return NasStandIn.ok("data", json(i));
    }

    /** Resolves a name clash with conflict_act: "overwrite"/"1" replaces, "skip"/"0" leaves things, else 5008. */
    int clash(NasStandIn.Req r, Item same) throws IOException {
        String how = r.get("conflict_act", "");
        if (same == null) {
            return 0;
        }
        if (how.equals("overwrite") || how.equals("1")) {
            purge(same.uid);
            return 0;
        }
        return how.equals("skip") || how.equals("0") ? -1 : 5008;
    }

    Object act(NasStandIn.Req r, String act) throws IOException {
        String uid = r.get("uid", "");
        Item i = st.items.get(uid);
        switch (act) {
            case "device_logout":
                clients.remove(r.get("client_id", ""));
                return NasStandIn.ok();
            case "get_setting":
                return NasStandIn.ok("recycle_bin_enable", recycleBin, "max_file_version", 32, "volume", "1",
                        "file_version_keep_time", 30, "log_keep_time", 30, "volume_list", Collections.singletonList(1),
                        "log_number", 1000, "welcome", false, "recycle_bin_keep_time", 30);
            case "list_folder":
            case "list_recycle_bin_folder":
                return list(r, act.equals("list_recycle_bin_folder"));
            case "list_parent":
            case "list_recycle_bin_parent":
                if (i == null) {
                    return NasStandIn.err(5005);
                }
                List<Object> chain = new ArrayList<Object>();
                for (Item p = st.items.get(i.parent); p != null; p = st.items.get(p.parent)) {
                    chain.add(0, json(p));
                }
                return NasStandIn.ok("data", chain, "total_count", chain.size(), "has_more", false);
            case "create_folder":
                Item parent = active(r.get("parent", ""));
                String name = r.get("name", "").trim();
                if (parent == null || !folder(parent) || name.isEmpty() || name.contains("/")) {
                    return NasStandIn.err(parent == null ? 5005 : 5303);
                }
                if (child(parent.uid, name) != null) {
                    return NasStandIn.err(5008);
                }
                return NasStandIn.ok("data", json(add(null, name, parent.uid, "folder")));
            case "delete":
                if (i == null || inBin(i) || uid.equals(ROOT) || uid.equals(BIN)) {
                    return NasStandIn.err(5005);
                }
                if (r.isTrue("real_delete")) {
                    purge(uid);
                } else {
                    i.recycled = true;
                }
                return NasStandIn.ok();
            case "remove_file_from_recycle_bin":
                if (i == null || !inBin(i)) {
                    return NasStandIn.err(5005);
                }
                purge(uid);
                return NasStandIn.ok();
            case "remove_all_file_from_recycle_bin":
                for (Item t : binTop()) {
                    purge(t.uid);
                }
                return NasStandIn.ok();
            case "restore_file_from_recycle_bin":
                if (i == null || !i.recycled) {
                    return NasStandIn.err(5005);
                }
                if (active(i.parent) == null) {
                    i.parent = ROOT;
                }
                int c = clash(r, child(i.parent, i.name));
                if (c <= 0) {
                    i.recycled = c == 0 ? false : i.recycled;
                    return NasStandIn.ok();
                }
                return NasStandIn.err(c);
            case "update_matadata":
                return update(r);
            default:
                return NasStandIn.err(5301);
        }
    }

    /** update_matadata: body request_values={"file":{...}}; a new name and/or parent renames or moves the item. */
    Object update(NasStandIn.Req r) throws IOException {
        String body = new String(r.body, StandardCharsets.UTF_8).trim();
        body = body.startsWith("request_values=") ? body.substring(15) : body;
        body = body.startsWith("%") ? NasStandIn.decode(body) : body;
        JsonObject f = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("file");
        Item i = f == null ? null : active(string(f.get("uid"), ""));
        if (i == null || i.uid.equals(ROOT) || i.uid.equals(BIN)) {
            return NasStandIn.err(5005);
        }
        String name = string(f.get("name"), i.name);
        Item parent = active(string(f.get("parent"), i.parent));
        if (parent == null || !folder(parent) || name.isEmpty() || name.contains("/")) {
            return NasStandIn.err(5303);
        }
        for (Item p = parent; p != null; p = st.items.get(p.parent)) {
            if (p == i) {
                return NasStandIn.err(5401);
            }
        }
        Item same = child(parent.uid, name);
        int c = clash(r, same == i ? null : same);
        if (c > 0) {
            return NasStandIn.err(c);
        }
        if (c == 0) {
            i.name = name;
            i.parent = parent.uid;
            i.version++;
        }
        return NasStandIn.ok();
    }

    static String string(JsonElement e, String def) {
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsString();
    }

    Object list(NasStandIn.Req r, boolean bin) {
        String uid = r.get("uid", bin ? BIN : ROOT);
        String key = r.get("search_key", "").toLowerCase(Locale.ROOT);
        List<Item> base;
        if (bin && (uid.equals(BIN) || uid.equals(ROOT))) {
            base = binTop();
        } else {
            Item dir = st.items.get(uid);
            if (dir == null || inBin(dir) != bin || !folder(dir)) {
                return NasStandIn.err(5005);
            }
            base = kids(!bin && "all".equals(r.get("location")) ? ROOT : uid, bin);
        }
        List<Item> out = base;
        if (!key.isEmpty()) {
            out = new ArrayList<Item>();
            deep(base, bin, out);
            for (int k = out.size() - 1; k >= 0; k--) {
                if (out.get(k).uid.equals(BIN) || !out.get(k).name.toLowerCase(Locale.ROOT).contains(key)) {
                    out.remove(k);
                }
            }
        }
        final String by = r.get("sort_by", "name");
        final boolean desc = "DESC".equalsIgnoreCase(r.get("order_by"));
        Collections.sort(out, new Comparator<Item>() {
            public int compare(Item a, Item b) {
                if (folder(a) != folder(b)) {
                    return folder(a) ? -1 : 1;
                }
                int c = by.equals("size") ? Long.compare(a.size, b.size)
                        : by.contains("time") ? Long.compare(a.mtime, b.mtime)
                        : by.equals("type") ? FileExplorer.ext(a.name).compareTo(FileExplorer.ext(b.name)) : 0;
                c = c != 0 ? c : a.name.compareToIgnoreCase(b.name);
                return desc ? -c : c;
            }
        });
        int start = Math.max(0, r.getInt("start", 0));
        int limit = r.getInt("limit", 0);
        List<Object> data = new ArrayList<Object>();
        for (Item x : FileExplorer.page(out, start, limit <= 0 ? -1 : limit)) {
            data.add(json(x));
        }
        return NasStandIn.ok("data", data, "total_count", out.size(), "has_more", start + data.size() < out.size());
    }

    void deep(List<Item> items, boolean bin, List<Item> into) {
        for (Item i : items) {
            into.add(i);
            if (folder(i) && !i.uid.equals(BIN)) {
                deep(kids(i.uid, bin), bin, into);
            }
        }
    }
}
