/*
 * Shows one exam paper's details and takes the user from here into the paper screen, first
 * starting or ending the exam on the server where needed. The exam summary comes either as a
 * serialized item in the launching intent or, when a share id is passed, from a server lookup that
 * builds the same item. init then fills the views and wires the share and start buttons. Pressing
 * start fetches the full paper into bean, and only after that reply does clickEvent compare the
 * server time with the exam window and choose between starting, resuming, redoing and viewing.
 * Each network call here shows the shared wait dialog and dismisses it in both callbacks.
 */
package com.quanotix.china.zhongjin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ExamBean;
import com.quanotix.china.zhongjin.bean.PaperBean;
import com.quanotix.china.zhongjin.bean.TestPaperBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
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

/**
 * 试卷信息界面
 */
public class StartExamActivity extends BaseActivity {
    @ViewInject(R.id.nav_iv_right)
    private ImageView nav_iv_right;
    @ViewInject(R.id.tv_exam_memo)
    private TextView tv_exam_memo;
    @ViewInject(R.id.tv_exam_starttime)
    private TextView tv_exam_form;
    @ViewInject(R.id.tv_exam_endtime)
    private TextView tv_exam_to;
    @ViewInject(R.id.tv_exam_totaltime)
    private TextView tv_exam_totaltime;
    @ViewInject(R.id.tv_exam_score)
    private TextView tv_exam_score;
    @ViewInject(R.id.ll_exam_userscore)
    private LinearLayout ll_exam_userscore;
    @ViewInject(R.id.tv_exam_userscore)
    private TextView tv_exam_userscore;
    @ViewInject(R.id.line_userscore)
    private View line_userscore;
    @ViewInject(R.id.tv_exam_state)
    private TextView tv_exam_state;
    @ViewInject(R.id.tv_exam_papercount)
    private TextView tv_exam_papercount;
    @ViewInject(R.id.btn_act_startexam)
    private Button btn_act_startexam;
    /**
     * Exam summary that every decision on this screen reads; it is set from the intent extra or
     * built by getExamByShareId, and must be set before init or any click handler runs.
     */
    private ExamBean.Item item;
    private String userId;
    /**
     * Full paper returned by getPaperData; clickEvent, submit and goToPaper read its systime,
     * questionList and time, so they may only run after that reply has been parsed.
     */
    private PaperBean bean;
    private WaitDialog waitDialog;
    /**
     * Set true by init for statuses "02", "03" and "04"; it skips the start-time check in
     * clickEvent and is forwarded to the paper screen as the "exf" extra.
     */
    private boolean examFinish = false;
    private String sharePaperId;
    /**
     * True only when the screen was opened through a share id; closeThis then opens ExamActivity
     * before finishing, and goToPaper adds "toList"="1".
     */
    private boolean toList = false;
    /**
     * Makes only the paper fetch triggered by the start button continue into clickEvent; it is
     * cleared before clickEvent runs so a later reply does not repeat the action.
     */
    private boolean clickBtn = false;
    /**
     * paper_redo and paper_goon are the two values copied into paper_alt for an exam in progress;
     * for every other status paper_alt stays empty when passed to the paper screen.
     */
    private String paper_redo = "1";
    private String paper_goon = "2";
    private String paper_alt = "";  //记录继续答题还是重新答题
    /**
     * Picks the status finishExam sends: true sends "01" and continues to submit on success, false
     * sends "02" and ends with the closing dialog.
     */
    private boolean start = false;  //标记是否开始考试
    private boolean initSysTime = false;

