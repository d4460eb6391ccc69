/*
 * Drives the app's meeting screens end to end under Robolectric against the per-test server that
 * OaTest starts and points the app at. Each test logs in, taps the 会议 tile and walks from the
 * paged meeting list into meeting m1, one of its agendas, the vote popup, attachments or the
 * project file list, checking what the views show and what the server recorded. The private
 * helpers build on each other in a fixed order: meeting() logs in and opens m1, agenda() pages
 * m1's detail to an agenda and opens it, and votePop() opens that agenda's vote popup. Tests
 * change server.meetings first (adding meetings, resetting a voter, removing stored files), so the
 * app reads the changed data. Every wait goes through waitFor or answered(), because HTTP answers
 * reach the main looper only while it is idled.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.activity.AgendaDetailActivity;
import com.quanotix.china.zhongjin.activity.AgendaPcDetailActivity;
import com.quanotix.china.zhongjin.activity.DownloadFileActivity;
import com.quanotix.china.zhongjin.activity.DownloadMeetingDetailFileActivity;
import com.quanotix.china.zhongjin.activity.FileListActivity;
import com.quanotix.china.zhongjin.activity.LoginActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.MeetingActivity;
import com.quanotix.china.zhongjin.activity.MeetingDetailActivity;
import com.quanotix.china.zhongjin.base.BasePager;
import com.quanotix.china.zhongjin.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oaserver.Meetings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Meetings and agendas: the list, a meeting, an agenda and its vote, attachments, project files. */
public class MeetingsTest extends OaTest {

    /**
     * The 21 added meetings go after the seeded ones, so page one holds 20 rows with 2017年第3次租审会
     * first. The totals asserted below (20 rows, then 23) imply the server already holds two
     * meetings: 2 + 21 = 23.
     */
    @Test
    public void meetingTileOpensTheListWhichPagesAndKeepsItsRowsAtTheEnd() {
        for (int i = 1; i <= 21; i++) {
            Meetings.Meeting m = new Meetings.Meeting();
            m.id = "x" + i;
            m.meetingName = "部门例会" + i;
            m.status = "02";
            server.meetings.meetings.add(m);
        }
        // Logs in and taps the 会议 tile, then builds the screen that the tile started.
        MeetingActivity list = open(tapTile(loginToHome("zhangsan", "123456"), "会议"), MeetingActivity.class);
        PullToRefreshListView plv = list.findViewById(R.id.plv_meeting);
        // 20 rows is a full first page. rows() returns an empty list until the adapter exists, so
        // this condition can be polled from the start.
        waitFor("page 1", () -> rows(plv).size() == 20);
        assertEquals("2017年第3次租审会", rows(plv).get(0));

        // The pull-to-refresh library keeps its two-way listener in the private field
        // mOnRefreshListener2. Calling it directly stands in for a pull-up gesture, which would
        // otherwise have to be simulated.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(plv, "mOnRefreshListener2");
        pull.onPullUpToRefresh(plv);
        // New rows are appended in server order: the first page's 20 plus the remaining 3 give 23,
        // with 部门例会21 at index 22.
        waitFor("page 2", () -> rows(plv).size() == 23);
        assertEquals("部门例会21", rows(plv).get(22));
        // A third pull asks for a page past the end. answered() waits for the wait dialog to
        // close, so the checks below see the list after the empty answer arrived.
        pull.onPullUpToRefresh(plv);
        answered();
        assertEquals("an empty later page keeps the list", 23, rows(plv).size());
        assertEquals(View.VISIBLE, plv.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_meeting_nodata).getVisibility());

        // The wrapped ListView carries a header row at position 0 (rows() unwraps its
        // HeaderViewListAdapter), so position 1 is the first meeting, m1.
        plv.getRefreshableView().performItemClick(null, 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m1", detail.getStringExtra("id"));
    }

