/*
 * Meetings and agendas of the stand-in OA server: the meeting list (paged), a meeting's detail, an
 * agenda's detail and the votes on it, a project's document list, and the attachment store that
 * /base/downloadAttachment serves (GET ?id= or POST id=). Seeded from meetings.json.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Meetings {

    public static class Meeting {
        public String id, name, meetingName, meetingType, meetingTime, status, time;
        public List<String> agendas = new ArrayList<>(), attachments = new ArrayList<>();
    }

    /** One voting member of an agenda; result "null" until the member votes. */
    public static class Voter {
        public String id, userId, result, reason;
    }

    public static class Agenda {
        public String id, status, viewAuthority;
        /** the agenda's other fields, shown as they are */
        public JsonObject fields;
        public List<Voter> voters;
        public JsonArray relatCompanyList, preconditionList, manageRequirementList;
        public List<String> attachments;
    }

    public static class Attachment {
        public String id, originalFileName, ext, createDate, ownerName, attachmentMemo;
    }

    public static class Document {
        public String id, documentTypeId, isDefault, name, type;
        public List<String> attachments;
    }

    public static class Project {
        public JsonArray documentTypeList;
        public List<Document> documents;
    }

    static class Data {
        List<Meeting> meetings;
        List<Agenda> agendas;
        List<Attachment> attachments;
        Map<String, Project> projects;
        Map<String, String> store;
    }

    public final List<Meeting> meetings;
    public final Map<String, Agenda> agendas = new LinkedHashMap<>();
    public final Map<String, Attachment> attachments = new LinkedHashMap<>();
    public final Map<String, Project> projects;
    /** the files' bytes by attachment id */
    public final Map<String, byte[]> store = new LinkedHashMap<>();
    private final Users users;

    Meetings(OaServer server) {
        Data data = Seed.load("meetings.json", Data.class);
        meetings = data.meetings;
        for (Agenda a : data.agendas) agendas.put(a.id, a);
        for (Attachment f : data.attachments) attachments.put(f.id, f);
        projects = data.projects;
        data.store.forEach((id, text) -> store.put(id, text.getBytes(StandardCharsets.UTF_8)));
        users = server.users;

        server.route("/m/meeting/queryMeeting", this::list);
        server.route("/meetting/meettingForm.json", this::meeting);
        server.route("/meetting/agendaManageForm.json", this::agenda);
        server.route("/meetting/saveAppResult", this::vote);
        server.route("/m/activiti/projectData.json", this::projectData);
    }

    /** Meetings of the asked status, one page of rowCount rows; total counts them all. */
    private Response list(Request r) {
        List<Meeting> found = new ArrayList<>();
        for (Meeting m : meetings) if (r.param("status", m.status).equals(m.status)) found.add(m);
        int rows = r.intParam("rowCount", 20), from = Math.max(0, (r.intParam("current", 1) - 1) * rows);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("total", found.size());
        answer.put("rows", found.subList(Math.min(from, found.size()), Math.min(from + rows, found.size())));
        return Response.json(answer);
    }

    private Response meeting(Request r) {
        Meeting m = null;
        for (Meeting each : meetings) if (each.id.equals(r.param("id"))) m = each;
        if (m == null) return null;
        List<JsonObject> agendaList = new ArrayList<>();
        for (String id : m.agendas) agendaList.add(agendaJson(agendas.get(id)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("meeting", m);
        answer.put("agendaList", agendaList);
        answer.put("attachmentList", files(m.attachments));
        answer.put("isOpenVote", "1");
        return Response.json(answer);
    }

    /** The agenda with its voters as "name:result:userId:voterId,…", the same order as partList. */
    private JsonObject agendaJson(Agenda a) {
        JsonObject o = a.fields.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("status", a.status);
        List<String> participants = new ArrayList<>();
        for (Voter v : a.voters) participants.add(users.byId.get(v.userId).name + ":" + v.result + ":" + v.userId + ":" + v.id);
        o.addProperty("participants", String.join(",", participants));
        return o;
    }

    private Response agenda(Request r) {
        Agenda a = agendas.get(r.param("id", ""));
        if (a == null) return null;
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, String>> partList = new ArrayList<>();
        String own = "";
        int[] counts = new int[6];
        for (Voter v : a.voters) {
            partList.add(Map.of("reason", v.reason == null ? "" : v.reason));
            if (v.userId.equals(r.userId) && !"null".equals(v.result)) own = v.result;
            if (!"null".equals(v.result)) counts[Integer.parseInt(v.result)]++;
        }
        answer.put("agenda", agendaJson(a));
        answer.put("partList", partList);
        answer.put("state", a.fields.get("considerationState").getAsString());
        answer.put("votResult", own);
        answer.put("viewAuthority", a.viewAuthority);
        answer.put("bty", counts[1] + "");
        answer.put("ty", counts[2] + "");
        answer.put("zy", counts[3] + "");
        answer.put("ytjty", counts[5] + "");
        answer.put("relatCompanyList", a.relatCompanyList);
        answer.put("preconditionList", a.preconditionList);
        answer.put("manageRequirementList", a.manageRequirementList);
        answer.put("attachmentList", files(a.attachments));
        return Response.json(answer);
    }

    /** Records the session user's vote: only a member who has not voted, on an agenda under vote. */
    private Response vote(Request r) {
        Agenda a = agendas.get(r.param("agendaId", ""));
        String result = r.param("voteResult", "");
        Voter voter = null;
        if (a != null && "02".equals(a.status) && Arrays.asList("1", "2", "3", "5").contains(result)) {
            for (Voter v : a.voters) if (v.userId.equals(r.userId) && "null".equals(v.result)) voter = v;
        }
        if (voter == null) return Response.json(Map.of("errorCode", "0", "msg", "不能投票"));
        voter.result = result;
        voter.reason = r.param("reason", "");
        return Response.json(Map.of("errorCode", "1", "msg", "success"));
    }

    private List<Attachment> files(List<String> ids) {
        List<Attachment> list = new ArrayList<>();
        for (String id : ids) list.add(attachments.get(id));
        return list;
    }

    /** The project's document types and its documents, each with its files and their count. */
    private Response projectData(Request r) {
        Project p = projects.get(r.param("projectId", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", r.param("flag"));
        if (p == null) return Response.json(answer);
        List<Map<String, Object>> documents = new ArrayList<>();
        for (Document d : p.documents) {
            List<Map<String, String>> files = new ArrayList<>();
            for (Attachment f : files(d.attachments)) {
                String updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(Long.parseLong(f.createDate)));
                files.add(Map.of("enableFlag", "true", "ext", f.ext, "fileName", f.id + "." + f.ext, "id", f.id,
                        "lastUpdateDate", updated, "originalFileName", f.originalFileName, "ownerName", f.ownerName));
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", d.id);
            o.put("documentTypeId", d.documentTypeId);
            o.put("isDefault", d.isDefault);
            o.put("name", d.name);
            o.put("type", d.type);
            o.put("fileNumber", files.size() + "");
            o.put("attachmentList", files);
            documents.add(o);
        }
        answer.put("documentTypeList", p.documentTypeList);
        answer.put("projectDocumentList", documents);
        return Response.json(answer);
    }
}
