/*
 * Wraps the app's SQLite database, reached through App.readableDatabase and App.writableDatabase,
 * with one method per query or update on the login, cached content, static lookup, host, channel,
 * permission and file transfer tables. Every method that touches the database calls App.initDB
 * first. It then either runs execSQL with bound arguments, or opens a rawQuery cursor, reads what
 * it needs and closes the cursor before it returns normally. The cursor and SQL text are instance
 * fields that each call overwrites, and getInstance hands out one shared instance built from
 * App.context. Methods work in groups: insertPermission fills the table that the permission checks
 * read, insertChannel, updatePermission and updateUserChannel set the channel flags that the
 * channel getters filter on, and setUploadData copies rows that insertDownloadList put in
 * file_transfer into file_transfer_history, which the upload getters read.
 */
package com.quanotix.china.zhongjin.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.bean.ChannelBean;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.bean.StaticBean;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlUtil {
	/**
	 * Context kept for setUploadData, which passes it to Utils.downloadFilePath to build stored
	 * paths; no other method reads it.
	 */
	private Context context;
	/**
	 * Cursor of the current query, shared by every method; each call replaces it and closes it,
	 * and some also set it back to null afterwards.
	 */
	private Cursor cursor;

	/**
	 * Holds the last content read by selectOtherInfo, selectFileList or selectHtml;
	 * selectStaticName declares its own local of the same name instead.
	 */
	private String result;
	/**
	 * Text of the most recent statement, overwritten by nearly every call; getTransferList chooses
	 * it from a type code before running it.
	 */
	private String sql;

	public SqlUtil(Context context) {
		this.context = context;
	}

	/**
	 * Deletes every row of login_info, so selectUserId and selectPath return null until a new row
	 * is written.
	 */
	public void clearLoginInfo() {
		App.initDB();
		sql = "delete from login_info";
		App.writableDatabase.execSQL(sql);
	}

	/**
	 * Returns login_id from the first row of login_info, or null when the table is empty; the open
	 * flag is only logged.
	 */
	public String selectUserId() {
		App.initDB();
		String userid = null;
		sql = "select login_id from login_info";
		boolean open = App.readableDatabase.isOpen();
		LogUtils.e("open:" + open);
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			userid = cursor.getString(cursor.getColumnIndex("login_id"));
		}
		cursor.close();
		return userid;
	}

	/**
	 * Same pattern as selectUserId for the process_path column: the first row's value, or null on
	 * an empty table.
	 */
	public String selectPath() {
		App.initDB();
		String process_path = null;
		sql = "select process_path from login_info";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			process_path = cursor.getString(cursor
					.getColumnIndex("process_path"));
		}
		cursor.close();

		return process_path;
	}

	/**
	 * Appends a row after a generated key; nothing checks for an existing pid, so the same pid can
	 * be stored more than once.
	 */
	public void insertOtherInfo(String pid, String content) {
		App.initDB();
		sql = "insert into processed values(null, ?, ?)";
		App.writableDatabase.execSQL(sql, new Object[] { pid, content });
	}

	/**
	 * Looks up content by pid. String.valueOf on a null pid binds the text "null", so it only
	 * matches a row stored with that literal.
	 */
	public String selectOtherInfo(String pid) {
		App.initDB();
		sql = "select content from processed where pid = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(pid) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex("content"));
		}
		cursor.close();
		return result;
	}

	/**
	 * Appends a fid and content pair to filelist with no duplicate check; selectFileList reads the
	 * content back by fid.
	 */
	public void insertFileList(String fid, String content) {
		App.initDB();
		sql = "insert into filelist values(null, ?, ?)";
		App.writableDatabase.execSQL(sql, new Object[] { fid, content });
	}

	public String selectFileList(String fid) {
		App.initDB();
		sql = "select content from filelist where fid = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(fid) });
		// moveToFirst returns false on an empty cursor, so an unknown fid yields null without a
		// separate count check.
		result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("content")) : null;
		cursor.close();
		return result;
	}

	/**
	 * Stores content under id in the html table with no duplicate check; selectHtml reads it back
	 * by matching hid.
	 */
	public void insertHtml(String id, String content) {
		App.initDB();
		sql = "insert into html values(null, ?, ?)";
		App.writableDatabase.execSQL(sql, new Object[] { id, content });
	}

	public String selectHtml(String id) {
		App.initDB();
		sql = "select content from html where hid = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(id) });
		// Same empty-cursor rule as selectFileList: no matching hid gives null.
		result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("content")) : null;
		cursor.close();
		return result;
	}

	/**
	 * Reports whether any row of tableName has columnName equal to value. Table and column names
	 * go into the SQL text as given, so they must be real identifiers and the table needs an id
	 * column; only value is bound. Example: checkExist("static_info", "type", "2") runs select id
	 * from static_info where type = ?.
	 */
	public boolean checkExist(String tableName, String columnName, String value) {
		App.initDB();
		boolean b = false;
		sql = "select id from " + tableName + " where " + columnName + " = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(value) });
		if (cursor.getCount() > 0) {
			b = true;
		}
		cursor.close();
		return b;
	}

	// 查询静态数据
	public String selectStaticName(String id, String type) {
		// Returns the name for a sid and type pair, using the first row if several match. When
		// none match it returns a fixed fallback string rather than null, unlike selectStaticId.
		App.initDB();
		String result = null;
		sql = "select name from static_info where sid = ? and type = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(id), String.valueOf(type) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex("name"));
			cursor.close();
		} else {
			cursor.close();
			return "其他";
		}
		return result;
	}

	/**
	 * Reverse of selectStaticName: returns the sid for a name and type pair, or null when no row
	 * matches.
	 */
	public String selectStaticId(String name, String type) {
		App.initDB();
		String id = null;
		sql = "select sid from static_info where name = ? and type = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(name), String.valueOf(type) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getString(cursor.getColumnIndex("sid"));
			cursor.close();
		} else {
			cursor.close();
		}
		return id;
	}

	public List<StaticBean> selectStaticList(String type) {
		App.initDB();
		List<StaticBean> list;
		// Checks first whether any row has this type. For an unknown type the method returns null
		// rather than an empty list, so callers must test for null.
		if (this.checkExist("static_info", "type", type)) {
			list = new ArrayList<StaticBean>();
			sql = "select sid, name from static_info where type = ? order by sid";
			cursor = App.readableDatabase.rawQuery(sql,
					new String[] { String.valueOf(type) });
			// moveToNext starts from the position before the first row, so the loop visits every
			// row without a moveToFirst.
			while (cursor.moveToNext()) {
				StaticBean bean = new StaticBean();
				bean.id = cursor.getString(cursor.getColumnIndex("sid"));
				bean.name = cursor.getString(cursor.getColumnIndex("name"));
				list.add(bean);
			}
			cursor.close();
		} else {
			list = null;
			cursor.close();
		}
		return list;
	}

	/**
	 * True when static_info holds at least one row of any type, and false when it is empty, for
	 * example right after clearStaticInfo.
	 */
	public boolean staticInit() {
		App.initDB();
		boolean b;
		sql = "select id from static_info";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			b = true;
			cursor.close();
		} else {
			b = false;
			cursor.close();
		}
		return b;
	}

	public void clearStaticInfo() {
		App.initDB();
		sql = "delete from static_info";
		App.writableDatabase.execSQL(sql);
	}

	/**
	 * Values go in by position after a generated key, so their order must follow the table's
	 * column order; duplicates are not checked.
	 */
	public void insertStaticInfo(String id, String name, String type) {
		App.initDB();
		sql = "insert into static_info values(null, ?, ?, ?)";
		App.writableDatabase.execSQL(sql, new Object[] { id, name, type });
	}

	/**
	 * Counts rows by the cursor size; an empty table gives 0.
	 */
	public int hostCount() {
		App.initDB();
		int count = 0;
		sql = "select id from host_info";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			count = cursor.getCount();
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns every host_url in the order the query yields them, as an empty list (never null)
	 * when none are stored.
	 */
	public List<String> getHostList() {
		List<String> hosts = new ArrayList<String>();
		App.initDB();
		sql = "select host_url from host_info";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				hosts.add(cursor.getString(cursor.getColumnIndex("host_url")));
			}
		}
		cursor.close();
		return hosts;
	}

	/**
	 * No uniqueness check is made here; isHostExist can be called first to avoid storing the same
	 * URL twice.
	 */
	public void insertHost(String hostUrl) {
		App.initDB();
		sql = "insert into host_info values(null, ?)";
		App.writableDatabase.execSQL(sql, new Object[] { hostUrl });
	}

	/**
	 * True if at least one row holds exactly this URL under SQL equality, false otherwise.
	 */
	public boolean isHostExist(String hostUrl) {
		App.initDB();
		boolean b = false;
		sql = "select id from host_info where host_url = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(hostUrl) });
		if (cursor.getCount() > 0) {
			b = true;
			cursor.close();
		} else {
			cursor.close();
			b = false;
		}
		return b;
	}

	/**
	 * Removes every row with this URL, duplicates included.
	 */
	public void deleteHost(String hostUrl) {
		App.initDB();
		sql = "delete from host_info where host_url = ?";
		App.writableDatabase.execSQL(sql, new Object[] { hostUrl });
	}

	/**
	 * Titles of channels whose _cu flag is '1', which is the flag that updateUserChannel writes.
	 */
	public List<String> getChannelTitle() {
		App.initDB();
		List<String> titleList = new ArrayList<String>();
		sql = "select _cn from oachannel where _cu = '1'";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				titleList.add(cursor.getString(cursor.getColumnIndex("_cn")));
			}
		}
		cursor.close();
		return titleList;
	}

	// 用户已选的频道
	public List<ChannelBean> getUserChannel() {
		// Like getChannelTitle, but also reads _cr and parses it to an int; a non-numeric _cr
		// throws NumberFormatException.
		App.initDB();
		List<ChannelBean> channelList = new ArrayList<ChannelBean>();
		sql = "select _cn, _cr from oachannel where _cu = '1'";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ChannelBean bean = new ChannelBean();
				bean.title = cursor.getString(cursor.getColumnIndex("_cn"));
				bean.resId = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("_cr")));
				channelList.add(bean);
			}
		}
		cursor.close();
		return channelList;
	}

	/**
	 * Finds a channel by title among rows with _cp '1'. Returns null when the title is absent or
	 * its _cp is not '1'; if several rows match, only the first is used.
	 */
	public ChannelBean getChannelInfoByTitle(String title) {
		App.initDB();
		ChannelBean bean = null;
		sql = "select _cn, _cr from oachannel where _cn = ? and _cp = '1'";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(title) });
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			bean = new ChannelBean();
			bean.title = cursor.getString(cursor.getColumnIndex("_cn"));
			bean.resId = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("_cr")));
		}
		cursor.close();
		return bean;
	}

	// 所有有权限的频道
	public List<ChannelBean> getAvaiableChannel() {
		// Every row whose _cp flag is '1', whatever its _cu flag; getUserChannel and
		// getChannelTitle filter on _cu instead.
		App.initDB();
		List<ChannelBean> channelList = new ArrayList<ChannelBean>();
		sql = "select _cn, _cr from oachannel where _cp = '1'";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ChannelBean bean = new ChannelBean();
				bean.title = cursor.getString(cursor.getColumnIndex("_cn"));
				bean.resId = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("_cr")));
				channelList.add(bean);
			}
		}
		cursor.close();
		return channelList;
	}

	/**
	 * Replaces the whole permission set: the table is emptied first, then each name is inserted.
	 * An empty array leaves no permissions. Duplicate names give duplicate rows, and the checks
	 * below still read these as granted.
	 */
	public void insertPermission(String[] array) {
		App.initDB();
		App.writableDatabase.execSQL("delete from permission_info");
		for (String pName : array) {
			App.writableDatabase.execSQL(
					"insert into permission_info values(null, ?)",
					new Object[] { pName });
		}
		LogUtils.e("sss");
	}

	/**
	 * Same check as checkPermisssion with the name fixed to 'oa'.
	 */
	public boolean showOA() {
		App.initDB();
		boolean b = false;
		cursor = App.readableDatabase.rawQuery(
				"select * from permission_info where p_name = 'oa'", null);
		if (cursor.getCount() > 0) {
			b = true;
		}
		cursor.close();
		return b;
	}

	/**
	 * True when pName was in the array last passed to insertPermission, by exact match.
	 */
	public boolean checkPermisssion(String pName) {
		App.initDB();
		boolean b = false;
		sql = "select * from permission_info where p_name = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(pName) });
		if (cursor.getCount() > 0) {
			b = true;
		}
		cursor.close();
		return b;
	}

	/**
	 * Same check as checkPermisssion with the name fixed to 'adminRoom'.
	 */
	public boolean isMeetingRoomAdmin() {
		App.initDB();
		boolean b = false;
		sql = "select * from permission_info where p_name = 'adminRoom'";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			b = true;
		}
		cursor.close();
		return b;
	}

	/**
	 * Adds a channel only when no row has this title yet. Calling it again with the same title
	 * keeps the one row and ignores the new resId and pName. Values are positional: a generated
	 * key, title, resId as text, pName, then the constants '1' and '0', in the table's column
	 * order.
	 */
	void insertChannel(String title, int resId, String pName) {
		App.initDB();
		sql = "select * from oachannel where _cn = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(title) });
		if (cursor.getCount() == 0) {
			App.writableDatabase.execSQL(
					"insert into oachannel values(null, ?, ?, ?, '1', '0')",
					new Object[] { title, String.valueOf(resId), pName });
		}
		cursor.close();
	}

	/**
	 * Returns the non-empty _pn values. A NULL _pn also fails the != '' test in SQL, so those rows
	 * are skipped as well.
	 */
	List<String> getPList() {
		List<String> list = new ArrayList<String>();
		App.initDB();
		sql = "select _pn from oachannel where _pn != ''";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("_pn")));
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Stores value as text in _cp for every channel with this _pn. For example, a value of 1
	 * stores '1', which makes those rows visible to getAvaiableChannel and getChannelInfoByTitle.
	 */
	public void updatePermission(String pName, int value) {
		App.initDB();
		sql = "update oachannel set _cp = ? where _pn = ?";
		App.writableDatabase.execSQL(sql,
				new Object[] { String.valueOf(value), pName });
	}

	/**
	 * 更新用户频道
	 */
	public void updateUserChannel(List<ChannelBean> list) {
		// Clears the flag on all channels before setting it for each listed title; doing these
		// steps in the other order would wipe the new selection. An empty list leaves no channel
		// selected, and a title with no row matches nothing.
		App.initDB();
		sql = "update oachannel set _cu = '0'";
		App.writableDatabase.execSQL(sql);

		for (ChannelBean bean : list) {
			App.writableDatabase.execSQL(
					"update oachannel set _cu = '1' where _cn = ?",
					new Object[] { bean.title });
		}
	}

	// 插入下载队列
	public List<String> insertDownloadList(
			List<EnterpriseCloudListBean.Data> downloadList) {
		// Inserts one file_transfer row per item and returns the new row ids as strings, in input
		// order. Each row gets _type '1', _state '4' and _folder from the last entry of
		// App.folderNameList. That list must not be empty, or get throws
		// IndexOutOfBoundsException.
		List<String> dlList = new ArrayList<String>();
		App.initDB();
		for (EnterpriseCloudListBean.Data data : downloadList) {
			ContentValues values = new ContentValues();
			values.put("_fid", data.id);
			values.put("_name", data.name);
			values.put("_ext", data.ext);
			values.put("_state", "4");
			values.put("_folder",
					App.folderNameList.get(App.folderNameList.size() - 1));
			values.put("_type", "1");
			values.put("_size", Double.valueOf(data.fileSize));

			// SQLiteDatabase.insert returns -1 when a row cannot be written, so a failed item
			// appears as "-1" in the returned list.
			long _id = App.writableDatabase.insert("file_transfer", null,
					values);
			dlList.add(_id + "");
		}
		return dlList;
	}

	// 获取传输列表
	public List<FileTransferBean> getTransferList(String type) {
		// Picks the filter from a type code: "d" selects rows with _type '1' and "u" rows with
		// _type '0', and a suffix of 1 or 2 adds _state '0' or '1'. For example, "u2" runs where
		// _type = '0' and _state = '1'.
		List<FileTransferBean> fileTransferList = new ArrayList<FileTransferBean>();
		App.initDB();

		if (type.equals("d")) {
			sql = "select * from file_transfer where _type = '1'";
		} else if (type.equals("d1")) {
			sql = "select * from file_transfer where _type = '1' and _state = '0'";
		} else if (type.equals("d2")) {
			sql = "select * from file_transfer where _type = '1' and _state = '1'";
		} else if (type.equals("u")) {
			sql = "select * from file_transfer where _type = '0'";
		} else if (type.equals("u1")) {
			sql = "select * from file_transfer where _type = '0' and _state = '0'";
		} else if (type.equals("u2")) {
			sql = "select * from file_transfer where _type = '0' and _state = '1'";
		}

		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				FileTransferBean bean = new FileTransferBean();
				// Every column is read as text, so a _size stored as a Double comes back as a
				// string, for example 1024 as "1024.0".
				bean.rowId = cursor.getString(cursor.getColumnIndex("_id"));
				bean.id = cursor.getString(cursor.getColumnIndex("_fid"));
				bean.name = cursor.getString(cursor.getColumnIndex("_name"));
				bean.ext = cursor.getString(cursor.getColumnIndex("_ext"));
				bean.state = cursor.getString(cursor.getColumnIndex("_state"));
				bean.folder = cursor
						.getString(cursor.getColumnIndex("_folder"));
				bean.type = cursor.getString(cursor.getColumnIndex("_type"));
				bean.size = cursor.getString(cursor.getColumnIndex("_size"));
				bean.time = cursor.getString(cursor.getColumnIndex("_time"));

				fileTransferList.add(bean);
			}
		}

		cursor.close();
		cursor = null;

		return fileTransferList;
	}

	/**
	 * Loads the file_transfer row with this _id, or returns null when no such row exists.
	 */
	public FileTransferBean getFirstDownload(String rowId) {
		FileTransferBean bean = null;
		App.initDB();
		sql = "select * from file_transfer where _id = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(rowId) });
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			bean = new FileTransferBean();
			bean.rowId = cursor.getString(cursor.getColumnIndex("_id"));
			bean.id = cursor.getString(cursor.getColumnIndex("_fid"));
			bean.name = cursor.getString(cursor.getColumnIndex("_name"));
			bean.ext = cursor.getString(cursor.getColumnIndex("_ext"));
			bean.state = cursor.getString(cursor.getColumnIndex("_state"));
			bean.folder = cursor.getString(cursor.getColumnIndex("_folder"));
			bean.type = cursor.getString(cursor.getColumnIndex("_type"));
			bean.size = cursor.getString(cursor.getColumnIndex("_size"));
			bean.time = cursor.getString(cursor.getColumnIndex("_time"));
			cursor.close();
			cursor = null;
		} else {
			cursor.close();
			cursor = null;
		}
		return bean;
	}

	// 下载历史
	public List<FileTransferBean> getDownloadHistory() {
		// Selects the same rows as getTransferList("d2") and reads them into beans in the same
		// way.
		List<FileTransferBean> list = new ArrayList<FileTransferBean>();
		App.initDB();
		sql = "select * from file_transfer where _type = '1' and _state = '1'";
		cursor = App.readableDatabase.rawQuery(sql, null);

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				FileTransferBean bean = new FileTransferBean();
				bean.rowId = cursor.getString(cursor.getColumnIndex("_id"));
				bean.id = cursor.getString(cursor.getColumnIndex("_fid"));
				bean.name = cursor.getString(cursor.getColumnIndex("_name"));
				bean.ext = cursor.getString(cursor.getColumnIndex("_ext"));
				bean.state = cursor.getString(cursor.getColumnIndex("_state"));
				bean.folder = cursor
						.getString(cursor.getColumnIndex("_folder"));
				bean.type = cursor.getString(cursor.getColumnIndex("_type"));
				bean.size = cursor.getString(cursor.getColumnIndex("_size"));
				bean.time = cursor.getString(cursor.getColumnIndex("_time"));
				list.add(bean);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes one file_transfer row by _id; deleteFileInfoByRowId runs the same statement.
	 */
	public void deleteDownloadItemById(String rowId) {
		App.initDB();
		App.writableDatabase.execSQL(
				"delete from file_transfer where _id = ?",
				new Object[] { rowId });
	}

	/**
	 * For each row id in App.list, copies the matching file_transfer row into
	 * file_transfer_history with the given folder path and name. The stored local path is
	 * Utils.downloadFilePath(context), a slash and the file name. Ids with no row are skipped, and
	 * nothing is removed from file_transfer or App.list.
	 */
	public void setUploadData(String localFolderPath, String folderName) {
		App.initDB();
		// 插入上传列表
		for (String rowId : App.list) {
			sql = "select * from file_transfer where _id = ?";
			cursor = App.readableDatabase.rawQuery(sql,
					new String[] { String.valueOf(rowId) });
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				FileTransferBean bean = new FileTransferBean();
				bean.id = cursor.getString(cursor.getColumnIndex("_fid"));
				bean.name = cursor.getString(cursor.getColumnIndex("_name"));
				bean.ext = cursor.getString(cursor.getColumnIndex("_ext"));
				bean.state = cursor.getString(cursor.getColumnIndex("_state"));
				bean.folder = cursor
						.getString(cursor.getColumnIndex("_folder"));
				bean.type = cursor.getString(cursor.getColumnIndex("_type"));
				bean.size = cursor.getString(cursor.getColumnIndex("_size"));
				bean.time = cursor.getString(cursor.getColumnIndex("_time"));

				// Values are positional after a generated key, with the constants '1', '0' and ''
				// in fixed places. setUserUploadData uses the same layout, so both statements must
				// change together with the table.
				sql = "insert into file_transfer_history values(null, ?, ?, ?, '1', ?, ?, '0', ?, ?, '')";
				App.writableDatabase.execSQL(sql, new Object[] { bean.id,
						bean.name, bean.ext, localFolderPath, folderName,
						bean.size,
						Utils.downloadFilePath(context) + "/" + bean.name });
			}
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * 上传单个文件的信息
	 */
	public void setUserUploadData(String name, String ext, String folderId,
			String itemName, String size, String path) {
		// Same layout as the insert in setUploadData, except that the slot setUploadData fills
		// with the file id holds an empty string here.
		App.initDB();
		sql = "insert into file_transfer_history values(null, '', ?, ?, '1', ?, ?, '0', ?, ?, '')";
		App.writableDatabase.execSQL(sql, new Object[] { name, ext, folderId,
				itemName, size, path });
	}

	/**
	 * 获取第一个上传任务
	 */
	public FileTransferBean getFirstUpload() {
		// Returns the first history row with _type '0' and _state '1'. The bean is created up
		// front, so when nothing matches the caller gets a bean with every field null rather than
		// null itself.
		FileTransferBean bean = new FileTransferBean();
		App.initDB();
		sql = "select * from file_transfer_history where _type = '0' and _state = '1' limit 1";
		cursor = App.readableDatabase.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			bean.rowId = cursor.getString(cursor.getColumnIndex("_id"));
			bean.name = cursor.getString(cursor.getColumnIndex("_name"));
			bean.ext = cursor.getString(cursor.getColumnIndex("_ext"));
			bean.state = cursor.getString(cursor.getColumnIndex("_state"));
			bean.folderId = cursor.getString(cursor.getColumnIndex("_folderId"));
			bean.folder = cursor
					.getString(cursor.getColumnIndex("_folderName"));
			bean.type = cursor.getString(cursor.getColumnIndex("_type"));
			bean.size = cursor.getString(cursor.getColumnIndex("_size"));
			bean.path = cursor.getString(cursor.getColumnIndex("_path"));
		}
		cursor.close();
		cursor = null;
		return bean;
	}

	/**
	 * 获取上传列表
	 */
	public List<FileTransferBean> getUploadList() {
		// Every file_transfer_history row with _type '0', in any state; folderId and folder come
		// from _folderId and _folderName.
		List<FileTransferBean> list = new ArrayList<FileTransferBean>();
		App.initDB();
		sql = "select * from file_transfer_history where _type = '0'";
		cursor = App.readableDatabase.rawQuery(sql, null);

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				FileTransferBean bean = new FileTransferBean();
				bean.rowId = cursor.getString(cursor.getColumnIndex("_id"));
				bean.name = cursor.getString(cursor.getColumnIndex("_name"));
				bean.ext = cursor.getString(cursor.getColumnIndex("_ext"));
				bean.state = cursor.getString(cursor.getColumnIndex("_state"));
				bean.folderId = cursor.getString(cursor
						.getColumnIndex("_folderId"));
				bean.folder = cursor.getString(cursor
						.getColumnIndex("_folderName"));
				bean.type = cursor.getString(cursor.getColumnIndex("_type"));
				bean.size = cursor.getString(cursor.getColumnIndex("_size"));
				bean.path = cursor.getString(cursor.getColumnIndex("_path"));
				list.add(bean);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据行id获取文件名
	 */
	public FileTransferBean getFileInfoByRowId(String rowId) {
		// Fills only rowId and name. An unknown id returns an empty bean, never null, unlike
		// getFirstDownload.
		FileTransferBean fileTransferBean = new FileTransferBean();
		App.initDB();
		sql = "select * from file_transfer where _id = ?";
		cursor = App.readableDatabase.rawQuery(sql,
				new String[] { String.valueOf(rowId) });

		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			fileTransferBean.rowId = cursor.getString(cursor
					.getColumnIndex("_id"));
			fileTransferBean.name = cursor.getString(cursor
					.getColumnIndex("_name"));
		}
		cursor.close();
		cursor = null;
		return fileTransferBean;
	}

	/**
	 * Runs the same statement as deleteDownloadItemById.
	 */
	public void deleteFileInfoByRowId(String rowId) {
		App.initDB();
		sql = "delete from file_transfer where _id = ?";
		App.writableDatabase.execSQL(sql, new Object[] { rowId });
	}

	/**
	 * Writes the given state text to one history row; an unknown id changes nothing.
	 */
	public void updateUploadState(String rowId, String state) {
		App.initDB();
		sql = "update file_transfer_history set _state = ? where _id = ?";
		App.writableDatabase.execSQL(sql, new Object[] { state, rowId });
	}

	/**
	 * 删除上传数据
	 */
	public void deleteUploadInfoByRowId(String rowId) {
		// Removes one history row by _id; an unknown id changes nothing.
		App.initDB();
		sql = "delete from file_transfer_history where _id = ?";
		App.writableDatabase.execSQL(sql, new Object[] { rowId });
	}

	/**
	 * Same check as checkPermisssion with the name fixed to 'carMange'.
	 */
	public boolean isCarManager() {
		App.initDB();
		boolean b;
		cursor = App.readableDatabase.rawQuery(
				"select * from permission_info where p_name = 'carMange'", null);
		if (cursor.getCount() > 0) {
			b = true;
		} else {
			b = false;
		}
		cursor.close();
		return b;
	}

	/**
	 * The shared instance, created by getInstance on first use; the public constructor still
	 * allows separate instances with their own fields.
	 */
	public static SqlUtil instance;

	/**
	 * Builds the instance from App.context on the first call and returns the same object on every
	 * later call.
	 */
	public static SqlUtil getInstance() {
		if (instance == null) {
			instance = new SqlUtil(App.context);
		}
		return instance;
	}
}
