/*
 * Gives access to a bundled SQLite dictionary that is copied from the app's assets into the files
 * directory and then opened directly by path. The constructor prepares the copy, open() sets
 * mSQLiteDatabase, and every query, insert, update and delete goes through that field, so open()
 * must come before them and close() ends their use. searchText runs one of three ranked LIKE
 * queries picked by SearchType, getHistory and addHistory keep a most-recent-first list of viewed
 * words, and createList turns each result cursor into ListData objects.
 */
package com.galdano.jtdicapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyDB implements DBConst{
    private MySQLiteOpenHelper mOpenHelper;

    private SQLiteDatabase mSQLiteDatabase;

    /**
     * One name serves as both the asset to copy and the file name under the files directory.
     */
    private final String DB_NAME = "jpdic.sqlite";
    /**
     * Only passed to the helper's super constructor; recopying is driven by the separate
     * databaseversion preference.
     */
    private final int DB_VERSION = 1;
    private SharedPreferences sharedPreferences;

    //choose a search type
    public enum SearchType {
        /**
         * Constant order matters: the search screen maps the index of the checked segment to
         * values()[index].
         */
        SearchTypeAll,          //search all return all meaning
        SearchTypeJapaneseThai, //search for only Japanese - Thai
        SearchTypeJapaneseEnglish //search for Japanese - English
    }
    // Creates the open helper and copies the bundled database from the assets when needed.
    public MyDB(Context context){
        mOpenHelper = new MySQLiteOpenHelper(context, DB_NAME, null, DB_VERSION);
        try {
            // The preferences must be set before createDataBase, which reads and writes the
            // databaseversion key through them.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            mOpenHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MyDB open(){
        mOpenHelper.openDataBase();
        return this;
    }

    public void close(){
        mOpenHelper.close();
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 if SQLite reports a failure.
        return mSQLiteDatabase.insert(table, null, values);
    }

    public Cursor select(String table, String[] columnNames, String selection, String[] selectionArgs){
        return select(table, columnNames, selection, selectionArgs, null, null, null);
    }

    public Cursor select(String table, String[] columnNames,  String selection,
                         String[] selectionArgs, String groupBy, String having,
                         String orderBy){
        return mSQLiteDatabase.query(table, columnNames, selection, selectionArgs, groupBy, having, orderBy);
    }

    /*
     * build a list of ListData from the rows of the cursor
     */
    public ArrayList<ListData> createList(Cursor cursor){
        ArrayList<ListData> list = new ArrayList<ListData>();

        // The cursor starts before its first row, so moveToNext visits each row once and an empty
        // cursor yields an empty list; the caller keeps ownership and closes it.
        while(cursor.moveToNext()){
            ListData ld = new ListData();
            //with alias, id column didn't defined in database, need get by this way
            ld.japanese_id = cursor.getInt(cursor.getColumnIndex("id"));
            ld.kanji = cursor.getString(cursor.getColumnIndex("kanji"));
            ld.yomikata = cursor.getString(cursor.getColumnIndex("yomikata"));
            ld.thai = cursor.getString(cursor.getColumnIndex("thai"));
            ld.english = cursor.getString(cursor.getColumnIndex("english"));
            ld.word_type = cursor.getString(cursor.getColumnIndex("word_type"));
            ld.romanji = cursor.getString(cursor.getColumnIndex("romanji"));
            ld.note = cursor.getString(cursor.getColumnIndex("note_text"));

            list.add(ld);
        }
        return list;
    }

    /*
     * get list of record from text for searching
     * return a list of ListData store in list
     */
    public ArrayList<ListData> searchText(String text, SearchType type){
        ArrayList<ListData> list = new ArrayList<>();

        // Rows must contain the text somewhere in one of six columns, word_type included; ordering
        // then puts exact matches first, checking yomikata, romanji, kanji, thai and english in
        // that order, then prefix matches in the same column order, then yomikata alphabetically,
        // and keeps the first 100. The left join returns a word once per joined note row.
        String searchQueryFull = "select kotoba.rowid as id,* from kotoba left join note on note.kotoba_id = kotoba.rowid where "
                + "(yomikata like ? or kanji like ? or word_type like ? or romanji like ? or thai like ? or english like ?) "
                + "order by "
                + "case when yomikata like ? then 0 else 1 end, "
                + "case when romanji like ? then 0 else 1 end, "
                + "case when kanji like ? then 0 else 1 end, "
                + "case when thai like ? then 0 else 1 end,"
                + "case when english like ? then 0 else 1 end,"
                + "case when yomikata like ? then 0 else 1 end, "
                + "case when romanji like ? then 0 else 1 end, "
                + "case when kanji like ? then 0 else 1 end, "
                + "case when thai like ? then 0 else 1 end,"
                + "case when english like ? then 0 else 1 end, "
                + "yomikata limit 100";
        // Worked case for text neko: %neko% fills the six WHERE slots, neko the five exact slots
        // and neko% the five prefix slots, 16 in all, in placeholder order. When nothing else
        // matches, a row with romanji neko sorts before nekoze, which sorts before koneko. The
        // text is bound, yet any % or _ in it still acts as a LIKE wildcard, and SQLite's LIKE
        // ignores ASCII case.
        String searchQueryFullParam1 = "%" + text + "%";
        String searchQueryFullParam2 = text;
        String searchQueryFullParam3 = text + "%";
        String[] selectionArgs1 = {searchQueryFullParam1, searchQueryFullParam1, searchQueryFullParam1, searchQueryFullParam1, searchQueryFullParam1, searchQueryFullParam1, searchQueryFullParam2, searchQueryFullParam2, searchQueryFullParam2, searchQueryFullParam2, searchQueryFullParam2, searchQueryFullParam3, searchQueryFullParam3, searchQueryFullParam3, searchQueryFullParam3, searchQueryFullParam3};

        // Same ranking without the english keys; thai != '' drops rows whose thai is empty or
        // null, since a comparison with null never holds.
        String searchQueryJapaneseThai = "select kotoba.rowid as id,* from kotoba left join note on note.kotoba_id = kotoba.rowid where "
                + "(yomikata like ? or kanji like ? or word_type like ? or romanji like ? or thai like ? or english like ?) "
                + "and thai != '' "
                + "order by "
                + "case when yomikata like ? then 0 else 1 end, "
                + "case when romanji like ? then 0 else 1 end, "
                + "case when kanji like ? then 0 else 1 end, "
                + "case when thai like ? then 0 else 1 end,"
                + "case when yomikata like ? then 0 else 1 end, "
                + "case when romanji like ? then 0 else 1 end, "
                + "case when kanji like ? then 0 else 1 end, "
                + "case when thai like ? then 0 else 1 end, "
                + "yomikata limit 100";
        String searchQueryJapaneseThaiParam1 = "%" + text + "%";
        String searchQueryJapaneseThaiParam2 = text;
        String searchQueryJapaneseThaiParam3 = text + "%";
        // Fourteen arguments: six contains, four exact and four prefix, matching this query's
        // shorter ORDER BY.
        String[] selectionArgs2 = {searchQueryJapaneseThaiParam1, searchQueryJapaneseThaiParam1, searchQueryJapaneseThaiParam1, searchQueryJapaneseThaiParam1, searchQueryJapaneseThaiParam1, searchQueryJapaneseThaiParam1, searchQueryJapaneseThaiParam2, searchQueryJapaneseThaiParam2, searchQueryJapaneseThaiParam2, searchQueryJapaneseThaiParam2, searchQueryJapaneseThaiParam3, searchQueryJapaneseThaiParam3, searchQueryJapaneseThaiParam3, searchQueryJapaneseThaiParam3};

        // Mirror of the Thai query, with english in place of thai in both the filter and the
        // ranking.
        String searchQueryJapaneseEnglish = "select kotoba.rowid as id,* from kotoba left join note on note.kotoba_id = kotoba.rowid where "
                + "(yomikata like ? or kanji like ? or word_type like ? or romanji like ? or thai like ? or english like ?) "
                + "and english != '' "
                + "order by "
                + "case when yomikata like ? then 0 else 1 end, "
                + "case when romanji like ? then 0 else 1 end, "
                + "case when kanji like ? then 0 else 1 end, "
                + "case when english like ? then 0 else 1 end,"
                + "case when yomikata like ? then 0 else 1 end, "
                + "case when romanji like ? then 0 else 1 end, "
                + "case when kanji like ? then 0 else 1 end, "
                + "case when english like ? then 0 else 1 end, "
                + "yomikata limit 100";
        String searchQueryJapaneseEnglishParam1 = "%" + text + "%";
        String searchQueryJapaneseEnglishParam2 = text;
        String searchQueryJapaneseEnglishParam3 = text + "%";
        String[] selectionArgs3 = {searchQueryJapaneseEnglishParam1, searchQueryJapaneseEnglishParam1, searchQueryJapaneseEnglishParam1, searchQueryJapaneseEnglishParam1, searchQueryJapaneseEnglishParam1, searchQueryJapaneseEnglishParam1, searchQueryJapaneseEnglishParam2, searchQueryJapaneseEnglishParam2, searchQueryJapaneseEnglishParam2, searchQueryJapaneseEnglishParam2, searchQueryJapaneseEnglishParam3, searchQueryJapaneseEnglishParam3, searchQueryJapaneseEnglishParam3, searchQueryJapaneseEnglishParam3};

        Cursor cursor = null;
        // Each of the three constants has its own case, so a query always runs for a non-null
        // type.
        switch(type) {
            case SearchTypeAll:
                cursor = mSQLiteDatabase.rawQuery(searchQueryFull, selectionArgs1);
                break;
            case SearchTypeJapaneseThai:
                cursor = mSQLiteDatabase.rawQuery(searchQueryJapaneseThai, selectionArgs2);
                break;
            case SearchTypeJapaneseEnglish:
                cursor = mSQLiteDatabase.rawQuery(searchQueryJapaneseEnglish, selectionArgs3);
        }

        if(cursor != null){
            list = createList(cursor);
            cursor.close();
        }
        return list;
    }

    public ArrayList<ListData> getHistory(){
        ArrayList<ListData> list = new ArrayList<>();
        // The inner join drops history entries whose word no longer exists; history.rowid DESC
        // lists the latest insert first.
        String query = "select *,kotoba.rowid as id from kotoba " +
                "inner join history on history.kotoba_id = kotoba.rowid "
                +"left join note on note.kotoba_id = kotoba.rowid " +
                " order by history.rowid DESC";

        Cursor cursor = mSQLiteDatabase.rawQuery(query,null);

        if(cursor != null){
            list = createList(cursor);
            cursor.close();
        }
        return list;
    }

    public void addHistory(ListData ld) {
        //delete old record
        delete("history", "kotoba_id = ?", new String[] { "" +ld.japanese_id});

        ContentValues v = new ContentValues();
        v.put("kotoba_id", ld.japanese_id);
        insert("history", v);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mSQLiteDatabase.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mSQLiteDatabase.delete(table, whereClause, whereArgs);
    }


    private class MySQLiteOpenHelper extends SQLiteOpenHelper
    {
        private Context mContext;

        public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.mContext = context;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // onCreate does nothing, so neither callback touches the schema; the tables come from
            // the copied asset file.
            onCreate(db);
        }

        /**
         * Copies the database on first run and stores version 3. On later runs, a stored version
         * below 3 overwrites the existing file once, which discards history saved in it.
         */
        public void createDataBase() throws IOException {

            // The file check looks in the files directory, the same place copyDataBase writes and
            // openDataBase reads.
            boolean dbExist = checkDataBase();

            if(!dbExist){
                try {
                    Log.i("Database", "Copy new Database");
                    copyDataBase();
                    // commit writes the preference synchronously before construction goes on.
                    sharedPreferences.edit().putInt("databaseversion", 3).commit();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An Error rather than an IOException, so it escapes the constructor's catch
                    // and stops construction.
                    throw new Error("Error copying database");
                } finally {
                    // Runs whether or not the copy failed; mSQLiteDatabase is still null at this
                    // point, so only the memory release and the base close take effect.
                    close();
                }
            } else {
                // replace the existing copy when the stored database version is outdated
                int currentVersion = sharedPreferences.getInt("databaseversion", 0);
                // Example: a stored 0 or 2, or no key at all, recopies and records 3, while a
                // stored 3 keeps the existing file. An IOException from this copy goes up to the
                // constructor's catch.
                if(currentVersion < 3){
                    Log.i("Database", "Copy exist Database");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("databaseversion", 3);
                    editor.commit();
                    copyDataBase();
                }
            }

        }

        private boolean checkDataBase() {
            File dbFile;
            try {
                String myPath = mContext.getFilesDir().getPath() + "/" + DB_NAME;
                dbFile = new File(myPath);
                if (dbFile.exists()) {
                    return true;
                }
                return false;
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            return false;
        }

        private void copyDataBase() throws IOException {
            InputStream mInput = mContext.getAssets().open(DB_NAME);
            String outFileName = mContext.getFilesDir().getPath() + "/" + DB_NAME;
            OutputStream mOutput = new FileOutputStream(outFileName);
            // Copies in chunks of up to 1024 bytes until read returns -1; an existing file is
            // truncated and overwritten.
            byte[] mBuffer = new byte[1024];

            int mLength;

            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }

            mOutput.flush();
            mOutput.close();
            mInput.close();
        }

        public boolean openDataBase() throws SQLException {
            String myPath = mContext.getFilesDir().getPath() + "/" + DB_NAME;

            // Without the create flag, a missing file makes this throw instead of creating an
            // empty database.
            mSQLiteDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

            return mSQLiteDatabase.isOpen();
        }

        @Override
        public synchronized void close() {

            // mSQLiteDatabase stays null until openDataBase has run, as when close is called from
            // createDataBase.
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            // releaseMemory asks SQLite to free what memory it can; super.close then closes any
            // database the base helper opened itself.
            SQLiteDatabase.releaseMemory();

            super.close();

        }

    }
}
