/*
 * Stores and reads rows of the SQLite table playlist, mapping each row to and from a PlaylistItem.
 * The constructor only keeps the context. open() builds the helper and the writable handle that
 * every other method uses, so open() must come before any query and close() after the last one.
 * Reads replace an empty radio_url with the stream url and an empty is_radio with "0", so callers
 * get a usable radio URL and a non-empty flag.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apli.tv.yabadoo.classes.AppConfig;

import models.PlaylistItem;

import java.util.ArrayList;

public class ChannelDatabase {
    Context context;
    DatabaseHelper dbHelper;
    /**
     * Null until open() runs; every query and write below goes through this handle.
     */
    SQLiteDatabase database;
    public ChannelDatabase(Context context) {
        super();
        this.context=context;
    }
    public void open(){
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        database = dbHelper.getWritableDatabase();
    }
    public void close(){
        database.close();
        dbHelper.close();
    }
    public void insertPlaylistItem(PlaylistItem m){
        // REPLACE removes any existing row that clashes with the new one on a unique key of the
        // table and then inserts it, so saving the same item twice leaves one row holding the
        // latest values.
        SQLiteStatement stmt = database.compileStatement("REPLACE INTO playlist(service_id ,service_name, url, logo, radio_url, is_radio) VALUES (?, ?, ?, ?, ?, ?);");
        // bindString throws on null, so each of the six fields of m must be set before this call.
        stmt.bindString(1, m.id);
        stmt.bindString(2, m.name);
        stmt.bindString(3, m.url);
        stmt.bindString(4, m.logo);
        stmt.bindString(5, m.radioUrl);
        stmt.bindString(6, m.isRadio);
        stmt.execute();
        stmt.close();
    }
    /**
     * getColumnIndex gives -1 for an absent column and the annotation only silences lint's warning
     * about that, so each column named below must exist in the playlist table.
     */
    @SuppressLint("Range")
    public ArrayList<PlaylistItem> getAllPlaylistItems(){
        ArrayList<PlaylistItem> myEntries = new ArrayList<PlaylistItem>();
        // Rows come back sorted by service_name, so the list follows name order rather than
        // insertion order; an empty table yields an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM playlist ORDER BY service_name ASC", null);
        while (cursor.moveToNext()) {
            PlaylistItem m = new PlaylistItem();
            m.id=cursor.getString(cursor.getColumnIndex("service_id"));
            m.name=cursor.getString(cursor.getColumnIndex("service_name"));
            m.url=cursor.getString(cursor.getColumnIndex("url"));
            m.logo=cursor.getString(cursor.getColumnIndex("logo"));
            // An empty radio_url falls back to the stream url: a row with url "a" and radio_url ""
            // gives radioUrl "a".
            if(cursor.getString(cursor.getColumnIndex("radio_url")).equals("")){
                m.radioUrl=m.url;
            }else {
                m.radioUrl=cursor.getString(cursor.getColumnIndex("radio_url"));
            }
            // An empty is_radio is read as "0", so this field is never left as an empty string.
            if(cursor.getString(cursor.getColumnIndex("is_radio")).equals("")){
                m.isRadio="0";
            }else {
                m.isRadio=cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            myEntries.add(m);
        }
        cursor.close();
        return myEntries;
    }
    @SuppressLint("Range")
    public PlaylistItem getPlaylistItem(String id){
        PlaylistItem m=null;
        Cursor cursor = database.rawQuery("select * from playlist where service_id=?", new String[]{id});
        // Only the first matching row is read; with no match m stays null and the method returns
        // null.
        if (cursor.moveToNext()) {
            m = new PlaylistItem();
            m.id=cursor.getString(cursor.getColumnIndex("service_id"));
            m.name=cursor.getString(cursor.getColumnIndex("service_name"));
            m.url=cursor.getString(cursor.getColumnIndex("url"));
            m.logo=cursor.getString(cursor.getColumnIndex("logo"));
            if(cursor.getString(cursor.getColumnIndex("radio_url")).equals("")){
                m.radioUrl=m.url;
            }else {
                m.radioUrl=cursor.getString(cursor.getColumnIndex("radio_url"));
            }
            if(cursor.getString(cursor.getColumnIndex("is_radio")).equals("")){
                m.isRadio="0";
            }else {
                m.isRadio=cursor.getString(cursor.getColumnIndex("is_radio"));
            }
        }
        cursor.close();
        return m;
    }
    public void deleteAll(){
        database.execSQL("DELETE FROM playlist");
    }
    public void deletePlaylistItem(String id){
        // The id is bound as a parameter, and an id with no row simply deletes nothing.
        database.execSQL("DELETE FROM playlist where service_id=?", new String[]{id});
    }
    public void updateUrl(String url,String id){
        database.execSQL("Update playlist set url=? where id=?", new String[]{url,id});

    }
}
