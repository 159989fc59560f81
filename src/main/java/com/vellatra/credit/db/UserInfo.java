/*
 * Stores one user profile in the user_info SQLite table and reads it back as a User. saveData
 * inserts and updateData rewrites the row with _id 1, so both address the same row; each first
 * turns the portrait bitmap into JPEG bytes for a blob column. getUser passes every row to
 * parseCursor, hasData counts rows, and deleteTable removes them all.
 */
package com.vellatra.credit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellatra.credit.model.User;
import com.vellatra.credit.utils.LogUtil;

import java.io.ByteArrayOutputStream;

public class UserInfo {
    private Context context;
    private static final String TABLE_USER = "user_info";

    public UserInfo(Context context) {
        this.context = context;
    }

    public void saveData(User user) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        ContentValues cv = new ContentValues();
        //头像bitmap转化成byte[], 才能存到数据库
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // getPortrait must be non-null; JPEG at quality 100 keeps the most detail but drops any
        // alpha channel.
        user.getPortrait().compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] in = os.toByteArray();

        // The fixed key 1 is the same one updateData's where clause matches, tying the saved row
        // to later updates.
        cv.put("_id", 1);
        cv.put("m_id", user.getId());
        cv.put("m_name", user.getName());
        cv.put("m_mobile", user.getMobile());
        cv.put("m_pic", user.getPic());
        cv.put("m_gender", user.getGender());
        cv.put("m_province", user.getProvince());
        cv.put("m_city", user.getCity());
        cv.put("m_birthday", user.getBirth());
        cv.put("m_cardCount", user.getMyCardCount());
        cv.put("m_integral", user.getIntegral());
        cv.put("m_actCount", user.getActCount());
        cv.put("m_portrait", in);

        LogUtil.d("保存数据", user.toString());

        db.insert(TABLE_USER, null, cv);
    }

    public void updateData(User user) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        ContentValues cv = new ContentValues();
        //头像bitmap转化成byte[], 才能存到数据库
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        user.getPortrait().compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] in = os.toByteArray();

        cv.put("_id", 1);
        cv.put("m_id", user.getId());
        cv.put("m_name", user.getName());
        cv.put("m_mobile", user.getMobile());
        cv.put("m_pic", user.getPic());
        cv.put("m_gender", user.getGender());
        cv.put("m_province", user.getProvince());
        cv.put("m_city", user.getCity());
        cv.put("m_birthday", user.getBirth());
        cv.put("m_cardCount", user.getMyCardCount());
        cv.put("m_integral", user.getIntegral());
        cv.put("m_actCount", user.getActCount());
        cv.put("m_portrait", in);

        // Only row _id 1 is touched; if no such row exists, nothing changes and no error is
        // raised.
        db.update(TABLE_USER, cv, "_id = ?", new String[]{"1"});
    }

    public User getUser() {
        SQLiteDatabase db = DatabaseHelper.getRead(context);
        String sql = "select * from " + TABLE_USER;
        Cursor cursor = db.rawQuery(sql, null);
        return parseCursor(cursor);
    }

    /**
     * Each row overwrites the same User, so with several rows the last one wins; with none, a User
     * with unset fields is returned. The cursor is closed here, so callers must not use it
     * afterwards.
     */
    public User parseCursor(Cursor cursor) {
        User user = new User();
        while (cursor.moveToNext()) {
            user.setId(cursor.getString(cursor.getColumnIndex("m_id")));
            user.setName(cursor.getString(cursor.getColumnIndex("m_name")));
            user.setMobile(cursor.getString(cursor.getColumnIndex("m_mobile")));
            user.setPic(cursor.getString(cursor.getColumnIndex("m_pic")));
            user.setGender(cursor.getString(cursor.getColumnIndex("m_gender")));
            user.setProvince(cursor.getString(cursor.getColumnIndex("m_province")));
            user.setCity(cursor.getString(cursor.getColumnIndex("m_city")));
            user.setBirth(cursor.getString(cursor.getColumnIndex("m_birthday")));
            user.setMyCardCount(cursor.getString(cursor.getColumnIndex("m_cardCount")));
            user.setIntegral(cursor.getString(cursor.getColumnIndex("m_integral")));
            user.setActCount(cursor.getString(cursor.getColumnIndex("m_actCount")));
            // The m_portrait blob must be present, since its length is read directly; undecodable
            // bytes give a null bitmap.
            byte[] in = cursor.getBlob(cursor.getColumnIndex("m_portrait"));
            user.setPortrait(BitmapFactory.decodeByteArray(in, 0, in.length));
        }
        cursor.close();

        return user;
    }

    public void deleteTable() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        // A null where clause deletes every row in the table.
        db.delete(TABLE_USER, null, null);
    }


    public boolean hasData() {
        SQLiteDatabase db = DatabaseHelper.getRead(context);
        String sql = "select count(*) from " + TABLE_USER;
        Cursor cursor = db.rawQuery(sql, null);
        int count;
        boolean has = false;
        // count(*) always returns exactly one row, so this only fails on an empty result; has
        // turns true when at least one user row exists.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
            if (count > 0) {
                has = true;
            }
        }
        cursor.close();
        return has;
    }

}
