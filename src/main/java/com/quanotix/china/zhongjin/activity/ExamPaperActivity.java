/*
 * Runs an exam-taking screen: it takes a paper, a question list and mode flags from the launching
 * Intent, shows one question at a time and posts each answer to the exam server. onCreate builds
 * newList from the paper, restores earlier selections by flagging option objects, picks the
 * starting question and, during a live exam, starts a countdown. processData renders a question
 * through mult, using answerList as the in-place-refilled data behind the list adapter, while
 * current, pre and next track position. The next button calls submit, whose success callback
 * either shows the following question or closes; timer expiry calls finishExam. With examFinish
 * set the screen is review-only and shows correct answers.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ExamPaperAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.PaperBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.NewListView;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 答题页面
 */
public class ExamPaperActivity extends BaseActivity {

    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_MULTIPLE = 1;

    @ViewInject(R.id.nav_iv_right)
    private ImageView nav_iv_right;
    //试卷内容
    private PaperBean bean;
    //答题进度
    @ViewInject(R.id.btn_act_exampaper_next)
    private Button btn_act_exampaper_next;
    @ViewInject(R.id.btn_act_exampaper_pre)
    private Button btn_act_exampaper_pre;

    @ViewInject(R.id.tv_act_exampaper_name)
    private TextView tv_act_exampaper_name;
    @ViewInject(R.id.tv_act_exampaper_current)
    private TextView tv_act_exampaper_current;
    @ViewInject(R.id.tv_act_exampaper_total)
    private TextView tv_act_exampaper_total;
    //判断题选项
    @ViewInject(R.id.rl_act_exampaper_judge)
    private RelativeLayout rl_act_exampaper_judge;
    @ViewInject(R.id.iv_act_exampaper_judge1)
    private ImageView iv_act_exampaper_judge1;
    @ViewInject(R.id.iv_act_exampaper_judge2)
    private ImageView iv_act_exampaper_judge2;
    //选择题选项
    @ViewInject(R.id.rl_act_exampaper_select)
    private RelativeLayout rl_act_exampaper_select;
    @ViewInject(R.id.lv_act_exampaper)
    private NewListView lv_act_exampaper;
    //当前题目序号
    private int current = 1;
    //题目列表
    private List<PaperBean.Item> newList = new ArrayList<PaperBean.Item>();
    //判断考试是否结束（true:只能查看不能答题，false:可以做题）
    private boolean examFinish = false;
    /**
     * Any non-empty value of the "examFinish" extra switches the screen into review mode in
     * onCreate.
     */
    private String examFinishExtra;
    private ExamPaperAdapter adapter;
    //是否点击下一题和上一题
    private boolean next = false;
    /**
     * Together with next, tells processData which way to move current; both are false on the first
     * render, so the starting index chosen in onCreate is kept.
     */
    private boolean pre;
    private String score;
    private String paperId;
    private String paper_alt;
    private boolean toList = false;
    //只有一道题
    private boolean onlyOnePaper = false;
    //从上次中断的题目继续做
    private int redo_index = 0;
    /**
     * Set at the first question without a saved selection, so redo_index counts only the leading
     * run of answered questions.
     */
    private boolean breakFor = false;
    /**
     * Exam length in minutes, parsed from the "testTime" extra and split into hour and minute by
     * setTime.
     */
    private int testTime;
    //定时器
    private Handler timeHandler;
    @ViewInject(R.id.tv_act_exampaper_time)
    private TextView tv_act_exampaper_time;
    private Runnable timeRunnable;
    /**
     * Countdown state, decremented once a second by timeRunnable.
     */
    private int hour = 0;
    private int minute = 0;
    private int sec = 0;

