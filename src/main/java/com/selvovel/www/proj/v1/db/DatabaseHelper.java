/*
 * Local message database with seven tables of the same shape, one per message category, created in
 * onCreate on first open. getInstance keeps one helper per application context and replaces it
 * when called with a context from a different Application.
 */
package com.selvovel.www.proj.v1.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地消息库,全局单例(DBManager不关闭数据库)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "selvovel.db";
	private static final int DB_VERSION = 1;

	// 表名
	public static final String MESSAGE_BIZ = "message_biz";// 商机广场
	public static final String MESSAGE_DETAIL_MSG = "message_detail_msg";// 订单申请
	public static final String MESSAGE_EXCHANGE = "message_exchange";// 旺豆兑换
	public static final String MESSAGE_INTEGRATE = "message_integrate";// 旺豆到账
	public static final String MESSAGE_PARTNER_APPLY = "message_partner_apply";// 合伙人申请
	public static final String MESSAGE_SYS = "message_sys";// 系统消息
	public static final String MESSAGE_NOTICE = "message_notice";// 消息通知

	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		appContext = context;
	}

	/** 每个Application一个实例 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		// The stored context is always the application context, so activity contexts from the same
		// app reuse the instance. An activity is never held by the static field.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 第5列:商机存biz_id,合伙人申请存recod_id,其余存sale_id
		createTable(db, MESSAGE_BIZ, "biz_id");
		createTable(db, MESSAGE_PARTNER_APPLY, "recod_id");
		createTable(db, MESSAGE_DETAIL_MSG, "sale_id");
		createTable(db, MESSAGE_EXCHANGE, "sale_id");
		createTable(db, MESSAGE_INTEGRATE, "sale_id");
		createTable(db, MESSAGE_SYS, "sale_id");
		createTable(db, MESSAGE_NOTICE, "sale_id");
	}

	/**
	 * Builds the DDL by string concatenation, so table and column names must be fixed constants
	 * like those passed from onCreate. For example, createTable(db, MESSAGE_BIZ, "biz_id") gives
	 * every table column plus biz_id integer as the fifth column.
	 */
	private void createTable(SQLiteDatabase db, String tableName, String recordColumn) {
		db.execSQL("create table " + tableName + " ("
				+ "_id integer primary key autoincrement,"
				+ "msg_id integer,"
				+ "title text,"
				+ "content text,"
				+ "is_read integer,"
				+ recordColumn + " integer,"
				+ "mobile text,"// DBManager.findCountByMobileRead
				+ "createTime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有版本1
	}
}
