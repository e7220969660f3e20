/*
 * Local SQLite store with two tables, both keyed by a news object id: news holds saved articles
 * with title, image and link, and read_news holds only the ids of articles marked read. Callers
 * insert rows, test for them and delete them by id, and getAllNews rebuilds the saved articles as
 * DatabaseNews objects sorted by title. Each method gets its connection through SQLiteOpenHelper,
 * which caches it, and closeDB closes that shared connection.
 */
package com.altavik.acgdaily.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altavik.acgdaily.model.DatabaseNews;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Otaku_News";
    public static final String NEWS_TABLE_NAME = "news";
    public static final String NEWS_COLUMN_ID = "id";
    public static final String NEWS_COLUMN_TITLE = "title";
    public static final String NEWS_COLUMN_IMAGE_URL = "imageUrl";
    public static final String NEWS_COLUMN_NEWS_URL = "newsUrl";

    public static final String READ_NEWS_TABLE_NAME = "read_news";
    public static final String READ_NEWS_COLUMN_ID = "id";

    public DBHelper(Context context) {
        // Schema version 2; raising this number makes the platform call onUpgrade on existing
        // installs.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use if not exists, so onCreate can run again from onUpgrade without
        // failing on tables that already exist.
        db.execSQL("create table if not exists news(id text primary key, title text,imageUrl text,newsUrl text)");
        db.execSQL("create table if not exists read_news(id text primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running onCreate only adds missing tables; existing tables keep their columns and
        // rows.
        onCreate(db);
    }

    /**
     * Inserting an id that is already present violates the primary key. SQLiteDatabase.insert
     * reports this by returning -1 instead of throwing, and this method returns true in either
     * case.
     */
    public boolean insertNews(String objectId, String title, String imageUrl, String newsUrl) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NEWS_COLUMN_ID, objectId);
        contentValues.put(NEWS_COLUMN_TITLE, title);
        contentValues.put(NEWS_COLUMN_IMAGE_URL, imageUrl);
        contentValues.put(NEWS_COLUMN_NEWS_URL, newsUrl);
        db.insert(NEWS_TABLE_NAME, null, contentValues);
        return true;
    }

    public boolean insertReadNews(String objectId) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(READ_NEWS_COLUMN_ID, objectId);
        db.insert(READ_NEWS_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Parameterised lookup in which any matching row means the article is saved. The cursor is
     * closed on both branches before the method returns.
     */
    public boolean findNewsById(String id) {
        SQLiteDatabase db = getWritableDatabase();
        String Query = "Select * from " + NEWS_TABLE_NAME + " where " + NEWS_COLUMN_ID + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(id)});
        boolean check;
        if (cursor.getCount() <= 0) {
            cursor.close();
            check = false;
        } else {
            cursor.close();
            check = true;
        }
        return check;
    }

    /**
     * Same check against read_news, telling whether the article has been marked read.
     */
    public boolean findReadNewsById(String id) {
        SQLiteDatabase db = getWritableDatabase();
        String Query = "Select * from " + READ_NEWS_TABLE_NAME + " where " + READ_NEWS_COLUMN_ID + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(id)});
        boolean check;
        if (cursor.getCount() <= 0) {
            cursor.close();
            check = false;
        } else {
            cursor.close();
            check = true;
        }
        return check;
    }

    /**
     * Returns the number of rows removed: 1 when the id existed and 0 otherwise, because id is the
     * primary key.
     */
    public Integer deleteNews(String id) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(NEWS_TABLE_NAME,
                NEWS_COLUMN_ID + " = ? ",
                new String[]{id});
    }

    public Integer deleteReadNews(String id) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(READ_NEWS_TABLE_NAME,
                READ_NEWS_COLUMN_ID + " = ? ",
                new String[]{id});
    }


    public ArrayList<DatabaseNews> getAllNews() {
        ArrayList<DatabaseNews> favouriteList = new ArrayList<DatabaseNews>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows come back in alphabetical order by title. Columns are looked up by name below, so
        // their order in the table does not matter.
        Cursor res = db.rawQuery("select * from " + NEWS_TABLE_NAME + " order by " + NEWS_COLUMN_TITLE, null);
        // On an empty table moveToFirst leaves the cursor past the end, so the loop body never
        // runs and an empty list is returned.
        res.moveToFirst();

        while (!res.isAfterLast()) {
            String objectId = res.getString(res.getColumnIndex(NEWS_COLUMN_ID));
            String title = res.getString(res.getColumnIndex(NEWS_COLUMN_TITLE));
            String imageUrl = res.getString(res.getColumnIndex(NEWS_COLUMN_IMAGE_URL));
            String newsUrl = res.getString(res.getColumnIndex(NEWS_COLUMN_NEWS_URL));
            favouriteList.add(new DatabaseNews(objectId, title, imageUrl, newsUrl));
            res.moveToNext();
        }
        res.close();
        return favouriteList;
    }

    /**
     * getReadableDatabase returns the helper's cached connection, opening one if needed, and this
     * method closes it. Later calls to the other methods reopen it.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
