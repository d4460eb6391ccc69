/*
 * Robolectric tests drive the exam screens the way a user would, then check both what each screen
 * shows and what the stub server's answer sheets hold afterwards. Each test walks the helpers in
 * order: openList logs in and loads the list, openInfo taps a row and builds the info screen from
 * the intent the list started, and press taps the info button, answers any confirm alert and
 * builds the paper screen from the next started intent. Tests that need a different case change
 * the seeded server data before the screens load it. The listScreen field keeps the list's
 * controller so a test can pause and resume it later.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.activity.ExamActivity;
import com.quanotix.china.zhongjin.activity.ExamPaperActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.StartExamActivity;

import java.time.Duration;

import oaserver.Exams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Exams: the list behind the 考试 channel, an exam's info, answering single, multiple
 * and true/false questions to the end, leaving and continuing, answering again, reviewing with the
 * right answers, the time running out, sharing. Seeded papers (stubs/server/data/exams.json), all
 * sent to zhangsan: p1 not started (three questions, viewable once handed in), p2 under way with its
 * first answer given, p3 handed in and past its end, p4 not open yet.
 */
public class ExamTest extends OaTest {

    /**
     * Set by openList and kept so a test can cycle the list through pause and resume after a
     * hand-in, then wait for the row to show the new score.
     */
    private ActivityController<ExamActivity> listScreen;

