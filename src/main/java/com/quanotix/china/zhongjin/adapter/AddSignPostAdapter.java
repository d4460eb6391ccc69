/*
 * Reuses InformPostAdapter unchanged, passing context and list straight through and overriding
 * nothing.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;

import com.quanotix.china.zhongjin.bean.InformUserBean;

import java.util.List;

/**
 * 加签人员列表：与知会人员列表相同，另显示签批顺序
 */
public class AddSignPostAdapter extends InformPostAdapter {

	public AddSignPostAdapter(Context context, List<InformUserBean> list) {
		super(context, list);
	}
}
