/*
 * Stores and queries notification rows in the app's SQLite database through a writable handle that
 * open creates and close releases, so open must run before any other method. saveNotification
 * writes a NotificationRecord into the notifications table, the read methods turn rows back into
 * records, and the update methods set the is_read and is_popup flags that getPopupNotifications
 * filters on. The read methods catch any exception, log it and return null instead of throwing.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import apli.tv.yabadoo.classes.AppConfig;
import models.NotificationRecord;

public class NotificationDao {

    Context context;
    DatabaseHelper dbHelper;
    /**
     * Null until open runs; every query and update goes through it.
     */
    SQLiteDatabase db;

    public NotificationDao(Context context) {
        this.context = context;
    }

    /**
     * Closes the handle before the helper; before open both fields are null and this throws
     * NullPointerException.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Each call builds a fresh DatabaseHelper from the name and version in AppConfig and takes a
     * writable handle from it.
     */
    public void open() {
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        db = dbHelper.getWritableDatabase();
    }

    public void saveNotification(NotificationRecord not) {
        // REPLACE lets a later save overwrite the earlier row when id is a unique key. The
        // record's contentId is stored in the object column and contentType in type, the columns
        // the read and markRead methods use.
        SQLiteStatement sql = db.compileStatement("REPLACE INTO " + "notifications"
                + "(" + "id" + ", " + "object" + ", " + "message" + ", " + "title" + ", " + "type" + ", " + "logo" + ", " + "service_id" + ", " + "service_type" + ", " + "time" + ", " + "is_read" + ", " + "is_popup" + ", " + "is_trial" + ", " + "is_gift" + ", " + "link" + ", " + "go_live_session" + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

        // bindString rejects null with IllegalArgumentException, so all fifteen record fields must
        // be set before saving.
        sql.bindString(1, not.id);
        sql.bindString(2, not.contentId);
        sql.bindString(3, not.message);
        sql.bindString(4, not.title);
        sql.bindString(5, not.contentType);
        sql.bindString(6, not.logo);
        sql.bindString(7, not.serviceId);
        sql.bindString(8, not.serviceType);
        sql.bindString(9, not.time);
        sql.bindString(10, not.isRead);
        sql.bindString(11, not.isPopup);
        sql.bindString(12, not.isTrial);
        sql.bindString(13, not.isGift);
        sql.bindString(14, not.link);
        sql.bindString(15, not.goLiveSession);

        sql.execute();
        sql.close();

    }

    /**
     * Returns every stored notification in table order, or null when any exception is thrown, so
     * callers must check for null as well as for an empty list.
     */
    @SuppressLint("Range")
    public ArrayList<NotificationRecord> getAllNotifications() {
        try {
            ArrayList<NotificationRecord> notifications = new ArrayList<NotificationRecord>();
            Cursor cursor = db.rawQuery("SELECT * FROM notifications", null);

            while (cursor.moveToNext()) {
                NotificationRecord not = new NotificationRecord();
                not.id = cursor.getString(cursor.getColumnIndex("id"));
                not.message = cursor.getString(cursor.getColumnIndex("message"));
                not.title = cursor.getString(cursor.getColumnIndex("title"));
                not.contentType = cursor.getString(cursor.getColumnIndex("type"));
                not.logo = cursor.getString(cursor.getColumnIndex("logo"));
                not.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
                not.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
                not.contentId = cursor.getString(cursor.getColumnIndex("object"));
                not.time = cursor.getString(cursor.getColumnIndex("time"));
                not.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
                not.isPopup = cursor.getString(cursor.getColumnIndex("is_popup"));
                not.isTrial = cursor.getString(cursor.getColumnIndex("is_trial"));
                not.isGift = cursor.getString(cursor.getColumnIndex("is_gift"));
                not.link = cursor.getString(cursor.getColumnIndex("link"));
                not.goLiveSession = cursor.getString(cursor.getColumnIndex("go_live_session"));

                Log.v("selectAllNotifications", "not.id: " + not.id + " not.message: " + not.message + " not.title: " + not.title + " not.service_type: " + not.serviceType + " not.logo: " + not.logo + " not.service_id: " + not.serviceId);
                notifications.add(not);
            }
            cursor.close();
            return notifications;
        } catch (Exception ex) {
            Log.v("selectAllNot Ex", "" + ex.getMessage());
        }
        // Reached only after an exception has been logged.
        return null;

    }

    /**
     * Returns at most three unread popup notifications, latest time first, or null after a logged
     * exception. DATE('now') is today's UTC date as YYYY-MM-DD text, so a time stored as text in
     * that form passes when it falls on or after the start of today.
     */
    @SuppressLint("Range")
    public ArrayList<NotificationRecord> getPopupNotifications() {
        try {
            ArrayList<NotificationRecord> notifications = new ArrayList<NotificationRecord>();
            Cursor cursor = db.rawQuery("SELECT * FROM notifications where is_popup='1' and is_read='0' and time >= DATE('now')  Order BY time DESC Limit 3", null);

            while (cursor.moveToNext()) {
                NotificationRecord not = new NotificationRecord();
                not.id = cursor.getString(cursor.getColumnIndex("id"));
                not.message = cursor.getString(cursor.getColumnIndex("message"));
                not.title = cursor.getString(cursor.getColumnIndex("title"));
                not.contentType = cursor.getString(cursor.getColumnIndex("type"));
                not.logo = cursor.getString(cursor.getColumnIndex("logo"));
                not.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
                not.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
                not.contentId = cursor.getString(cursor.getColumnIndex("object"));
                not.time = cursor.getString(cursor.getColumnIndex("time"));
                not.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
                not.isPopup = cursor.getString(cursor.getColumnIndex("is_popup"));
                not.isTrial = cursor.getString(cursor.getColumnIndex("is_trial"));
                not.isGift = cursor.getString(cursor.getColumnIndex("is_gift"));
                not.link = cursor.getString(cursor.getColumnIndex("link"));
                not.goLiveSession = cursor.getString(cursor.getColumnIndex("go_live_session"));

                Log.v("selectAllNotifications", "not.id: " + not.id + " not.message: " + not.message + " not.title: " + not.title + " not.service_type: " +
                        not.serviceType + " not.logo: " + not.logo + " not.service_id: " + not.serviceId + " is_popup " + not.isPopup);
                notifications.add(not);
            }
            cursor.close();
            return notifications;

        } catch (Exception ex) {
            Log.v("selectAllNotByPopup Ex", "" + ex.getMessage());
        }
        return null;

    }

    /**
     * Returns the first notification with this id, or null when none matches; a logged exception
     * also gives null, so null alone does not tell the two cases apart.
     */
    @SuppressLint("Range")
    public NotificationRecord getNotificationById(String id) {
        try {
            NotificationRecord not = null;

            Cursor cursor = db.rawQuery("SELECT * FROM notifications where id=?", new String[]{id});
            if (cursor.moveToNext()) {
                not = new NotificationRecord();
                not.id = cursor.getString(cursor.getColumnIndex("id"));
                not.message = cursor.getString(cursor.getColumnIndex("message"));
                not.title = cursor.getString(cursor.getColumnIndex("title"));
                not.contentType = cursor.getString(cursor.getColumnIndex("type"));
                not.logo = cursor.getString(cursor.getColumnIndex("logo"));
                not.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
                not.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
                not.contentId = cursor.getString(cursor.getColumnIndex("object"));
                not.time = cursor.getString(cursor.getColumnIndex("time"));
                not.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
                not.isPopup = cursor.getString(cursor.getColumnIndex("is_popup"));
                not.isTrial = cursor.getString(cursor.getColumnIndex("is_trial"));
                not.isGift = cursor.getString(cursor.getColumnIndex("is_gift"));
                not.link = cursor.getString(cursor.getColumnIndex("link"));
                not.goLiveSession = cursor.getString(cursor.getColumnIndex("go_live_session"));
            }
            cursor.close();
            return not;
        } catch (Exception ex) {
            Log.v("selectNotId Ex", ex.getMessage() + "");
        }
        return null;

    }

    /**
     * Empties the notifications table.
     */
    public void deleteAll() {
        db.execSQL("DELETE FROM notifications");
    }

    public void markOldAsRead(NotificationRecord not) {
        db.execSQL("Update notifications set is_read = '1'  WHERE time < time-'18000000'", new String[]{});
    }

    /**
     * Matches on the object column, which saveNotification fills from contentId, so every
     * notification about that content is marked read and drops out of getPopupNotifications.
     */
    public void markReadByObject(String object) {
        db.execSQL("Update notifications set is_read='1' where object=?", new String[]{object});
    }

    /**
     * Marks the single notification whose id column equals the argument.
     */
    public void markReadById(String object) {
        db.execSQL("Update notifications set is_read='1' where id=?", new String[]{object});
    }

    /**
     * Clearing is_popup keeps the row but removes it from getPopupNotifications; is_read is left
     * as it was.
     */
    public void dismissPopup(String id) {
        db.execSQL("Update notifications set is_popup='0' where id=?", new String[]{id});
    }

    /**
     * Both the content id in object and the service_id must match, so the same content under
     * another service stays unread.
     */
    public void markReadByObjectAndService(String object, String id) {
        db.execSQL("Update notifications set is_read='1' where object=? and service_id=?", new String[]{object, id});
    }
}
