/*
 * Shows every row at full height inside a scrolling parent. It measures with an AT_MOST height so
 * large that ListView lays out all of its children instead of a scrolling window.
 */
package com.quanotix.china.zhongjin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：按全部条目撑开高度，放在 ScrollView 中使用
 */
public class NewListView extends ListView {

	public NewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits, because MeasureSpec keeps the mode
		// in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
