/*
 * Keeps recording metadata in a SQLite file on external storage, at dbPath, which it opens itself
 * rather than through the database the helper class manages. Every public method except deleteById
 * first calls ensureDatabase. That call reopens the file, creates the record table when it is
 * missing, and closes the handle the previous call left behind. Inserts set _id themselves through
 * nextId, which scans every existing id. Rows are matched by fileName for duplicate checks and
 * updates, and by userId for listing and counting. One static lock is exposed for callers who need
 * to serialize access.
 */
package com.dorsabex.zither.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.dorsabex.zither.bean.RecordInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton helper; the single database field is replaced on each ensureDatabase call, so callers
 * shouldn't keep the handle across calls.
 */
public class RecordDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared instance, built lazily by getInstance.
     */
    private static RecordDatabaseHelper instance = null;
    private SQLiteDatabase database;
    StringBuffer queryBuffer;

    /**
     * Schema of the only table; _id is declared autoincrement, yet saveRecord and insertIfAbsent
     * always supply _id explicitly from nextId.
     */
    private String createTableSql = "create table record ( " +
            "_id integer primary key autoincrement," + // id
            "userId text," + // 用户Id
            "shareUrl text," + // shareUrl
            "fileName text," + // 文件名
            "showName text," + // 显示名
            "absoluteName text," + // 绝对路径
            "recordTime text," + // 录音时间
            "date text," + // 日期
            "numStars float," + // 评分
            "isUpload int," + // 是否已上传
            "audioUrl text" + // 音频URL
            " )";

    private RecordDatabaseHelper(Context context) {
        // Framework database named "record" at version 34; onUpgrade is empty, so a version change
        // leaves its contents as they were.
        super(context, "record", null, 34);
    }

    /**
     * Creates the instance on first use; later calls return it and ignore their context argument.
     */
    public static RecordDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDatabaseHelper(context);
        }
        return instance;
    }

    private File dataDirFile;
    private File dbFile = null;
    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    public static final String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/files/data_base_zither";
    public static final String dbPath = dataDir + "/" + "zither.db";
    /**
     * Holds the result of the last createNewFile attempt made by openDatabase.
     */
    public boolean fileCreated;

    /**
     * Returns -16 when a new empty file can't be created, -12 or -22 when openOrCreateDatabase
     * yields null, and 0 otherwise, including when an IOException was caught and printed.
     */
    private int openDatabase() {
        dataDirFile = new File(dataDir);
        // mkdirs creates every missing parent, so the first run builds the whole data_base_zither
        // path.
        if (!dataDirFile.exists()) {
            dataDirFile.mkdirs();
        }

        int i_count = -1;

        dbFile = new File(dbPath);
        if (dbFile != null) {
            if (!dbFile.exists()) {
                try {
                    // createNewFile returns false if the file appeared between the exists check
                    // and this call.
                    fileCreated = dbFile.createNewFile();
                    if (!fileCreated) {
                        return -16;
                    }

                    database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                    if (database == null) {
                        return -12;
                    }

                    // 检查表记录条数，查询失败则建表
                    try {
                        String sql = "select count(*) as i_count from record";
                        Cursor cursor = database.rawQuery(sql, null);
                        while (cursor.moveToNext()) {
                            i_count = cursor.getInt(cursor.getColumnIndex("i_count"));
                        }
                        cursor.close();
                    } catch (Exception e) {

                    }
                    // Only -1 means the table is missing; an existing but empty table gives 0 and
                    // is kept, so stored rows are never dropped here.
                    if (i_count < 0) {
                        database.execSQL(createTableSql);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Existing file: it is reopened, and the same count check still creates the table
                // if the file holds none.
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                if (database == null) {
                    return -22;
                }

                // 检查表记录条数，查询失败则建表
                try {
                    String sql = "select count(*) as i_count from record";
                    Cursor cursor = database.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        i_count = cursor.getInt(cursor.getColumnIndex("i_count"));
                    }
                    cursor.close();
                } catch (Exception e) {

                }
                if (i_count < 0) {
                    database.execSQL(createTableSql);
                }
            }
        } else {
            dbFile = new File(dbPath);

            try {
                fileCreated = dbFile.createNewFile();
                if (!fileCreated) {
                    return -26;
                }

                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                if (database == null) {
                    return 0;
                }

                // 检查表记录条数，查询失败则建表
                try {
                    String sql = "select count(*) as i_count from record";
                    Cursor cursor = database.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        i_count = cursor.getInt(cursor.getColumnIndex("i_count"));
                    }
                    cursor.close();
                } catch (Exception e) {

                }
                if (i_count < 0) {
                    database.execSQL(createTableSql);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * openOrCreateDatabase hands back a new handle on each call, so without this close every
     * method call would leave one more open connection to the file.
     */
    private void ensureDatabase() {
        // The handle from the previous call is closed once the file is open again.
        SQLiteDatabase previous = database;
        openDatabase();
        if (previous != null && previous != database) {
            previous.close();
        }
    }

    // 当数据库首次创建时执行该方法，一般将创建表等初始化操作放在该方法中执行.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only if the framework database is first opened through this helper; it ignores db
        // and sets up the external file instead.
        openDatabase();
    }

    //当打开数据库时传入的版本号与当前的版本号不同时会调用该方法
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Static, so it is one lock for the whole process; none of the methods here take it, and
     * callers wrap their own sequences in lock() and unlock().
     */
    public static final Lock lock = new ReentrantLock(); // 定义锁

    public static void lock() {
        lock.lock(); // 得到锁
    }

    public static void unlock() {
        // ReentrantLock throws IllegalMonitorStateException if the calling thread doesn't hold the
        // lock, so each unlock must follow a lock on the same thread.
        lock.unlock(); // 释放锁
    }


    /**
     * 判断在数据库中同一文件中是否已有数据
     */
    private boolean isRepeat(RecordInfo r) {
        Log.e("isDataRepeat", "in--------------------------");
        ensureDatabase();
        Cursor cursor = database.rawQuery("select * from record", null);
        //遍历数据
        while (cursor.moveToNext()) {
            String fn = cursor.getString(cursor.getColumnIndex("fileName"));
            Log.e("2repeat", "fileName = " + fn);
            //如果数据中存在相同的文件名
            if (!"".equals(r.fileName)) {
                if (fn != null && fn.equals(r.fileName)) {
                    Log.e("in repeat", "r.fileName = " + r.fileName + " fileName = " + fn);
                    Log.e("isDataRepeat", "fileName out--------------------------");
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();
        return false;
    }


    /**
     * 保存录音信息
     */
    public long saveRecord(RecordInfo r) {
        ensureDatabase();
        // 先判断是否存在文件名一样的数据
        Log.e("1save", "fileName = " + r.fileName + " absoluteName = " + r.absoluteName);
        long id = -1;
        if (isRepeat(r)) {
            Log.e("aa", "repeat");
        } else {
            ContentValues itemValues = new ContentValues();
            // The id is computed before the insert; for example, stored ids 3 and 7 give 8, and an
            // empty table gives 1.
            int itemId = nextId();
            Log.e("id----000000000000000000000000000000000--------", "id = " + itemId);
            itemValues.put("_id", itemId);
            Log.e("in save", "---------fileName = " + r.fileName);
            itemValues.put("userId", r.userId);
            itemValues.put("fileName", r.fileName);
            itemValues.put("showName", r.showName);
            itemValues.put("absoluteName", r.absoluteName);
            itemValues.put("recordTime", r.recordTime);
            itemValues.put("date", r.date);
            itemValues.put("numStars", r.numStars);
            itemValues.put("isUpload", r.isUpload);
            itemValues.put("audioUrl", r.audioUrl);
            Log.e("in save", "fileName = " + r.fileName);

            Log.e("2save", "fileName = " + r.fileName + " absoluteName = " + r.absoluteName);
            id = database.insert("record", null, itemValues);
        }
        return id;
    }

    /**
     * 保存录音信息 如果不存在同名文件的记录
     */
    public long insertIfAbsent(RecordInfo r) {
        ensureDatabase();
        // 先判断是否存在文件名一样的数据
        Log.e("1save", "fileName = " + r.fileName + " absoluteName = " + r.absoluteName);
        long id = -1;

        int i_count_fileName = -1;
        try {
            String sql = "select count(*) as i_count_fileName from record where fileName=?";
            // String.valueOf turns a null fileName into the text "null", which matches only rows
            // whose fileName is literally that string.
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(r.fileName)});
            while (cursor.moveToNext()) {
                // 只需要拿出第一条数据的值即可
                i_count_fileName = cursor.getInt(cursor.getColumnIndex("i_count_fileName"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("save_selectByUserId", "e = " + e);
        }

        // A failed count leaves -1, which also stops the insert, so an insert happens only when
        // the count is exactly 0.
        if (i_count_fileName != 0) {
            Log.e("save_selectByUserId", "i_count_fileName = " + i_count_fileName);
            id = -1;
            return id;
        }

        ContentValues itemValues = new ContentValues();
        int itemId = nextId();
        Log.e("id----000000000000000000000000000000000--------", "id = " + itemId);
        itemValues.put("_id", itemId);
        Log.e("in save", "---------fileName = " + r.fileName);
        itemValues.put("userId", r.userId);
        itemValues.put("fileName", r.fileName);
        itemValues.put("showName", r.showName);
        itemValues.put("absoluteName", r.absoluteName);
        itemValues.put("recordTime", r.recordTime);
        itemValues.put("date", r.date);
        itemValues.put("numStars", r.numStars);
        itemValues.put("isUpload", r.isUpload);
        itemValues.put("audioUrl", r.audioUrl);
        Log.e("in save", "fileName = " + r.fileName);

        Log.e("2save", "fileName = " + r.fileName + " absoluteName = " + r.absoluteName);
        id = database.insert("record", null, itemValues);


        return id;
    }

    /**
     * Every row whose fileName equals r.fileName gets all of r's fields, _id included, so the
     * matched row's key is rewritten to r.id.
     */
    public void updateRecord(RecordInfo r) {
        ensureDatabase();
        ContentValues itemValues = new ContentValues();
        itemValues.put("_id", r.id);
        Log.e("in modify", "--------------------------------------_id = " + r.id);
        itemValues.put("userId", r.userId);
        itemValues.put("fileName", r.fileName);
        itemValues.put("showName", r.showName);
        itemValues.put("absoluteName", r.absoluteName);
        itemValues.put("recordTime", r.recordTime);
        itemValues.put("date", r.date);
        itemValues.put("numStars", r.numStars);
        itemValues.put("isUpload", r.isUpload);
        itemValues.put("audioUrl", r.audioUrl);
        String whereClause = "fileName=?";
        String[] whereArgs = {r.fileName};
        database.update("record", itemValues, whereClause, whereArgs);
    }

    /**
     * 清空录音信息
     */
    public void clearRecords() {
        // A delete with no where clause removes every row, but nextId then restarts at 1.
        ensureDatabase();
        database.delete("record", null, null);
    }


    /**
     * 根据录音信息的ID删除表中的某一行数据
     * 返回：影响的行数;
     */
    public int deleteById(int id) {
        // id is an int, so the clause it builds here is always a plain number, for example
        // "_id=12".
        StringBuffer whereClause = new StringBuffer("_id=").append(id);
        int count = database.delete("record", whereClause.toString(), null);
        System.out.println(id);
        return count;
    }


    /**
     * Both fileName and userId must match; when several rows match, only the first one from the
     * cursor is returned, and null means no match.
     */
    public RecordInfo queryByFileAndUser(String fileName, String userId) {
        ensureDatabase();
        Log.e("1", "---------condition = " + fileName);
        Cursor cursor = database.query("record", null, "fileName=? and userId=?", new String[]{fileName, userId}, null, null, null);
        Log.e("2", "---------condition = " + fileName);
        RecordInfo r = new RecordInfo();
        Log.e("3", "---------condition = " + fileName);
        if (cursor.moveToFirst()) {
            r.id = cursor.getInt(cursor.getColumnIndex("_id"));
            r.userId = cursor.getString(cursor.getColumnIndex("userId"));
            r.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            r.showName = cursor.getString(cursor.getColumnIndex("showName"));
            r.absoluteName = cursor.getString(cursor.getColumnIndex("absoluteName"));
            r.recordTime = cursor.getString(cursor.getColumnIndex("recordTime"));
            r.date = cursor.getString(cursor.getColumnIndex("date"));
            r.numStars = cursor.getFloat(cursor.getColumnIndex("numStars"));
            r.isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));
            r.audioUrl = cursor.getString(cursor.getColumnIndex("audioUrl"));
            Log.e("4", "---------condition = " + fileName);
            cursor.close();
            return r;
        } else {
            Log.e("5", "---------condition = " + fileName);
            cursor.close();
            return null;
        }
    }


    /**
     * 查询指定用户的所有录音
     */
    public ArrayList<RecordInfo> queryByUserId(String userId) {
        ensureDatabase();
        Cursor cursor = database.query("record", null, "userId=?", new String[]{userId}, null, null, "_id desc");
        ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();
        while (cursor.moveToNext()) {
            RecordInfo r = new RecordInfo();
            r.id = cursor.getInt(cursor.getColumnIndex("_id"));
            r.userId = cursor.getString(cursor.getColumnIndex("userId"));
            r.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            r.showName = cursor.getString(cursor.getColumnIndex("showName"));
            r.absoluteName = cursor.getString(cursor.getColumnIndex("absoluteName"));
            r.recordTime = cursor.getString(cursor.getColumnIndex("recordTime"));
            r.date = cursor.getString(cursor.getColumnIndex("date"));
            r.numStars = cursor.getFloat(cursor.getColumnIndex("numStars"));
            r.isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));
            r.audioUrl = cursor.getString(cursor.getColumnIndex("audioUrl"));
            records.add(r);
        }
        cursor.close();
        return records;
    }


    /**
     * 查询指定用户所有的已上传文件
     */
    public ArrayList<RecordInfo> queryUploadedByUserId(String userId) {
        ensureDatabase();
        Cursor cursor = database.query("record", null, "userId=? and  isUpload = 0 ", new String[]{userId}, null, null, "_id desc");
        ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();
        while (cursor.moveToNext()) {
            RecordInfo r = new RecordInfo();
            r.id = cursor.getInt(cursor.getColumnIndex("_id"));
            r.userId = cursor.getString(cursor.getColumnIndex("userId"));
            r.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            r.showName = cursor.getString(cursor.getColumnIndex("showName"));
            r.absoluteName = cursor.getString(cursor.getColumnIndex("absoluteName"));
            r.recordTime = cursor.getString(cursor.getColumnIndex("recordTime"));
            r.date = cursor.getString(cursor.getColumnIndex("date"));
            r.numStars = cursor.getFloat(cursor.getColumnIndex("numStars"));
            r.isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));
            r.audioUrl = cursor.getString(cursor.getColumnIndex("audioUrl"));
            records.add(r);
        }
        cursor.close();
        return records;
    }

    /**
     * 获取指定账号下 已上传的数量
     */
    public int countUploaded(String userId) {
        ensureDatabase();
        int i_count = -1;
        try {
            String sql = "select count(*) as i_count from record where userId=?  and isUpload = 0";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(userId)});
            while (cursor.moveToNext()) {
                i_count = cursor.getInt(cursor.getColumnIndex("i_count"));
            }
            cursor.close();
        } catch (Exception e) {

        }
        return i_count;
    }


    /**
     * 模糊查询
     */
    public ArrayList<HashMap<String, Object>> searchRecords(String text) {
        ensureDatabase();
        ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
        // The "1=1" term has no effect on the result; the bound pattern is used for both columns.
        String sql = "select * from record where 1=1 and (fileName like ? or recordTime like ?)";
        String pattern = "%" + text + "%";
        Cursor cursor = database.rawQuery(sql, new String[]{pattern, pattern});

        while (cursor.moveToNext()) {
            // Each row becomes a map keyed by column name, with _id and isUpload as Integer and
            // numStars as Float.
            HashMap<String, Object> r = new HashMap<>();
            r.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
            r.put("userId", cursor.getString(cursor.getColumnIndex("userId")));
            r.put("fileName", cursor.getString(cursor.getColumnIndex("fileName")));
            r.put("showName", cursor.getString(cursor.getColumnIndex("showName")));
            r.put("absoluteName", cursor.getString(cursor.getColumnIndex("absoluteName")));
            r.put("recordTime", cursor.getString(cursor.getColumnIndex("recordTime")));
            r.put("date", cursor.getString(cursor.getColumnIndex("date")));
            r.put("numStars", cursor.getFloat(cursor.getColumnIndex("numStars")));
            r.put("isUpload", cursor.getInt(cursor.getColumnIndex("isUpload")));
            r.put("audioUrl", cursor.getString(cursor.getColumnIndex("audioUrl")));
            records.add(r);
        }
        cursor.close();
        return records;
    }


    /**
     * 根据 name 字段查询 mc 字段
     */
    public String findMcByName(String name) {
        ensureDatabase();
        Cursor c = database.rawQuery("select * from record", null);
        String res = null;

        while(c.moveToNext()){
            String n =  c.getString(c.getColumnIndex("name"));
            if(n.equals(name)){
                res = c.getString(c.getColumnIndex("mc"));
                break;
            }
        }
        c.close();
        return res;
    }


    /**
     * 根据 mc 字段查找数据
     */
    public RecordInfo findByMc(String mc) {
        ensureDatabase();
        RecordInfo r = null;
        Cursor c = database.rawQuery("select * from record", null);

        while(c.moveToNext()){
            String n = c.getString(c.getColumnIndex("mc"));
            if(n.equals(mc)){
                r = new RecordInfo();
                r.id = c.getInt(c.getColumnIndex("_id"));
                r.userId = c.getString(c.getColumnIndex("userId"));
                r.fileName = c.getString(c.getColumnIndex("fileName"));
                r.showName = c.getString(c.getColumnIndex("showName"));
                r.absoluteName = c.getString(c.getColumnIndex("absoluteName"));
                r.recordTime = c.getString(c.getColumnIndex("recordTime"));
                r.date = c.getString(c.getColumnIndex("date"));
                r.numStars = c.getFloat(c.getColumnIndex("numStars"));
                r.isUpload = c.getInt(c.getColumnIndex("isUpload"));
                r.audioUrl = c.getString(c.getColumnIndex("audioUrl"));
                break;
            }
        }
        c.close();
        return r;
    }


    /**
     * 查询所有id
     */
    public ArrayList<HashMap<String, Integer>> queryAllIds() {
        ensureDatabase();
        Cursor cursor = database.query("record", null, null, null, null, null, null);
        ArrayList<HashMap<String, Integer>> records = new ArrayList<HashMap<String, Integer>>();
        while (cursor.moveToNext()) {
            HashMap<String, Integer> r = new HashMap<>();
            r.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
            records.add(r);
        }
        cursor.close();
        return records;
    }

    /**
     * Finds the largest stored _id by reading every row and returns one more; two callers racing
     * between this read and their insert can get the same value.
     */
    private int nextId() {
        ArrayList<HashMap<String, Integer>> records = queryAllIds();
        int max = 0;
        for (HashMap<String, Integer> r : records) {
            // Unboxing is safe here because queryAllIds always puts an _id key into each map.
            int i = r.get("_id");
            if (i > max) {
                max = i;
            }
        }

        return max + 1;
    }

}
