/*
 * Shows a loading dialog that cannot be cancelled and whose message can be set before or after the
 * dialog is created. setWaitText stores the text and also writes it to the view once it exists.
 * onCreate applies any stored text after inflating the layout.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;

/**
 * 加载中对话框
 */
public class WaitDialog extends Dialog {

	private TextView tv_wait;

	private String waitText;

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		// Back and outside touches cannot close it, so the caller must dismiss it.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);
		tv_wait = (TextView) findViewById(R.id.tv_wait);
		if (waitText != null) {
			tv_wait.setText(waitText);
		}
	}

	public void setWaitText(String text) {
		waitText = text;
		// Before onCreate the view does not exist yet; the stored text is applied there instead.
		if (tv_wait != null) {
			tv_wait.setText(text);
		}
	}
}
