/*
 * Checks the approval lists, their search screen, a task's detail and its record screens against
 * the server's data. Tests open a list with list(), which logs in and waits for the first page,
 * then use pull(), search() and openRow() and compare the shown row titles with what the server
 * holds. Extra pending tasks are created by posting straight to the server, so list sizes and
 * first titles follow from how many were made. search() and the request field work as a pair: the
 * field keeps the intent that opened the latest search, so returnTo can hand that search's result
 * back to the list.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quanotix.china.zhongjin.activity.ApproveDetailActivity;
import com.quanotix.china.zhongjin.activity.ApproveRecordActivity;
import com.quanotix.china.zhongjin.activity.ApproveSearchActivity;
import com.quanotix.china.zhongjin.activity.PendingListActivity;
import com.quanotix.china.zhongjin.activity.PreApproveProcessActivity;
import com.quanotix.china.zhongjin.activity.TaskRecordActivity;
import com.quanotix.china.zhongjin.activity.ToApproveActivity;
import com.quanotix.china.zhongjin.activity.WebViewActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The approval lists (待审, 已处理, 知会), their search, a task's detail and its records. */
public class ApprovalListTest extends ApprovalSteps {

    /** lisi starts n leave applications, which go to zhangsan. */
    void leaveApplications(int n) throws Exception {
        // Entities are numbered from 0, so with n applications the newest is 事假(n-1), which the
        // list shows first.
        for (int i = 0; i < n; i++) {
            post("/flowForm/startExecution", Map.of("userName", "lisi", "passWord", "654321", "processId", "p_leave",
                    "assignee", "u1", "entityName", "事假" + i));
        }
    }

    /** Opens the search screen of a list, once it has the business types. */
    ApproveSearchActivity search(ToApproveActivity list) {
        // The right nav icon starts the search screen, and its intent is kept in request for the
        // later returnTo.
        list.findViewById(R.id.nav_iv_right).performClick();
        request = waitForStarted(list);
        ApproveSearchActivity search = open(ApproveSearchActivity.class, request);
        // The business types arrive asynchronously, so the search screen is not ready until its
        // type list has an adapter.
        waitFor("the types", () -> ((ListView) search.findViewById(R.id.lv_approve_search)).getAdapter() != null);
        return search;
    }

    Intent request;

    @Test
    public void pendingListPagesDownAndRefreshes() throws Exception {
        // A page holds 20 rows, and these 20 new applications fill the first page, newest first.
        leaveApplications(20);
        ToApproveActivity list = list("待审");
        assertEquals("待审", text(list, R.id.nav_title));
        assertEquals(20, titles(list).size());
        assertEquals("请假申请-事假19", titles(list).get(0));

        pull(list, false);
        // Pulling up loads the next page: the 6 other pending tasks follow the 20 new ones, 26 in
        // all, ending with 采购合同审批-办公设备.
        waitFor("page 2", () -> titles(list).size() == 26);
        assertEquals("采购合同审批-办公设备", titles(list).get(25));

        pull(list, true);
        // Pulling down reloads the first page on its own, dropping page 2.
        waitFor("page 1 again", () -> titles(list).size() == 20);
    }

    @Test
    public void processedListAndItsStatusSearch() {
        ToApproveActivity list = list("已处理");
        assertEquals(List.of("招待费报销", "会议费报销-年中会", "保理合同审批-C公司", "办公用品报销"), titles(list));
        ApproveSearchActivity search = search(list);
        // The business-type row is hidden when searching the processed list.
        assertEquals(View.GONE, search.findViewById(R.id.rl_approve_search_1).getVisibility());
        // Filtering on the state5 option leaves only 招待费报销.
        search.findViewById(R.id.iv_approve_search_state5).performClick();
        search.findViewById(R.id.btn_approve_search_ok).performClick();
        returnTo(list, request, search);
        waitFor("the revoked ones", () -> titles(list).equals(List.of("招待费报销")));
    }

    @Test
    public void emptyListSaysSo() {
        // This account has no pending tasks, so the list shows its no-data view.
        ToApproveActivity list = tile("lisi", "654321", "待审", ToApproveActivity.class);
        waitFor("the answer", () -> list.findViewById(R.id.rl_toapprove_nodata).getVisibility() == View.VISIBLE);
        assertTrue(titles(list).isEmpty());
    }

    @Test
    public void searchByBusinessTypeApplicantAndEntity() {
        ToApproveActivity list = list("待审");
        ApproveSearchActivity search = search(list);
        search.findViewById(R.id.et_approve_search_name).performClick();
        Intent pickType = waitForStarted(search);
        PendingListActivity types = open(PendingListActivity.class, pickType);
        waitFor("the types", () -> ((ListView) types.findViewById(R.id.lv_to_approve_list)).getAdapter() != null);
        // The type picker's choice comes back through returnTo and fills the type field.
        pick(types.findViewById(R.id.lv_to_approve_list), R.id.tv_item_pending_list, "合同审批");
        returnTo(search, pickType, types);
        assertEquals("合同审批", text(search, R.id.et_approve_search_name));
        ((EditText) search.findViewById(R.id.et_approve_search_user)).setText("李四");
        search.findViewById(R.id.btn_approve_search_ok).performClick();
        returnTo(list, request, search);
        // Type 合同审批 plus applicant 李四 leaves two contracts.
        waitFor("李四's contracts", () -> titles(list).equals(List.of("服务合同审批-B公司", "采购合同审批-办公设备")));

        search = search(list);
        ListView typeRows = search.findViewById(R.id.lv_approve_search);
        pick(typeRows, R.id.tv_item_pending_list, "合同审批");
        // A second tap on the selected type clears it, so only the entity filter 办公 applies, and
        // it matches titles of different types.
        pick(typeRows, R.id.tv_item_pending_list, "合同审批"); // tapped again: no type after all
        ((EditText) search.findViewById(R.id.et_approve_search_entityname)).setText("办公");
        search.findViewById(R.id.btn_approve_search_ok).performClick();
        returnTo(list, request, search);
        waitFor("by entity", () -> titles(list).equals(List.of("办公用品报销", "采购合同审批-办公设备")));
    }

