/*
 * Reuses TimeListAdapter unchanged, showing each string as one text row.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;

import java.util.List;

/**
 * 参会领导列表：与时间段列表相同的单行文字
 */
public class LeaderTypeAdapter extends TimeListAdapter {

    public LeaderTypeAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