    @ViewInject(R.id.tv_act_exampaper_score)
    private TextView tv_act_exampaper_score;
    @ViewInject(R.id.tv_act_exampaper_rans)
    private TextView tv_act_exampaper_rans;
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exampaper);
        ViewUtils.inject(this);
        //初始化数据
        try {
            // Everything up to the first render sits in one try block, so a missing or malformed
            // extra (a null title or a non-numeric testTime) skips the rest of the setup but still
            // lets the button listeners below be attached.
            waitDialog = new WaitDialog(ExamPaperActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            //获取试卷数据
            bean = (PaperBean) getIntent().getSerializableExtra("data");
            String title = getIntent().getStringExtra("title");
            paperId = getIntent().getStringExtra("paperId");
            examFinishExtra = getIntent().getStringExtra("examFinish");
            paper_alt = getIntent().getStringExtra("paper_alt");
            String back = getIntent().getStringExtra("toList");
            if (!TextUtils.isEmpty(back)) {
                toList = true;
            }
            String strTestTime = getIntent().getStringExtra("testTime");
            // Text that is not a number makes parseInt throw, which lands in the catch below.
            testTime = Integer.parseInt(strTestTime.trim());
            // Titles longer than 12 characters are cut, e.g. a 15-character title shows its first
            // 12 characters plus "...".
            if (title.length() > 12) {
                title = title.substring(0, 12) + "...";
            }
            tvTitle.setText(title);
            if (!TextUtils.isEmpty(examFinishExtra)) {
                examFinish = true;
                //获取分数
                score = getIntent().getStringExtra("score");
                if (!TextUtils.isEmpty(score)) {
                    tv_act_exampaper_score.setVisibility(View.VISIBLE);
                    tv_act_exampaper_score.setText(score);
                }
            }
            //整理题目并恢复已选答案，用newList保存
            for (PaperBean.Item itm : bean.questionList) {
                //已经考完的情况，显示全部题目
                if (examFinish) {
                    newList.add(itm);
                    continue;
                }
                //1、可以重复考试
                if (paper_alt.equals("1")) {
                    // Mode "1" discards saved answers so every question starts unanswered and
                    // redo_index stays 0.
                    itm.selectedId = "";

                    //2、可从上次中断的地方继续做
                } else if (paper_alt.equals("2")) {
                    // Mode "2" counts answered questions until the first unanswered one; for saved
                    // selections [a, b, "", c] redo_index ends at 2, so the exam resumes on
                    // question 3.
                    if (!breakFor) {
                        if (!TextUtils.isEmpty(itm.selectedId)) {
                            redo_index++;
                        }
                    }
                    if (TextUtils.isEmpty(itm.selectedId)) {  //如果找到上次没做完的题目
                        breakFor = true;
                    }
                }
                //选择题状态设置
                if (!TextUtils.isEmpty(itm.selectedId)) {
                    // Marks the saved option as selected on the option object itself; since
                    // answerList later holds these same objects, the mark carries into the
                    // rendered list.
                    search:
                    for (PaperBean.AnswerItem anItem : itm.optionList) {
                        if (anItem.id.equals(itm.selectedId)) {
                            anItem.slt = true;
                            break search;
                        }
                    }
                }
                newList.add(itm);
            }
            tv_act_exampaper_total.setText(" / " + newList.size());
            //设置定时器
            if (!examFinish) {
                // With one question, processData shows the submit label at once instead of waiting
                // for a move to the last question.
                if (newList.size() == 1) {
                    onlyOnePaper = true;
                }
                setTime();
            }
            //初始化第一题题目,从上次没做完的地方继续做
            if (redo_index >= newList.size()) {
                redo_index = newList.size() - 1;
            }
            current = redo_index + 1;
            processData(newList.get(redo_index));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //去选择题分割线
        lv_act_exampaper.setDivider(null);
        lv_act_exampaper.setOnItemClickListener(onItemClickListener);
        // 上一题
        btn_act_exampaper_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pre = true;
                next = false;
                btn_act_exampaper_next.setText("下一题");
                // current is 1-based, so the previous question sits at index current - 2;
                // processData then lowers current because pre is set.
                if (current == 1) {
                    Toast.makeText(ExamPaperActivity.this, "已是第一题", Toast.LENGTH_SHORT).show();
                } else {
                    processData(newList.get(current - 2));
                }
            }
        });
        //下一题
        btn_act_exampaper_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pre = false;
                next = true;
                //完成考试，直接跳转下一题
                if (examFinish) {
                    // In review mode nothing is sent; index current is the next question because
                    // current is 1-based.
                    if (current == newList.size()) {
                        Toast.makeText(ExamPaperActivity.this, "已是最后一题", Toast.LENGTH_SHORT).show();
                    } else {
                        processData(newList.get(current));
                    }
                    //没完成考试，正在答题
                } else {
                    if (current == newList.size()) {
                        // Counts unanswered questions across the whole paper from the slt flags
                        // left on each item's options, which persist because answerList shares
                        // those objects.
                        int notDidCount = 0;
                        for (PaperBean.Item itm : newList) {
                            String sltAns = "";
                            for (PaperBean.AnswerItem anItem : itm.optionList) {
                                if (anItem.slt) {
                                    sltAns += anItem.id;
                                }
                            }
                            if (TextUtils.isEmpty(sltAns)) {
                                notDidCount++;
                            }
                        }
                        String altTitle = "确定交卷";
                        String altMessage = "交卷并退出答题";
                        if (notDidCount > 0) {
                            altTitle = "提示";
                            // e.g. with 3 questions lacking any selection the dialog asks to
                            // confirm submitting with 3 unanswered.
                            altMessage = "还有 " + notDidCount + " 题未做，确定交卷吗？";
                        }
                        new AlertDialog.Builder(ExamPaperActivity.this)
                                .setTitle(altTitle)
                                .setMessage(altMessage)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming submits the last question; since current
                                        // equals the size, submit sends the finishing status.
                                        submit(newList.get(current - 1).id);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    } else {
                        // Sends the current answer; only after the server accepts it does the
                        // success callback move to the next question.
                        submit(newList.get(current - 1).id);
                    }

                }
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    private void setTime() {
        // The minutes are split into hours and minutes, e.g. 90 becomes 1 : 30 : 00, while 45
        // becomes 00 : 45 : 00.
        if (testTime > 60) {
            hour = testTime / 60;
            minute = testTime % 60;
        } else {
            minute = testTime;
        }
        timeHandler = new Handler();
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                // sec starts at 0 and is decremented after each display, so a negative value means
                // a minute or hour must be borrowed, e.g. 00 : 01 : 00 is followed by 00 : 00 :
                // 59.
                if (sec < 0) {
                    if (minute > 0) {
                        minute = minute - 1;
                        sec = 59;
                    } else if (hour > 0) {
                        hour = hour - 1;
                        minute = 59;
                        sec = 59;
                    } else {
                        tv_act_exampaper_time.setText("剩余时间:  00 : 00 : 00");
                        timeHandler.removeCallbacks(timeRunnable);
                        finishExam();
                        new AlertDialog.Builder(ExamPaperActivity.this)
                                .setTitle("提示")
                                .setMessage("考试结束")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        closeThis();
                                    }
                                })
                                .show();
                        return;
                    }
                }
                // Each field is zero-padded to two digits, e.g. 5 shows as 05.
                String s = String.valueOf(sec);
                if (sec < 10) {
                    s = "0" + sec;
                }
                String m = String.valueOf(minute);
                if (minute < 10) {
                    m = "0" + minute;
                }
                String h = String.valueOf(hour);
                if (hour < 10) {
                    h = "0" + hour;
                }
                tv_act_exampaper_time.setText("剩余时间:  " + h + " : " + m + " : " + s);
                sec--;
                // Re-posts itself every second; onDestroy and the expiry branch above remove it.
                timeHandler.postDelayed(this, 1000);
            }
        };
        timeHandler.post(timeRunnable);
    }

    /**
     * Moves current by one according to pre or next, updates button colours and labels, labels the
     * options with letters and shows the question through mult.
     */
    private void processData(PaperBean.Item itm) {
        //只有一道题时设置底部按钮
        if (onlyOnePaper) {
            if (examFinish) {
                btn_act_exampaper_next.setBackgroundResource(R.color.btn_gray);
            } else {
                btn_act_exampaper_next.setText("提交");
            }
        }
        //按钮状态改变
        if (pre) {
            // current never drops below 1 or rises above the question count, so a repeated move at
            // either end leaves it unchanged.
            if (current != 1) {
                current = current - 1;
            }
            btn_act_exampaper_next.setBackgroundResource(R.color.btn_normal);

        } else if (next) {
            if (current != newList.size()) {
                current = current + 1;
            }
            btn_act_exampaper_pre.setBackgroundResource(R.color.btn_normal);
        }
        if (current == 1) {
            btn_act_exampaper_pre.setBackgroundResource(R.color.btn_gray);
        }
        // At the last question the next button turns gray in review mode, or becomes the submit
        // button while answering.
        if (examFinish) {
            if (current == newList.size()) {
                btn_act_exampaper_next.setBackgroundResource(R.color.btn_gray);
            }
        } else {
            if (current == newList.size()) {
                btn_act_exampaper_next.setText("提交");
            }
        }
        tv_act_exampaper_current.setText("" + current);
        //给选择题添加前缀ABCD
        answerList.clear();
        answerList.addAll(itm.optionList);
        int count = 0;
        //给每个选项添加ABCD数字
        for (char i = 'A'; i <= 'Z'; i++) {
            System.out.print(i + " ");
            answerList.get(count).preStr = i + "";
            count++;
            if (count == answerList.size()) {
                break;
            }
        }
//        根据类型处理界面
        String type = "";
        // App.mulSlt tells the item click listener whether a tap toggles one option or replaces
        // the single selection; judge questions are rendered as single-choice lists.
        switch (itm.questionType) {
            case "SINGLE":
                App.mulSlt = false;
                mult(itm, TYPE_SINGLE);
                type = "[单选题]  ";
                break;
            case "MULTIPLE":
                App.mulSlt = true;
                mult(itm, TYPE_MULTIPLE);
                type = "[多选题]  ";
                break;
            case "JUDGE":
                App.mulSlt = false;
                mult(itm, -1);
                type = "[判断题]  ";
                break;
            default:
                break;
        }
        //名称放到后面
        tv_act_exampaper_name.setText(type + itm.questionName);
    }

    /**
     * 判断题
     *
     * @param item
     */
    private void judge(PaperBean.Item item) {
        // Shows the two image buttons instead of the option list; the first entry of answerList is
        // the "yes" option and the second the "no" option, so at least two options are required.
        rl_act_exampaper_select.setVisibility(View.GONE);
        rl_act_exampaper_judge.setVisibility(View.VISIBLE);
        //默认背景底部显示图标
        iv_act_exampaper_judge1.setBackgroundResource(R.mipmap.judge_right1);
        iv_act_exampaper_judge2.setBackgroundResource(R.mipmap.judge_wrong1);
        //重置
        for (PaperBean.AnswerItem itm : answerList) {
            itm.slt = false;
        }
        //显示对错 才显示正确答案
        if (examFinish) {
            if (TextUtils.isEmpty(item.selectedId)) {
                item.selectedId = "";
            }
            if (TextUtils.isEmpty(item.rightSelectId)) {
                item.rightSelectId = "";
            }

            // In review mode the first image is highlighted only when the saved answer is the
            // first option; any other saved value, including none, highlights the second.
            if (answerList.get(0).id.equals(item.selectedId)) {  //如果选对显示对的图标
                iv_act_exampaper_judge1.setBackgroundResource(R.mipmap.judge_right2);
                iv_act_exampaper_judge2.setBackgroundResource(R.mipmap.judge_wrong1);
                answerList.get(0).slt = true;
                answerList.get(1).slt = false;
            } else {  //错误图标
                iv_act_exampaper_judge1.setBackgroundResource(R.mipmap.judge_right1);
                iv_act_exampaper_judge2.setBackgroundResource(R.mipmap.judge_wrong2);
                answerList.get(0).slt = false;
                answerList.get(1).slt = true;
            }
            //显示正确答案
            String s = answerList.get(0).id.equals(item.rightSelectId) ? "是" : "否";
            tv_act_exampaper_rans.setVisibility(View.VISIBLE);
            tv_act_exampaper_rans.setText("正确答案：  " + s);
            //还未答题
        } else {
            //默认图标
            iv_act_exampaper_judge1.setBackgroundResource(R.mipmap.judge_right1);
            iv_act_exampaper_judge2.setBackgroundResource(R.mipmap.judge_wrong1);
            answerList.get(0).slt = false;
            answerList.get(1).slt = false;
        }
        //判断是否可以更改
        iv_act_exampaper_judge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps change the selection only while the exam is running; each tap selects one
                // option and clears the other.
                if (!examFinish) {
                    iv_act_exampaper_judge1.setBackgroundResource(R.mipmap.judge_right2);
                    iv_act_exampaper_judge2.setBackgroundResource(R.mipmap.judge_wrong1);
                    answerList.get(0).slt = true;
                    answerList.get(1).slt = false;
                }
            }
        });
        iv_act_exampaper_judge2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!examFinish) {
                    iv_act_exampaper_judge1.setBackgroundResource(R.mipmap.judge_right1);
                    iv_act_exampaper_judge2.setBackgroundResource(R.mipmap.judge_wrong2);
                    answerList.get(0).slt = false;
                    answerList.get(1).slt = true;
                }
            }
        });
    }

    /**
     * 选择题、多选题
     *
     * @param item
     * @param type
     */
    private void mult(final PaperBean.Item item, int type) {
        // Shows the option list and hides the judge images.
        rl_act_exampaper_select.setVisibility(View.VISIBLE);
        rl_act_exampaper_judge.setVisibility(View.GONE);
        String rs = "";
        //选项状态
        if (TextUtils.isEmpty(item.selectedId)) {
            item.selectedId = "";
        }
        if (TextUtils.isEmpty(item.rightSelectId)) {
            item.rightSelectId = "";
        }
        // Saved and correct answers are comma-separated option ids; an empty string splits into
        // one empty entry, which matches no option.
        String[] slt = item.selectedId.split(",");
        String[] rightSlt = item.rightSelectId.split(",");
        List<String> sltList = Arrays.asList(slt);
        List<String> rightSltList = Arrays.asList(rightSlt);
        // Only sets flags, never clears them, so flags already set on these shared option objects
        // stay. rs collects the letters of correct options, e.g. right ids "b,c" among options a,
        // b, c give "B  C  ".
        for (PaperBean.AnswerItem ansItme : answerList) {
            if (sltList.contains(ansItme.id)) {
                ansItme.slt = true;
            }
            //记录正确答案
            if (rightSltList.contains(ansItme.id)) {
                rs += ansItme.preStr + "  ";
            }
        }
        //考完了就显示对错
        if (examFinish) {
            tv_act_exampaper_rans.setVisibility(View.VISIBLE);
            tv_act_exampaper_rans.setText("正确答案:  " + rs);
        }
        // The adapter is created once on the first render; later renders only notify it, which
        // works because answerList is refilled in place.
        if (adapter == null) {
            adapter = new ExamPaperAdapter(this, answerList);
            lv_act_exampaper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 结束自动结束考试
     */
    private void finishExam() {
        waitDialog.show();
        String url = App.APPHOST + "/examination/startExamination";
        String userId = SharedPreferencesUtil.getStringData(this, "userId", "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("paperId", paperId);
        params.addBodyParameter("questionId", "");
        params.addBodyParameter("status", "02");    //如果是最后一题，完成考试，02  ，否（完成这一页），01
        params.addBodyParameter("versionNo", Utils.getVersion(this));
        params.addBodyParameter("deviceType", "ANDROID");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("结束考试请求成功");
                waitDialog.dismiss();
                if (canFinish) {
                    closeThis();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("结束考试请求失败");
                waitDialog.dismiss();
                Toast.makeText(ExamPaperActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 提交答案
     */
    String ans = "";

    /**
     * Collects the selected option ids of the shown question into ans, e.g. a and c give "a,c,"
     * then "a,c" after the trailing comma is removed. With nothing selected, questionId and
     * optionIds are left out of the request.
     */
    private void submit(String id) {
        ans = "";
        for (PaperBean.AnswerItem itm : answerList) {
            if (itm.slt) {
                ans += itm.id + ",";
            }
        }
        waitDialog.show();
        String url = App.APPHOST + "/examination/startExamination";
        String userId = SharedPreferencesUtil.getStringData(ExamPaperActivity.this, "userId", "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("paperId", paperId);
        params.addBodyParameter("versionNo", Utils.getVersion(this));
        params.addBodyParameter("deviceType", "ANDROID");
        if (!TextUtils.isEmpty(ans)) {
            if (ans.contains(",")) {
                ans = ans.substring(0, ans.length() - 1);
            }
            params.addBodyParameter("questionId", id);
            params.addBodyParameter("optionIds", ans);
        }
        //如果是最后一题，完成考试，02  ，否（完成这一页），01
        String status;
        // Status 02 finishes the exam on the last question; 01 saves the answer and continues.
        if (current == newList.size()) {
            status = "02";
        } else {
            status = "01";
        }
        LogUtils.e("status: " + status);
        params.addBodyParameter("status", status);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("提交答案请求成功: " + responseInfo.result);
                try {
                    waitDialog.dismiss();
                    ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
                    // Only this exact message counts as accepted; then the answer is stored on the
                    // item, and the screen either closes or shows index current, which is the next
                    // question, while processData raises current because next is set.
                    if (resultBean.msg.equals("提交成功")) {
                        newList.get(current - 1).selectedId = ans;
                        //最后一题，结束考试
                        if (current == newList.size()) {
                            Toast.makeText(ExamPaperActivity.this, "考试结束", Toast.LENGTH_SHORT).show();
                            closeThis();
                        } else {
                            //显示下一题
                            processData(newList.get(current));
                        }
                    } else if ("testPaperHascancel".equals(resultBean.msg)) {
                        Toast.makeText(ExamPaperActivity.this, "试卷已被终止，请停止答题", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ExamPaperActivity.this, resultBean.msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(ExamPaperActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("提交答案请求失败");
                waitDialog.dismiss();
            }
        });


    }

    /**
     * 返回退出考试
     */
    private void exitConfim() {
        // Asks before leaving a running exam; confirming leaves through closeThis without sending
        // any answer.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定退出考试吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeThis();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private boolean canFinish = false;
    /**
     * Taps only count while the exam is running. In multiple-choice mode a tap toggles the option;
     * in single mode all options are cleared and the tapped one takes the opposite of its old
     * state, so tapping the chosen option clears the selection.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //是否可以更改选项
            if (!examFinish) {
                //多选状态
                if (App.mulSlt) {
                    answerList.get(position).slt = !answerList.get(position).slt;
                    //单选状态，把原来选择状态设置成未选
                } else {
                    boolean slt = answerList.get(position).slt;
                    for (PaperBean.AnswerItem itm : answerList) {
                        itm.slt = false;
                    }
                    answerList.get(position).slt = !slt;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Holds the option objects of the shown question, which are the same objects stored in
     * newList, so selections made here stay on the question.
     */
    private List<PaperBean.AnswerItem> answerList = new ArrayList<PaperBean.AnswerItem>();

    @Override
    public void onBackPressed() {
        // During an exam the back key asks for confirmation instead of leaving right away.
        if (!examFinish) {
            exitConfim();
        } else {
            super.onBackPressed();
        }
    }

    private void closeThis() {
        // When the launching Intent had a non-empty "toList" extra, the exam list screen is opened
        // before this one finishes.
        if (toList) {
            Intent intent = new Intent(ExamPaperActivity.this, ExamActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Same rule as the back key: confirm during an exam, leave directly in review mode.
     */
    @OnClick(R.id.ivBack)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                if (!examFinish) {
                    exitConfim();
                } else {
                    closeThis();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // timeHandler exists only when setTime ran, so in review mode there is nothing to
            // stop; removing the callbacks keeps the countdown from running after the screen is
            // destroyed.
            if (null != timeHandler) {
                timeHandler.removeCallbacks(timeRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
