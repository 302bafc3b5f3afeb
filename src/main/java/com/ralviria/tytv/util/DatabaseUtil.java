/*
 * Static helper over one SQLite file that records captured media per device (device_file), voice
 * entries (voice_file) and screenshot paths per device (printscreen); initDb also creates
 * data_flow and MSG tables that no other method names. initDb must run first: it resolves the file
 * path into dbName, drops and recreates device_file when its deviceName column is missing, and
 * creates every table. The other methods share the static myDb field, and most open a connection,
 * run one statement, then close and null it. Failures are caught and logged, so callers get an
 * empty, null or false result rather than an exception, except in alterTable, which catches
 * nothing.
 */
package com.ralviria.tytv.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUtil {
    /**
     * Connection shared by every method. Most methods assign a fresh connection on entry and close
     * and null it before returning, so between calls it is normally null. alterTable and execMySQL
     * instead work with whatever it already holds.
     */
    private static SQLiteDatabase myDb;
    private static final String TAG = DatabaseUtil.class.getCanonicalName();
    /**
     * Database file path, set only by initDb; every other method opens this path, so they depend
     * on initDb having run.
     */
    private static String dbName;
    /**
     * Formats the createdtime column as year-month-day. The fixed-width, zero-padded form makes
     * text order equal date order, which the order by createdtime clauses rely on, and query(type,
     * deviceId) groups rows on this exact string.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the mytime column as 24-hour hour:minute, the tie-breaker after createdtime in the
     * album queries; zero padding keeps text order equal to time order.
     */
    private static SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

    /**
     * Must be called before the other methods. It opens the file, runs the deviceName probe, drops
     * device_file when the probe fails, creates any missing table, and leaves myDb closed and
     * null.
     */
    public static void initDb(Activity c) {
        try {
            dbName = AppUtils.getDBPath(c);
            // When myDb already holds a connection, the open steps are skipped; the probe below
            // closes that connection anyway.
            if (myDb == null) {
                // openOrCreateDatabase creates the file if it is absent. The read-write reopen
                // below passes no create flag, so it relies on the file existing by then.
                myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
                if (myDb != null) {
                    myDb.close();
                }
                myDb = SQLiteDatabase.openDatabase(dbName, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }

            // getDeviceFileChange closes the connection opened above and leaves its own in myDb,
            // so the statements that follow run on that one.
            if (!getDeviceFileChange()) {
                // A device_file without deviceName is dropped with all its rows, then rebuilt by
                // the next statement with the full column list. A missing table also fails the
                // probe; the drop is then a no-op because of IF EXISTS.
                myDb.execSQL("DROP TABLE IF EXISTS device_file");
            }
            // Columns are declared without types, so SQLite keeps each value as bound. Every
            // insert here binds text, including numeric-looking values such as type and status.
            myDb.execSQL("CREATE TABLE IF NOT EXISTS device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime)");
            myDb.execSQL("CREATE TABLE IF NOT EXISTS voice_file(id, deviceid, filetime, filename, filepath, createdtime, status)");
            myDb.execSQL("CREATE TABLE IF NOT EXISTS data_flow(id, deviceid, dataflow, nettype, createdtime)");
            myDb.execSQL("CREATE TABLE IF NOT EXISTS MSG (id, account, msgtitle, msgcontent, url)");
            myDb.execSQL("CREATE TABLE IF NOT EXISTS printscreen(id, deviceid, type, filepath)");
            // Closed and nulled so later methods start with no open connection.
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            // Any failure in the steps above is only logged; dbName may already be set, so later
            // calls still target the file.
            Log.e(TAG, e.getLocalizedMessage());
        }
    }


    /**
     * One-time migration that rebuilds device_file with an extra my_id integer primary key
     * autoincrement column and keeps its rows. It runs its statements on myDb as it stands and
     * opens nothing itself, so a connection must be open in myDb when it is called. A failing
     * statement propagates to the caller, and the version flag stays unwritten.
     */
    public static void alterTable(Activity context) {
        final SharedPreferences sp = context.getSharedPreferences("alter_version", 0);
        final SharedPreferences.Editor editor = sp.edit();
        editor.commit();
        // Done-marker: an absent or empty "version" means not yet migrated. "v1.0" is stored only
        // after every statement has succeeded, so later calls skip the block.
        if (sp.getString("version", "").equals("")) {
            // Renaming first frees the name device_file for the new table while the old rows
            // survive in temptable.
            myDb.execSQL("alter table device_file rename to temptable");

            myDb.execSQL("create table device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime,my_id integer primary key autoincrement)");

            // Only the nine original columns are copied, so SQLite assigns my_id to each row. Once
            // migrated, initDb's CREATE IF NOT EXISTS leaves this table alone and its deviceName
            // probe still passes, so my_id persists.
            myDb.execSQL("insert into device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime) select id, deviceid, type, filename, filepath, createdtime, deviceName, mytime, recordTime from temptable");

            myDb.execSQL("drop table temptable");
            editor.putString("version", "v1.0");
            editor.commit();
            Log.d("version", "ok");
        }
    }


    /**
     * Runs caller-built SQL text with no bound arguments. It opens a connection only when myDb is
     * null and otherwise uses the one already there; on success it closes and nulls it either way.
     */
    public static void execMySQL(String sql) {
        try {
            if (myDb == null)
                myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            myDb.execSQL(sql);
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Adds one voice_file row under a fresh random UUID id. Unlike insertRecord, createdtime comes
     * from the caller, and status is stored as its decimal text, so 3 becomes "3".
     */
    public static void insertVoice(String deviceId, String filetime, String filename, String filepath, int status, String createtime) {
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            String id = UUID.randomUUID().toString();
            StringBuffer sql = new StringBuffer("insert into voice_file(id, deviceid, filetime, filename, filepath, createdtime, status) values(?,?,?,?,?,?,?)");
            Object[] args = new Object[]{id, deviceId, filetime, filename, filepath, createtime, String.valueOf(status)};
            myDb.execSQL(sql.toString(), args);
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Probe that returns true when device_file exists and has a deviceName column, and false when
     * the select throws. It closes the connection in myDb, and the one it opens stays there.
     */
    private static boolean getDeviceFileChange() {
        boolean bHave = true;
        try {
            closeDb();
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select deviceName from device_file");
            // rawQuery compiles the select, so an unknown table or column throws here. No row is
            // read, so an empty table still counts as true.
            Cursor cur = myDb.rawQuery(sql.toString(), new String[]{});
            cur.close();
        } catch (Exception e) {
            bHave = false;
            Log.e(TAG, e.getLocalizedMessage());
        }
        return bHave;
    }

    /**
     * Returns one map per voice_file row of the device, ordered by createdtime ascending as text,
     * so the caller-supplied createtime format decides the order. Keys are filetime, filename,
     * filepath, status and createtime; the last is named createtime although the column is
     * createdtime. The list is empty when nothing matches or any step fails.
     */
    public static List<Map<String, String>> queryVoice(String deviceId) {
        List<Map<String, String>> voiceList = new ArrayList<Map<String, String>>();
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select filetime, filename, filepath, status, createdtime from voice_file where deviceid=?");
            sql.append(" order by createdtime asc");
            Cursor cur = myDb.rawQuery(sql.toString(), new String[]{deviceId});
            if (cur.moveToFirst()) {
                do {
                    Map<String, String> fileinfo = new HashMap<String, String>();
                    String filetime = cur.getString(0);
                    String filename = cur.getString(1);
                    String filepath = cur.getString(2);
                    String status = cur.getString(3);
                    String createtime = cur.getString(4);

                    try {
                        fileinfo.put("filetime", filetime);
                        fileinfo.put("filename", filename);
                        fileinfo.put("filepath", filepath);
                        fileinfo.put("status", status);
                        fileinfo.put("createtime", createtime);
                        voiceList.add(fileinfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cur.moveToNext());
            }
            cur.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return voiceList;
    }

    /**
     * Adds a device_file row stamped with today's date in createdtime and the current hour:minute
     * in mytime, under a fresh random UUID id.
     */
    public static void insertRecord(String deviceId, int type, String filename,
                                    String filepath, String devicename, String recordTime) {
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            String createtime = sdf.format(new Date());
            String mytime = sdf2.format(new Date());
            String id = UUID.randomUUID().toString();
            StringBuffer sql = new StringBuffer("insert into device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime,recordTime) values(?,?,?,?,?,?,?,?,?)");
            // type goes in as text, so 1 becomes "1". Because the column has no declared type,
            // SQLite keeps it as text, and it then equals the string bound to type=? in query and
            // queryAlbum.
            Object[] args = new Object[]{id, deviceId, String.valueOf(type), filename, filepath, createtime, devicename, mytime, recordTime};
            Log.i("LISE", sql.toString());
            myDb.execSQL(sql.toString(), args);
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Adds a device_file row with type fixed at "2", mytime fixed at "00:00" and recordTime left
     * NULL. createdtime comes from the caller, so the row sorts and groups with insertRecord rows
     * only if it uses the same year-month-day text.
     */
    public static void insertGif(String filename, String deviceId,
                                 String deviceName, String createtime, String filepath) {
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            String id = UUID.randomUUID().toString();
            // "00:00" is the smallest hour:minute value, so in the album queries' descending
            // mytime order this row comes after the other rows of its day, apart from ties at
            // 00:00.
            String mytime = "00:00";
            StringBuffer sql = new StringBuffer("insert into device_file(id, deviceid, type, filename, filepath, createdtime, deviceName, mytime) values(?,?,?,?,?,?,?,?)");
            Object[] args = new Object[]{id, deviceId, "2", filename, filepath, createtime, deviceName, mytime};
            Log.i("LISE", sql.toString());
            myDb.execSQL(sql.toString(), args);
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }


    /**
     * Always inserts a new printscreen row with a fresh UUID id, even if the device already has
     * one. updatePrintScreenByDeviced is the method that changes existing rows.
     */
    public static void insertPrintScreen(String deviceId, String type,
                                         String filepath) {
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            String id = UUID.randomUUID().toString();
            StringBuffer sql = new StringBuffer("insert into printscreen(id, deviceid, type, filepath) values(?,?,?,?)");
            Object[] args = new Object[]{id, deviceId, type, filepath};
            myDb.execSQL(sql.toString(), args);
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }


    /**
     * Sets filepath on every printscreen row of the device. When none match, update changes zero
     * rows and nothing is inserted, so a device needs an insertPrintScreen row first.
     */
    public static void updatePrintScreenByDeviced(String deviceId, String filepath) {
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            ContentValues values = new ContentValues();
            values.put("filepath", filepath);
            String whereClause = "deviceid=?";
            String[] whereArgs = new String[]{deviceId};
            myDb.update(TABLE_NAME, values, whereClause, whereArgs);
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Used only by updatePrintScreenByDeviced; the other printscreen statements name the table
     * inline.
     */
    private static final String TABLE_NAME = "printscreen";

    /**
     * True when at least one printscreen row of the device has a non-null filepath. No row, only
     * NULL paths, or an error each give false.
     */
    public static boolean queryPrintScreenByDeviceId(String ID) {
        boolean flag = false;
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer("select filepath from printscreen where deviceid=?");
            String[] params = new String[1];
            params[0] = ID;
            Cursor cursor = myDb.rawQuery(sql.toString(), params);

            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    if (path != null) {
                        flag = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return flag;
    }



    /**
     * Looks up device_file rows of any type whose filepath equals the argument. Returns true when
     * at least one of them has a non-null deviceid; no match or an error gives false.
     */
    public static boolean queryGifByGifId(String filepath) {
        boolean flag = false;
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer("select deviceid from device_file where filepath=?");
            String[] params = new String[1];
            params[0] = filepath;
            Cursor cursor = myDb.rawQuery(sql.toString(), params);

            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    if (path != null) {
                        flag = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return flag;
    }



    /**
     * Returns the filepath of the last row the cursor visits. There is no order by, so when a
     * device has several rows, SQLite decides which row comes last. Returns null when no row
     * matches, when that row's filepath is NULL, or on error.
     */
    public static String queryFilePathByDeviceId(String ID) {
        String path = null;
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer("select filepath from printscreen where deviceid=?");
            String[] params = new String[1];
            params[0] = ID;
            Cursor cursor = myDb.rawQuery(sql.toString(), params);

            if (cursor.moveToFirst()) {
                do {
                    path = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return path;
    }

    /**
     * Returns every printscreen row as an object with deviceid and filepath keys, in table order;
     * the array is empty on no rows or on error.
     */
    public static JSONArray queryAllFilePath() {
        JSONArray result = new JSONArray();
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select deviceid, filepath from printscreen");
            Cursor cur = myDb.rawQuery(sql.toString(), null);
            if (cur.moveToFirst()) {
                do {
                    JSONObject info = new JSONObject();
                    String deviceId = cur.getString(0);
                    String filepath = cur.getString(1);
                    Log.d("ttt", String.valueOf(deviceId));
                    Log.d("ttt", String.valueOf(filepath));
                    // JSONObject.put with a null value removes the key, so a NULL column leaves
                    // that key out of the object instead of storing null.
                    info.put("deviceid", deviceId);
                    info.put("filepath", filepath);
                    result.put(info);
                } while (cur.moveToNext());
            }
            cur.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Closes and clears myDb; when myDb is already null it only re-nulls the field.
     */
    public static void closeDb() {
        if (myDb != null)
            myDb.close();
        myDb = null;
    }

    /**
     * Groups device_file rows by their createdtime string into a JSON object that maps each date
     * to an array of file objects. A null or empty type means any type, and deviceId is a
     * comma-separated list of ids, each bound to its own placeholder. Returns null when nothing
     * matches or the query fails.
     */
    public static JSONObject query(String type, String deviceId) {
        Map<String, JSONArray> map = new LinkedHashMap<String, JSONArray>();

        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select filename, filepath, createdtime, deviceid, deviceName, mytime,recordTime,type from device_file where 1=1 ");
            List<String> params = new ArrayList<String>();
            // The type placeholder comes before the device placeholders in the SQL, so its value
            // is added to params first to keep them aligned.
            if (type != null && type.equals("") == false) {
                params.add(type);
                sql.append(" and type=?");
            }

            sql.append(" and deviceid in (");
            // Example: type "1" and deviceId "a,b" give "... and type=? and deviceid in (?,?)"
            // with params "1","a","b". split drops trailing empty pieces, so "a,b," yields the
            // same two ids, while "" yields one empty id. A null deviceId throws here and ends as
            // the null result.
            String[] ss = deviceId.split(",");
            for (int i = 0; i < ss.length; i++) {
                if (i != 0) {
                    sql.append(",");
                }
                sql.append("?");
                params.add(ss[i]);
            }
            sql.append(")");

            sql.append(" order by createdtime asc");
            Cursor cur = myDb.rawQuery(sql.toString(),
                    params.toArray(new String[params.size()]));
            if (cur.moveToFirst()) {
                do {
                    JSONObject fileinfo = new JSONObject();
                    String createtime = cur.getString(2);
                    String filename = cur.getString(0);
                    String filepath = cur.getString(1);
                    String devid = cur.getString(3);
                    String devname = cur.getString(4);
                    String mytime = cur.getString(5);
                    String recordTime = cur.getString(6);
                    String rtype = cur.getString(7);
                    try {
                        // Keys here are lower-case createtime, devid, devname and mytime, unlike
                        // the camel-case keys built by queryAlbum.
                        fileinfo.put("createtime", createtime);
                        fileinfo.put("fileName", filename);
                        fileinfo.put("filePath", filepath);
                        fileinfo.put("devid", devid);
                        fileinfo.put("devname", devname);
                        fileinfo.put("mytime", mytime);
                        fileinfo.put("recordTime", recordTime);
                        fileinfo.put("type", rtype);
                        //按照日期分类机制!
                        JSONArray list = map.get(createtime);
                        if (list == null) {
                            list = new JSONArray();
                        }
                        list.put(fileinfo);
                        map.put(createtime, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cur.moveToNext());
            }
            cur.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        JSONObject result = new JSONObject(map);

        // Checked after the conversion, because an empty map still converts to {}. Callers
        // therefore get null for no rows.
        if (map.size() == 0) //没有数据
            result = null;

        return result;
    }

    /**
     * Returns one object per device_file row of the given type, oldest date first. Each object
     * holds the same filepath under both "photo" and "preView". The array is empty on no rows or
     * on error.
     */
    public static JSONArray query(String type) throws JSONException {
        JSONArray result = new JSONArray();
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select filename, filepath, createdtime from device_file where type=?");
            String[] params = new String[1];
            params[0] = type;
            sql.append(" order by createdtime asc");
            Cursor cur = myDb.rawQuery(sql.toString(), params);
            if (cur.moveToFirst()) {
                do {
                    JSONObject info = new JSONObject();
                    String filepath = cur.getString(1);
                    info.put("photo", filepath);
                    info.put("preView", filepath);
                    result.put(info);
                } while (cur.moveToNext());
            }
            cur.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return result;
    }


    /**
     * Deletes every device_file row whose filepath equals the argument, whatever its type; no
     * match changes nothing. Only database rows are removed here.
     */
    public static void delFileByFilePath(String filepath) {
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            String sql = ("delete from device_file where filepath=?");
            Object[] args = new Object[1];
            args[0] = filepath;
            myDb.execSQL(sql, args);
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Returns every device_file row, newest date first and, within a date, latest mytime first.
     * Keys are createTime, fileName, filePath, devID, devName, myTime, recordTime and type; a NULL
     * column leaves its key out. The array is empty on no rows or on error.
     */
    public static JSONArray queryAlbum() {
        JSONArray result = new JSONArray();
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select filename, filepath, createdtime, deviceid, deviceName, mytime,recordTime,type from device_file");
            sql.append(" order by createdtime desc,mytime desc");
            Cursor cur = myDb.rawQuery(sql.toString(), null);
            if (cur.moveToFirst()) {
                do {
                    JSONObject fileinfo = new JSONObject();
                    String createtime = cur.getString(2);
                    String filename = cur.getString(0);
                    String filepath = cur.getString(1);
                    String devid = cur.getString(3);
                    String devname = cur.getString(4);
                    String mytime = cur.getString(5);
                    String recordTime = cur.getString(6);
                    String rtype = cur.getString(7);
                    fileinfo.put("createTime", createtime);
                    fileinfo.put("fileName", filename);
                    fileinfo.put("filePath", filepath);
                    fileinfo.put("devID", devid);
                    fileinfo.put("devName", devname);
                    fileinfo.put("myTime", mytime);
                    fileinfo.put("recordTime", recordTime);
                    fileinfo.put("type", rtype);
                    result.put(fileinfo);
                } while (cur.moveToNext());
            }
            cur.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Same shape and order as queryAlbum(), but limited to one type compared as text, so "2"
     * selects the rows insertGif wrote.
     */
    public static JSONArray queryAlbum(String type) {
        JSONArray result = new JSONArray();
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select filename, filepath, createdtime, deviceid, deviceName, mytime,recordTime,type from device_file where type=?");
            String[] params = new String[1];
            params[0] = type;
            sql.append(" order by createdtime desc,mytime desc");
            Cursor cur = myDb.rawQuery(sql.toString(), params);
            if (cur.moveToFirst()) {
                do {
                    JSONObject fileinfo = new JSONObject();
                    String createtime = cur.getString(2);
                    String filename = cur.getString(0);
                    String filepath = cur.getString(1);
                    String devid = cur.getString(3);
                    String devname = cur.getString(4);
                    String mytime = cur.getString(5);
                    String recordTime = cur.getString(6);
                    String rtype = cur.getString(7);
                    fileinfo.put("createTime", createtime);
                    fileinfo.put("fileName", filename);
                    fileinfo.put("filePath", filepath);
                    fileinfo.put("devID", devid);
                    fileinfo.put("devName", devname);
                    fileinfo.put("myTime", mytime);
                    fileinfo.put("recordTime", recordTime);
                    fileinfo.put("type", rtype);
                    result.put(fileinfo);
                } while (cur.moveToNext());
            }
            cur.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Combines the type and device filters of query(type, deviceId) with the flat array,
     * camel-case keys and newest-first order of queryAlbum(). An empty type means any type, and a
     * null deviceID fails inside the try and yields an empty array.
     */
    public static JSONArray queryAlbum(String type, String deviceID) {
        JSONArray result = new JSONArray();
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select filename, filepath, createdtime, deviceid, deviceName, mytime,recordTime,type from device_file where 1=1");
            //条件拼接
            List<String > params = new ArrayList<>();
            if(type != null && !type.equals("")) {
                params.add(type);
                sql.append(" and type=?");
            }
            sql.append(" and deviceid in (");
            // Each comma-separated id gets its own placeholder, added to params in the same order,
            // after the optional type value.
            String[] ss = deviceID.split(",");
            for(int i = 0 ; i < ss.length ; i++) {
                if(i != 0){
                    sql.append(",");
                }
                sql.append("?");
                params.add(ss[i]);
            }
            sql.append(")");

            sql.append(" order by createdtime desc,mytime desc");

            Cursor cur = myDb.rawQuery(sql.toString(), params.toArray(new String[params.size()]));
            if (cur.moveToFirst()) {
                do {
                    JSONObject fileinfo = new JSONObject();
                    String createtime = cur.getString(2);
                    String filename = cur.getString(0);
                    String filepath = cur.getString(1);
                    String devid = cur.getString(3);
                    String devname = cur.getString(4);
                    String mytime = cur.getString(5);
                    String recordTime = cur.getString(6);
                    String rtype = cur.getString(7);
                    fileinfo.put("createTime", createtime);
                    fileinfo.put("fileName", filename);
                    fileinfo.put("filePath", filepath);
                    fileinfo.put("devID", devid);
                    fileinfo.put("devName", devname);
                    fileinfo.put("myTime", mytime);
                    fileinfo.put("recordTime", recordTime);
                    fileinfo.put("type", rtype);
                    result.put(fileinfo);
                } while (cur.moveToNext());
            }
            cur.close();
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        return result;
    }
}
