/*
 * Stores report records in a local SQLite database so they can be read back and deleted later.
 * addRecord writes each record, a string map, as one row per key/value pair in the log table, with
 * all rows sharing one record id. getAllRecord regroups the rows by that id, and removeRecord
 * deletes them by id. A second table holds a counter row from which addRecord draws each new id.
 * getInstance creates the single helper and the shared writable connection mDb. While mDb is null
 * the record methods do no database work.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportLogDB extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "report_db";
	public static final String TAB_REPORT_ID_NAME = "table_report_id";
	public static final String TAB_REPORT_LOG_NAME = "table_report_log";
	
	private final boolean debug = false;
	private static final String TAG =  "ReportDB";
	
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Column names of the log table. The counter table has only the recordid column.
	 */
	public static final String FILED_RECORDID = "recordid";
	public static final String FILED_REPORT_KEY = "key";
	public static final String FILED_REPORT_VALUE = "value";
	
	/**
	 * Column positions for cursor getters. They follow the column order in onCreate's log table
	 * statement, and COLUMNINDEX_RECORDID also reads the counter table's single column.
	 */
	public static final int COLUMNINDEX_RECORDID = 0;
	public static final int COLUMNINDEX_REPORT_KEY = 1;
	public static final int COLUMNINDEX_REPORT_VALUE = 2;
	
	/**
	 * Both are static, so one helper and one connection serve every caller of getInstance in the
	 * process.
	 */
	private static ReportLogDB Instance = null;
	private static SQLiteDatabase mDb = null;
	
	/**
	 * Returned by getRecordNum and getCurrentID when a query fails. It is distinct from the -1
	 * that getCurrentID returns for an empty counter table.
	 */
	private static final int OPERATION_DB_ERROR = -1000;
	private ReportLogDB(Context context)
	{
		super(context,DATABASE_NAME,null,DATABASE_VERSION);		
	}
	
	/**
	 * Creates the helper only once, and a later call ignores its context. Returns null only when
	 * no helper exists yet and context is null. If opening the writable database throws, mDb stays
	 * null while the helper is still returned, and the next call tries again.
	 */
	public static synchronized ReportLogDB getInstance(Context context) {
		if(Instance == null) {
			if (context != null) {
				Instance = new ReportLogDB(context);
			}
			else
			{
				return null;
			}
		}	
		if(mDb == null) {
			try {
				mDb = Instance.getWritableDatabase();
			}				
			catch(Throwable t) {
				mDb = null;
				QLogUtil.printTag("",83,10,TAG, "创建数据库表失败！"+t.toString());
			} 
		}		
		return Instance;
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = null;
		// recordid is not unique in the log table, because one record takes as many rows as it has
		// non-null entries. If the first statement fails, the second table is not created and the
		// passed database is closed.
		try {
			//key 做为关键字
			sql = "create table " + TAB_REPORT_LOG_NAME + "("
				+ FILED_RECORDID + " int key,"
				+ FILED_REPORT_KEY + " varchar(255)," 
				+ FILED_REPORT_VALUE + " varchar(255)" 
				+")";
			if(null!=db){
				db.execSQL(sql);
				
				sql = "create table "+ TAB_REPORT_ID_NAME +"("+FILED_RECORDID+" int key"+")";
				db.execSQL(sql);
				QLogUtil.printTag("",83,40,TAG,"创建数据库表成功，" + "sql = " + sql);
			}
		}
		catch(Throwable t) {
			try	{
				if(null != db){
					db.close();
				}
			}
			catch(Throwable t2) {
				QLogUtil.printTag("",83,10,TAG, "onCreate =" + t2.toString());
			}
			QLogUtil.printTag("",83,10,TAG, "创建数据库表失败！sql=" + sql);
		}
	}
	
	//新增一条记录，插入成功返回true，失败返回false,同时进行存储条数的控制
	public synchronized boolean addRecord(HashMap<String,String> reportLog) {
		boolean ret = true;
		
		// Null or empty maps are rejected before any database access, so they never consume an id.
		if(null == reportLog || reportLog.size() == 0) {
			QLogUtil.printTag("",83,10,TAG, "addRecord reportLog == null!");
			ret = false;
		}		
		else {
			int recordNum = getRecordNum();
			if(OPERATION_DB_ERROR == recordNum) {
				QLogUtil.printTag("",83,10,TAG, "[addRecord] operation error");
				ret = false;	
			}
			else {
				QLogUtil.printTag("",83,40,TAG, "[addRecord] recordNum = " + recordNum);
				// The store holds at most report_db_max_store_num distinct records.
				if(recordNum >= MediaPlayerConfig.PlayerConfig.report_db_max_store_num) { //超过最大存储条数，直接丢弃
					ret = false;
					QLogUtil.printTag("",83,10,TAG, "[addRecord] recordNum = " + recordNum + " >= " + MediaPlayerConfig.PlayerConfig.report_db_max_store_num);	
				}
				else {					
					// Example with an empty counter table: getCurrentID inserts the row 0 and
					// returns -1, so reportID is 0 and increaseRecordID(-1) matches no row. On the
					// next call getCurrentID returns 0, reportID is 1 and the row becomes 1.
					int currentId = getCurrentID();
					if(OPERATION_DB_ERROR == currentId) {
						ret = false;
					}
					else
					{
						int reportID = currentId + 1;
						// The counter is advanced before the rows are inserted and outside their
						// transaction, so an id consumed by a failed insert is not handed out
						// again.
						if(!increaseRecordID(currentId)) {
							ret = false;
						}
						else {
							try {
								if(null != mDb) {
									// All rows of one record go into one transaction.
									// setTransactionSuccessful is reached only after every insert
									// returns, so endTransaction in the finally block commits them
									// together.
									mDb.beginTransaction();
									Set<Map.Entry<String, String>> entries = reportLog.entrySet();
									Iterator<Map.Entry<String, String>> iter = entries.iterator();
									while(iter.hasNext()){
										Map.Entry<String, String> entry = iter.next();
										String key = entry.getKey();
										String val = entry.getValue();
										// Entries with a null key or value are skipped rather than
										// stored.
										if(key != null && val != null){
											ContentValues cv = new ContentValues();
											cv.put(FILED_RECORDID,reportID);
											cv.put(FILED_REPORT_KEY, key);						
											cv.put(FILED_REPORT_VALUE, val);
											if(null != cv)
											{
												// insertOrThrow throws when a row can't be stored,
												// so ret is false and nothing of the record is kept.
												mDb.insertOrThrow(TAB_REPORT_LOG_NAME, null, cv);
												QLogUtil.printTag("",83,40,TAG,"插入记录成功,id=" + reportID + ",key = " + key + ",value=" + val);
											}									
										}
									}
									
									mDb.setTransactionSuccessful();	
								}
							}
							catch(Throwable t) {
								QLogUtil.printTag("",83,10,TAG, "addRecord insert失败！！！！！！！！！！！！");
								ret = false;
							}
							finally{
								 if(mDb != null){
		                                try
		                                {   	
		                                    mDb.endTransaction();	                                	
		                                }catch (Throwable e)
		                                {
		                                	QLogUtil.printTag("",83,10,TAG, "mDb.endTransaction() throws error" + e.toString());
		                                }
		                            }			
							}					
						}
					}					
				}
			}
		}		
		return ret;		
	}
	
	//移除一条记录，成功返回true,失败返回false
	public synchronized boolean removeRecord(int reportID) {
		boolean ret = true;
		try {
			if(null != mDb) {
				String[] args = { String.valueOf(reportID) };	
				// Deletes every row carrying this id, that is, the whole record. Returns true even
				// when no row matched.
				mDb.delete(TAB_REPORT_LOG_NAME, FILED_RECORDID + "=?", args);
				QLogUtil.printTag("",83,40,TAG, "删除记录成功,id=" + reportID);
			}			
		}		
		catch (Throwable t){
			QLogUtil.printTag("",83,10,TAG, "removeRecord 获取数据库表失败！"); 
			ret = false;
		}

		return ret;
	}	
	
	//获取所有记录
	public synchronized HashMap<Integer,HashMap<String,String>> getAllRecord() {
		HashMap<Integer, HashMap<String,String>> ret = new HashMap<Integer, HashMap<String,String>>();
		Cursor cursor = null;
		try {
			if(null != mDb) {
				cursor=mDb.query(TAB_REPORT_LOG_NAME, null, null, null, null, null, null, null);
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					int id = cursor.getInt(COLUMNINDEX_RECORDID);
					String key = cursor.getString(COLUMNINDEX_REPORT_KEY);
					String value = cursor.getString(COLUMNINDEX_REPORT_VALUE);
					
					// Rows are grouped by id: the first row for an id creates its map, and later
					// rows add to it. Example: rows (3,vid,a), (3,step,5), (4,vid,b) give
					// {3={vid=a, step=5}, 4={vid=b}}. A repeated key within one id keeps the last
					// row read.
					HashMap<String,String> reportRecord  = ret.get(id);
					if(null == reportRecord) {
						reportRecord = new HashMap<String,String>();
					}
					reportRecord.put(key, value);
					QLogUtil.printTag("",83,40,TAG, "getAllRecord,id=" + id + ",key=" + key + ",value=" + value);
					ret.put(id, reportRecord);															
					cursor.moveToNext();
				}				
			}
		}
		catch(Throwable t) {
			// On failure the map built so far is still returned, so callers may receive only part
			// of the stored records.
			QLogUtil.printTag("",83,10,TAG, "getAllRecord数据库操作失败！！！！！！！！！！！！");		
			QLogUtil.printTag("",83,10,TAG,t.toString());
		}
		finally {
			if(null != cursor)
			{
				try {
					cursor.close();
				} catch (Throwable t) {
					QLogUtil.printTag("",83,10,TAG,"cursor.close()," + t.toString());
				}
			}
		}	
		return ret;		
	}	
	
	private synchronized int getCurrentID() {
		// -1 stays the result when the table had no row and the initial 0 row is inserted below,
		// which makes the first record's id 0.
		int ret = -1;
		Cursor cursor = null;
		boolean isOK = false;
		try {
			if(null != mDb) {				
				cursor=mDb.query(TAB_REPORT_ID_NAME, null, null, null, null, null, null, null);
				cursor.moveToFirst();
				// If the counter table holds several rows, the value of the last row read is used.
				while (cursor.isAfterLast() == false) {		
					ret = cursor.getInt(COLUMNINDEX_RECORDID);
					QLogUtil.printTag("",83,40,TAG, "getCurrentID=" + ret);
					cursor.moveToNext();
				}				
				isOK = true;
			}
		}
		catch(Throwable t) {
			isOK = false;
			QLogUtil.printTag("",83,10,TAG, "getCurrentID数据库操作失败！！！！！！！！！！！！");		
			QLogUtil.printTag("",83,10,TAG,t.toString());
		}
		finally {
			if(cursor != null){
				try {
					cursor.close();
				} catch (Throwable t) {
					QLogUtil.printTag("",83,10,TAG,"cursor.close()," + t.toString());
					isOK = false;
				}
			}			
		}
		
		if(!isOK) {
			ret = OPERATION_DB_ERROR;
		}
		else {
			// 表中还没有id记录时，插入初始id 0
			if(ret == -1) {			
				try {
					ContentValues cv = new ContentValues();
					cv.put(FILED_RECORDID, 0);
					if(null != cv && null != mDb) {
						mDb.insert(TAB_REPORT_ID_NAME, null, cv);
						isOK = true;
					}
					else {
						isOK = false;
					}						
				}
				catch(Throwable t) {
					QLogUtil.printTag("",83,10,TAG, "getCurrentID插入首条数据失败");
					QLogUtil.printTag("",83,10,TAG,t.toString());
					isOK = false;
				}
			}
			
			if(!isOK) {
				ret = OPERATION_DB_ERROR;
			}			
		}			
		return ret;
	}
	
	/**
	 * Updates the counter row whose value equals currentId to currentId + 1. A row count of 0 from update
	 * is not checked, so true can be returned without any change.
	 */
	private synchronized boolean increaseRecordID(int currentId) {
		boolean isOK = false;
		try {
			if(null != mDb) {
				ContentValues cv = new ContentValues();
				cv.put(FILED_RECORDID,currentId + 1);
				if(null != cv) {
					mDb.update(TAB_REPORT_ID_NAME,cv,FILED_RECORDID + "=?",new String[]{String.valueOf(currentId)});	
					isOK = true;
				}				
			}
		}
		catch(Throwable t) {
			QLogUtil.printTag("",83,10,TAG, "increaseRecordID failed. " + t.toString());
			isOK = false;			
		}
		return isOK;
	}
		
	private synchronized int getRecordNum() {
		Cursor cursor = null;				
		int count = 0;
		boolean isOK = false;
		try {
			if(null != mDb) {
				// Counts distinct ids, not rows, so a record with ten keys counts once against the
				// limit checked in addRecord.
				cursor = mDb.rawQuery("select count(distinct(" + FILED_RECORDID +")) from " + TAB_REPORT_LOG_NAME,null);
				cursor.moveToFirst();
				count = cursor.getInt(0);
				isOK = true;
			}
		}
		catch(Throwable t) {
			isOK = false;
			QLogUtil.printTag("",83,10,TAG, "getRecordNum failed. " + t.toString());		
		}
		finally {
			if(null != cursor) {
				try {
					cursor.close();
				}
				catch(Throwable t) {
					QLogUtil.printTag("",83,10,TAG,"cursor.close()," + t.toString());
					isOK = false;
				}
			}
		}
				
		if(!isOK) {
			count = OPERATION_DB_ERROR;
		}
		
		return count;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if(newVersion == oldVersion || null == db)
			return;		
	
		// Any version change drops both tables and rebuilds them through onCreate, so stored
		// records and the id counter are lost.
		String sql = "DROP TABLE IF EXISTS "
			+ TAB_REPORT_LOG_NAME
			+ ";";
		db.execSQL(sql);	
		sql = "DROP TABLE IF EXISTS "
			+ TAB_REPORT_ID_NAME
			+ ";";
		db.execSQL(sql);
		onCreate(db);				
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if(newVersion == oldVersion || null == db)
			return;
		
		// Same steps as onUpgrade: both tables are dropped and recreated empty.
		String sql = "DROP TABLE IF EXISTS "
			+ TAB_REPORT_LOG_NAME
			+ ";";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS "
			+ TAB_REPORT_ID_NAME
			+ ";";
		db.execSQL(sql);
		onCreate(db);		
	}
}
