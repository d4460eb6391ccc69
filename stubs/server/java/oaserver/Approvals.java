/*
 * Approvals of the stand-in OA server: processes and their nodes, instances (applications) with
 * their records, rule checks and attachments, and tasks (pending approvals and 知会 items) per user,
 * seeded from approvals.json. It answers the task lists, the form pages (HTML whose functions the
 * app calls; the page posts to the action paths with the user's name and password, as the WebView
 * has no session) and every step that moves a task: approve, return, stop, revoke, distribute,
 * notify, add-sign, delegate, read, and the start of a new application.
 */
package oaserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class Approvals {
    static final String P = "/m/activiti";

    public static class Person { public String id, name, dept, positionId, positionName; }
    public static class Dept { public String id, name; }
    public static class Node { public String id, name, assignee; public List<String> candidates, btns; }
    public static class Process {
        public String id, name, key, actionName, selectType, entityType, classify, subName, flowDefinitionId;
        public List<Node> nodes;
    }
    /** A business rule the application fails. */
    public static class Rule { public String name, msg; public boolean force; }
    /** One added approver (加签 or 分发). */
    public static class Sign { public String name, type, user; public int num; public boolean done; }
    public static class Instance {
        public String id, processId, title, entityName, owner, startTime, endTime = "", status = "1", exploit;
        /** index of the process node the instance is at */
        public int node;
        public List<String> pre = new ArrayList<>();
        public List<Rule> rules = new ArrayList<>();
        public List<Map<String, String>> files = new ArrayList<>();
        /** added steps still to come; the approvers of one step work in parallel */
        public List<List<Sign>> queue = new ArrayList<>();
        public List<Sign> signs = new ArrayList<>();
        public Map<String, String> variable = new LinkedHashMap<>();
    }
    /** An approval step of a user (kind "approve"), or a 知会 item (kind "notify", status 1 new, 3 read, 4 returned). */
    public static class Task {
        public String id, instId, nodeId, nodeName, assignee, startTime, endTime, comment, kind = "approve", status = "1";
        boolean open() { return endTime == null; }
    }

    static class Data {
        List<Person> people;
        List<Dept> departments;
        Map<String, String> classify;
        List<Process> processes;
        List<Instance> instances;
        List<Task> tasks;
    }

    public final List<Person> people;
    public final List<Process> processes;
    public final List<Instance> instances;
    public final List<Task> tasks;
    private final List<Dept> departments;
    private final Map<String, String> classify;
    private final OaServer server;
    private int seq;

    public Approvals(OaServer server) {
        this.server = server;
        Data d = Seed.load("approvals.json", Data.class);
        people = d.people;
        departments = d.departments;
        classify = d.classify;
        processes = d.processes;
        instances = d.instances;
        tasks = d.tasks;

        server.route(P + "/queryPendingAudit", r -> list(r, 0));
        server.route(P + "/queryParticipate", r -> list(r, 1));
        server.route("/activiti/queryDo", r -> list(r, 2));
        server.route(P + "/getProcessList.json", r -> Response.json(map("processList",
                processes.stream().map(p -> map("id", p.id, "name", p.name)).collect(Collectors.toList()))));
        server.route(P + "/gotoForm", this::form);
        server.route(P + "/pdfForm", this::form);
        for (Process p : processes) {
            server.route("/" + p.actionName + "/gotoForm", this::form);
            server.route("/" + p.actionName + "/pdfForm", this::form);
            server.route("/" + p.actionName + "/readTask", this::read);
            if (p.flowDefinitionId == null) server.route("/" + p.key.split("_")[0] + "/applyOA", this::newForm);
        }
        server.route("/flowForm/apply", this::newForm);
        server.route("/baseFlow/approveValid", this::valid);
        server.route(P + "/getFlowBtns.json", this::buttons);
        server.route(P + "/getApprovedAgreeAndRecord.json", r -> Response.json(record(task(r.param("taskId")), null)));
        server.route(P + "/getYclApprovedAgreeAndRecord.json", r -> Response.json(record(null, inst(r.param("id")))));
        server.route(P + "/getTaskList.json", r -> Response.json(record(task(r.param("taskId")), null)));
        server.route("/activiti/followFlow", this::chart);
        server.route(P + "/activiti/followFlow", this::chartImage);
        server.route(P + "/showApprove.json", this::showApprove);
        server.route("/baseFlow/showSubmit.json", r -> {
            Process p = processByKey(r.param("key"));
            Node n = p.nodes.get(1);
            return Response.json(next(n.id, n.name, handlers(n), n.candidates != null, r.userId));
        });
        server.route(P + "/showStop.json", r -> {
            Task t = task(r.param("taskId"));
            return Response.json(map("taskId", t.id, "actionName", process(inst(t.instId)).actionName,
                    "companyCode", server.users.companyConfig.companyCode));
        });
        server.route(P + "/distribute.json", r -> {
            Task t = task(r.param("taskId"));
            List<String> all = people.stream().map(x -> x.id).filter(x -> !x.equals(r.userId)).collect(Collectors.toList());
            return Response.json(map("nodeId", "distribute", "nodeName", "分发", "executionId", t.instId, "userList", rows(all)));
        });
        server.route("/organization/organizationForm.json", r -> Response.json(departments.stream()
                .anyMatch(x -> x.id.equals(r.param("id"))) ? List.of() : departments.stream().map(x -> map("code", x.id,
                "id", x.id, "name", x.name, "root", "0", "enableFlag", "1", "isParent", "false", "type", "2", "entityId", x.id))
                .collect(Collectors.toList())));
        server.route(P + "/queryUserL.json", r -> Response.json(people.stream().filter(x -> x.dept.equals(r.param("organId")))
                .map(x -> map("id", x.id, "name", x.name, "checked", false)).collect(Collectors.toList())));
        server.route(P + "/getUserL.json", r -> Response.json(people.stream().filter(x -> x.positionId.equals(r.param("positionId")))
                .map(x -> List.of(x.id, x.name)).collect(Collectors.toList())));
        server.route(P + "/saveNotify.json", this::notifyTask);
        server.route(P + "/saveNodeList.json", this::addSign);
        server.route(P + "/saveDelegation.json", this::delegate);
        server.route("/flowdsoa/OAaddApp.json", this::catalogue);

        // what the form pages post: the user is named by userName and passWord
        server.openRoute(P + "/approve.json", r -> act(r, (t, u) -> {
            String error = complete(t, u, r.param("msg", "Y"), r.param("comment"), r.param("assignee"), r.param("approveDate"));
            return reply(error == null, error == null ? "审核成功" : error);
        }));
        server.openRoute(P + "/stop", r -> act(r, (t, u) -> {
            Instance in = inst(t.instId);
            close(t, r.param("comment"), r.param("approveDate"));
            end(in, "6");
            return reply(true, "已终止");
        }));
        server.openRoute(P + "/cancel", r -> act(r, (t, u) -> {
            Instance in = inst(t.instId);
            if (!u.equals(in.owner)) return reply(false, "只有申请人可以撤销");
            end(in, "5");
            return reply(true, "撤销成功");
        }));
        server.openRoute(P + "/saveDistribute.json", r -> act(r, (t, u) -> {
            if (person(r.param("assignee")) == null) return reply(false, "请选择分发人");
            Sign s = sign("分发", "分发", r.param("assignee"), 1);
            inst(t.instId).queue.add(0, new ArrayList<>(List.of(s)));
            complete(t, u, "Y", r.param("approvecomment"), null, r.param("appDate"));
            return reply(true, "分发成功");
        }));
        server.openRoute(P + "/addNotify.json", r -> act(r, (t, u) -> reply(true, Response.GSON.toJson(jsObj(inst(t.instId), t)))));
        server.openRoute("/baseFlow/addNode.json", r -> act(r, (t, u) -> reply(true, Response.GSON.toJson(jsObj(inst(t.instId), t)))));
        server.openRoute(P + "/delegation.json", r -> act(r, (t, u) -> reply(true, Response.GSON.toJson(jsObj(inst(t.instId), t)))));
        server.openRoute(P + "/projectData.json", r -> {
            Instance in = inst(r.param("instId"));
            if (who(r) == null || in == null) return reply(false, "没有附件");
            List<Object> files = in.files.stream().map(f -> map("file_id", f.get("id"), "file_name", f.get("name"),
                    "file_ext", f.get("ext"), "file_owner", name(in.owner), "file_time", in.startTime)).collect(Collectors.toList());
            return reply(true, Response.GSON.toJson(map("flag", "1", "projectDocumentList", List.of(), "documentTypeList",
                    List.of(map("id", in.id, "name", "附件", "childList", List.of(map("id", in.id, "name", in.title,
                            "memo", "", "file_num", String.valueOf(files.size()), "fileInfo", files)))))));
        });
        server.openRoute("/flowForm/startExecution", this::start);
    }

    // ---- state ----

    Person person(String id) {
        return people.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
    }

    String name(String userId) {
        Person p = person(userId);
        return p == null ? userId : p.name;
    }

    public Instance inst(String id) {
        return instances.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
    }

    public Task task(String id) {
        return tasks.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
    }

    Process process(Instance in) {
        return processes.stream().filter(x -> x.id.equals(in.processId)).findFirst().orElse(null);
    }

    Process processByKey(String key) {
        return processes.stream().filter(x -> x.key.equals(key)).findFirst().orElse(null);
    }

    /** The open approval tasks of an instance. */
    public List<Task> open(Instance in) {
        return tasks.stream().filter(t -> t.instId.equals(in.id) && "approve".equals(t.kind) && t.open()).collect(Collectors.toList());
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    Task newTask(Instance in, String nodeId, String nodeName, String user, String kind) {
        Task t = new Task();
        t.id = "t" + (++seq) + "_" + in.id;
        t.instId = in.id;
        t.nodeId = nodeId;
        t.nodeName = nodeName;
        t.assignee = user;
        t.kind = kind;
        t.startTime = now();
        tasks.add(t);
        return t;
    }

    void close(Task t, String comment, String date) {
        t.endTime = now();
        t.comment = comment;
        Instance in = inst(t.instId);
        if (date != null && !date.isEmpty()) in.variable.put(t.id + "_appDate", date);
        for (Sign s : in.signs) {
            if ("add".equals(t.nodeId) && !s.done && s.user.equals(t.assignee) && s.name.equals(t.nodeName)) {
                s.done = true;
                break;
            }
        }
    }

    void end(Instance in, String status) {
        for (Task o : open(in)) o.endTime = now();
        in.queue.clear();
        in.status = status;
        in.endTime = now();
    }

    /** The handlers a node may go to: its candidates, or its one assignee. */
    static List<String> handlers(Node n) {
        return n.candidates != null ? n.candidates : List.of(n.assignee);
    }

    /**
     * Completes an open task as its handler does: msg Y goes on (to the added steps first, then the
     * next node, whose handler is assignee when the node has candidates), N back to the applicant,
     * R back to the node before. Returns null, or why not.
     */
    String complete(Task t, String user, String msg, String comment, String assignee, String date) {
        if (!t.open() || !t.assignee.equals(user)) return "任务已处理";
        Instance in = inst(t.instId);
        List<Node> nodes = process(in).nodes;
        boolean last = open(in).size() == 1;
        if ("N".equals(msg) || "R".equals(msg)) {
            int back = "N".equals(msg) ? 0 : Math.max(0, "add".equals(t.nodeId) ? in.node : in.node - 1);
            close(t, comment, date);
            for (Task o : open(in)) o.endTime = now();
            in.queue.clear();
            in.node = back;
            in.status = back == 0 ? "4" : "1";
            newTask(in, nodes.get(back).id, nodes.get(back).name, lastHandler(in, nodes.get(back)), "approve");
        } else {
            Node next = in.node + 1 < nodes.size() ? nodes.get(in.node + 1) : null;
            if (last && in.queue.isEmpty() && next != null && next.candidates != null && !next.candidates.contains(assignee)) {
                return "请选择下一节点处理人";
            }
            close(t, comment, date);
            if (!last) return null;
            if (!in.queue.isEmpty()) {
                for (Sign s : in.queue.remove(0)) newTask(in, "add", s.name, s.user, "approve");
            } else if (next == null) {
                in.status = "2";
                in.endTime = now();
            } else {
                in.node++;
                in.status = "1";
                newTask(in, next.id, next.name, next.candidates != null ? assignee : next.assignee, "approve");
            }
        }
        in.variable.put(t.id + "_nextUser", open(in).stream().map(o -> name(o.assignee)).collect(Collectors.joining(",")));
        return null;
    }

    /** Who handled a node last; the applicant for the first. */
    String lastHandler(Instance in, Node n) {
        String who = n.assignee != null ? n.assignee : in.owner;
        for (Task t : tasks) if (t.instId.equals(in.id) && n.id.equals(t.nodeId) && !t.open()) who = t.assignee;
        return who;
    }

    void notify(Instance in, List<String> users) {
        for (String u : users) newTask(in, "notify", "知会", u, "notify");
    }

    static Sign sign(String name, String type, String user, int num) {
        Sign s = new Sign();
        s.name = name;
        s.type = type;
        s.user = user;
        s.num = num;
        return s;
    }

    /** The people a request names: userId "u1,u2" and nodeList[i].userId. */
    static List<String> users(Request r) {
        List<String> ids = new ArrayList<>();
        for (String s : r.param("userId", "").split(",")) if (!s.isEmpty()) ids.add(s);
        for (int i = 0; r.param("nodeList[" + i + "].userId") != null; i++) ids.add(r.param("nodeList[" + i + "].userId"));
        return ids;
    }

    // ---- answers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Response reply(boolean ok, String message) {
        return Response.json(map("errorCode", ok ? "true" : "false", "message", message));
    }

    /** People as the app's user rows: [id, name, "", positionId, positionName]. */
    List<List<String>> rows(List<String> ids) {
        return ids.stream().map(this::person).map(x -> List.of(x.id, x.name, "", x.positionId, x.positionName)).collect(Collectors.toList());
    }

    private Response list(Request r, int flag) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String u = r.userId;
        if (flag == 1) {
            for (Instance in : instances) {
                boolean took = tasks.stream().anyMatch(t -> t.instId.equals(in.id) && "approve".equals(t.kind) && !t.open() && u.equals(t.assignee));
                if (u.equals(in.owner) || took) rows.add(row(in.id, in, null));
            }
        } else {
            for (Task t : tasks) {
                if (u.equals(t.assignee) && (flag == 0 ? "approve".equals(t.kind) && t.open() : "notify".equals(t.kind))) {
                    rows.add(row(t.id, inst(t.instId), t));
                }
            }
        }
        Collections.reverse(rows);
        String type = r.param("proceeding", ""), owner = r.param("ownerName", ""), entity = r.param("entityName", ""), status = r.param("status", "");
        rows.removeIf(x -> !type.isEmpty() && !type.equals(x.get("processId")) || !((String) x.get("ownerName")).contains(owner)
                || !((String) x.get("entityName")).contains(entity) || !status.isEmpty() && !status.equals(x.get("status")));
        int size = r.intParam("rowCount", 20), from = Math.min(rows.size(), (r.intParam("current", 1) - 1) * size);
        return Response.json(map("total", rows.size(), "rows", rows.subList(from, Math.min(rows.size(), from + size))));
    }

    private Map<String, Object> row(String id, Instance in, Task t) {
        Process p = process(in);
        return map("id", id, "startTime", t == null ? in.startTime : t.startTime, "endTime", in.endTime, "instId", in.id,
                "name", p.name, "type", p.name, "entityName", in.entityName, "entityType", p.entityType, "ownerName", name(in.owner),
                "status", t != null && "notify".equals(t.kind) ? t.status : in.status, "proceeding", in.title,
                "actionName", p.actionName, "processId", p.id);
    }

    private Response valid(Request r) {
        Task t = task(r.param("taskId"));
        if (t == null || !t.open() || !t.assignee.equals(r.userId)) return Response.json(map("msg", "任务已处理"));
        String exploit = inst(t.instId).exploit;
        return Response.json(map("msg", exploit == null ? "0" : exploit));
    }

    private Response buttons(Request r) {
        Task t = task(r.param("taskId"));
        if (t == null || !t.open() || !t.assignee.equals(r.userId)) return Response.json(map("stringList", List.of("")));
        if ("add".equals(t.nodeId)) return Response.json(map("stringList", List.of("同意", "不同意")));
        Node n = process(inst(t.instId)).nodes.stream().filter(x -> x.id.equals(t.nodeId)).findFirst().get();
        return Response.json(map("stringList", n.btns));
    }

    /** Everything the detail screen and its records read about a task (or, by id, an instance). */
    private Map<String, Object> record(Task t, Instance in) {
        if (t != null) in = inst(t.instId);
        if (in == null) return map("returnCode", "error", "commentList", List.of(), "preProcessList", List.of(), "taskList", List.of());
        Process p = process(in);
        String instId = in.id;
        List<Object> comments = tasks.stream().filter(x -> x.instId.equals(instId) && "approve".equals(x.kind) && !x.open())
                .map(x -> map("id", x.id, "endTime", x.endTime, "assignee", name(x.assignee), "taskKey", x.nodeId,
                        "yj", x.comment, "taskId", x.id, "taskName", x.nodeName)).collect(Collectors.toList());
        List<Object> pre = in.pre.stream().map(this::inst).map(x -> map("id", x.id, "startTime", x.startTime, "endTime", x.endTime,
                "approveStep", open(x).stream().map(o -> o.nodeName).collect(Collectors.joining(",")),
                "approver", open(x).stream().map(o -> name(o.assignee)).collect(Collectors.joining(",")),
                "proceeding", x.title, "status", x.status, "ownerName", name(x.owner))).collect(Collectors.toList());
        List<Object> signs = in.signs.stream().map(s -> List.of(instId, s.type, s.name, s.type, name(s.user), s.done ? "已审批" : "待审批"))
                .collect(Collectors.toList());
        return map("processFlag", p.key, "returnCode", "ok", "isDefinition", "0", "processId", p.id, "instId", in.id,
                "ifApprove", "1", "distributeMark", "0", "backFlag", "1", "nodeFlag", "21", "taskId", t == null ? null : t.id,
                "commentList", comments, "variable", in.variable, "preProcessList", pre, "taskList", signs);
    }

    /** Where a task goes next, as the approval screen reads it. */
    private Map<String, Object> next(String nodeId, String nodeName, List<String> users, boolean choose, String owner) {
        return map("ffrFlag", "", "ffrId", choose || users.isEmpty() ? null : users.get(0),
                "ffrName", choose ? null : users.stream().map(this::name).collect(Collectors.joining(",")),
                "ifForceDistribute", "No", "lastJointly", choose ? "1" : "0", "nodeFlag", "21", "nodeId", nodeId,
                "nodeName", nodeName, "ownerCreateType", "", "owner", map("name", name(owner), "id", owner), "userList", rows(users));
    }

    private Response showApprove(Request r) {
        Task t = task(r.param("taskId"));
        if (t == null || !t.open()) return Response.json(map("exception", "任务已处理"));
        Instance in = inst(t.instId);
        List<Node> nodes = process(in).nodes;
        String msg = r.param("msg", "Y");
        if ("N".equals(msg)) return Response.json(next(nodes.get(0).id, nodes.get(0).name, List.of(in.owner), false, in.owner));
        if ("R".equals(msg)) {
            Node back = nodes.get(Math.max(0, in.node - 1));
            return Response.json(next(back.id, back.name, List.of(lastHandler(in, back)), false, in.owner));
        }
        if (!in.rules.isEmpty() && !"1".equals(r.param("confirmSubmit"))) {
            boolean force = in.rules.stream().allMatch(x -> x.force);
            return Response.json(map("ruleType", "Warn", "msg", "业务规则校验未通过", "canForce", force, "readFlag", "", "taskType", "",
                    "content", List.of(map("id", in.id, "name", in.title, "success", false, "canForce", force,
                            "checkResultList", in.rules.stream().map(x -> map("msg", x.msg, "success", false)).collect(Collectors.toList()),
                            "ruleModelList", in.rules.stream().map(x -> map("businessRuleId", x.name, "businessRuleName", x.name,
                                    "forceFlag", x.force)).collect(Collectors.toList())))));
        }
        if (!in.queue.isEmpty()) {
            List<Sign> step = in.queue.get(0);
            return Response.json(next("add", step.get(0).name, step.stream().map(s -> s.user).collect(Collectors.toList()), false, in.owner));
        }
        if (in.node + 1 >= nodes.size()) return Response.json(next("end", "", List.of(), false, in.owner));
        Node n = nodes.get(in.node + 1);
        return Response.json(next(n.id, n.name, handlers(n), n.candidates != null, in.owner));
    }

    /** The workflow context the notify, add-sign and delegate steps carry (the app's JSObjBean). */
    private Map<String, Object> jsObj(Instance in, Task t) {
        Process p = process(in);
        return map("executionId", in.id, "actId", t == null ? "" : t.nodeId, "taskName", t == null ? p.name : t.nodeName,
                "selectType", p.selectType, "actionName", p.actionName, "taskId", t == null ? "" : t.id, "processId", p.id,
                "instId", in.id, "id", in.id, "processKey", p.key, "positionList", people.stream().map(x -> x.positionId).distinct()
                        .map(id -> map("id", id, "name", people.stream().filter(x -> x.positionId.equals(id)).findFirst().get().positionName))
                        .collect(Collectors.toList()));
    }

    private Response notifyTask(Request r) {
        Task t = task(r.param("taskId"));
        if (t == null || users(r).isEmpty()) return Response.json(map("msg", "请选择知会人员"));
        notify(inst(t.instId), users(r));
        return Response.json(map("msg", "0"));
    }

    /** 加签: nodeType1 "2" (串联) queues one step per person in num order, "1" (并联) one step for all. */
    private Response addSign(Request r) {
        Task t = task(r.param("taskId"));
        if (t == null || !t.open() || !t.assignee.equals(r.userId)) return Response.json(map("msg", "任务已处理"));
        boolean series = "2".equals(r.param("nodeType1"));
        List<String> users = users(r);
        List<Sign> added = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            String name = r.param("nodeList[" + i + "].nodeName", r.param("nodeName", t.nodeName));
            added.add(sign(name, series ? "串联" : "并联", users.get(i), Integer.parseInt(r.param("nodeList[" + i + "].num", "" + (i + 1)))));
        }
        if (added.isEmpty()) return Response.json(map("msg", "请选择加签人员"));
        Instance in = inst(t.instId);
        if (series) {
            added.sort(Comparator.comparingInt(s -> s.num));
            for (Sign s : added) in.queue.add(new ArrayList<>(List.of(s)));
        } else {
            in.queue.add(added);
        }
        in.signs.addAll(added);
        return Response.json(map("msg", "0"));
    }

    private Response delegate(Request r) {
        Task t = task(r.param("taskId"));
        if (t == null || !t.open() || !t.assignee.equals(r.userId)) return Response.json(map("code", "false", "msg", "任务已处理"));
        if (person(r.param("userId")) == null) return Response.json(map("code", "false", "msg", "请选择处理人"));
        t.assignee = r.param("userId");
        return Response.json(map("code", "true", "msg", "转授权成功"));
    }

    private Response read(Request r) {
        Task t = task(r.param("taskId"));
        if (t == null || !"notify".equals(t.kind) || !t.assignee.equals(r.userId)) return Response.json(map("code", "false"));
        t.status = "4".equals(r.param("flag")) ? "4" : "3";
        t.comment = r.param("comment");
        t.endTime = now();
        return Response.json(map("code", "true"));
    }

    private Response catalogue(Request r) {
        if (!"m".equals(r.param("mobileFlag"))) return Response.html("<html><body>请在电脑端发起流程</body></html>");
        Map<String, List<Object>> procMap = new LinkedHashMap<>();
        Map<String, String> flowMap = new LinkedHashMap<>();
        for (Process p : processes) {
            if (p.classify == null) continue; // a module's own form (用车), started from its screen
            procMap.computeIfAbsent(p.classify, k -> new ArrayList<>())
                    .add(map("name", p.name, "id", p.id, "entityType", p.entityType, "key", p.key, "subName", p.subName));
            if (p.flowDefinitionId != null) flowMap.put(p.key, p.flowDefinitionId);
        }
        return Response.json(map("procMap", procMap, "flowMap", flowMap, "classifyList",
                classify.entrySet().stream().map(e -> List.of(e.getKey(), e.getValue())).collect(Collectors.toList())));
    }

    /** A new application from a form page: its applicant step is done at once. */
    private Response start(Request r) {
        String u = who(r);
        Process p = processes.stream().filter(x -> x.id.equals(r.param("processId"))).findFirst().orElse(null);
        if (u == null || p == null) return reply(false, u == null ? "用户名或密码错误" : "流程不存在");
        Instance in = apply(p, u, r.param("entityName", name(u)), r.param("comment"), r.param("assignee"));
        return in == null ? reply(false, "请选择下一节点处理人") : reply(true, "提交成功");
    }

    /**
     * Starts an application of the process for its owner, the applicant step done and the next node's
     * task with assignee when the node has candidates; null when assignee is not one of them.
     */
    Instance apply(Process p, String owner, String entityName, String comment, String assignee) {
        Node first = p.nodes.get(1);
        if (first.candidates != null && !first.candidates.contains(assignee)) return null;
        Instance in = new Instance();
        in.id = "i" + (instances.size() + 1);
        in.processId = p.id;
        in.owner = owner;
        in.entityName = entityName;
        in.title = p.name + "-" + in.entityName;
        in.startTime = now();
        instances.add(in);
        complete(newTask(in, p.nodes.get(0).id, p.nodes.get(0).name, owner, "approve"), owner, "Y", comment, assignee, null);
        return in;
    }

    // ---- pages ----

    interface Action {
        Response on(Task t, String user) throws Exception;
    }

    /** The user of a page's post, by its userName and passWord. */
    String who(Request r) {
        Users.User u = server.users.byLoginName(r.param("userName", ""));
        return u != null && u.password.equals(r.param("passWord")) ? u.id : null;
    }

    private Response act(Request r, Action action) throws Exception {
        String u = who(r);
        Task t = task(r.param("taskId"));
        if (u == null) return reply(false, "用户名或密码错误");
        if (t == null || !t.open() || !t.assignee.equals(u)) return reply(false, "任务已处理");
        return action.on(t, u);
    }

    /**
     * A form page. R maps each function the app calls to the path it posts to; the page adds its
     * task id (T) and instance id (I) and hands the answer to injectedObject.androidReceiveData.
     */
    static String page(String title, String body, String taskId, String instId, Map<String, String> routes) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><script>\n"
                + "var T='" + taskId + "',I='" + instId + "',R=" + Response.GSON.toJson(routes) + ";\n"
                + "function send(f,j){var d=j?JSON.parse(j):{};d.taskId=d.taskId||T;d.instId=d.instId||I;"
                + "var e=document.getElementById('entityName');if(e)d.entityName=e.value;var x=new XMLHttpRequest();x.open('POST',R[f]);"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){var a=JSON.parse(x.responseText);"
                + "injectedObject.androidReceiveData(a.errorCode,a.message)};x.send(Object.keys(d).map(function(k){"
                + "return encodeURIComponent(k)+'='+encodeURIComponent(d[k]==null?'':d[k])}).join('&'))}\n"
                + "for(var f in R)window[f]=(function(f){return function(j){send(f,j)}})(f);\n"
                + "function androidSetDownloadAttachmentData(j){window.A=JSON.parse(j)}\n"
                + "function androidSetApprovalVal(){injectedObject.androidGetUserComment('',JSON.stringify({isNeedMeetingTip:'0',"
                + "meeting:'',comment:document.getElementById('opinion').value}))}\n"
                + "</script></head><body><h3>" + title + "</h3>" + body
                + "<p>意见：<textarea id=\"opinion\"></textarea></p><input type=\"hidden\" id=\"actId\" value=\"opinion\"></body></html>";
    }

    private Response form(Request r) {
        Task t = task(r.param(r.path.endsWith("gotoForm") ? "taskId" : "id"));
        Instance in = t != null ? inst(t.instId) : inst(r.param("id"));
        if (in == null) return Response.html("<html><body>表单不存在</body></html>");
        StringBuilder b = new StringBuilder("<table><tr><td>主体</td><td>" + in.entityName + "</td></tr><tr><td>申请人</td><td>"
                + name(in.owner) + "</td></tr><tr><td>发起时间</td><td>" + in.startTime + "</td></tr></table><ol>");
        for (Task x : tasks) {
            if (x.instId.equals(in.id) && "approve".equals(x.kind)) {
                b.append("<li>").append(x.nodeName).append(" ").append(name(x.assignee)).append(" ")
                        .append(x.open() ? "待审批" : x.comment == null ? "" : x.comment).append("</li>");
            }
        }
        for (List<Sign> step : in.queue) for (Sign s : step) b.append("<li>").append(s.name).append(" ").append(name(s.user)).append(" 加签</li>");
        Map<String, String> routes = new LinkedHashMap<>();
        if (r.path.endsWith("gotoForm")) {
            routes.put("androidSetIndDetailParams", P + "/approve.json");
            routes.put("androidSubmitExamine", P + "/approve.json");
            routes.put("androidStopForm", P + "/stop");
            routes.put("androidCancel", P + "/cancel");
            routes.put("androidSaveDistribute", P + "/saveDistribute.json");
            routes.put("androidAddNotify", P + "/addNotify.json");
            routes.put("androidAddNode", "/baseFlow/addNode.json");
            routes.put("androidDelegation", P + "/delegation.json");
        }
        routes.put("androidDataList", P + "/projectData.json");
        return Response.html(page(in.title, b.append("</ol>").toString(), t == null ? "" : t.id, in.id, routes));
    }

    private Response newForm(Request r) {
        Process p = processByKey(r.param("key"));
        if (p == null) return Response.html("<html><body>表单不存在</body></html>");
        return Response.html(page(p.name, "<p>事由：<input id=\"entityName\"></p>", "", "",
                Map.of("androidStartExecution", "/flowForm/startExecution")));
    }

    /** The flow of an instance (by taskId or instId): its nodes, done, current and to come. */
    private Response chart(Request r) {
        Task t = task(r.param("taskId"));
        Instance in = t != null ? inst(t.instId) : inst(r.param("instId"));
        if (in == null) return Response.html("<html><body>流程不存在</body></html>");
        StringBuilder b = new StringBuilder("<html><body><h3>" + in.title + "</h3><ol>");
        List<Node> nodes = process(in).nodes;
        for (int i = 0; i < nodes.size(); i++) {
            String state = i < in.node || "2".equals(in.status) ? "已完成" : i == in.node ? "当前" : "未开始";
            b.append("<li>").append(nodes.get(i).name).append(" ").append(state).append("</li>");
        }
        return Response.html(b.append("</ol><img src=\"").append(P).append("/activiti/followFlow?id=").append(in.id)
                .append("&flag=1\"></body></html>").toString());
    }

    /** The flow chart as a picture: a box a node, green done, orange current, grey to come. */
    private Response chartImage(Request r) throws Exception {
        Task t = task(r.param("id"));
        Instance in = t != null ? inst(t.instId) : inst(r.param("id"));
        if (in == null) return null;
        List<Node> nodes = process(in).nodes;
        BufferedImage img = new BufferedImage(100 * nodes.size(), 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), 60);
        for (int i = 0; i < nodes.size(); i++) {
            g.setColor(i < in.node || "2".equals(in.status) ? new Color(0x43A047) : i == in.node ? new Color(0xFB8C00) : Color.LIGHT_GRAY);
            g.fillRect(100 * i + 10, 15, 80, 30);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Response.bytes(out.toByteArray(), "image/png");
    }
}
