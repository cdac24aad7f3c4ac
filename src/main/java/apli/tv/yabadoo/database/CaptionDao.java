/*
 * Keeps caption rows (id, language, video id) in the captions table and returns those of one
 * video. open() must be called before getByVideoId, clearAll or insert, since all three use the
 * database it sets.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;
import models.Caption;

import java.util.ArrayList;

public class CaptionDao {
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Context context;

    public CaptionDao(Context context)
    {
        this.context = context;
    }

    public void close()
    {
        database.close();
        dbHelper.close();
    }

    public void open()
    {
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        database = dbHelper.getWritableDatabase();
    }

    @SuppressLint("Range")
    public ArrayList<Caption> getByVideoId(String videoId){
        ArrayList<Caption> items = new ArrayList<>();
        // Logs the SQL text with its placeholder, not the bound video id.
        Log.v("sqlCaptions", "SELECT * FROM captions where video_id=? ");
        // A video with no captions gives an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM captions where video_id=? ", new String[]{videoId});
        while (cursor.moveToNext()) {
            Caption item = new Caption();
            item.videoId = cursor.getString(cursor.getColumnIndex("video_id"));
            item.id = cursor.getString(cursor.getColumnIndex("id"));
            item.language = cursor.getString(cursor.getColumnIndex("language"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void clearAll(){
        database.execSQL("DELETE FROM captions");
    }

    public void insert(Caption item){
        // Arguments follow the column list id, language, video_id; a row that clashes on a unique
        // or primary key is replaced rather than rejected.
        database.execSQL("REPLACE INTO captions(id, language, video_id) VALUES (?, ?, ?);", new String[]{item.id ,item.language, item.videoId});
    }
}
