/*
 * Gives shared access to one SQLite database that holds the user_info table. A single helper is
 * created lazily against the application context and built again if a different application
 * context comes in. getInstance returns the writable database and getRead the readable one, both
 * from that helper.
 */
package com.vellatra.credit.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 保存登录用户的数据库 (表 user_info, 见 UserInfo) */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper helper;
    private static Context owner;

    private DatabaseHelper(Context context) {
        super(context, "credit.db", null, 1);
    }

    /**
     * Synchronized so two threads cannot each create a helper; using the application context means
     * no activity context is kept in the static field.
     */
    private static synchronized DatabaseHelper helper(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || owner != app) {
            helper = new DatabaseHelper(app);
            owner = app;
        }
        return helper;
    }

    public static SQLiteDatabase getInstance(Context context) {
        return helper(context).getWritableDatabase();
    }

    public static SQLiteDatabase getRead(Context context) {
        return helper(context).getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, at version 1.
        db.execSQL("create table user_info (_id integer primary key, m_id text, m_name text, m_mobile text,"
                + " m_pic text, m_gender text, m_province text, m_city text, m_birthday text, m_cardCount text,"
                + " m_integral text, m_actCount text, m_portrait blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