    @Test
    public void meetingDetailShowsItsAgendaPagesAndAttachments() {
        // Opens meeting m1 as zhangsan; the assertions below read its title, type and state from
        // the screen.
        MeetingDetailActivity detail = meeting("zhangsan", "123456");
        assertEquals("2017年第3次租审会", text(detail, R.id.tv_item_meeting_d_title));
        assertEquals("租审会", text(detail, R.id.tv_item_meeting_d_typec));
        assertEquals("开始", text(detail, R.id.tv_item_review_type_statec));

        ViewPager pager = detail.findViewById(R.id.vp_meeting_detail);
        // m1 has three agendas, one pager page each; child 0 is the first page's view.
        assertEquals(3, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("华东医疗设备融资租赁项目审议", text(page, R.id.tv_pager_agenda_title));
        assertEquals("进行中", text(page, R.id.tv_pager_agenda_progress));
        assertEquals("项目审批", text(page, R.id.tv_pager_agenda_typec));
        assertEquals("当前项目", text(page, R.id.tv_pager_agenda_statec));
        assertEquals("zhangsan，lisi", text(page, R.id.tv_pager_agenda_voterc));
        // Idling the main looper after setCurrentItem lets the ViewPager create and lay out the
        // second page before its child is read.
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("综合授信", text(pager.getChildAt(1), R.id.tv_pager_agenda_typec));

        // The agenda screen is started from the application context, not the meeting activity, so
        // its intent is taken from the application's shadow. The four extras are joined with
        // spaces so one assertion checks them all.
        page.performClick();
        Intent agenda = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AgendaDetailActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals("a1 cfg1 m1 p1", agenda.getStringExtra("id") + " " + agenda.getStringExtra("configId") + " "
                + agenda.getStringExtra("meetingId") + " " + agenda.getStringExtra("projectId"));

        // This list holds m1's two attachments; row 1 is the second one.
        ListView files = detail.findViewById(R.id.lv_item_meeting_d_agenda);
        assertEquals(2, files.getAdapter().getCount());
        assertEquals("上次会议纪要", text(files.getAdapter().getView(1, null, files), R.id.tv_item_meeting_att_filename));
    }

    @Test
    public void agendaDetailShowsTheAgendaItsCountsAndOpensItsAttachment() {
        // Opens agenda a1 of m1 as zhangsan.
        AgendaDetailActivity agenda = agenda("a1");
        assertEquals("华东医疗设备融资租赁项目", text(agenda, R.id.tv_agenda_detail_basic_namec));
        assertEquals("初次申请", text(agenda, R.id.tv_agenda_detail_basic_rpo_typec));
        assertEquals("人民币元", text(agenda, R.id.tv_agenda_detail_rr_crctc));
        // The three lease-term fields are joined with spaces and compared as one string.
        assertEquals("3年 20% 12期", text(agenda, R.id.tv_agenda_detail_rr_vdc) + " "
                + text(agenda, R.id.tv_agenda_detail_rr_dpc) + " " + text(agenda, R.id.tv_agenda_detail_rr_lpc));
        assertEquals("进行中", text(agenda, R.id.tv_agenda_detail_voteresult_progress));
        // a1 starts with one agree vote. zhangsan has not voted yet, so the vote button is still
        // shown.
        assertEquals("1票", text(agenda, R.id.tv_agenda_detail_vote_agreec));
        assertEquals(View.VISIBLE, agenda.findViewById(R.id.rl_agenda_detail_voteresult_content).getVisibility());
        assertEquals("not yet voted", View.VISIBLE, agenda.findViewById(R.id.tv_agenda_detail_voteresult_vote).getVisibility());
        ListView companies = agenda.findViewById(R.id.lv_agenda_detail_rlt_ep);
        assertEquals("承租人", text(companies.getAdapter().getView(0, null, companies), R.id.tv_item_rlc_idt));

        ListView files = agenda.findViewById(R.id.lv_agenda_detail_file);
        assertEquals("评审部出具", text(files.getAdapter().getView(0, null, files), R.id.tv_item_agenda_ath_memo));
        // Tapping an attachment starts DownloadFileActivity from the agenda activity. Building
        // that screen then checks that its list names the attachment's file.
        files.performItemClick(null, 0, 0);
        Intent download = shadowOf(agenda).getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        DownloadFileActivity screen = open(download, DownloadFileActivity.class);
        ListView list = screen.findViewById(R.id.lv_download_file);
        assertEquals("项目评审报告", text(list.getAdapter().getView(0, null, list), R.id.tv_item_download_file_name));
    }

    @Test
    public void voteWithEachOptionIsRecordedAndCounted() {
        // Each pair is a popup option view and the count it should raise. codes holds, in the same
        // order, the result code the server must store for that option.
        int[][] choices = {{R.id.rl_pop_av_agree, R.id.tv_agenda_detail_vote_agreec},
                {R.id.iv_pop_av_condition_agree, R.id.tv_agenda_detail_vote_condition_agreec},
                {R.id.rl_pop_av_disagree, R.id.tv_agenda_detail_vote_disagreec},
                {R.id.rl_pop_av_again, R.id.tv_agenda_detail_vote_againc}};
        String[] codes = {"2", "5", "1", "3"};
        // The first voter of a1 on the server, zhangsan. The test resets this object and later
        // reads the result and reason the app sent to it.
        Meetings.Voter me = server.meetings.agendas.get("a1").voters.get(0);
        // One meeting screen is reused, and each pass opens a1 again so the screen reloads the
        // counts and the vote button.
        MeetingDetailActivity detail = meeting("zhangsan", "123456");
        for (int i = 0; i < codes.length; i++) {
            // Puts back the text "null" that an unvoted voter holds
            // (voteNeedsAnOpenAgendaAChoiceAndAReason checks that value). Without it, earlier
            // passes would leave zhangsan counted as voted and the button hidden.
            me.result = "null";
            AgendaDetailActivity agenda = agenda(detail, "a1");
            int count = choices[i][1];
            // The expected count is derived from the count shown now, so votes from earlier passes
            // do not matter. For example, "1票" is parsed to 1, plus one gives "2票".
            String after = (Integer.parseInt(text(agenda, count).replace("票", "")) + 1) + "票";
            PopupWindow pop = votePop(agenda);
            pop.getContentView().findViewById(choices[i][0]).performClick();
            EditText reason = pop.getContentView().findViewById(R.id.et_pop_av);
            // OK is refused while the reason is empty, so a reason is typed whenever the field
            // holds none.
            if (reason.length() == 0) reason.setText("需补充材料");
            pop.getContentView().findViewById(R.id.btn_pop_av_ok).performClick();
            // Waits both for the raised count and for the wait dialog to close, so the visibility
            // checks below see the finished state.
            waitFor("the new count", () -> after.equals(text(agenda, count)) && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(codes[i], me.result);
            assertEquals(View.GONE, agenda.findViewById(R.id.tv_agenda_detail_voteresult_vote).getVisibility());
            assertEquals(View.VISIBLE, agenda.findViewById(R.id.rl_agenda_detail_voteresult_item).getVisibility());
        }
        // The reason was typed in every pass, so the last vote leaves it on the server.
        assertEquals("需补充材料", me.reason);
    }

    @Test
    public void voteListShowsEachMembersResultAndOpinion() {
        // lisi opens a1; in the vote list below, lisi's own vote is the one with an opinion.
        AgendaDetailActivity agenda = agenda(meeting("lisi", "654321"), "a1");
        agenda.findViewById(R.id.rl_agenda_detail_voteresult_item).performClick();
        // Tapping the result item opens a popup listing every voter with result and opinion.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView voters = pop.getContentView().findViewById(R.id.lv_pop_vote_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < voters.getAdapter().getCount(); i++) {
            View row = voters.getAdapter().getView(i, null, voters);
            shown.add(text(row, R.id.tv_item_pop_vote_list_name) + " " + text(row, R.id.tv_item_pop_vote_list_result)
                    + " " + text(row, R.id.tv_item_pop_vote_list_opinion));
        }
        // zhangsan has no opinion, so that entry ends in a space before the list's ", " separator.
        assertEquals("[zhangsan 未投票 , lisi 同意 风险可控]", shown.toString());
        pop.getContentView().findViewById(R.id.tv_pop_vote_list_close).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void secretAgendaShowsOnlyTheUsersOwnVote() {
        // a2 is a secret agenda, and its count item is hidden even before any vote.
        AgendaDetailActivity agenda = agenda("a2");
        assertEquals(View.GONE, agenda.findViewById(R.id.rl_agenda_detail_voteresult_item).getVisibility());
        PopupWindow pop = votePop(agenda);
        pop.getContentView().findViewById(R.id.rl_pop_av_disagree).performClick();
        ((EditText) pop.getContentView().findViewById(R.id.et_pop_av)).setText("额度需压降");
        pop.getContentView().findViewById(R.id.btn_pop_av_ok).performClick();
        // After a disagree vote with a reason, only the user's own vote block appears. The counts
        // stay hidden and the vote button goes away.
        waitFor("the own vote", () -> agenda.findViewById(R.id.rl_agenda_detail_vote_self).getVisibility() == View.VISIBLE);
        assertEquals("投票人: zhangsan", text(agenda, R.id.tv_agenda_detail_vote_self_user));
        assertEquals("投票结果: 不同意", text(agenda, R.id.tv_agenda_detail_vote_self_opinion));
        assertEquals("投票意见: 额度需压降", text(agenda, R.id.tv_agenda_detail_vote_self_result));
        assertEquals("counts stay hidden", View.GONE, agenda.findViewById(R.id.rl_agenda_detail_voteresult_content).getVisibility());
        assertEquals(View.GONE, agenda.findViewById(R.id.tv_agenda_detail_voteresult_vote).getVisibility());
    }

    @Test
    public void voteNeedsAnOpenAgendaAChoiceAndAReason() {
        MeetingDetailActivity detail = meeting("zhangsan", "123456");
        // a3's vote has not started: the button shows 投票尚未开始, and a tap opens no popup. Nothing
        // earlier in this test opens a popup, so the latest popup window is null.
        AgendaDetailActivity notStarted = agenda(detail, "a3");
        TextView vote = notStarted.findViewById(R.id.tv_agenda_detail_voteresult_vote);
        assertEquals("投票尚未开始", vote.getText().toString());
        vote.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        AgendaDetailActivity open = agenda(detail, "a1");
        // On open agenda a1, pressing OK with no choice gives a toast; choosing disagree without a
        // reason gives another. Neither press sends a vote, so zhangsan's result stays "null" on
        // the server.
        PopupWindow pop = votePop(open);
        View ok = pop.getContentView().findViewById(R.id.btn_pop_av_ok);
        ok.performClick();
        assertEquals("请投票", ShadowToast.getTextOfLatestToast());
        pop.getContentView().findViewById(R.id.rl_pop_av_disagree).performClick();
        ok.performClick();
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());
        assertEquals("null", server.meetings.agendas.get("a1").voters.get(0).result);
    }

    @Test
    public void preconditionOpensItsDetail() {
        // The first precondition row of a1 opens AgendaPcDetailActivity, which shows the
        // condition's fields under the title 前提条件.
        AgendaDetailActivity agenda = agenda("a1");
        ((ListView) agenda.findViewById(R.id.lv_agenda_detail_pc)).performItemClick(null, 0, 0);
        AgendaPcDetailActivity detail = open(shadowOf(agenda).getNextStartedActivity(), AgendaPcDetailActivity.class);
        assertEquals("前提条件", text(detail, R.id.tv_nav_title));
        assertEquals("合同内需落实签约前提条件", text(detail, R.id.tv_apc_detail_2));
        assertEquals("取得承租人董事会决议", text(detail, R.id.tv_apc_detail_3));
        assertEquals("是", text(detail, R.id.tv_apc_detail_4));
        assertEquals("决议已提交", text(detail, R.id.tv_apc_detail_5));
    }

    @Test
    public void meetingAttachmentDownloadsThenOpensInAViewer() throws Exception {
        // The first attachment of m1 is stored on the server as f1 and is saved under the app's
        // download path as 会议议程.txt.
        DownloadMeetingDetailFileActivity screen = attachment();
        Button button = screen.findViewById(R.id.btn_download_meetingdetail);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        // The button text turns from 下载 to 查看 once the file is written. The saved bytes must then
        // equal the server's copy of f1.
        waitFor("the download", () -> "查看".equals(button.getText().toString()));
        File file = new File(Utils.downloadFilePath(screen) + "会议议程.txt");
        assertArrayEquals(server.meetings.store.get("f1"), Files.readAllBytes(file.toPath()));

        // Once the file exists, the same button starts an ACTION_VIEW intent for the local path.
        // The intent is started from the application context.
        button.performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(file.getPath(), viewer.getData().getPath());
    }

    @Test
    public void failedDownloadKeepsTheDownloadButton() {
        // Removing f1 from the store makes the download fail; the button must stay clickable as
        // 下载, and no partial file may remain.
        server.meetings.store.remove("f1");
        DownloadMeetingDetailFileActivity screen = attachment();
        Button button = screen.findViewById(R.id.btn_download_meetingdetail);
        button.performClick();
        waitFor("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件下载失败"));
        assertEquals("下载", button.getText().toString());
        assertTrue(button.isClickable());
        assertFalse(Utils.checkFileIsExist(screen, "会议议程.txt"));
    }

