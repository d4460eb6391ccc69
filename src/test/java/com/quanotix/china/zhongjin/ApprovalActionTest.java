/*
 * Drives each user action on an approval task through the real screens, then checks the server's
 * approval data directly. Most tests open a pending task with task(), tap a detail button, and
 * open the screen that button starts with next(). Where the app hands the call to the form page,
 * page() plays that page against the server before the toast and server checks. The helpers
 * post(), people() and notified() wrap the picker screens and the notify lookup, and returnTo()
 * carries a picked result back to the screen that asked for it.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quanotix.china.zhongjin.activity.ApproveActivity;
import com.quanotix.china.zhongjin.activity.ApproveDetailActivity;
import com.quanotix.china.zhongjin.activity.DelegationActivity;
import com.quanotix.china.zhongjin.activity.FlowFormActivity;
import com.quanotix.china.zhongjin.activity.FlowFormDetailActivity;
import com.quanotix.china.zhongjin.activity.InformDepartmentActivity;
import com.quanotix.china.zhongjin.activity.InformPostActivity;
import com.quanotix.china.zhongjin.activity.PostHandlerActivity;
import com.quanotix.china.zhongjin.activity.ToApproveActivity;
import com.quanotix.china.zhongjin.activity.WebViewActivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oaserver.Approvals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on a task: approve, disagree, distribute, revoke, notify, add-sign, delegate, read, start one. */
public class ApprovalActionTest extends ApprovalSteps {

    /** zhangsan's pending task with this title, opened. */
    ApproveDetailActivity task(String title) {
        // Each call logs in afresh through list(), so every test starts from the home screen; the
        // row is matched by its exact title.
        return openRow(list("待审"), title);
    }

