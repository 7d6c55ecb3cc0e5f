/*
 * Persists tracked events as rows of one SQLite table through an SQLiteOpenHelper subclass. save
 * hands its insert to the Dispatcher's executor and returns at once, while updates, deletes and
 * getAll run on the caller's thread. Each write opens the database, does its work and closes it.
 * The bulk update and delete wrap their loops in one transaction, so a batch is committed
 * together. getAll rebuilds every stored row as an EventRecord.
 */
package cn.com.seltenex.comm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.com.seltenex.http.Dispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores EventRecords in one SQLite table. The column names below must match the CREATE TABLE in
 * onCreate. The methods share one database, which some close after their work, so each holds
 * this object's lock while it uses the database.
 */
public class DBHelper implements ILocalDataSource<EventRecord> {

    OpenHelper openHelper;
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with the old and new
     * numbers on the next open.
     */
    public static final int SCHEMA_VERSION = 100;
    /**
     * This is the same name onCreate uses, so every query reaches the table created there.
     */
    String tableName = GegoConfig.getTableName();
    static final  String ID = "_id";
    static final  String Type = "TYPE";
    static final  String Event = "EVNT";
    static final  String INFo = "INFO";
    static final  String OP = "OP";

    private HandlerThread handlerThread = null;
    private Handler handler;
    public DBHelper(Context context, GegoConfig config) {
        openHelper = new OpenHelper(context,GegoConfig.getDbName(),null);
        handlerThread = new HandlerThread("db_op");
    }




    @Override
    public void clearAll() {

    }

    @Override
    public void save(EventRecord m) {
        Dispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBHelper.this) {
                    try {
                        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
                        if(sqLiteDatabase != null) {
                            // isId is false, so no _id is written and SQLite assigns the INTEGER
                            // PRIMARY KEY value. The fields of m are read only when this task
                            // runs, not when save was called.
                            sqLiteDatabase.insert(tableName, null, getContentValue(m,false));
                            sqLiteDatabase.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public synchronized void update(EventRecord m) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        if(sqLiteDatabase != null) {
            // Matches on _id only, so m must carry a stored id, such as one read by getAll. An
            // unknown id updates no row.
            String where2 = ID +"=?";
            String[] whereArgs2 = { String.valueOf(m.getId())};
            sqLiteDatabase.update(tableName, getContentValue(m,true), where2, whereArgs2);
            sqLiteDatabase.close();
        }
    }

    @Override
    public synchronized void delete(EventRecord m) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        if(sqLiteDatabase != null) {
            String where2 = ID +"=?";
            String[] whereArgs2 = { String.valueOf(m.getId())};
            sqLiteDatabase.delete(tableName, where2, whereArgs2);
            sqLiteDatabase.close();
        }
    }

    @Override
    public void save(Collection<EventRecord> m) {

    }

    @Override
    public synchronized void update(List<EventRecord> m) {

        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        if(sqLiteDatabase != null) {
            // The row updates commit at endTransaction only because setTransactionSuccessful runs
            // first. An empty list commits an empty transaction.
            sqLiteDatabase.beginTransaction();

            for(EventRecord item:m) {
                String where2 = ID +"=?";
                String[] whereArgs2 = { String.valueOf(item.getId())};
                sqLiteDatabase.update(tableName, getContentValue(item,true), where2, whereArgs2);
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    @Override
    public synchronized void delete(Collection<EventRecord> m) {
        // Unlike the list update, errors here are printed and not thrown to the caller.
        try {
            SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
            if (sqLiteDatabase != null) {
                sqLiteDatabase.beginTransaction();
                for (EventRecord item : m) {
                    String where2 = ID + "=?";
                    String[] whereArgs2 = {String.valueOf(item.getId())};
                    sqLiteDatabase.delete(tableName, where2, whereArgs2);
                }
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized List<EventRecord> getAll() {
        List<EventRecord> list = null;
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        // Null columns, selection and order return every column of every row, in the database's
        // default order.
        Cursor cursor = sqLiteDatabase.query(tableName, null, null, null, null, null, null);
        // An empty table yields an empty list; null is returned only when no cursor comes back.
        if(cursor != null) {
            list = new ArrayList<EventRecord>();
            while (cursor.moveToNext()) {
                Long id = cursor.getLong(cursor.getColumnIndex(ID));
                String type = cursor.getString(cursor.getColumnIndex(Type));
                String event = cursor.getString(cursor.getColumnIndex(Event));
                String infp = cursor.getString(cursor.getColumnIndex(INFo));
                String op = cursor.getString(cursor.getColumnIndex(OP));

                // Each row keeps its stored id, so the record can later be passed to update or
                // delete.
                list.add(new EventRecord(id,type,event,infp,op));
            }
            cursor.close();
        }
        return list;
    }


    /**
     * With isId true, the _id column is included so an update writes the same key back. With
     * false, it is left out for inserts.
     */
    private ContentValues getContentValue(EventRecord m,boolean isId) {

        ContentValues cv = new ContentValues();
        if(isId) {
            cv.put(ID,m.getId());
        }
        cv.put(Type,m.getType());
        cv.put(Event,m.getEvent());
        cv.put(INFo,m.getInfo());
        cv.put(OP,m.getOp());

        return  cv;
    }

    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            db.execSQL("CREATE TABLE '" + GegoConfig.getTableName() + "' " + "('"+ID+"' INTEGER PRIMARY KEY ,'"+Type+"' TEXT,'"+Event+"' TEXT," +
                    "'"+INFo+"' TEXT,'"+OP+"' TEXT);");
        }



        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int i1) {

        }
    }
}
