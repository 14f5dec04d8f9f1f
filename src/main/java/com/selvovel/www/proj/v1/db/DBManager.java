/*
 * Wraps a database helper to store and read message rows across several message tables, each with
 * a content column and an is_read flag where 0 means unread. Every public method is synchronized
 * and first reassigns the shared db field from the helper. It then runs raw SQL in which table and
 * column names are concatenated in and data values are bound. Reads build Msg objects for list and
 * summary screens, while writes insert rows, mark rows read or delete all rows. close releases
 * only the cursor, so each call leaves the database handle with the helper.
 */
package com.selvovel.www.proj.v1.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvovel.www.R;
import com.selvovel.www.util.ImageSourceIdUtil;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DatabaseHelper helper;
	/**
	 * Overwritten at the start of every method; because the methods synchronize on this instance,
	 * one manager never swaps it mid-query, but separate managers each hold their own.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Drops the named table, with the name inserted verbatim and no transaction around the
	 * statement.
	 */
	public synchronized void dropTable(String tableName) {
		db = helper.getWritableDatabase();
		String sql = " drop table " + tableName;
		db.execSQL(sql);
		close(db, null);
	}

	/**
	 * Builds a parameterized insert in which column names go into the text and values are bound.
	 * For columns {title, content} and two params the SQL is " insert into T(title,content)
	 * values(? ,? )". The placeholder count follows params.length, so both arrays must have the
	 * same length and order.
	 */
	public synchronized void insert(String tableName, String[] columns, Object[] params) {
		db = helper.getWritableDatabase();
		StringBuffer sqlBuffer = new StringBuffer();
		try {
			db.beginTransaction();
			sqlBuffer.append(" insert into " + tableName);
			sqlBuffer.append("("); 
			for(int k=0;k<columns.length;k++){
				sqlBuffer.append(columns[k]);
				
				if(k<columns.length-1){
					sqlBuffer.append(",");
				}
			}
			sqlBuffer.append(") ");
			sqlBuffer.append(" values(");
			for(int i=0;i<params.length;i++){
				sqlBuffer.append("? ");
				if (i < (params.length-1)) {
					sqlBuffer.append(",");
				}
			}
			sqlBuffer.append(")");
			db.execSQL(sqlBuffer.toString(), params);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
			close(db, null);
		}
		Log.v("insert", sqlBuffer.toString());
	}

	/**
	 * Lists every business-square message newest first (by _id descending) as Msg objects keyed
	 * MESSAGE_BIZ; any exception is printed and rethrown after the cursor is closed.
	 */
	public synchronized List<Msg> findBizMsg() throws Exception {
		db = helper.getReadableDatabase();
		String sql = " select * from " + DatabaseHelper.MESSAGE_BIZ + " order by _id desc ";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			List<Msg> list = new ArrayList<Msg>();
			while (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String msg_txt = cursor.getString(cursor.getColumnIndex("content"));
				int is_read = cursor.getInt(cursor.getColumnIndex("is_read"));
				int msg_id = cursor.getInt(cursor.getColumnIndex("msg_id"));
				int bizId = cursor.getInt(cursor.getColumnIndex("biz_id"));
				// count is 1 for an unread row and 0 once is_read is 1, so summing counts over the
				// list gives the unread total.
				int i = 1;
				if(is_read==1){
					i=0;
				}
				Msg msg = new Msg();
				msg.setContent(msg_txt);
				msg.setCount(i);
				msg.setId(_id);
				msg.setIsRead(is_read);
				msg.setKey(DatabaseHelper.MESSAGE_BIZ);
				msg.setMsgId(msg_id);
				msg.setCreateTime(createTime);
				msg.setTitle(title);
				msg.setRecordId(bizId);
				// Picks the icon by cycling through ImageSourceIdUtil.imageSourceId with _id; with
				// four entries, _id 7 takes entry 3. An empty array would make the modulo throw
				// ArithmeticException.
				int index = _id % ImageSourceIdUtil.imageSourceId.length;
				msg.setImageSourceId(ImageSourceIdUtil.imageSourceId[index]);
				list.add(msg);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close(db, cursor);
		}

	}

	/**
	 * Returns the content of the first unread row the query yields, with no ordering applied, or
	 * "" when the table has no unread row.
	 */
	public synchronized String getContent(String tableName) {
		db = helper.getReadableDatabase();
		String sql = " select content  from " + tableName + " where is_read=?  ";
		Cursor cursor = null;
		String content = "";
		try {
			cursor = db.rawQuery(sql, new String[] { "0" });
			if (cursor.moveToFirst()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close(db, cursor);
		}
		return content;

	}
	
	public synchronized int getMaxMsgId(String tableName, String columName) {
		db = helper.getReadableDatabase();
		// Table and column names are spliced in, and the alias msgId lets the single aggregate row
		// be read by name; maxId stays 0 only if the cursor yields no row.
		String sql = " select max(" + columName + ") as msgId from " + tableName;
		Cursor cursor = null;
		int maxId = 0;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				maxId = cursor.getInt(cursor.getColumnIndex("msgId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close(db, cursor);
		}
		return maxId;
	}

	/**
	 * Counts unread rows by fetching them all and taking the cursor's row count, instead of using
	 * count(*).
	 */
	public synchronized int getCount(String tableName) {
		db = helper.getReadableDatabase();
		String sql = " select * from " + tableName + " where is_read=0 ";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			int count = cursor.getCount();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close(db, cursor);
		}
	}

	/**
	 * Builds one summary Msg for a message table: the unread count from getCount, the newest row's
	 * content, createTime and _id, then a title, key and icon chosen by the table name.
	 */
	public synchronized Msg getMsg(String tableName) {
		Msg msg = new Msg();
		// getCount opens and closes its own cursor first; the monitor is reentrant, so this nested
		// synchronized call does not block, and db is reassigned afterwards.
		int count = getCount(tableName);
		msg.setCount(count);
		db = helper.getReadableDatabase();
		String sql = " select * from " + tableName + " order by _id desc ";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			// On an empty table only the count is set, and content, createTime and id keep Msg's
			// defaults.
			if (cursor.moveToFirst()) {
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				msg.setContent(content);
				msg.setCount(count);
				msg.setCreateTime(createTime);
				msg.setId(_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close(db, cursor);
		}
		// Names are matched ignoring case; a table matching no branch, like MESSAGE_SYS, leaves
		// title, key and image unset.
		if (tableName.equalsIgnoreCase(DatabaseHelper.MESSAGE_PARTNER_APPLY)) {
			msg.setTitle("合伙人申请信息");
			msg.setKey(DatabaseHelper.MESSAGE_PARTNER_APPLY);
			msg.setImageSourceId(R.drawable.hehuoren);
		} else if (tableName.equalsIgnoreCase(DatabaseHelper.MESSAGE_DETAIL_MSG)) {
			msg.setTitle("订单申请消息");
			msg.setKey(DatabaseHelper.MESSAGE_DETAIL_MSG);
			msg.setImageSourceId(R.drawable.dangdianshenqing);
		} else if (tableName.equalsIgnoreCase(DatabaseHelper.MESSAGE_INTEGRATE)) {
			msg.setTitle("旺豆到账消息");
			msg.setKey(DatabaseHelper.MESSAGE_INTEGRATE);
			msg.setImageSourceId(R.drawable.jifendaozhang);
		} else if (tableName.equalsIgnoreCase(DatabaseHelper.MESSAGE_SYS)) {
			// system messages get no title, key or image
		} else if (tableName.equalsIgnoreCase(DatabaseHelper.MESSAGE_EXCHANGE)) {
			msg.setTitle("旺豆兑换消息");
			msg.setKey(DatabaseHelper.MESSAGE_EXCHANGE);
			msg.setImageSourceId(R.drawable.jifenduihuan);
		} else if (tableName.equalsIgnoreCase(DatabaseHelper.MESSAGE_NOTICE)) {
			msg.setTitle("消息通知");
			msg.setKey(DatabaseHelper.MESSAGE_NOTICE);
			msg.setImageSourceId(R.drawable.xitongxinxi);
		}else if (tableName.equalsIgnoreCase(DatabaseHelper.MESSAGE_BIZ)) {
			msg.setTitle("商机广场");
			msg.setKey(DatabaseHelper.MESSAGE_BIZ);
			msg.setImageSourceId(R.drawable.biz_msg);
		}
		return msg;
	}

	/**
	 * Deletes every row of the table inside a transaction, running the same statements as
	 * clearTable; if execSQL throws, endTransaction and close are not reached.
	 */
	public synchronized void clear(String TableName) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL(" delete from " + TableName);
		db.setTransactionSuccessful();
		db.endTransaction();
		close(db, null);
	}
	
	
	public synchronized void clearTable(String TableName) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL(" delete from " + TableName);
		db.setTransactionSuccessful();
		db.endTransaction();
		close(db, null);
	}
	
	/**
	 * Empties the seven message tables one after another, each in its own transaction, so a
	 * failure partway leaves the earlier tables already cleared.
	 */
	public synchronized void clear() {
		clearTable(DatabaseHelper.MESSAGE_BIZ);
		clearTable(DatabaseHelper.MESSAGE_DETAIL_MSG);
		clearTable(DatabaseHelper.MESSAGE_EXCHANGE);
		clearTable(DatabaseHelper.MESSAGE_INTEGRATE);
		clearTable(DatabaseHelper.MESSAGE_PARTNER_APPLY);
		clearTable(DatabaseHelper.MESSAGE_SYS);
		clearTable(DatabaseHelper.MESSAGE_NOTICE);
	}
	
	public synchronized int findCountByMobileRead(String tableName,String mobile){
		db = helper.getReadableDatabase();
		// The order by clause has no effect here, since the count query returns a single row.
		String sql = " select count(*) as _cnt from " + tableName + " where mobile=? and is_read = ? order by _id desc ";
		Cursor cursor = null;
		int cnt = 0;
		try {
			// Binds mobile and "0" (unread); count(*) always returns exactly one row.
			cursor = db.rawQuery(sql, new String[] { mobile, "0" });
			if (cursor.moveToNext()) {
				cnt = cursor.getInt(cursor.getColumnIndex("_cnt"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close(db, cursor);
		}
		return cnt;
	}
	
	/**
	 * 更新为已读状态
	 * @param tableName
	 */
	public synchronized void updateByMsgId(String tableName,String msgId ){
		// Marks the rows whose msg_id equals msgId as read; no matching row is not an error, and
		// nothing changes.
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append(" update ");
			sqlBuffer.append("   " + tableName);
			sqlBuffer.append(" set ");
			sqlBuffer.append(" is_read = ? where msg_id =? ");
			db.execSQL(sqlBuffer.toString(), new Object[] { "1",msgId });
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// endTransaction commits only when setTransactionSuccessful ran, so a failed update is
			// rolled back.
			db.endTransaction();
			close(db, null);
		}
	}
	
	/**
	 * Works like updateByMsgId but with the key column named by the caller and spliced into the
	 * SQL; updateColumnName "biz_id" sets is_read = 1 where biz_id equals idValue.
	 */
	public synchronized void updateById(String tableName,String updateColumnName ,String idValue){
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append(" update ");
			sqlBuffer.append("   " + tableName);
			sqlBuffer.append(" set ");
			sqlBuffer.append(" is_read = ? where "+updateColumnName+" =? ");
			db.execSQL(sqlBuffer.toString(), new Object[] { "1",idValue });
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
			close(db, null);
		}
	}
	/**
	 * Marks every row in the table as read; BizMsgActivity calls it with MESSAGE_BIZ on each
	 * resume.
	 */
	public synchronized void updateById(String tableName){
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append(" update ");
			sqlBuffer.append("   " + tableName);
			sqlBuffer.append(" set ");
			sqlBuffer.append(" is_read = ? ");
			db.execSQL(sqlBuffer.toString(), new Object[] { "1"});
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			db.endTransaction();
			close(db, null);
		}
	}


	/**
	 * Closes only the cursor and ignores the db argument, so the database stays open for the
	 * helper to hand out again; a null cursor is accepted.
	 */
	public synchronized void close(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