    @Test
    public void pagingAfterASearchAddsTheNextPage() throws Exception {
        leaveApplications(22);
        ToApproveActivity list = list("待审");
        ApproveSearchActivity search = search(list);
        ((EditText) search.findViewById(R.id.et_approve_search_user)).setText("李四");
        search.findViewById(R.id.btn_approve_search_ok).performClick();
        returnTo(list, request, search);
        // All 22 new applications are from 李四; the first page shows 20 of them, newest (事假21)
        // first.
        waitFor("李四's first page", () -> titles(list).size() == 20 && titles(list).get(0).equals("请假申请-事假21"));
        pull(list, false);
        // Page 2 brings the 2 remaining leave applications plus 李四's 2 contracts, 20 + 4 = 24
        // rows, appended after the searched first page.
        waitFor("the rest added", () -> titles(list).size() == 24);
    }

    @Test
    public void detailShowsTheFormAndFoldsMoreThanThreeButtons() {
        ApproveDetailActivity d = openRow(list("待审"), "采购合同审批-办公设备");
        assertEquals("采购合同审批-办公设备", text(d, R.id.nav_title));
        // The form HTML is loaded into the detail's WebView and read back from its shadow.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.wv_review_detail)).getLastLoadDataWithBaseURL().data.contains("办公设备采购"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_approve_detail_content).getVisibility());
        GridView buttons = d.findViewById(R.id.gv_approve_detail);
        // Only three buttons show while folded; the down arrow unfolds all 7.
        assertEquals(List.of("同意", "不同意", "退回申请人"), texts(buttons.getAdapter(), R.id.tv_item_approve_detail));
        d.findViewById(R.id.iv_approve_detail_down).performClick();
        assertEquals(7, buttons.getAdapter().getCount());
    }

    @Test
    public void invalidFormIsRefusedNamingTheItem() {
        ApproveDetailActivity d = openRow(list("待审"), "服务合同审批-B公司");
        // A form with an invalid item finishes the detail right after loading, with a toast naming
        // that item.
        assertTrue(d.isFinishing());
        assertEquals("表单内条目：合同附件A被利用或已失效 请到表单中删除后再审批！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preApprovalChainAddSignRecordAndApprovalRecord() {
        ApproveDetailActivity d = openRow(list("待审"), "保理合同审批-C公司");
        // 更多 menu items 1 to 3 open the pre-approval chain, the add-sign record and the approval
        // record, each filled asynchronously.
        menu(d, R.id.tv_pop_review_detail_1);
        PreApproveProcessActivity pre = open(PreApproveProcessActivity.class, waitForStarted(d));
        ListView rows = pre.findViewById(R.id.lv_pre_approve);
        waitFor("the chain", () -> rows.getAdapter() != null);
        assertEquals(List.of("会议费报销-年中会"), texts(rows.getAdapter(), R.id.tv_pre_approve_proceeding));
        assertEquals(List.of("已完成"), texts(rows.getAdapter(), R.id.tv_pre_approve_step_status));

        menu(d, R.id.tv_pop_review_detail_2);
        TaskRecordActivity signs = open(TaskRecordActivity.class, waitForStarted(d));
        ListView signRows = signs.findViewById(R.id.lv_task_list);
        waitFor("the add-signs", () -> signRows.getAdapter() != null);
        // Add-sign rows are titled with their order number and node name.
        assertEquals(List.of("1  法务审核"), texts(signRows.getAdapter(), R.id.tv_item_task_list_title));
        assertEquals(List.of("孙八"), texts(signRows.getAdapter(), R.id.tv_item_task_approver));
        assertEquals(List.of("已审批"), texts(signRows.getAdapter(), R.id.tv_item_task_list_status));

        menu(d, R.id.tv_pop_review_detail_3);
        ApproveRecordActivity record = open(ApproveRecordActivity.class, waitForStarted(d));
        ListView steps = record.findViewById(R.id.lv_approve_record);
        waitFor("the record", () -> steps.getAdapter() != null);
        assertEquals(List.of("部门经理审批", "法务审核", "风控审批"), texts(steps.getAdapter(), R.id.tv_item_approve_record_title));
        assertEquals(List.of("同意，请法务审核", "条款无误", "风险可控"), texts(steps.getAdapter(), R.id.tv_item_approve_record_opinion));
        // The time column of the first record row shows only the date.
        assertEquals("2024-04-22", texts(steps.getAdapter(), R.id.tv_item_approve_record_time).get(0));
    }

    @Test
    public void flowChartShowsWhereTheTaskIs() {
        ApproveDetailActivity d = openRow(list("待审"), "采购合同审批-办公设备");
        menu(d, R.id.tv_pop_review_detail_4);
        WebViewActivity chart = open(WebViewActivity.class, waitForStarted(d));
        assertEquals("流程图", text(chart, R.id.tv_title));
        WebView web = chart.findViewById(R.id.webView);
        waitFor("the chart", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The chart page marks each node by state: applicant done, department manager's step
        // current, risk approval not started; the page text doubles as the failure message.
        assertTrue(page, page.contains("申请人 已完成") && page.contains("部门经理审批 当前") && page.contains("风控审批 未开始"));
    }
}
