/*
 * Combines a search box, a name/department toggle and a contact list with letter headers. Typing
 * or toggling only broadcasts the query, and this view does no filtering itself. init binds a list
 * already sorted by initial letter. Tapping a row opens AddressBookDetailActivity with that
 * person's name, department and contact fields.
 */
package com.quanotix.china.zhongjin.ease;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.activity.AddressBookDetailActivity;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;

import java.util.List;

/**
 * 通讯录列表：按首字母分组的人员列表，上方搜索框（按姓名或部门）；
 * 输入变化时发本地广播 "address_book_search"（type 0 姓名 / 1 部门，text），点一行打开该人详情
 */
public class EaseContactList extends LinearLayout {

	private ListView listView;
	private EditText et_search;
	private Button btn_type;
	/**
	 * 0 searches by name and 1 by department. The search starts by name.
	 */
	private int searchType = 0;

	public EaseContactList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		View.inflate(context, R.layout.ease_contact_list, this);
		listView = (ListView) findViewById(R.id.lv_ease_contact);
		et_search = (EditText) findViewById(R.id.et_ease_search);
		btn_type = (Button) findViewById(R.id.btn_ease_search_type);
		btn_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = 1 - searchType;
				btn_type.setText(searchType == 0 ? "姓名" : "部门");
				// After a toggle the query is sent again only when the box holds non-blank text.
				if (et_search.getText().toString().trim().length() > 0) {
					search();
				}
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, clearing included, so an empty text is broadcast when the
				// box is emptied.
				search();
			}
		});
	}

	private void search() {
		Intent intent = new Intent("address_book_search");
		intent.putExtra("type", searchType);
		// The text is trimmed, so a query of only spaces arrives as an empty string.
		intent.putExtra("text", et_search.getText().toString().trim());
		LocalBroadcastUtil.send(intent);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 显示已按首字母排好序的人员；每组第一行显示字母
	 */
	public void init(final List<EaseUser> users, final Context context) {
		// The adapter and the click handler read the same users list, so a tapped position opens
		// the person shown in that row.
		listView.setAdapter(new ContactAdapter(context, users));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EaseUser user = users.get(position);
				Intent intent = new Intent(context, AddressBookDetailActivity.class);
				intent.putExtra("name", user.getNick());
				intent.putExtra("oname", user.organizationName);
				intent.putExtra("phone", user.mobile);
				intent.putExtra("tel", user.telephone);
				intent.putExtra("email", user.email);
				context.startActivity(intent);
			}
		});
	}

	private static class ContactAdapter extends MyBaseAdapter<EaseUser> {

		ContactAdapter(Context context, List<EaseUser> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent, so layout params from the XML root are not applied to
				// the row.
				convertView = View.inflate(context, R.layout.ease_row_contact, null);
			}
			EaseUser user = list.get(position);
			String letter = user.getInitialLetter();
			TextView header = (TextView) convertView.findViewById(R.id.tv_ease_header);
			header.setText(letter);
			// Headers depend on order. For initials A, A, B the rows show A, nothing, B, so an
			// unsorted list would repeat letters.
			header.setVisibility(position == 0 || !letter.equals(list.get(position - 1).getInitialLetter()) ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.tv_ease_name)).setText(user.getNick());
			((TextView) convertView.findViewById(R.id.tv_ease_oname)).setText(user.organizationName);
			return convertView;
		}
	}
}
