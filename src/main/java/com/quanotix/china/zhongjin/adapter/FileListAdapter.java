/*
 * Feeds a two-level expandable list of document categories. Each DocumentTypeList is a group
 * showing its name, and the entries of its childList are children showing title, file count and
 * remark. Counts and items are read straight from the list passed in, so that list and each
 * childList must be non-null. Views are recycled through holders stored as view tags.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.bean.FileListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 文档分类列表 Adapter
 */
public class FileListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FileListBean.DocumentTypeList> documentTypeLists = new ArrayList<>();
    /**
     * These hold only the holder of the last view bound; each get…View call overwrites them before
     * use.
     */
    private GroupHolder groupHolder;
    private ChildHolder childHolder;

    public FileListAdapter(Context context, List<FileListBean.DocumentTypeList> documentTypeLists) {
        this.context = context;
        this.documentTypeLists = documentTypeLists;
    }


    @Override
    public int getGroupCount() {
        return documentTypeLists.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group's childList at call time, so changes to that list
        // show once the list view asks again.
        return documentTypeLists.get(groupPosition).childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return documentTypeLists.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return documentTypeLists.get(groupPosition).childList.get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false: an id does not follow its
     * item when the data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new group view is inflated only when none is offered for reuse; the GroupHolder
        // constructor tags it, so the getTag below covers both cases.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_filelist_group, null);
            new GroupHolder(convertView);
        }
        groupHolder = (GroupHolder) convertView.getTag();
        groupHolder.tv_item_filelist_group.setText(documentTypeLists.get(groupPosition).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_filelist_child, null);
            new ChildHolder(convertView);
        }
        childHolder = (ChildHolder) convertView.getTag();
        childHolder.tv_item_filelist_child_title.setText(documentTypeLists.get(groupPosition).childList.get(childPosition).name);
        // TextUtils.isEmpty is true for both null and "". The default is written back into the
        // bean, so a missing count shows as "0份" and stays "0" for any later reader of that child.
        if (TextUtils.isEmpty(documentTypeLists.get(groupPosition).childList.get(childPosition).file_num)) {
            documentTypeLists.get(groupPosition).childList.get(childPosition).file_num = "0";
        }
        childHolder.tv_item_filelist_child_filenum.setText(documentTypeLists.get(groupPosition).childList.get(childPosition).file_num + "份");
        // The same applies to the memo: null or empty becomes "", so the remark line reads "备注:"
        // with nothing after it instead of the text null.
        if (TextUtils.isEmpty(documentTypeLists.get(groupPosition).childList.get(childPosition).memo)) {
            documentTypeLists.get(groupPosition).childList.get(childPosition).memo = "";
        }
        childHolder.tv_remarks.setText("备注:" + documentTypeLists.get(groupPosition).childList.get(childPosition).memo);
        return convertView;
    }

    /**
     * Every child row reports itself selectable, so child clicks on the list reach its listeners.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder {
        @ViewInject(R.id.tv_item_filelist_group)
        private TextView tv_item_filelist_group;

        GroupHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    private class ChildHolder {
        @ViewInject(R.id.tv_item_filelist_child_title)
        private TextView tv_item_filelist_child_title;
        @ViewInject(R.id.tv_item_filelist_child_filenum)
        private TextView tv_item_filelist_child_filenum;
        @ViewInject(R.id.tv_remarks)
        private TextView tv_remarks;

        /**
         * The holder tags the view with itself before injection, so getChildView can read it back
         * from recycled rows.
         */
        ChildHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }

    }
}
