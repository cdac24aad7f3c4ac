/*
 * Caches device records in the SQLite table owneddevices, turning each row into a Device object
 * and each Device back into a row. open() creates the helper and the writable handle that each
 * method relies on, so it must be called first. A lookup by id never returns null; when the id is
 * missing it returns a Device with its fields unset.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;

import models.Device;

import java.util.ArrayList;

public class DeviceDatabase {
    Context context;
    DatabaseHelper dbHelper;
    /**
     * Null until open() runs.
     */
    SQLiteDatabase database;
    public DeviceDatabase(Context context) {
        super();
        this.context=context;
    }
    public void open(){
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        database = dbHelper.getWritableDatabase();
    }
    public void close(){
        dbHelper.close();
        database.close();
    }

    @SuppressLint("Range")
    public ArrayList<Device> getAllDevices(){
        ArrayList<Device> myEntries = new ArrayList<Device>();
        // Reads every stored device with no ordering; an empty table gives an empty list.
        Cursor cursor = database.rawQuery("select * from owneddevices", null);
        while (cursor.moveToNext()) {
            Device m = new Device();
            m.deviceId= cursor.getString(cursor.getColumnIndex("device_id"));
            m.deviceType= cursor.getString(cursor.getColumnIndex("device_type"));
            // The device_os column loads into platform, the same field insertDevice writes back to
            // device_os.
            m.platform= cursor.getString(cursor.getColumnIndex("device_os"));
            m.deviceOsVersion=cursor.getString(cursor.getColumnIndex("device_osversion"));
            m.appVersion=cursor.getString(cursor.getColumnIndex("device_appversion"));
            m.activeDevice=cursor.getString(cursor.getColumnIndex("active_device"));
            myEntries.add(m);
        }
        cursor.close();
        return myEntries;
    }

    @SuppressLint("Range")
    public Device getDevice(String device_id){
        // This object is created before the query, so when no row matches the method returns it
        // with its fields at their defaults rather than null; callers must check a field such as
        // deviceId to tell a miss from a hit.
        Device d=new Device();
        Cursor cursor = database.rawQuery("select * from owneddevices where device_id=?", new String[]{device_id});
        if (cursor.moveToNext()) {
            // Logs the requested id at verbose level each time a matching row is found.
            Log.v("inside if",device_id);
            d.deviceId=cursor.getString(cursor.getColumnIndex("device_id"));
            d.deviceType=cursor.getString(cursor.getColumnIndex("device_type"));
            d.platform=cursor.getString(cursor.getColumnIndex("device_os"));
            d.deviceOsVersion=cursor.getString(cursor.getColumnIndex("device_osversion"));
            d.appVersion=cursor.getString(cursor.getColumnIndex("device_appversion"));
            d.activeDevice=cursor.getString(cursor.getColumnIndex("active_device"));
        }
        cursor.close();
        return d;
    }
    public void deleteDevice(String id){
        database.execSQL("DELETE FROM owneddevices where device_id=?", new String[]{id});
    }
    public void deleteAll(){
        database.execSQL("DELETE FROM owneddevices");
    }
    public void insertDevice(Device i){
        // REPLACE swaps out any row that clashes on a unique key; the values are bound in array
        // order, so the array must follow the column list exactly.
        database.execSQL("REPLACE INTO owneddevices(device_id, device_type, device_os, device_osversion, device_appversion, active_device) VALUES(?, ?, ?, ?, ?, ?);", new String[]{i.deviceId,i.deviceType,i.platform,i.deviceOsVersion,i.appVersion,i.activeDevice});

    }
}
