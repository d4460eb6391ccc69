/*
 * Displays one business rule and the result of checking it: initView inflates the layout and looks
 * up the four TextViews by id, and initData writes the rule name, its force flag as 是 or 否, and,
 * when a check result exists, 通过 or 不通过 with its message. initData relies on the views found in
 * initView, so initView must run first.
 */
package com.quanotix.china.zhongjin.pager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BasePager;
import com.quanotix.china.zhongjin.bean.ShowApprove2Bean;
import com.lidroid.xutils.ViewUtils;

public class RulePage extends BasePager {

    private TextView tvRuleName;
    private TextView tvForce;
    private TextView tvResult;
    private TextView tvMsg;

    private ShowApprove2Bean.RuleModole ruleModole;
    private ShowApprove2Bean.CheckResult checkResult;
    private View view;

    public RulePage(Context context, ShowApprove2Bean.RuleModole rule, ShowApprove2Bean.CheckResult checkRet) {
        super(context);
        this.ruleModole=rule;
        this.checkResult=checkRet;
    }

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.vp_poprules, null);
        tvRuleName = (TextView) view.findViewById(R.id.tv_poprules_name_str);
        tvForce= (TextView) view.findViewById(R.id.tv_poprules_force_str);
        tvResult= (TextView) view.findViewById(R.id.tv_poprules_result_str);
        tvMsg= (TextView) view.findViewById(R.id.tv_poprules_msg_str);
        ViewUtils.inject(this,view);
        return view;
    }

    @Override
    public void initData() {
        tvRuleName.setText(ruleModole.businessRuleName);
        if (ruleModole.forceFlag) {
            tvForce.setText("是");
        } else {
            tvForce.setText("否");
        }
        // With a null checkResult the result and message views keep whatever text the layout gives
        // them.
        if (checkResult != null) {
            tvResult.setText(checkResult.success?"通过":"不通过");
            tvMsg.setText(checkResult.msg);
        }

    }
}