    @Test
    public void projectFileListDownloadsAFileAndOpensIt() throws Exception {
        AgendaDetailActivity agenda = agenda("a1");
        // The nav file-list icon opens the project's documents; the loading frame hides once the
        // server has answered.
        agenda.findViewById(R.id.nav_iv_filelist).performClick();
        FileListActivity list = open(shadowOf(agenda).getNextStartedActivity(), FileListActivity.class);
        waitFor("the list", () -> list.findViewById(R.id.fl_file_list_laoding).getVisibility() == View.GONE);
        ExpandableListView groups = list.findViewById(R.id.elv_file_list);
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        // One group with one child: the document entry that has no files is dropped from the list.
        assertEquals("documents without files are left out", 1, groups.getExpandableListAdapter().getChildrenCount(0));
        View child = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        assertEquals("营业执照 1份 备注:加盖公章", text(child, R.id.tv_item_filelist_child_title) + " "
                + text(child, R.id.tv_item_filelist_child_filenum) + " " + text(child, R.id.tv_remarks));

        // In the flat positions, group 0 is at 0 and its first child at 1, so this taps 营业执照 and
        // opens its files.
        groups.performItemClick(null, 1, 0);
        DownloadFileActivity files = open(shadowOf(list).getNextStartedActivity(), DownloadFileActivity.class);
        ListView rows = files.findViewById(R.id.lv_download_file);
        // The button is taken from the live first row, not from getView, so the click reaches the
        // row's real listener. It is looked up again below rather than kept.
        Button button = rows.getChildAt(0).findViewById(R.id.btn_download_file);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        waitFor("the download", () -> "查看".equals(((Button) rows.getChildAt(0).findViewById(R.id.btn_download_file)).getText().toString()));
        // The project file is saved as f4.txt, and its bytes must equal the server's f4.
        File file = new File(Utils.downloadFilePath(files) + "f4.txt");
        assertArrayEquals(server.meetings.store.get("f4"), Files.readAllBytes(file.toPath()));

        rows.getChildAt(0).findViewById(R.id.btn_download_file).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(file.getPath(), viewer.getData().getPath());
    }

