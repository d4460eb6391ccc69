/*
 * The enterprise cloud of the stand-in OA server: a tree of clouds, folders and files seeded from
 * cloud.json. Lists a folder (root: the clouds), searches files by name, deletes from a folder,
 * takes multipart uploads into a folder and hands out a file's stored bytes.
 */
package oaserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cloud {

    /** One entry as the app's EnterpriseCloudListBean.Data reads it; parentId "" for a cloud. */
    public static class Item {
        public String id, parentId, name, ext, createUserName, createDateStr;
        public boolean isFile;
        public double fileSize;
    }

    static class Data {
        List<Item> items;
        Map<String, String> contents;
    }

    public final Map<String, Item> items = new LinkedHashMap<>();
    /** file id -> stored bytes */
    public final Map<String, byte[]> contents = new LinkedHashMap<>();
    private final OaServer server;

    Cloud(OaServer server) {
        this.server = server;
        Data data = Seed.load("cloud.json", Data.class);
        for (Item item : data.items) items.put(item.id, item);
        data.contents.forEach((id, base64) -> {
            contents.put(id, Base64.getDecoder().decode(base64));
            items.get(id).fileSize = contents.get(id).length;
        });
        server.route("/diskApp/queryAllMyDisk", this::list);
        server.route("/diskApp/deleteFolderAndFile", this::delete);
        server.route("/diskApp/uploadFile", this::upload);
    }

    /** The children of a folder: by "parentId", the clouds without it, or the files whose name holds "name". */
    synchronized Response list(Request r) {
        String name = r.param("name"), parentId = r.param("parentId", "");
        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (name != null ? item.isFile && item.name.contains(name) : item.parentId.equals(parentId)) found.add(item);
        }
        return answer("1", "SUCCESS", found);
    }

    /** Deletes the "ids" (comma-joined) with all they hold; each must lie in folder "parentId". */
    synchronized Response delete(Request r) {
        List<String> ids = new ArrayList<>(Arrays.asList(r.param("ids", "").split(",")));
        ids.removeIf(String::isEmpty);
        for (String id : ids) {
            Item item = items.get(id);
            if (item == null || !item.parentId.equals(r.param("parentId"))) return answer("0", "文件不在当前目录", null);
        }
        while (!ids.isEmpty()) {
            String id = ids.remove(0);
            items.remove(id);
            contents.remove(id);
            for (Item child : items.values()) if (child.parentId.equals(id)) ids.add(child.id);
        }
        return answer("1", "删除成功", null);
    }

    /** multipart/form-data: "parentId" (a folder) and "file" (its name and bytes). */
    synchronized Response upload(Request r) {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, byte[]> parts = multipart(r, names);
        Item folder = items.get(text(parts.get("parentId")));
        String fileName = names.get("file");
        if (folder == null || folder.isFile || fileName == null || fileName.isEmpty()) return answer("0", "目录不存在", null);
        Item item = new Item();
        item.id = UUID.randomUUID().toString().replace("-", "");
        item.parentId = folder.id;
        item.name = fileName;
        item.ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        item.isFile = true;
        item.fileSize = parts.get("file").length;
        item.createUserName = server.users.byId.get(r.userId).userName;
        item.createDateStr = "刚刚";
        items.put(item.id, item);
        contents.put(item.id, parts.get("file"));
        return answer("1", "上传成功", null);
    }

    /** A file's bytes by "id" (form or query); an unknown id is not found. */
    public synchronized Response download(Request r) {
        byte[] bytes = contents.get(r.param("id", ""));
        return bytes == null ? null : Response.bytes(bytes, "application/octet-stream");
    }

    private static Response answer(String errorCode, String msg, List<Item> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", errorCode);
        answer.put("msg", msg);
        if (data != null) answer.put("data", data);
        return Response.json(answer);
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts of a multipart body by field name; file names go to fileNames. */
    private static Map<String, byte[]> multipart(Request r, Map<String, String> fileNames) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0]).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        for (int at = indexOf(body, delimiter, 0), next; at >= 0; at = next) {
            int head = at + delimiter.length + 2;
            next = indexOf(body, delimiter, head);
            if (next < 0) break;
            int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers), file = FILE.matcher(headers);
            if (!name.find()) continue;
            parts.put(name.group(1), Arrays.copyOfRange(body, data, next - 2));
            if (file.find()) fileNames.put(name.group(1), file.group(1));
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
