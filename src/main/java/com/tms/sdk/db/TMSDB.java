/*
 * Keeps the push inbox in three SQLite tables behind one process-wide helper: messages, one
 * summary row per message group, and API/private logs. Every column is TEXT, so numeric ordering
 * and comparisons cast in SQL. Message reads share one query path, ordered by userMsgId
 * descending, and page with SQLite "offset,count" limits. Methods that return a Cursor leave
 * closing it to the caller, while the single-row lookups close their own. Group rows are written
 * from a Msg by insertMsgGrp and updateRecentMsgGrp, and deleteEmptyMsgGrp removes groups with no
 * messages.
 */
package com.tms.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tms.sdk.bean.Logs;
import com.tms.sdk.bean.Msg;
import com.tms.sdk.bean.MsgGrp;
import com.tms.sdk.common.util.DateUtil;

/**
 * The SDK's SQLite store: the message inbox, the message groups and the API/private logs.
 */
public class TMSDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "tms.db";
	private static final String TB_MSG = "TB_MSG";
	private static final String TB_MSG_GRP = "TB_MSG_GRP";
	private static final String TB_LOG = "TB_LOG";
	/**
	 * A text sort would put '10' before '9'; the integer cast orders them 10, 9, 2.
	 */
	private static final String MSG_ORDER = "CAST(userMsgId AS INTEGER) DESC";

	private static TMSDB instance;

	private TMSDB(Context context) {
		// Uses the application context, so the shared helper never keeps an Activity alive.
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	public static synchronized TMSDB getInstance(Context context) {
		// Synchronized on the class, so two threads cannot build two helpers.
		if (instance == null) {
			instance = new TMSDB(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// TB_MSG has no key: inserting the same userMsgId twice keeps both rows, and updateMsg or
		// updateReadMsgWhereUserMsgId then changes both.
		db.execSQL("CREATE TABLE " + TB_MSG + " (userMsgId TEXT, msgId TEXT, msgGrpCd TEXT, msgType TEXT, msgText TEXT, expireDate TEXT, regDate TEXT, delYn TEXT, readYn TEXT)");
		// msgGrpCd is the key, giving one row per group; the replace in insertMsgGrp relies on it.
		db.execSQL("CREATE TABLE " + TB_MSG_GRP + " (msgGrpCd TEXT PRIMARY KEY, userMsgId TEXT, msgType TEXT, msgText TEXT, regDate TEXT)");
		db.execSQL("CREATE TABLE " + TB_LOG + " (date TEXT, time TEXT, logFlag TEXT, api TEXT, param TEXT, result TEXT, privateLog TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private Cursor msgs(String where, String[] args, String limit) {
		// Null columns select every column; the caller must close the returned cursor.
		return getReadableDatabase().query(TB_MSG, null, where, args, null, null, MSG_ORDER, limit);
	}

	private static String limit(int startRecord, int recordCnt) {
		// limit(20, 10) gives "20,10": skip 20 rows and return the next 10, which are rows 21 to
		// 30 in MSG_ORDER.
		return startRecord + "," + recordCnt;
	}

	private Msg firstMsg(Cursor c) {
		// Only the first row is read, and the cursor is closed whether or not a row was found.
		Msg msg = c.moveToFirst() ? new Msg(c) : null;
		c.close();
		return msg;
	}

	private int count(String where, String[] args) {
		// queryNumEntries returns a long, which is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TB_MSG, where, args);
	}

	private static ContentValues values(Msg msg) {
		ContentValues v = new ContentValues();
		v.put("userMsgId", msg.userMsgId);
		v.put("msgId", msg.msgId);
		v.put("msgGrpCd", msg.msgGrpCd);
		v.put("msgType", msg.msgType);
		v.put("msgText", msg.msgText);
		v.put("expireDate", msg.expireDate);
		v.put("regDate", msg.regDate);
		v.put("delYn", msg.delYn);
		v.put("readYn", msg.readYn);
		return v;
	}

	private static ContentValues grpValues(Msg msg) {
		ContentValues v = new ContentValues();
		v.put("msgGrpCd", msg.msgGrpCd);
		v.put("userMsgId", msg.userMsgId);
		v.put("msgType", msg.msgType);
		v.put("msgText", msg.msgText);
		v.put("regDate", msg.regDate);
		return v;
	}

	public void deleteAll() {
		// TB_LOG is left untouched.
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TB_MSG, null, null);
		db.delete(TB_MSG_GRP, null, null);
	}

	public void deleteEmptyMsgGrp() {
		// The IS NOT NULL filter matters: a single NULL in a NOT IN list makes the test NULL for
		// every row, and then nothing would be deleted.
		getWritableDatabase().delete(TB_MSG_GRP, "msgGrpCd NOT IN (SELECT msgGrpCd FROM " + TB_MSG + " WHERE msgGrpCd IS NOT NULL)", null);
	}

	public long deleteExpireMsg() {
		// Rows with expireDate '0' never expire. Other rows are removed when their value, read as
		// a number, is below DateUtil.getNowDate() read the same way (e.g. 100 < 200), so both
		// need the same digit layout. Returns the number of rows deleted.
		return getWritableDatabase().delete(TB_MSG, "expireDate != '0' AND CAST(expireDate AS INTEGER) < CAST(? AS INTEGER)", new String[] { DateUtil.getNowDate() });
	}

	public Cursor selectAllOfMsgGrp() {
		return selectMsgGrpList();
	}

	public Cursor selectMsgGrpList() {
		// Returns groups newest first, by regDate read as a number.
		return getReadableDatabase().query(TB_MSG_GRP, null, null, null, null, null, "CAST(regDate AS INTEGER) DESC");
	}

	public Cursor selectAllOfMsg() {
		return msgs(null, null, null);
	}

	public Msg selectMsgWhereMsgId(String msgId) {
		return firstMsg(msgs("msgId = ?", new String[] { msgId }, null));
	}

	public Msg selectMsgWhereUserMsgId(String userMsgId) {
		return firstMsg(msgs("userMsgId = ?", new String[] { userMsgId }, null));
	}

	public MsgGrp selectMsgGrp(String msgGrpCode) {
		Cursor c = getReadableDatabase().query(TB_MSG_GRP, null, "msgGrpCd = ?", new String[] { msgGrpCode }, null, null, null);
		// Null when no group has that code; the cursor is closed either way.
		MsgGrp grp = c.moveToFirst() ? new MsgGrp(c) : null;
		c.close();
		return grp;
	}

	public Cursor selectAllOfMsgByMsgGrpCode(String msgGrpCode) {
		return selectMsgList(msgGrpCode);
	}

	public Cursor selectAllMsgByReadYN(String readYn) {
		return msgs("readYn = ?", new String[] { readYn }, null);
	}

	public Cursor selectMsgByReadYNPerPage(String readYn, int startRecord, int recordCnt) {
		return msgs("readYn = ?", new String[] { readYn }, limit(startRecord, recordCnt));
	}

	public Cursor selectAllMsgByReadYNWithMsgGrpCode(String readYn, String msgGrpCode) {
		return msgs("readYn = ? AND msgGrpCd = ?", new String[] { readYn, msgGrpCode }, null);
	}

	public Cursor selectMsgByReadYNWithMsgGrpCodePerPage(String readYn, String msgGrpCode, int startRecord, int recordCnt) {
		return msgs("readYn = ? AND msgGrpCd = ?", new String[] { readYn, msgGrpCode }, limit(startRecord, recordCnt));
	}

	public Cursor selectMsgList(int startRecord, int recordCnt) {
		return msgs(null, null, limit(startRecord, recordCnt));
	}

	public Cursor selectMsgList(String msgGrpCode) {
		return msgs("msgGrpCd = ?", new String[] { msgGrpCode }, null);
	}

	public Cursor selectMsgList(String msgGrpCode, int startRecord, int recordCnt) {
		return msgs("msgGrpCd = ?", new String[] { msgGrpCode }, limit(startRecord, recordCnt));
	}

	public int getAllMsgsCount() {
		return count(null, null);
	}

	public int getAllMsgsCountByMsgGrpCode(String msgGrpCode) {
		return count("msgGrpCd = ?", new String[] { msgGrpCode });
	}

	public int getAllOfUnreadMsgCount() {
		return count("readYn = 'N'", null);
	}

	public int getUnreadMsgCountByMsgGrpCode(String msgGrpCode) {
		return count("readYn = 'N' AND msgGrpCd = ?", new String[] { msgGrpCode });
	}

	public String selectLastUserMsgId() {
		// On an empty table MAX is NULL and this returns "-1"; with ids '7' and '12' it returns
		// "12".
		String max = DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT MAX(CAST(userMsgId AS INTEGER)) FROM " + TB_MSG, null);
		return max == null ? "-1" : max;
	}

	public int selectMinMsgCode() {
		// IFNULL gives 0 for an empty group table, and a code that is not a number casts to 0.
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MIN(CAST(msgGrpCd AS INTEGER)), 0) FROM " + TB_MSG_GRP, null);
	}

	private Cursor search(String where, String text, String msgGrpCode) {
		// ?1 lets the where clause reuse the search text, and the plain ? after it becomes
		// parameter 2, the group code. The text is wrapped in % for a substring match, so % or _
		// in it act as wildcards, and LIKE ignores ASCII case.
		return msgs("(" + where + ") AND msgGrpCd = ?", new String[] { "%" + text + "%", msgGrpCode }, null);
	}

	public Cursor searchMsgListOnMsgTextWithGrpCode(String text, String msgGrpCode) {
		return search("msgText LIKE ?1", text, msgGrpCode);
	}

	public Cursor searchMsgListOnAllFieldWithGrpCode(String text, String msgGrpCode) {
		return search("msgText LIKE ?1 OR msgType LIKE ?1 OR msgId LIKE ?1", text, msgGrpCode);
	}

	public Cursor searchMsgListOnTitleWithGrpCode(String text, String msgGrpCode) {
		// Matches msgText only, the same as searchMsgListOnMsgTextWithGrpCode.
		return search("msgText LIKE ?1", text, msgGrpCode);
	}

	public long updateMsgGrp(String msgGrpCode, ContentValues values) {
		return getWritableDatabase().update(TB_MSG_GRP, values, "msgGrpCd = ?", new String[] { msgGrpCode });
	}

	public long updateReadMsg(String msgGrpCode, String msgId, String userMsgId) {
		// Marks as read only the rows that match all three ids, and returns the number of rows
		// changed.
		return getWritableDatabase().update(TB_MSG, read(), "msgGrpCd = ? AND msgId = ? AND userMsgId = ?", new String[] { msgGrpCode, msgId, userMsgId });
	}

	public long updateReadMsgWhereMsgId(String msgId) {
		return getWritableDatabase().update(TB_MSG, read(), "msgId = ?", new String[] { msgId });
	}

	public long updateReadMsgWhereUserMsgId(String userMsgId) {
		return getWritableDatabase().update(TB_MSG, read(), "userMsgId = ?", new String[] { userMsgId });
	}

	private static ContentValues read() {
		ContentValues v = new ContentValues();
		v.put("readYn", "Y");
		return v;
	}

	public void updateMsg(Msg msg) {
		// Matches rows by userMsgId and overwrites all nine columns with the values of the Msg.
		getWritableDatabase().update(TB_MSG, values(msg), "userMsgId = ?", new String[] { msg.userMsgId });
	}

	public void insertMsg(Msg msg) {
		getWritableDatabase().insert(TB_MSG, null, values(msg));
	}

	public void insertMsgGrp(Msg msg) {
		// An existing row with the same msgGrpCd is deleted and the new one inserted, so the group
		// row always holds the last inserted message.
		getWritableDatabase().insertWithOnConflict(TB_MSG_GRP, null, grpValues(msg), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateRecentMsgGrp(Msg msg) {
		// Changes nothing if the group row does not exist yet.
		getWritableDatabase().update(TB_MSG_GRP, grpValues(msg), "msgGrpCd = ?", new String[] { msg.msgGrpCd });
	}

	public void insertLog(Logs logs) {
		ContentValues v = new ContentValues();
		v.put("date", logs.date);
		v.put("time", logs.time);
		v.put("logFlag", logs.logFlag);
		v.put("api", logs.api);
		v.put("param", logs.param);
		v.put("result", logs.result);
		v.put("privateLog", logs.privateLog);
		getWritableDatabase().insert(TB_LOG, null, v);
	}

	public Cursor selectLog(String logFlag, String date) {
		// The date must match exactly, and rows are sorted by time as text.
		return getReadableDatabase().query(TB_LOG, null, "logFlag = ? AND date = ?", new String[] { logFlag, date }, null, null, "time");
	}

	public void deleteLog(String date) {
		// Removes the logs of every flag for that date.
		getWritableDatabase().delete(TB_LOG, "date = ?", new String[] { date });
	}
}
