/*
 * Keeps a prebuilt SQLite dictionary that is copied from the app assets into the files directory,
 * and recopies it whenever the stored version number is below the app's version code. The
 * constructor does this copy check. open() must be called before any query, insert or delete,
 * since they all use the handle it sets, and close() releases that handle. Searches and history
 * reads both pass their cursors through createList, which turns each row into a ListData.
 */
package com.galdano.jtdicapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DatabaseHelper  {

    private final String DB_NAME = "jpdic.sqlite";
    /**
     * Set from the version code in the constructor, so each build with a higher code triggers a
     * fresh copy of the asset database.
     */
    private int DB_VERSION = 0;

    private SharedPreferences sharedPreferences;
    private Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        Log.i("Database", "Init");
        DB_VERSION = BuildConfig.VERSION_CODE;
        Log.i("Database", String.valueOf(DB_VERSION));
        this.context = context;
        sharedPreferences = context.getSharedPreferences("GaldaNo", Context.MODE_PRIVATE);
        File file =  getDataBaseFile();
        // A missing file means first run: copy the asset and record the version.
        if (!file.exists()) {
            try {
                Log.i("Database", "Copy new Database");
                copyDataBase();
                setCurrentDatabaseVersion(DB_VERSION);
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown as an unchecked Error so the helper is never constructed without its
                // database file.
                throw new Error("Error copying database");
            }
        }
        else if (getCurrentDatabaseVersion() < DB_VERSION) {
            // An older stored version, e.g. 43 against version code 44, deletes the file and
            // recopies it; anything written to the old file, such as history rows, is lost.
            try {
                Log.i("Database", "Replace Database");
                file.delete();
                copyDataBase();
                setCurrentDatabaseVersion(DB_VERSION);
            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            }
        }
    }

    private int getCurrentDatabaseVersion() {
        // Returns 0 when nothing is stored yet, so any positive version code counts as newer.
        return sharedPreferences.getInt("databaseversion2", 0);
    }

    private void setCurrentDatabaseVersion(int version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("databaseversion2", version);
        // commit() writes synchronously, so the version is on disk before the constructor returns.
        editor.commit();
    }

    private String getDataBasePath() {
        return context.getFilesDir().getPath() + "/" + DB_NAME;
    }

    private File getDataBaseFile() {
        final String outFileName = getDataBasePath();
        return new File(outFileName);
    }

    private void copyDataBase() throws IOException {
        // Target file in the app's files directory
        File file = getDataBaseFile();

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            try {
                // Read the database from the assets
                inputStream = context.getAssets().open(DB_NAME);
                // write the inputfile to an outputfile
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream; a 0 return also ends the loop.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                // close the output databasestream
                try {
                    // Nested finally blocks close the input stream even if closing the output
                    // stream throws.
                    if (outputStream != null) outputStream.close();
                } finally {
                    // Close the asset input stream
                    if (inputStream != null) inputStream.close();
                }
            }
        } catch (IOException e) {
            throw new IOException("Could not open database", e);
        }
    }

    /**
     * Opens the copied file only when no handle is held, so repeated calls reuse one connection;
     * returns this for chaining.
     */
    public DatabaseHelper open() {
        final File file = getDataBaseFile();
        //Open the file as sqlite database.
        if (database == null)
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        return this;
    }

    public void close() {
        // Must follow open(); nulling the handle lets a later open() reopen the file.
        database.close();
        database = null;
    }

    public ArrayList<ListData> getHistory() {
        ArrayList<ListData> arrayList = new ArrayList<>();
        // Joins each history row to its word and any note; history rowid DESC lists the most
        // recently added entries first, and kotoba.rowid is aliased as id for createList.
        Cursor cursor = database.rawQuery("select *,kotoba.rowid as id from kotoba inner join history on history.kotoba_id = kotoba.rowid left join note on note.kotoba_id = kotoba.rowid  order by history.rowid DESC", null);
        if (cursor != null) {
            arrayList = createList(cursor);
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Reads from the cursor's current position to its end, so callers pass a fresh cursor; every
     * query feeding it must supply the columns read below, including the id alias.
     */
    public ArrayList<ListData> createList(Cursor cursor) {
        ArrayList<ListData> arrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            ListData data = new ListData();
            data.japanese_id = cursor.getInt(cursor.getColumnIndex("id"));
            data.kanji = cursor.getString(cursor.getColumnIndex("kanji"));
            data.yomikata = cursor.getString(cursor.getColumnIndex("yomikata"));
            data.thai = cursor.getString(cursor.getColumnIndex("thai"));
            data.english = cursor.getString(cursor.getColumnIndex("english"));
            data.word_type = cursor.getString(cursor.getColumnIndex("word_type"));
            data.romanji = cursor.getString(cursor.getColumnIndex("romanji"));
            // note_text comes from the left-joined note table and is null for words without a
            // note.
            data.note = cursor.getString(cursor.getColumnIndex("note_text"));
            arrayList.add(data);
        }
        return arrayList;
    }

    public void addHistory(ListData listData) {
        // Deleting any earlier row for the word before inserting leaves it a single entry with the
        // newest rowid, moving it to the top of getHistory.
        delete("history", "kotoba_id = ?", new String[]{listData.japanese_id + ""});
        ContentValues cv = new ContentValues();
        cv.put("kotoba_id", listData.japanese_id);
        insert("history", cv);
    }

    public long insert(String tbl, ContentValues cv) {
        return database.insert(tbl, null, cv);
    }

    // *** DELETE ***
    public int delete(String tbl, String where, String[] args) {
        return database.delete(tbl, where, args);
    }

    public ArrayList<ListData> searchText(String text, MyDB.SearchType searchType) {
        final Cursor cursor;
        ArrayList<ListData> list = new ArrayList<>();
        // Three patterns from one input: for "neko", exact "neko", prefix "neko%" and substring
        // "%neko%".
        String query_text = text;
        String query_start_text = text + "%";
        String query_center_text = "%" + text + "%";
        switch (searchType) {
            case SearchTypeAll:
                // The where clause binds the substring pattern six times. Rows then sort by exact
                // matches in yomikata, romanji, kanji, thai and english, then by prefix matches in
                // the same field order, then by yomikata, keeping 100. Arguments follow the
                // placeholders: 6 substring, 5 exact, 5 prefix.
                cursor = database.rawQuery("select kotoba.rowid as id,* from kotoba left join note on note.kotoba_id = kotoba.rowid where (yomikata like ? or kanji like ? or word_type like ? or romanji like ? or thai like ? or english like ?) order by case when yomikata like ? then 0 else 1 end, case when romanji like ? then 0 else 1 end, case when kanji like ? then 0 else 1 end, case when thai like ? then 0 else 1 end,case when english like ? then 0 else 1 end,case when yomikata like ? then 0 else 1 end, case when romanji like ? then 0 else 1 end, case when kanji like ? then 0 else 1 end, case when thai like ? then 0 else 1 end,case when english like ? then 0 else 1 end, yomikata limit 100", new String[]{query_center_text, query_center_text, query_center_text, query_center_text, query_center_text, query_center_text, query_text, query_text, query_text, query_text, query_text, query_start_text, query_start_text, query_start_text, query_start_text, query_start_text});
                break;
            case SearchTypeJapaneseThai:
                // Keeps only rows with non-empty thai and drops english from the ranking, so there
                // are 14 arguments: 6 substring, 4 exact, 4 prefix.
                cursor = database.rawQuery("select kotoba.rowid as id,* from kotoba left join note on note.kotoba_id = kotoba.rowid where (yomikata like ? or kanji like ? or word_type like ? or romanji like ? or thai like ? or english like ?) and thai != '' order by case when yomikata like ? then 0 else 1 end, case when romanji like ? then 0 else 1 end, case when kanji like ? then 0 else 1 end, case when thai like ? then 0 else 1 end,case when yomikata like ? then 0 else 1 end, case when romanji like ? then 0 else 1 end, case when kanji like ? then 0 else 1 end, case when thai like ? then 0 else 1 end, yomikata limit 100", new String[]{query_center_text, query_center_text, query_center_text, query_center_text, query_center_text, query_center_text, query_text, query_text, query_text, query_text, query_start_text, query_start_text, query_start_text, query_start_text});
                break;
            case SearchTypeJapaneseEnglish:
                // Mirrors the Thai case, filtering and ranking on english instead.
                cursor = database.rawQuery("select kotoba.rowid as id,* from kotoba left join note on note.kotoba_id = kotoba.rowid where (yomikata like ? or kanji like ? or word_type like ? or romanji like ? or thai like ? or english like ?) and english != '' order by case when yomikata like ? then 0 else 1 end, case when romanji like ? then 0 else 1 end, case when kanji like ? then 0 else 1 end, case when english like ? then 0 else 1 end,case when yomikata like ? then 0 else 1 end, case when romanji like ? then 0 else 1 end, case when kanji like ? then 0 else 1 end, case when english like ? then 0 else 1 end, yomikata limit 100", new String[]{query_center_text, query_center_text, query_center_text, query_center_text, query_center_text, query_center_text, query_text, query_text, query_text, query_text, query_start_text, query_start_text, query_start_text, query_start_text});
                break;
            default:
                // An unmatched type leaves the cursor null, so an empty list is returned.
                cursor = null;
        }
        if (cursor != null) {
            list = createList(cursor);
            cursor.close();
        }
        return list;
    }

}
