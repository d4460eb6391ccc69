/*
 * The H5 module pages of the stand-in OA server (announcements, plans, journals, tasks, memos and
 * main lines): plain HTML lists of the entries stubs/server/data/h5.json seeds, per module, shown
 * to the logged-in user, under a top back control that closes the page through the app's bridge.
 */
package oaserver;

import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;

public class H5Pages {
    /** module -> its entries, each with a title and a date */
    public final Map<String, List<Map<String, String>>> entries;

    H5Pages(OaServer server) {
        entries = Seed.load("h5.json", new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
        page(server, "/announcement/announcementMainApp", "announcement", "公告");
        page(server, "/plan/planMainFormApp", "plan", "工作计划");
        page(server, "/journalApp/journalMainFormApp", "journal", "工作日志");
        page(server, "/task/taskMainFormApp", "task", "个人待办");
        page(server, "/memo/memoMainHomeApp", "memo", "备忘录");
        page(server, "/mainline/myMainlineApp", "mainline", "重点工作梳理");
    }

    private void page(OaServer server, String path, String module, String title) {
        server.route(path, r -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                    .append("</title></head><body>")
                    // the page's own top back control: the app hides its title bar and leaves through closeWindow
                    .append("<div id=\"back\" onclick=\"injectedObject.closeWindow()\">&lt; 返回</div><h3>").append(title).append(" - ")
                    .append(server.users.byId.get(r.userId).userName).append("</h3><ul>");
            for (Map<String, String> e : entries.get(module)) {
                html.append("<li>").append(e.get("title")).append(" <span>").append(e.get("date")).append("</span></li>");
            }
            return Response.html(html.append("</ul></body></html>").toString());
        });
    }
}