    /** Home screen → 考试 channel → the exam list, loaded. */
    private ExamActivity openList() {
        MainActivity home = loginToHome("zhangsan", "123456");
        Intent intent = tapTile(home, "考试");
        assertEquals(ExamActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen starts working on its list as soon
        // as it is built.
        listScreen = Robolectric.buildActivity(ExamActivity.class, intent).setup();
        ExamActivity list = listScreen.get();
        // Waits on the adapter, so later row lookups run only once the list has an adapter to ask.
        waitFor("the exam list", () -> rows(list).getAdapter() != null);
        return list;
    }

    /**
     * The pull-to-refresh widget wraps a plain ListView, and clicks and adapter lookups go to that
     * inner list.
     */
    private static ListView rows(ExamActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.plv_exam)).getRefreshableView();
    }

    /** Row n (1 = the first paper; the pull-to-refresh header is row 0) as the user sees it. */
    private static String row(ExamActivity list, int n) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // can be checked without any layout pass; joining the three fields with '|' lets one
        // assert cover name, info and state.
        View row = rows(list).getAdapter().getView(n, null, rows(list));
        return text(row, R.id.tv_item_exam_name) + "|" + text(row, R.id.tv_item_exam_info) + "|" + text(row, R.id.tv_item_exam_state);
    }

    /** Taps row n of the list and opens the exam's info screen it asks for. */
    private static StartExamActivity openInfo(ExamActivity list, int n) {
        // The position is passed as both position and id; with the header at 0, n = 1 is the first
        // paper.
        rows(list).performItemClick(null, n, n);
        // The info screen is built from the exact intent the list started, so whatever the list
        // put into that intent reaches the screen.
        return Robolectric.buildActivity(StartExamActivity.class, started(list, StartExamActivity.class)).setup().get();
    }

    /** Taps the info screen's button, answers its question if it asks one, and opens the paper. */
    private static ExamPaperActivity press(StartExamActivity info, String question, int button) {
        info.findViewById(R.id.btn_act_startexam).performClick();
        // A null question skips the alert, as on a handed-in paper whose button opens the review
        // directly; the button value is then unused, so callers pass 0.
        if (question != null) answerAlert(question, button);
        return Robolectric.buildActivity(ExamPaperActivity.class, started(info, ExamPaperActivity.class)).setup().get();
    }

    /**
     * Fails at the step that navigated wrongly if the next started screen is not the expected
     * class.
     */
    private static Intent started(Activity from, Class<? extends Activity> to) {
        Intent intent = waitForStarted(from);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the alert with this message and taps one of its buttons. */
    private static void answerAlert(String message, int button) {
        // Matches the message text as well as the showing state, so an older alert still held as
        // the latest one cannot end the wait.
        waitFor("the alert " + message, () -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && alert.isShowing() && message.equals(shadowOf(alert).getMessage().toString());
        });
        // Fetches the latest alert again because the wait yields only true or false, not the
        // dialog.
        tap(ShadowAlertDialog.getLatestAlertDialog(), button);
    }

    /** A dialog button's click reaches its listener through the main looper. */
    private static void tap(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The option list has no header, so position 0 is option A and 1 is B.
     */
    private static void tapOption(ExamPaperActivity paper, int index) {
        ((ListView) paper.findViewById(R.id.lv_act_exampaper)).performItemClick(null, index, index);
    }

    /** Taps 下一题 / 提交 and waits until question n shows. */
    private static void next(ExamPaperActivity paper, String n) {
        // The counter shows the bare question number, so moving to the second question waits on
        // "2"; on the last question the same button asks to hand in, so tests press it directly
        // there instead of calling this.
        paper.findViewById(R.id.btn_act_exampaper_next).performClick();
        waitFor("question " + n, () -> n.equals(text(paper, R.id.tv_act_exampaper_current)));
    }

    /** The option labels shown as chosen on the current question, e.g. "B". */
    private static String chosen(ExamPaperActivity paper) {
        ListView options = paper.findViewById(R.id.lv_act_exampaper);
        StringBuilder chosen = new StringBuilder();
        // Every option row is built from the adapter and counts as chosen only when its label's
        // background came from the selected drawable; labels are appended in list order, so taps
        // on C then A still read "AC".
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            TextView label = options.getAdapter().getView(i, null, options).findViewById(R.id.tv_item_exampaper_1);
            if (shadowOf(label.getBackground()).getCreatedFromResId() == R.drawable.bg_exam_slt) chosen.append(label.getText());
        }
        // Empty when nothing is chosen, as checked after a redo.
        return chosen.toString();
    }

    /**
     * Reads the stub server's stored sheet for u1 directly, so tests check what was saved and not
     * only what the screen shows.
     */
    private Exams.Sheet sheet(String paperId) {
        return server.exams.sheet("u1", paperId);
    }

    @Test
    public void examChannelListsThePapersWithTheirStates() {
        ExamActivity list = openList();
        assertEquals("我的考试", text(list, R.id.nav_title));
        // Row 1 is the first paper because the refresh header takes row 0.
        assertEquals("安全生产知识测试|共 3 题，总时间 30 分钟|未开始", row(list, 1));
        assertEquals("合规制度考试|共 2 题，总时间 20 分钟|进行中", row(list, 2));
        assertEquals("上季度业务考试|共 2 题，总时间 60 分钟|50", row(list, 3)); // handed in: the score
    }

    @Test
    public void infoShowsTheExamsFields() {
        StartExamActivity info = openInfo(openList(), 1);
        assertEquals("安全生产知识测试", text(info, R.id.nav_title));
        assertEquals("全员参加，交卷后可查看答案", text(info, R.id.tv_exam_memo));
        assertEquals("2024-01-01 08:00", text(info, R.id.tv_exam_starttime));
        assertEquals("2099-12-31 18:00", text(info, R.id.tv_exam_endtime));
        assertEquals("30 分钟", text(info, R.id.tv_exam_totaltime));
        assertEquals("100 分", text(info, R.id.tv_exam_score));
        assertEquals("未开始", text(info, R.id.tv_exam_state));
        assertEquals("3", text(info, R.id.tv_exam_papercount));
        assertEquals("开始考试", text(info, R.id.btn_act_startexam));
        // The user-score block stays hidden for a paper not yet taken.
        assertEquals(View.GONE, info.findViewById(R.id.ll_exam_userscore).getVisibility());
    }

    @Test
    public void startAnswerEveryKindOfQuestionHandInAndSeeTheScoreInReview() {
        ExamActivity list = openList();
        StartExamActivity info = openInfo(list, 1);
        // Confirming the start alert closes the info screen and sets the sheet's status to 01
        // before any answer is sent.
        ExamPaperActivity paper = press(info, "是否开始考试", DialogInterface.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        assertEquals("01", sheet("p1").status);
        // A 30-minute paper starts the countdown at 00 : 30 : 00.
        assertEquals("剩余时间:  00 : 30 : 00", text(paper, R.id.tv_act_exampaper_time));
        assertEquals("[单选题]  发现火情时，首先应当？", text(paper, R.id.tv_act_exampaper_name));

        tapOption(paper, 0);
        tapOption(paper, 1); // single choice: B replaces A
        assertEquals("B", chosen(paper));
        // Moving on sends the current answer: the single choice is stored as the option id p1q1b,
        // and status stays 01 until the hand-in.
        next(paper, "2");
        assertEquals("p1q1b", sheet("p1").answers.get("p1q1"));
        assertEquals("01", sheet("p1").status);

        assertEquals("[多选题]  以下哪些属于个人防护用品？", text(paper, R.id.tv_act_exampaper_name));
        tapOption(paper, 0);
        tapOption(paper, 1);
        tapOption(paper, 2);
        tapOption(paper, 1); // multiple choice: a second tap takes B back
        assertEquals("AC", chosen(paper));
        next(paper, "3");
        // Multiple choices are stored as option ids joined by commas in option order, here A and
        // C.
        assertEquals("p1q2a,p1q2c", sheet("p1").answers.get("p1q2"));

        assertEquals("[判断题]  电气设备着火时可以直接用水扑救。", text(paper, R.id.tv_act_exampaper_name));
        assertEquals("提交", text(paper, R.id.btn_act_exampaper_next));
        tapOption(paper, 0); // 对: wrong
        // On the last question the button reads 提交 and asks before handing in, so it is clicked
        // directly rather than through next.
        paper.findViewById(R.id.btn_act_exampaper_next).performClick();
        answerAlert("交卷并退出答题", DialogInterface.BUTTON_POSITIVE);
        waitFor("the paper to close", paper::isFinishing);
        assertEquals("考试结束", ShadowToast.getTextOfLatestToast());
        assertEquals("02", sheet("p1").status);
        // This stored score of 70 is what the list row and the review screen must show afterwards.
        assertEquals(Integer.valueOf(70), sheet("p1").score);

        // Pausing and resuming the list brings in the new score; the wait allows for it arriving
        // after resume returns.
        listScreen.pause().resume();
        waitFor("the score in the list", () -> row(list, 1).endsWith("|70"));
        info = openInfo(list, 1);
        assertEquals("已完成", text(info, R.id.tv_exam_state));
        assertEquals("70 分", text(info, R.id.tv_exam_userscore));
        assertEquals("查看考试详细", text(info, R.id.btn_act_startexam));
        // A handed-in paper opens straight into the review with no alert, so press gets no
        // question.
        ExamPaperActivity review = press(info, null, 0);
        assertEquals("70", text(review, R.id.tv_act_exampaper_score));
        assertEquals("B", chosen(review));
        assertEquals("正确答案:  B  ", text(review, R.id.tv_act_exampaper_rans));
    }

    @Test
    public void leaveAndContinueWhereTheAnswersStopped() {
        StartExamActivity info = openInfo(openList(), 2);
        assertEquals("进行中", text(info, R.id.tv_exam_state));
        assertEquals("继续考试", text(info, R.id.btn_act_startexam));
        // Continuing resumes at question 2 of 2 because the seeded sheet already answers the
        // first.
        ExamPaperActivity paper = press(info, "继续答题还是重新答题？", DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", text(paper, R.id.tv_act_exampaper_current));
        assertEquals(" / 2", text(paper, R.id.tv_act_exampaper_total));
        assertEquals("[判断题]  工作邮件可以转发到个人邮箱备份。", text(paper, R.id.tv_act_exampaper_name));

        paper.findViewById(R.id.btn_act_exampaper_next).performClick();
        // With one question unanswered the hand-in asks first; the negative button keeps the paper
        // open.
        answerAlert("还有 1 题未做，确定交卷吗？", DialogInterface.BUTTON_NEGATIVE);
        paper.findViewById(R.id.btn_act_exampaper_pre).performClick();
        assertEquals("1", text(paper, R.id.tv_act_exampaper_current));
        assertEquals("B", chosen(paper)); // the answer given before

        // The back arrow asks before leaving; confirming closes the paper but leaves status 01 and
        // the earlier answer stored.
        paper.findViewById(R.id.ivBack).performClick();
        answerAlert("确定退出考试吗？", DialogInterface.BUTTON_POSITIVE);
        assertTrue(paper.isFinishing());
        assertEquals("01", sheet("p2").status);
        assertEquals("p2q1b", sheet("p2").answers.get("p2q1"));
    }

    @Test
    public void redoEmptiesTheSheetAndStartsAtTheFirstQuestion() {
        StartExamActivity info = openInfo(openList(), 2);
        // The negative button on the continue-or-redo alert picks redo, which clears the stored
        // answers while status stays 01.
        ExamPaperActivity paper = press(info, "继续答题还是重新答题？", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sheet("p2").answers.isEmpty());
        assertEquals("01", sheet("p2").status);
        assertEquals("1", text(paper, R.id.tv_act_exampaper_current));
        assertEquals("", chosen(paper));
    }

    @Test
    public void reviewAFinishedExamShowsTheScoreAndTheRightAnswers() {
        StartExamActivity info = openInfo(openList(), 3);
        assertEquals("已完成", text(info, R.id.tv_exam_state));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_exam_userscore).getVisibility());
        assertEquals("50 分", text(info, R.id.tv_exam_userscore));
        ExamPaperActivity review = press(info, null, 0);
        assertEquals("50", text(review, R.id.tv_act_exampaper_score));
        // Review mode shows no countdown.
        assertEquals("", text(review, R.id.tv_act_exampaper_time)); // no timer
        assertEquals("正确答案:  B  ", text(review, R.id.tv_act_exampaper_rans));

        review.findViewById(R.id.btn_act_exampaper_next).performClick(); // moves on, sends nothing
        assertEquals("2", text(review, R.id.tv_act_exampaper_current));
        assertEquals("A", chosen(review));
        assertEquals("正确答案:  A  B  ", text(review, R.id.tv_act_exampaper_rans));
        tapOption(review, 2);
        assertEquals("A", chosen(review)); // answers can't change
        review.findViewById(R.id.btn_act_exampaper_next).performClick();
        // Past the last question the review shows a toast instead of handing in, and the stored
        // answer stays as seeded.
        assertEquals("已是最后一题", ShadowToast.getTextOfLatestToast());
        assertEquals("p3q2a", sheet("p3").answers.get("p3q2"));
    }

    @Test
    public void timeRunningOutHandsInThePaper() {
        // Shortens p1 to one minute before the list loads, so the countdown starts at 00 : 01 :
        // 00.
        server.exams.papers.get("p1").testTime = "1";
        ExamPaperActivity paper = press(openInfo(openList(), 1), "是否开始考试", DialogInterface.BUTTON_POSITIVE);
        assertEquals("剩余时间:  00 : 01 : 00", text(paper, R.id.tv_act_exampaper_time));
        tapOption(paper, 1);
        next(paper, "2");

        // Sixty seconds of looper time bring the display to zero while the sheet is still 01; one
        // more second makes the hand-in happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("剩余时间:  00 : 00 : 00", text(paper, R.id.tv_act_exampaper_time));
        assertEquals("01", sheet("p1").status);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the paper handed in", () -> "02".equals(sheet("p1").status));
        // Only the first question was answered before time ran out, and the automatic hand-in
        // stores 40 against 70 for the full run.
        assertEquals(Integer.valueOf(40), sheet("p1").score);
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("考试结束", shadowOf(end).getMessage().toString());
        // The closing alert cannot be dismissed, so the user must press its button, which then
        // closes the paper.
        assertFalse(shadowOf(end).isCancelable());
        tap(end, DialogInterface.BUTTON_POSITIVE);
        assertTrue(paper.isFinishing());
    }

    @Test
    public void timeOverAnHourCountsDownAcrossTheHour() {
        // Sixty-one minutes checks the hour column: 01 : 01 : 00, after 1 s 01 : 00 : 59, after 60
        // more 00 : 59 : 59, after 1 more 00 : 59 : 58, one displayed second per second of looper
        // time.
        server.exams.papers.get("p1").testTime = "61";
        ExamPaperActivity paper = press(openInfo(openList(), 1), "是否开始考试", DialogInterface.BUTTON_POSITIVE);
        assertEquals("剩余时间:  01 : 01 : 00", text(paper, R.id.tv_act_exampaper_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余时间:  01 : 00 : 59", text(paper, R.id.tv_act_exampaper_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("剩余时间:  00 : 59 : 59", text(paper, R.id.tv_act_exampaper_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余时间:  00 : 59 : 58", text(paper, R.id.tv_act_exampaper_time)); // no minute lost
    }

    @Test
    public void shareHandsTheExamsLinkToTheSystemShare() {
        StartExamActivity info = openInfo(openList(), 1);
        // The nav bar's right icon starts a system chooser that wraps an ACTION_SEND intent.
        info.findViewById(R.id.nav_iv_right).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("安全生产知识测试", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the exam memo, a newline, then the server's base URL with the
        // weichatAddress path and the paper id.
        assertEquals("全员参加，交卷后可查看答案\n" + server.url() + "/base/weichatAddress?paperId=p1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void paperNotOpenYetIsRefused() {
        // p4 is seeded as not open yet; pressing start shows a toast, starts nothing and leaves
        // its status at 00.
        StartExamActivity info = openInfo(openList(), 4);
        info.findViewById(R.id.btn_act_startexam).performClick();
        waitFor("the refusal", () -> "未到考试时间".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals("00", sheet("p4").status);
    }

    @Test
    public void handedInPaperIsHiddenUntilTheEndUnlessItsTypeShowsItAtOnce() {
        // p2 is switched to handed in on the server before the list loads; its info button then
        // refuses with a toast and starts nothing.
        sheet("p2").status = "02";
        StartExamActivity info = openInfo(openList(), 2);
        info.findViewById(R.id.btn_act_startexam).performClick();
        waitFor("the refusal", () -> "考试未结束，无法查看".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void cancelledPaperStopsTheExam() {
        ExamPaperActivity paper = press(openInfo(openList(), 1), "是否开始考试", DialogInterface.BUTTON_POSITIVE);
        // Cancelling after the paper has opened is noticed when the next answer is sent: the paper
        // closes with a toast and the first answer is not stored.
        server.exams.papers.get("p1").cancelled = true;
        tapOption(paper, 1);
        paper.findViewById(R.id.btn_act_exampaper_next).performClick();
        waitFor("the paper to close", paper::isFinishing);
        assertEquals("试卷已被终止，请停止答题", ShadowToast.getTextOfLatestToast());
        assertNull(sheet("p1").answers.get("p1q1"));
    }

    @Test
    public void paperWithoutQuestionsStaysOnTheInfo() {
        // Emptying p1's questions makes the start fail only after the confirm alert; the info
        // screen stays open and no paper starts.
        server.exams.papers.get("p1").questions.clear();
        StartExamActivity info = openInfo(openList(), 1);
        info.findViewById(R.id.btn_act_startexam).performClick();
        answerAlert("是否开始考试", DialogInterface.BUTTON_POSITIVE);
        waitFor("the refusal", () -> "该试卷没有考题".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
