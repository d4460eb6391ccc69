/*
 * Defines the schema of the app's local SQLite database. onCreate builds every table the first
 * time the database is opened. Relogin reads user_info and the permission helpers use
 * permission_info.
 */
package com.quanotix.china.zhongjin.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.util.LogUtils;

public class SqlHelper extends SQLiteOpenHelper {

    public SqlHelper(Context context) {
        // Database file name and schema version 1. A schema change only reaches existing installs
        // if this number is raised.
        super(context, "cplease.db", null, 1);
    }

    /**
     * Runs only when the database file does not exist yet. Later edits here never reach devices
     * that already have the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        /**
         * 登录信息表，暂存跳转连接
         */
        db.execSQL("create table login_info(id integer primary key autoincrement,login_id text,process_path text)");

        /**
         * 用户信息表，存储用户名密码
         */
        db.execSQL("create table user_info(id integer primary key autoincrement,user_id text,user_name text,user_pass text)");

        /**
         * 已处理表，存储已处理列表
         */
        db.execSQL("create table processed(id integer primary key autoincrement,pid text,content text)");

        /**
         * 文件列表表
         */
        db.execSQL("create table filelist(id integer primary key autoincrement,fid text,content text)");

        db.execSQL("create table html(id integer primary key autoincrement,hid text,content text)");

        db.execSQL("create table static_info(id integer primary key autoincrement,sid text,name text,type text)");

        db.execSQL("create table host_info(id integer primary key autoincrement,host_url text)");


        db.execSQL("create table permission_info(id integer primary key autoincrement,p_name text)");

        //channel 超链接
        db.execSQL("create table oachannel(_id integer primary key autoincrement, _cn text,_cr text,_pn text,_cp text,_cu text)");

        //文件传输
        db.execSQL("create table file_transfer(_id integer primary key autoincrement,_fid text,_name text,_ext text,_state text,_folder text,_type text,_size text,_time text)");

        //文件传输记录
        db.execSQL("create table file_transfer_history(_id integer primary key autoincrement,_fid text,_name text,_ext text,_state text,_folderId text,_folderName text,_type text,_size text,_path text,_time text)");
    }

    /**
     * Only logs the versions. On an upgrade, existing tables keep their old schema and no
     * migration runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.e("old:"+oldVersion+"new:"+newVersion);
    }
}