    @ViewInject(R.id.nav_title)
    private TextView tvTitle;
    @ViewInject(R.id.nav_back)
    private ImageView ivBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startexam);
        ViewUtils.inject(this);
        // Any exception during setup, for example init receiving a null item when the "data" extra
        // is missing, is only printed.
        try {
            waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            userId = SharedPreferencesUtil.getStringData(this, "userId", "");
            sharePaperId = getIntent().getStringExtra("sharePaperId");
            // An empty or absent share id means the caller passed the item directly; otherwise the
            // item must be fetched before any view can be filled.
            if (TextUtils.isEmpty(sharePaperId)) {
                item = (ExamBean.Item) getIntent().getSerializableExtra("data");
                init(item);
            } else {
                toList = true;
                getExamByShareId(sharePaperId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * Fills every view from the item, derives the state label and button text from status, and
     * installs the share and start click listeners, which capture this item.
     */
    private void init(final ExamBean.Item item) {
        tvTitle.setText(item.testName);
        tv_exam_memo.setText(item.testMemo);
        tv_exam_form.setText(Utils.formateDate(item.testStartTime));
        tv_exam_to.setText(Utils.formateDate(item.testEndTime + ""));
        tv_exam_totaltime.setText(String.format("%s 分钟", item.testTime));
        tv_exam_score.setText(String.format("%s 分", item.testScore));
        // An empty personal score is shown as "0 分" rather than a blank.
        if (TextUtils.isEmpty(item.personStore)) {
            tv_exam_userscore.setText("0 分");
        } else {
            tv_exam_userscore.setText(String.format("%s 分", item.personStore));
        }
        String state = "";
        // Status codes: "00" not started, "01" in progress, "02" completed, "03" expired, "04"
        // ended; the last three also reveal the score row. An unknown code leaves the state text
        // empty and the button text unchanged.
        switch (item.status) {
            case "00":
                state = "未开始";
                break;
            case "01":
                state = "进行中";
                btn_act_startexam.setText("继续考试");
                break;
            case "02":
                ll_exam_userscore.setVisibility(View.VISIBLE);
                line_userscore.setVisibility(View.VISIBLE);
                state = "已完成";
                btn_act_startexam.setText("查看考试详细");
                break;
            case "03":
                ll_exam_userscore.setVisibility(View.VISIBLE);
                line_userscore.setVisibility(View.VISIBLE);
                state = "已过期";
                btn_act_startexam.setText("考试时间已过");
                break;
            case "04":
                ll_exam_userscore.setVisibility(View.VISIBLE);
                line_userscore.setVisibility(View.VISIBLE);
                state = "已结束";
                btn_act_startexam.setText("考试已结束");
                break;
        }
        tv_exam_state.setText(state);
        tv_exam_papercount.setText(item.testNumber);
        //考试完成后，不能操作
        if (item.status.equals("02") || item.status.equals("03") || item.status.equals("04")) {
            examFinish = true;
        }
        nav_iv_right.setBackgroundResource(R.mipmap.share);
        nav_iv_right.setVisibility(View.VISIBLE);
        nav_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link carries only the paper id, appended to the weichatAddress path
                // on the app host.
                String url = App.APPHOST + "/base/weichatAddress?paperId=" + item.id;
                showShare(url);
            }
        });

        btn_act_startexam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expired exams ("03") ignore the button; every other status first fetches the
                // paper, and clickBtn lets the reply carry on into clickEvent.
                if (!item.status.equals("03")) {
                    clickBtn = true;
                    getPaperData(item.id);
                }
            }
        });
    }

    /**
     * 开始考试/重新考试/继续考试处理
     */
    private void clickEvent() {
        //已完成但未到考试结束时间不让查看试卷
        if ("02".equals(item.status) && bean.systime < item.testEndTime && !"completed".equals(item.testType)) {
            // Completed but still inside the exam window: with status "02", systime 1000 and
            // testEndTime 2000, and a testType other than "completed", the user sees this toast
            // and nothing opens.
            Toast.makeText(this, "考试未结束，无法查看", Toast.LENGTH_SHORT).show();
            return;
        } else if (!examFinish && bean.systime < Long.parseLong(item.testStartTime)) {
            Toast.makeText(this, "未到考试时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // "00" asks to confirm and then registers the start on the server; "01" offers to continue
        // or to redo from scratch; "02" to "04" go straight to submit.
        switch (item.status) {
            case "00":  //未开始
                new AlertDialog.Builder(this).setTitle("提示").setMessage("是否开始考试")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Setting start before finishExam makes it send status "01" and
                                // then call submit once the server accepts.
                                start = true;
                                finishExam();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            case "01":  //答题中
                new AlertDialog.Builder(this).setTitle("提示").setMessage("继续答题还是重新答题？")
                        .setPositiveButton("继续答题", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing goes straight to the paper with paper_alt "2".
                                paper_alt = paper_goon;
                                submit();
                            }
                        })
                        .setNegativeButton("重新答题", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Redoing first resets the attempt on the server; the paper opens
                                // only after that call succeeds.
                                paper_alt = paper_redo;
                                reDoExam();
                            }
                        }).show();
                break;
            case "02":  //已完成
            case "03":  //已过期
            case "04":  //已结束
                submit();
                break;
        }
    }

    /**
     * 重新答题
     */
    private void reDoExam() {
        // Posts the paper and user to startExaminationAgain; success opens the paper whatever the
        // reply body says, failure only shows a toast and leaves the screen as it is.
        waitDialog.show();
        String url = App.APPHOST + "/examination/startExaminationAgain";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("paperId", item.id);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("versionNo", Utils.getVersion(this));
        params.addBodyParameter("deviceType", "ANDROID");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    waitDialog.dismiss();
                    submit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                waitDialog.dismiss();
                Toast.makeText(StartExamActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 前往试卷页面
     */
    private void submit() {
        try {
            // With status "02", examFinish false and server time past testEndTime, the exam is
            // ended on the server with start false; in every other case the paper opens directly.
            if (item.status.equals("02") && !examFinish && bean.systime > item.testEndTime) {
                start = false;
                finishExam();
            } else {
                goToPaper();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入试卷
     */
    private void goToPaper() {
        // A paper with no questions only shows a toast, and this screen stays open.
        if (bean.questionList.size() == 0) {
            Toast.makeText(StartExamActivity.this, "该试卷没有考题", Toast.LENGTH_SHORT).show();
        } else {
            // The paper screen gets the whole fetched paper plus title, id, duration, score,
            // paper_alt and the toList and examFinish markers.
            Intent intent = new Intent(StartExamActivity.this, ExamPaperActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            intent.putExtras(bundle);
            intent.putExtra("title", item.testName);
            intent.putExtra("paperId", item.id);
            intent.putExtra("testTime", bean.time);
            intent.putExtra("score", item.personStore);
            intent.putExtra("paper_alt", paper_alt);
            if (toList) {
                intent.putExtra("toList", "1");
            }
            if (examFinish) {
                intent.putExtra("examFinish", "exf");
            }
            startActivity(intent);
            // Finishing here means back from the paper screen does not return to this screen.
            finish();
        }
    }

    /**
     * 获取试卷数据
     *
     * @param id 试卷ID
     */
    private void getPaperData(String id) {
        // Posts paperId and userId to getTestPaperInfo and stores the parsed reply in bean; a
        // parse error is only printed and leaves bean unchanged.
        waitDialog.show();
        String url = App.APPHOST + "/examination/getTestPaperInfo";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("paperId", id);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("versionNo", Utils.getVersion(this));
        params.addBodyParameter("deviceType", "ANDROID");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    waitDialog.dismiss();
                    bean = GsonUtil.jsonToBean(responseInfo.result, PaperBean.class);
                    // Only a fetch started from the button continues into the exam flow.
                    if (clickBtn) {
                        clickBtn = false;
                        clickEvent();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                waitDialog.dismiss();
                Toast.makeText(StartExamActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 开始或结束考试
     */
    private void finishExam() {
        // Posts to startExamination with an empty questionId; the status parameter ("01" or "02")
        // comes from the start flag.
        waitDialog.show();
        String url = App.APPHOST + "/examination/startExamination";
        // This local userId shadows the field, reading the same preferences key again.
        String userId = SharedPreferencesUtil.getStringData(this, "userId", "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("paperId", item.id);
        params.addBodyParameter("questionId", "");
        params.addBodyParameter("versionNo", Utils.getVersion(this));
        params.addBodyParameter("deviceType", "ANDROID");
        if (start)
            params.addBodyParameter("status", "01");
        else
            params.addBodyParameter("status", "02");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("结束考试请求成功");
                waitDialog.dismiss();
                // After a start the paper opens through submit; after an end a dialog that cannot
                // be cancelled confirms it and closes the screen.
                if (start)
                    submit();
                else
                    new AlertDialog.Builder(StartExamActivity.this)
                            .setTitle("提示").setMessage("考试已结束").setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeThis();
                                }
                            }).show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("结束考试请求失败");
                waitDialog.dismiss();
                // On failure the toast is the only feedback and start keeps its value.
                Toast.makeText(StartExamActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 通过分享ID获取试卷
     *
     * @param paperId 分享的试卷ID
     */
    private void getExamByShareId(String paperId) {
        // Looks up a shared paper via getTestPaper and converts it into the same item shape the
        // intent path uses, so init works the same for both entry paths.
        waitDialog.show();
        String url = App.APPHOST + "/examination/getTestPaper";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("paperId", paperId);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("versionNo", Utils.getVersion(this));
        params.addBodyParameter("deviceType", "ANDROID");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("fsdfsd:" + responseInfo.result);
                try {
                    waitDialog.dismiss();
                    TestPaperBean bean = GsonUtil.jsonToBean(responseInfo.result, TestPaperBean.class);
                    // "N" means the user is not an examinee of this paper; the screen closes
                    // without showing any details.
                    if ("N".equals(bean.testPaper.ifExamUser)) {
                        Toast.makeText(StartExamActivity.this, "您不是该试卷考试人", Toast.LENGTH_SHORT).show();
                        closeThis();
                    } else {
                        // Item is an inner class, so a new ExamBean instance is needed to create
                        // it; only the fields that init and the click flow read are copied.
                        item = new ExamBean().new Item();
                        item.id = bean.testPaper.id;
                        item.testName = bean.testPaper.testName;
                        item.testNumber = bean.testPaper.testNumber;
                        item.testScore = bean.testPaper.testScore;
                        item.testTime = bean.testPaper.testTime;
                        item.testMemo = bean.testPaper.testMemo;
                        item.testStartTime = bean.testPaper.testStartTime;
                        item.testEndTime = bean.testPaper.testEndTime;
                        item.status = bean.testPaper.status;
                        item.personStore = bean.testPaper.personStore;
                        init(item);
                    }
                } catch (Exception ex) {
                    // Any exception while parsing or filling the views shows a failure toast and
                    // closes the screen.
                    ex.printStackTrace();
                    Toast.makeText(StartExamActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    closeThis();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                waitDialog.dismiss();
                // On network failure the library's message is shown and the screen stays open with
                // no item.
                Toast.makeText(StartExamActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 分享
     *
     * @param url 分享链接
     */
    private void showShare(String url) {
        // Shares the paper through ShareSDK's one-key panel, using the exam name as title and its
        // memo as text.
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        String title = item.testName;
        oks.setTitle(title);
        oks.setText(item.testMemo);
        oks.setUrl(url);
        oks.setTitleUrl(url);
        oks.setImageUrl("https://host.example/images/login/logo.jpg");

        // 启动分享
        oks.show(this);
    }

    private void closeThis() {
        // When opened from a share link, the exam list is launched first so the user has somewhere
        // to land.
        if (toList) {
            Intent intent = new Intent(this, ExamActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The back arrow follows the same close path as the other exits.
     */
    @OnClick({R.id.nav_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                closeThis();
                break;
        }
    }
}