    @Test
    public void failedFileDownloadOffersTheDownloadAgain() {
        // With f3 gone, the row shows 下载中 right after the click and goes back to 下载 once the
        // failure toast appears. No file is left behind.
        server.meetings.store.remove("f3");
        AgendaDetailActivity agenda = agenda("a1");
        ((ListView) agenda.findViewById(R.id.lv_agenda_detail_file)).performItemClick(null, 0, 0);
        DownloadFileActivity files = open(shadowOf(agenda).getNextStartedActivity(), DownloadFileActivity.class);
        Button button = ((ListView) files.findViewById(R.id.lv_download_file)).getChildAt(0).findViewById(R.id.btn_download_file);
        button.performClick();
        assertEquals("下载中", button.getText().toString());
        waitFor("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件下载失败"));
        assertEquals("下载", button.getText().toString());
        assertFalse(Utils.checkFileIsExist(files, "f3.txt"));
    }

    @Test
    public void agendaWithoutAProjectShowsNoDocuments() {
        // a2 has no project, so the file list shows its no-data text instead of the expandable
        // list.
        AgendaDetailActivity agenda = agenda("a2");
        agenda.findViewById(R.id.nav_iv_filelist).performClick();
        FileListActivity list = open(shadowOf(agenda).getNextStartedActivity(), FileListActivity.class);
        waitFor("the list", () -> list.findViewById(R.id.fl_file_list_laoding).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_file_list_nodata).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.elv_file_list).getVisibility());
    }

    @Test
    public void meetingListWithAnExpiredSessionGoesBackToLogin() {
        MainActivity home = loginToHome("zhangsan", "123456");
        // Clearing the cookie store drops the login session, so the meeting list request goes out
        // without it. The list then starts LoginActivity and finishes itself.
        App.cookieStore.clear();
        MeetingActivity list = open(tapTile(home, "会议"), MeetingActivity.class);
        Intent next = waitForStarted(list);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // setup() runs the activity through create, start and resume, so its views are laid out
        // and its first requests are sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the screen's wait dialog has closed, i.e. its answer is shown. */
    private static void answered() {
        // Expects a dialog to have been shown; with none, getLatestDialog returns null and this
        // condition throws.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Logs in, taps the 会议 tile, then the row of meeting m1. */
    private MeetingDetailActivity meeting(String user, String pass) {
        MeetingActivity list = open(tapTile(loginToHome(user, pass), "会议"), MeetingActivity.class);
        PullToRefreshListView plv = list.findViewById(R.id.plv_meeting);
        waitFor("the meetings", () -> rows(plv).contains("2017年第3次租审会"));
        // Finds the meeting by its title rather than by a fixed row, and adds one for the list
        // header.
        plv.getRefreshableView().performItemClick(null, rows(plv).indexOf("2017年第3次租审会") + 1, 0);
        // answered() waits for the meeting's own request, which the detail screen starts with a
        // wait dialog.
        MeetingDetailActivity detail = open(waitForStarted(list), MeetingDetailActivity.class);
        answered();
        return detail;
    }

    /** Swipes the meeting's agenda pages to this agenda and taps its page. */
    private AgendaDetailActivity agenda(MeetingDetailActivity detail, String id) {
        // The page index is the agenda's place in m1's agenda list on the server; an id not in m1
        // gives -1.
        int page = server.meetings.meetings.stream().filter(m -> m.id.equals("m1")).findFirst().get().agendas.indexOf(id);
        ViewPager pager = detail.findViewById(R.id.vp_meeting_detail);
        pager.setCurrentItem(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The pages are taken from the adapter's private pagers list by index, so the tap does not
        // depend on the ViewPager's child order.
        List<BasePager> pages = ReflectionHelpers.getField(pager.getAdapter(), "pagers");
        pages.get(page).rootView.performClick();
        // Agenda screens are started from the application context, so the intent is awaited on the
        // application's shadow.
        AgendaDetailActivity agenda = open(waitForStarted(RuntimeEnvironment.getApplication()), AgendaDetailActivity.class);
        answered();
        return agenda;
    }

    private AgendaDetailActivity agenda(String id) {
        return agenda(meeting("zhangsan", "123456"), id);
    }

    /**
     * Taps the vote button and returns the popup it opened, failing at once if no popup is
     * showing.
     */
    private static PopupWindow votePop(AgendaDetailActivity agenda) {
        agenda.findViewById(R.id.tv_agenda_detail_voteresult_vote).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    /** The first attachment of meeting m1, opened from the meeting's attachment list. */
    private DownloadMeetingDetailFileActivity attachment() {
        MeetingDetailActivity detail = meeting("zhangsan", "123456");
        ((ListView) detail.findViewById(R.id.lv_item_meeting_d_agenda)).performItemClick(null, 0, 0);
        return open(shadowOf(detail).getNextStartedActivity(), DownloadMeetingDetailFileActivity.class);
    }

    /**
     * Collects the meeting titles by building every row of the wrapped adapter. Before the first
     * answer there is no adapter, and the empty list lets waitFor keep polling.
     */
    private static List<String> rows(PullToRefreshListView plv) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = plv.getRefreshableView().getAdapter();
        if (adapter == null) return titles;
        // PullToRefreshListView adds a header, so the list's adapter is a HeaderViewListAdapter;
        // the meeting rows are in the adapter it wraps.
        ListAdapter rows = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(text(rows.getView(i, null, plv.getRefreshableView()), R.id.tv_item_review_title));
        }
        return titles;
    }
}