    /**
     * Writes into an EditText of a screen that is already built; the cast fails if the id names
     * another kind of view.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * For submits the app should refuse: it waits for the expected toast rather than for the
     * screen to finish, so the screen stays open for a second try.
     */
    void submit(ApproveActivity a, String toast) {
        a.findViewById(R.id.btn_review_submit).performClick();
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks a post (and so its first handler) on the person screen. */
    void post(DelegationActivity d, String post) {
        // Tapping the post field starts the post picker; Robolectric only records the started
        // intent, so the picker is built from it here.
        d.findViewById(R.id.tv_delegation_post).performClick();
        Intent pick = waitForStarted(d);
        PostHandlerActivity posts = open(PostHandlerActivity.class, pick);
        pick(posts.findViewById(R.id.lv_posthandler), R.id.tv_item_posthandler, post);
        // The picker's result reaches the person screen only through returnTo; without it the post
        // and handler fields stay empty and the wait below times out.
        returnTo(d, pick, posts);
        // Waits until the handler field shows a name, so callers can assert on it or confirm
        // straight away.
        waitFor("the handler", () -> !text(d, R.id.tv_delegation_handler).isEmpty());
    }

    /** Picks people of a department on the department screen and confirms them. */
    void people(InformDepartmentActivity d, String department, String... names) {
        ListView departments = d.findViewById(R.id.lv_inform);
        // The department list arrives asynchronously, so the adapter stays null until then.
        waitFor("the departments", () -> departments.getAdapter() != null);
        pick(departments, R.id.tv_item_inform_name, department);
        // Tapping a department shows its people in a popup; popup() returns only the latest popup,
        // so it must be showing before use.
        waitFor("the people", () -> popup() != null && popup().isShowing());
        for (String name : names) {
            // Names are applied in order, and 全选 taps the select-all row instead of a person row;
            // for example, 赵六 then 全选 still lists each person once (see
            // addSignInParallelByDepartment).
            if (name.equals("全选")) popup().getContentView().findViewById(R.id.rl_pop_inform_dp_all).performClick();
            else pick(popup().getContentView().findViewById(R.id.lv_pop_inform_dp), R.id.tv_item_pop_inform_dp_name, name);
        }
        // Confirming the popup makes the department screen start the chosen-people screen, which
        // callers open with waitForStarted.
        popup().getContentView().findViewById(R.id.btn_pop_inform_dp_submit).performClick();
    }

    /**
     * Lists assignees of the server's notify tasks on one instance in the server's task order,
     * including any the data already had, e.g. u1 on i1 before a test adds more.
     */
    List<String> notified(String instId) {
        return server.approvals.tasks.stream().filter(t -> t.instId.equals(instId) && "notify".equals(t.kind))
                .map(t -> t.assignee).collect(Collectors.toList());
    }

    @Test
    public void approveWithAnOpinionAndTheNextHandler() throws Exception {
        ApproveDetailActivity d = task("采购合同审批-办公设备");
        tap(d, "同意");
        ApproveActivity approve = next(ApproveActivity.class);
        // The approval screen names the next node and offers its two candidate handlers.
        assertEquals("风控审批", text(approve, R.id.et_opinion_next_nodename));
        ListView handlers = approve.findViewById(R.id.lv_review_user);
        assertEquals(2, handlers.getAdapter().getCount());
        type(approve, R.id.et_opinion, "同意采购");
        // First submit has an opinion but no handler, so the app refuses it with a toast and keeps
        // the screen open.
        submit(approve, "请选择处理人");

        pick(handlers, R.id.tv_item_review_user, "风控经理:  孙八");
        approve.findViewById(R.id.btn_review_submit).performClick();
        // The approval goes through the form page; page() plays it against the server before the
        // toast and finish checks.
        page(d);
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        assertTrue(approve.isFinishing());
        // Once the approval screen closes, the resumed detail finishes as well.
        assertTrue(back().isFinishing());
        assertEquals("同意采购", server.approvals.task("t11").comment);
        // The approval time shown on the screen is stored as an instance variable keyed by the
        // task id, here t11_appDate.
        assertEquals(text(approve, R.id.btn_review_time), server.approvals.inst("i1").variable.get("t11_appDate"));
        // 孙八 is u6, so the instance's first open task now belongs to the chosen handler.
        assertEquals("u6", server.approvals.open(server.approvals.inst("i1")).get(0).assignee);
    }

    @Test
    public void disagreeStopsTheApplication() throws Exception {
        ApproveDetailActivity d = task("差旅费报销-上海出差");
        tap(d, "不同意");
        ApproveActivity stop = next(ApproveActivity.class);
        // The opinion field starts out filled with the button's text, and the test then overwrites
        // it.
        assertEquals("不同意", text(stop, R.id.et_opinion));
        type(stop, R.id.et_opinion, "预算不足");
        stop.findViewById(R.id.btn_review_submit).performClick();
        page(d);
        assertEquals("已终止", ShadowToast.getTextOfLatestToast());
        assertTrue(back().isFinishing());
        // After a disagree the server sets instance status 6, while a revoke sets 5 (see
        // revokeOwnApplication).
        assertEquals("6", server.approvals.inst("i2").status);
        assertEquals("预算不足", server.approvals.task("t21").comment);
    }

    @Test
    public void distributeToAPerson() throws Exception {
        ApproveDetailActivity d = task("差旅费报销-上海出差");
        tap(d, "分发");
        ApproveActivity distribute = next(ApproveActivity.class);
        // The same approval screen is relabelled for distributing.
        assertEquals("分发意见 :", text(distribute, R.id.tv_opinion));
        pick(distribute.findViewById(R.id.lv_review_user), R.id.tv_item_review_user, "财务经理:  钱七");
        distribute.findViewById(R.id.btn_review_submit).performClick();
        page(d);
        assertEquals("分发成功", ShadowToast.getTextOfLatestToast());
        Approvals.Task next = server.approvals.open(server.approvals.inst("i2")).get(0);
        // The next open task is a 分发 node assigned to 钱七, who is u5.
        assertEquals("分发 u5", next.nodeName + " " + next.assignee);
    }

    @Test
    public void revokeOwnApplication() throws Exception {
        ApproveDetailActivity d = task("办公用品报销");
        tap(d, "撤销");
        // Revoke first asks for confirmation in an AlertDialog, and the positive button sends the
        // call that page() then plays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the dialog to close", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        page(d);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Here the detail itself finishes, with no approval screen in between.
        assertTrue(d.isFinishing());
        assertEquals("5", server.approvals.inst("i5").status);
    }

    @Test
    public void notifyPeopleByDepartment() throws Exception {
        ApproveDetailActivity d = task("采购合同审批-办公设备");
        tap(d, "知会");
        // 知会 goes through the form page before any picker opens, and next() then takes the screen
        // the detail starts after the answer.
        page(d);
        InformDepartmentActivity departments = next(InformDepartmentActivity.class);
        people(departments, "风险管理部", "赵六", "孙八");
        InformPostActivity chosen = open(InformPostActivity.class, waitForStarted(departments));
        // The chosen-people screen lists the picked people in the order they were tapped.
        assertEquals(List.of("赵六", "孙八"), texts(((ListView) chosen.findViewById(R.id.lv_activity_infrom_post)).getAdapter(), R.id.tv_item_uname));
        chosen.findViewById(R.id.btn_activity_inform_post_ok).performClick();
        waitFor("the answer", () -> chosen.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // u1 was already notified on i1; u4 and u6 are the two people picked, 赵六 and 孙八.
        assertEquals(List.of("u1", "u4", "u6"), notified("i1"));
    }

    @Test
    public void notifyAPersonByPost() throws Exception {
        ApproveDetailActivity d = task("差旅费报销-上海出差");
        tap(d, "知会");
        page(d);
        DelegationActivity person = next(DelegationActivity.class);
        // Picking the post fills in that post's first handler, here 钱七 (u5).
        post(person, "财务经理");
        assertEquals("钱七", text(person, R.id.tv_delegation_handler));
        person.findViewById(R.id.btn_delegation_ok).performClick();
        // Confirming the person screen starts the chosen-people screen, and the notify is sent
        // only on that screen's OK.
        InformPostActivity chosen = open(InformPostActivity.class, waitForStarted(person));
        chosen.findViewById(R.id.btn_activity_inform_post_ok).performClick();
        waitFor("the answer", () -> chosen.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("u5"), notified("i2"));
    }

    @Test
    public void addSignInSeriesWithTheTypedNodeName() throws Exception {
        ApproveDetailActivity d = task("差旅费报销-上海出差");
        tap(d, "加签");
        page(d);
        DelegationActivity first = next(DelegationActivity.class);
        post(first, "风控经理");
        // The typed node name applies to this first signer only.
        type(first, R.id.et_delegation_nodename, "风控会签");
        first.findViewById(R.id.btn_delegation_ok).performClick();
        InformPostActivity chosen = open(InformPostActivity.class, waitForStarted(first));
        // The right nav icon starts another person screen for a second signer, and returnTo hands
        // its pick back so both rows show.
        chosen.findViewById(R.id.nav_iv_right).performClick();
        Intent another = waitForStarted(chosen);
        DelegationActivity second = open(DelegationActivity.class, another);
        post(second, "财务经理");
        second.findViewById(R.id.btn_delegation_ok).performClick();
        returnTo(chosen, another, second);
        ListView rows = chosen.findViewById(R.id.lv_activity_infrom_post);
        // Rows are numbered in the order they were added; freshSwitches resets App.addSignOrder to
        // 1 before each test, so numbering starts at 1.
        assertEquals(List.of("顺序:1", "顺序:2"), texts(rows.getAdapter(), R.id.tv_item_inform_post_order));

        chosen.findViewById(R.id.btn_activity_inform_post_ok).performClick();
        PopupWindow connect = popup();
        // Connection type 1 makes each signer a separate step, so the instance queue holds two
        // steps of one sign each.
        connect.getContentView().findViewById(R.id.ll_pop_conn_type_1).performClick();
        connect.getContentView().findViewById(R.id.btn_pop_conn_type_ok).performClick();
        waitFor("the answer", () -> chosen.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        List<List<Approvals.Sign>> steps = server.approvals.inst("i2").queue;
        assertEquals(2, steps.size());
        assertEquals("风控会签 u4", steps.get(0).get(0).name + " " + steps.get(0).get(0).user);
        // The second step keeps the default node name 部门经理审批 because no name was typed for it.
        assertEquals("部门经理审批 u5", steps.get(1).get(0).name + " " + steps.get(1).get(0).user);
    }

    @Test
    public void addSignInParallelByDepartment() throws Exception {
        ApproveDetailActivity d = task("采购合同审批-办公设备");
        tap(d, "加签");
        page(d);
        InformDepartmentActivity departments = next(InformDepartmentActivity.class);
        people(departments, "风险管理部", "赵六", "全选"); // 赵六 tapped first, then everyone
        InformPostActivity chosen = open(InformPostActivity.class, waitForStarted(departments));
        // Tapping 赵六 and then selecting all lists 赵六 only once.
        assertEquals(List.of("赵六", "孙八"), texts(((ListView) chosen.findViewById(R.id.lv_activity_infrom_post)).getAdapter(), R.id.tv_item_uname));
        chosen.findViewById(R.id.btn_activity_inform_post_ok).performClick();
        PopupWindow connect = popup();
        // Connection type 2 puts all picked people into one step, giving a single queue entry with
        // two signs, u4 and u6.
        connect.getContentView().findViewById(R.id.ll_pop_conn_type_2).performClick();
        connect.getContentView().findViewById(R.id.btn_pop_conn_type_ok).performClick();
        waitFor("the answer", () -> chosen.isFinishing());
        List<List<Approvals.Sign>> steps = server.approvals.inst("i1").queue;
        assertEquals(1, steps.size());
        assertEquals("u4 u6", steps.get(0).get(0).user + " " + steps.get(0).get(1).user);
        assertEquals(2, steps.get(0).size());
    }

    @Test
    public void delegateToAnotherHandler() throws Exception {
        ApproveDetailActivity d = task("差旅费报销-上海出差");
        tap(d, "转授权");
        page(d);
        DelegationActivity delegate = next(DelegationActivity.class);
        // The person screen is reused for delegation, and its title shows which mode it is in.
        assertEquals("转授权", text(delegate, R.id.nav_title));
        post(delegate, "业务一部经理");
        delegate.findViewById(R.id.btn_delegation_ok).performClick();
        waitFor("the answer", () -> delegate.isFinishing());
        assertEquals("转授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(back().isFinishing());
        // Delegation changes the assignee of the same task t21 instead of creating a new task.
        assertEquals("u2", server.approvals.task("t21").assignee);
    }

    @Test
    public void returnANotifyItem() throws Exception {
        ToApproveActivity list = list("知会");
        // The 知会 list holds the user's notify items, and returning one goes through the approval
        // screen with an opinion.
        assertEquals(List.of("采购合同审批-办公设备", "会议费报销-年中会"), titles(list));
        ApproveDetailActivity d = openRow(list, "会议费报销-年中会");
        tap(d, "退回");
        ApproveActivity read = next(ApproveActivity.class);
        type(read, R.id.et_opinion, "非本部门事项");
        read.findViewById(R.id.btn_review_submit).performClick();
        waitFor("the answer", () -> read.isFinishing());
        assertTrue(back().isFinishing());
        // Returning sets notify task k1 to status 4 and keeps the opinion; reading it instead sets
        // status 3 (see readANotifyItemAfterAReturnWasCancelled).
        assertEquals("4 非本部门事项", server.approvals.task("k1").status + " " + server.approvals.task("k1").comment);
    }

    @Test
    public void flowChartOfANoticeItemIsLookedUpByItsTask() {
        server.approvals.inst("i7").endTime = null; // the application is still running: it has a chart
        ApproveDetailActivity d = openRow(list("知会"), "会议费报销-年中会");
        // The fourth 更多 menu item opens the flow chart.
        menu(d, R.id.tv_pop_review_detail_4);
        WebViewActivity chart = open(WebViewActivity.class, waitForStarted(d));
        assertEquals("流程图", text(chart, R.id.tv_title));
        WebView view = chart.findViewById(R.id.webView);
        waitFor("the chart", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        // The chart page contains the instance title, so it was found for this notify item.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("会议费报销-年中会"));
    }

    @Test
    public void readANotifyItemAfterAReturnWasCancelled() {
        ApproveDetailActivity d = openRow(list("知会"), "会议费报销-年中会");
        tap(d, "退回");
        // Cancel closes the approval screen, and back() resumes the detail, which must stay open.
        next(ApproveActivity.class).findViewById(R.id.btn_review_cancel).performClick();
        back();
        // Gives queued work a turn before checking that the cancel did not finish the detail.
        waitFor("the screen to settle", () -> true);
        assertFalse(d.isFinishing());
        tap(d, "已阅");
        ApproveActivity read = next(ApproveActivity.class);
        read.findViewById(R.id.btn_review_submit).performClick();
        waitFor("the answer", () -> read.isFinishing());
        assertEquals("3", server.approvals.task("k1").status);
    }

    @Test
    public void ruleCheckOnAPushedTaskAndItsForcedSubmit() {
        homeScreen("zhangsan", "123456");
        push("01", "t31"); // the app is in front: the receiver opens the task
        // The pushed task's detail is started from the application context rather than from a
        // list, so its intent is taken from there.
        ApproveDetailActivity d = openDetail(waitForStarted(RuntimeEnvironment.getApplication()));
        menu(d, R.id.tv_pop_review_detail_4);
        // Only the started class is checked here; the chart screen itself is not opened.
        assertEquals(WebViewActivity.class.getName(), waitForStarted(d).getComponent().getClassName());

        tap(d, "同意");
        // Approving this task first shows a rule-check dialog fragment tagged pop_rules instead of
        // going straight to the approval screen.
        waitFor("the rule check", () -> d.getFragmentManager().findFragmentByTag("pop_rules") != null);
        DialogFragment rules = (DialogFragment) d.getFragmentManager().findFragmentByTag("pop_rules");
        assertEquals("租赁合同审批-A公司", text(rules.getDialog(), R.id.tv_htname));
        ViewPager pages = rules.getDialog().findViewById(R.id.vp_poprules);
        assertEquals("合同金额超出授信额度 20 万元", text(pages.getChildAt(0), R.id.tv_poprules_msg_str));
        assertEquals("不通过", text(pages.getChildAt(0), R.id.tv_poprules_result_str));
        // Submitting despite the failed rule goes on to the approval screen.
        rules.getDialog().findViewById(R.id.btn_poprules_submit).performClick();
        ApproveActivity approve = next(ApproveActivity.class);
        assertEquals("风控审批", text(approve, R.id.et_opinion_next_nodename));
    }

    @Test
    public void startANewFormFromTheCatalogue() throws Exception {
        // The 发起审批 tile opens the form catalogue, grouped by category.
        FlowFormActivity forms = tile("发起审批", FlowFormActivity.class);
        ListView kinds = forms.findViewById(R.id.lv_flow_form);
        waitFor("the catalogue", () -> kinds.getAdapter() != null);
        assertEquals(List.of("财务流程", "人事流程"), texts(kinds.getAdapter(), R.id.tv_item_flow_form_name));
        pick(kinds, R.id.tv_item_flow_form_name, "人事流程");
        FlowFormDetailActivity hr = open(FlowFormDetailActivity.class, waitForStarted(forms));
        pick(hr.findViewById(R.id.lv_flow_form), R.id.tv_item_flow_form_name, "请假申请");
        // Choosing a form opens a detail screen for a new application, which offers a 提交审核 button.
        ApproveDetailActivity d = openDetail(waitForStarted(hr));
        tap(d, "提交审核");
        ApproveActivity submit = next(ApproveActivity.class);
        assertEquals("部门经理审批", text(submit, R.id.et_opinion_next_nodename));
        pick(submit.findViewById(R.id.lv_review_user), R.id.tv_item_review_user, "综合管理部经理:  张三");
        submit.findViewById(R.id.btn_review_submit).performClick();
        // page() adds the typed entity name to what the page posts, and returns the JSON the app
        // sent, which includes the position ids.
        Map<String, String> sent = page(d, "entityName", "年假");
        assertEquals("pos1,pos2", sent.get("positionIds"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(back().isFinishing());
        Approvals.Instance made = server.approvals.inst("i9");
        // The new instance i9 is titled from the form name plus the entity, and its first task
        // waits on 张三, u1.
        assertEquals("请假申请-年假 u1", made.title + " " + server.approvals.open(made).get(0).assignee);
    }

    /** No department list arrives (the server is out of reach); leaving the screen then closes it cleanly. */
    @Test
    public void departmentScreenLeftWithoutItsListClosesCleanly() throws Exception {
        App.infoList = null; // no department list yet, as after the app's start
        ApproveDetailActivity d = task("采购合同审批-办公设备");
        tap(d, "知会");
        page(d);
        Intent intent = waitForStarted(d);
        // The server stops before the department screen is built, so its request for the list gets
        // no answer.
        server.stop();
        ActivityController<InformDepartmentActivity> departments = Robolectric.buildActivity(InformDepartmentActivity.class, intent).setup();
        departments.get().findViewById(R.id.nav_back).performClick();
        assertTrue(departments.get().isFinishing());
        // Runs the rest of the lifecycle, after which App.list must be empty.
        departments.pause().stop().destroy();
        assertTrue(App.list.isEmpty());
    }

    @Test
    public void cancelLeavesThePeopleScreenAndNotifiesNobody() throws Exception {
        ApproveDetailActivity d = task("采购合同审批-办公设备");
        tap(d, "知会");
        page(d);
        InformDepartmentActivity departments = next(InformDepartmentActivity.class);
        people(departments, "风险管理部", "赵六");
        InformPostActivity chosen = open(InformPostActivity.class, waitForStarted(departments));
        // The no button closes the chosen-people screen at once, so only the earlier notify for u1
        // remains.
        chosen.findViewById(R.id.btn_activity_inform_post_no).performClick();
        assertTrue(chosen.isFinishing());
        assertEquals(List.of("u1"), notified("i1"));
    }
}
