/*
 * The home screen's unread counts of the stand-in OA server, counted from the approvals' and the
 * meetings' state: the user's open approval tasks (待审), new 知会 items (知会) and the started
 * meetings (会议). Each answers {"count": n}.
 */
package oaserver;

import java.util.Map;

public class Unread {
    Unread(OaServer server) {
        server.route("/m/activiti/searchPending.json", r -> count(server.approvals.tasks.stream()
                .filter(t -> r.userId.equals(t.assignee) && "approve".equals(t.kind) && t.open()).count()));
        server.route("/m/activiti/searchMobileTaskCount.json", r -> count(server.approvals.tasks.stream()
                .filter(t -> r.userId.equals(t.assignee) && "notify".equals(t.kind) && "1".equals(t.status)).count()));
        server.route("/meetting/getStartedMeetingCount.json", r -> count(server.meetings.meetings.stream()
                .filter(m -> "02".equals(m.status)).count()));
    }

    private static Response count(long n) {
        return Response.json(Map.of("count", n));
    }
}
