/*
 * Stores CommonRequest objects in one SQLite table so they outlast the process, and hands them
 * back one at a time in priority order. The methods fit one order: whiteListAllRequests, then
 * getTopRequest until it returns null, with deleteEntry after a success or incrementRetryIndex
 * after a failure. Each row's whitelisted flag and retry count are the state these calls share,
 * and the queue methods all synchronize on the single shared helper.
 */
package in.co.cc.nsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.utils.NLog;

/**
 * Queue of persisted requests. A row is whitelisted when stored and at the start of each sync
 * run, and leaves the whitelist when handed out, so one run tries each row at most once.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "nsdk_requests.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "requests";
    /** Rows that failed this many times are dropped. */
    private static final int MAX_RETRY = 5;
    private static MySQLiteHelper sInstance;
    private final Context mContext;

    private MySQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public static synchronized MySQLiteHelper getInstance(Context context) {
        if (sInstance == null) {
            // Holding the application context keeps the singleton from pinning whichever activity
            // called first; later calls ignore their context.
            sInstance = new MySQLiteHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New rows start with retry 0 and whitelisted 1; created holds epoch milliseconds and
        // breaks ties between equal priorities.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, api_index TEXT, method INTEGER, url TEXT,"
                + " body TEXT, auth INTEGER, priority INTEGER, retry INTEGER DEFAULT 0,"
                + " whitelisted INTEGER DEFAULT 1, created INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every queued request is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insertCommonRequest(CommonRequest cr) {
        ContentValues values = new ContentValues();
        values.put("id", cr.getId());
        values.put("api_index", cr.getApiIndex());
        values.put("method", cr.getRequestType());
        values.put("url", cr.getUrl());
        values.put("body", cr.getJsonData() == null ? null : cr.getJsonData().toString());
        values.put("auth", cr.isAuth() ? 1 : 0);
        values.put("priority", cr.getPriority());
        values.put("retry", cr.getRetryIndex());
        values.put("whitelisted", 1);
        values.put("created", System.currentTimeMillis());
        // A stored id is replaced, not duplicated: the row is whitelisted again, its created time
        // moves to now, and retry takes the request's own count.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The whitelisted row of highest priority (oldest first), taken off the whitelist; null if none.
     */
    public synchronized CommonRequest getTopRequest() {
        SQLiteDatabase db = getWritableDatabase();
        // Example: rows (priority 7, created 200) and (priority 5, created 100) give the priority
        // 7 row; two priority 5 rows give the one created first.
        Cursor c = db.query(TABLE, null, "whitelisted = ?", new String[]{"1"}, null, null,
                "priority DESC, created ASC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String id = c.getString(c.getColumnIndexOrThrow("id"));
            String body = c.getString(c.getColumnIndexOrThrow("body"));
            // The row leaves the whitelist before its body is parsed, so a row whose JSON fails to
            // parse makes this return null and stays out until the whitelist is reset.
            setWhitelisted(db, id, false);
            return new CommonRequest(mContext, id, c.getString(c.getColumnIndexOrThrow("api_index")),
                    c.getInt(c.getColumnIndexOrThrow("method")), c.getString(c.getColumnIndexOrThrow("url")),
                    body == null ? null : new JSONObject(body), c.getInt(c.getColumnIndexOrThrow("auth")) == 1,
                    false, c.getInt(c.getColumnIndexOrThrow("priority")), c.getInt(c.getColumnIndexOrThrow("retry")));
        } catch (Throwable t) {
            NLog.e("getTopRequest " + t);
            return null;
        } finally {
            c.close();
        }
    }

    public synchronized void deleteEntry(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    /**
     * Counts a failure, keeps the row off the whitelist for this run, and drops it past MAX_RETRY.
     */
    public synchronized void incrementRetryIndex(String id) {
        SQLiteDatabase db = getWritableDatabase();
        // With MAX_RETRY 5, a row stored with retry 0 has retry 1 after its first failure and is
        // deleted by the next statement on its fifth.
        db.execSQL("UPDATE " + TABLE + " SET retry = retry + 1, whitelisted = 0 WHERE id = ?", new Object[]{id});
        db.execSQL("DELETE FROM " + TABLE + " WHERE id = ? AND retry >= ?", new Object[]{id, MAX_RETRY});
    }

    public synchronized void whiteListAllRequests() {
        ContentValues values = new ContentValues();
        values.put("whitelisted", 1);
        // With no where clause this covers every row, including rows that failed earlier in the
        // run.
        getWritableDatabase().update(TABLE, values, null, null);
    }

    private void setWhitelisted(SQLiteDatabase db, String id, boolean whitelisted) {
        ContentValues values = new ContentValues();
        values.put("whitelisted", whitelisted ? 1 : 0);
        db.update(TABLE, values, "id = ?", new String[]{id});
    }
}
