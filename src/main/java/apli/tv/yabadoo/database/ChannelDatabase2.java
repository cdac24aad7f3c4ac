/*
 * Keeps pairs of package user id and video id in the SQLite table vodpackagesvideos, and each pair
 * travels as a FavoriteEntry. open() must run first to create the helper and the writable handle
 * that the other methods share. Pairs are written either one at a time or as a batch inside one
 * transaction. They are read back either as all packages for one video or as the single pair that
 * matches both ids.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apli.tv.yabadoo.classes.AppConfig;

import models.FavoriteEntry;

import java.util.ArrayList;

public class ChannelDatabase2 {
    Context context;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    public ChannelDatabase2(Context context) {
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
    public void insertPackageVideos(ArrayList<FavoriteEntry> packageVideos){
        // The whole batch runs in one transaction, so its rows are committed together once
        // setTransactionSuccessful is reached before endTransaction.
        database.beginTransaction();
        SQLiteStatement stmt = database.compileStatement("REPLACE INTO vodpackagesvideos(package_user_id, video_id) VALUES(?, ?);");
        for(int i=0;i<packageVideos.size();i++){
            FavoriteEntry packageVideo=packageVideos.get(i);
            stmt.bindString(1, packageVideo.packageUserId);
            stmt.bindString(2, packageVideo.videoId);
            stmt.executeInsert();
            // One compiled statement is reused, so both bindings are cleared before the next entry
            // is bound; an empty list runs no insert and commits an empty transaction.
            stmt.clearBindings();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        dbHelper.close();
    }
    @SuppressLint("Range")
    public ArrayList<FavoriteEntry> getPackagesForVideo(String videoid){
        ArrayList<FavoriteEntry> packageVideos=new ArrayList<FavoriteEntry>();
        // Returns one entry per pair stored for the video, or an empty list when there are none.
        Cursor cursor = database.rawQuery("select * from vodpackagesvideos WHERE video_id=?", new String[]{videoid});
        while (cursor.moveToNext()) {
            FavoriteEntry packageVideo = new FavoriteEntry();
            packageVideo.packageUserId= cursor.getString(cursor.getColumnIndex("package_user_id"));
            packageVideo.videoId=cursor.getString(cursor.getColumnIndex("video_id"));
            packageVideos.add(packageVideo);
        }
        cursor.close();
        return packageVideos;
    }
    @SuppressLint("Range")
    public FavoriteEntry getPackageVideo(String packageUserId,String videoid){
        FavoriteEntry packageVideo=null;
        Cursor cursor = database.rawQuery("select * from vodpackagesvideos WHERE package_user_id=? and video_id=?", new String[]{packageUserId,videoid});
        // Only the first row is looked at; when nothing matches, the result stays null.
        if (cursor.moveToNext()) {
            packageVideo = new FavoriteEntry();
            packageVideo.packageUserId= cursor.getString(cursor.getColumnIndex("package_user_id"));
            packageVideo.videoId=cursor.getString(cursor.getColumnIndex("video_id"));
        }
        cursor.close();
        return packageVideo;
    }
    public void deleteAll(){
        database.execSQL("delete from vodpackagesvideos;");
    }
    public void insertPackageVideo(FavoriteEntry entry){
        // Does the same REPLACE as the batch insert for a single pair, outside any explicit
        // transaction, so a pair that clashes on a unique key overwrites the stored one.
        database.execSQL("REPLACE INTO vodpackagesvideos(package_user_id, video_id) VALUES(?, ?);", new String[]{entry.packageUserId,entry.videoId});

    }

}
