/*
 * Holds service price plans in the SQLite table servicesprices, one ServicePrice per row, with
 * every value bound and read as a string. open() creates the helper and the writable handle that
 * the other methods share. Plans are written either as a batch inside one transaction or one at a
 * time. They are read back all at once, per service, or per service and plan model. Deletion works
 * per service, by the service type recorded in the services table, or for the whole table.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apli.tv.yabadoo.classes.AppConfig;

import models.ServicePrice;

import java.util.ArrayList;

public class PriceDatabase {
    Context context;
    DatabaseHelper dbHelper;
    /**
     * Null until open() runs.
     */
    SQLiteDatabase database;
    public PriceDatabase(Context context) {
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
    public void insertPrices(ArrayList<ServicePrice> prices){
        // All rows go in one transaction: if any bind or insert throws, setTransactionSuccessful
        // is skipped and endTransaction in the finally block rolls back every row of the batch.
        database.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            // Compiled once and reused for each price; the bind positions below follow this column
            // list, with id last at position 9.
            stmt = database.compileStatement("REPLACE INTO servicesprices(duration, " +
                    "balance, serviceid, disconnect_time, plan_model, old_balance, is_renew, one_time, id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
            for(int i=0;i<prices.size();i++){
                ServicePrice m=prices.get(i);
                // bindString throws on null, so each of the nine fields of every price must be
                // set, or the whole batch is rolled back.
                stmt.bindString(1, m.duration);
                stmt.bindString(2, m.balance);
                stmt.bindString(3,m.serviceId);
                stmt.bindString(4,m.disconnectTime);
                stmt.bindString(5,m.planModel);
                stmt.bindString(6,m.oldBalance);
                stmt.bindString(7,m.isRenew);
                stmt.bindString(8,m.oneTime);
                stmt.bindString(9,m.id);
                stmt.executeInsert();
                // Clearing the bindings keeps the next price from inheriting a parameter from this
                // one.
                stmt.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            // stmt is still null if compileStatement itself threw, hence the check before closing
            // it.
            if (stmt != null) {
                stmt.close();
            }
            database.endTransaction();
        }
        dbHelper.close();
    }
    @SuppressLint("Range")
    public ArrayList<ServicePrice> getAllPrices(){
        ArrayList<ServicePrice> myEntries = new ArrayList<ServicePrice>();
        // No ORDER BY, so rows come in whatever order SQLite returns them; an empty table gives an
        // empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM servicesprices", null);
        while (cursor.moveToNext()) {
            ServicePrice m = new ServicePrice();
            m.balance=cursor.getString(cursor.getColumnIndex("balance"));
            m.duration=cursor.getString(cursor.getColumnIndex("duration"));
            m.serviceId=cursor.getString(cursor.getColumnIndex("serviceid"));
            m.disconnectTime=cursor.getString(cursor.getColumnIndex("disconnect_time"));
            m.planModel=cursor.getString(cursor.getColumnIndex("plan_model"));
            m.oldBalance=cursor.getString(cursor.getColumnIndex("old_balance"));
            m.isRenew=cursor.getString(cursor.getColumnIndex("is_renew"));
            m.oneTime=cursor.getString(cursor.getColumnIndex("one_time"));
            m.id=cursor.getString(cursor.getColumnIndex("id"));
            myEntries.add(m);
        }
        cursor.close();
        return myEntries;
    }
    @SuppressLint("Range")
    public ArrayList<ServicePrice> getServicePricesPlan0(String serviceid){
        ArrayList<ServicePrice> myEntries = new ArrayList<ServicePrice>();
        // plan_model is compared as the text '0', so only rows whose stored value equals that
        // string match. getServicePricesPlan1 is identical except for '1', and getPricesByService
        // drops this filter.
        Cursor cursor = database.rawQuery("SELECT * FROM servicesprices WHERE serviceid=? and plan_model='0'", new String[]{serviceid});
        while (cursor.moveToNext()) {
            ServicePrice m = new ServicePrice();
            m.balance=cursor.getString(cursor.getColumnIndex("balance"));
            m.duration=cursor.getString(cursor.getColumnIndex("duration"));
            m.serviceId=cursor.getString(cursor.getColumnIndex("serviceid"));
            m.disconnectTime=cursor.getString(cursor.getColumnIndex("disconnect_time"));
            m.planModel=cursor.getString(cursor.getColumnIndex("plan_model"));
            m.oldBalance=cursor.getString(cursor.getColumnIndex("old_balance"));
            m.isRenew=cursor.getString(cursor.getColumnIndex("is_renew"));
            m.oneTime=cursor.getString(cursor.getColumnIndex("one_time"));
            m.id=cursor.getString(cursor.getColumnIndex("id"));
            myEntries.add(m);
        }
        cursor.close();
        return myEntries;
    }
    @SuppressLint("Range")
    public ArrayList<ServicePrice> getServicePricesPlan1(String serviceid){
        ArrayList<ServicePrice> myEntries = new ArrayList<ServicePrice>();
        // Uses the same row mapping as the plan-0 query, limited to this service's rows whose
        // plan_model is '1'.
        Cursor cursor = database.rawQuery("SELECT * FROM servicesprices WHERE serviceid=? and plan_model='1'", new String[]{serviceid});
        while (cursor.moveToNext()) {
            ServicePrice m = new ServicePrice();
            m.balance=cursor.getString(cursor.getColumnIndex("balance"));
            m.duration=cursor.getString(cursor.getColumnIndex("duration"));
            m.serviceId=cursor.getString(cursor.getColumnIndex("serviceid"));
            m.disconnectTime=cursor.getString(cursor.getColumnIndex("disconnect_time"));
            m.planModel=cursor.getString(cursor.getColumnIndex("plan_model"));
            m.oldBalance=cursor.getString(cursor.getColumnIndex("old_balance"));
            m.isRenew=cursor.getString(cursor.getColumnIndex("is_renew"));
            m.oneTime=cursor.getString(cursor.getColumnIndex("one_time"));
            m.id=cursor.getString(cursor.getColumnIndex("id"));
            myEntries.add(m);
        }
        cursor.close();
        return myEntries;
    }
    /**
     * Every plan of one service, whatever its plan_model.
     */
    @SuppressLint("Range")
    public ArrayList<ServicePrice> getPricesByService(String serviceid){
        ArrayList<ServicePrice> myEntries = new ArrayList<ServicePrice>();
        Cursor cursor = database.rawQuery("SELECT * FROM servicesprices WHERE serviceid=?", new String[]{serviceid});
        while (cursor.moveToNext()) {
            ServicePrice m = new ServicePrice();
            m.balance=cursor.getString(cursor.getColumnIndex("balance"));
            m.duration=cursor.getString(cursor.getColumnIndex("duration"));
            m.serviceId=cursor.getString(cursor.getColumnIndex("serviceid"));
            m.disconnectTime=cursor.getString(cursor.getColumnIndex("disconnect_time"));
            m.planModel=cursor.getString(cursor.getColumnIndex("plan_model"));
            m.oldBalance=cursor.getString(cursor.getColumnIndex("old_balance"));
            m.isRenew=cursor.getString(cursor.getColumnIndex("is_renew"));
            m.oneTime=cursor.getString(cursor.getColumnIndex("one_time"));
            m.id=cursor.getString(cursor.getColumnIndex("id"));
            myEntries.add(m);
        }
        cursor.close();
        return myEntries;
    }
    public void deleteLiveServicePrices(){
        // The subquery takes the ids of services whose type is 'live', so only prices of live
        // services are removed and all others stay.
        database.execSQL("DELETE FROM servicesprices WHERE serviceid IN (SELECT id FROM services WHERE type='live')");
    }
    public void deleteAll(){
        // Empties the table but keeps it for later inserts.
        database.execSQL("DELETE FROM servicesprices");
    }
    public void deletePricesForService(String id){
        // Removes every plan of one service; an id with no rows deletes nothing.
        database.execSQL("DELETE FROM servicesprices WHERE serviceid=?", new String[]{id});
    }
    public void deleteVodPricesForMovie(String isMovie){
        // Deletes prices only for vod services whose is_movie equals the given text, leaving live
        // services and other vod services untouched.
        database.execSQL("DELETE FROM servicesprices WHERE serviceid IN (SELECT id FROM services WHERE type='vod' AND is_movie=?)", new String[]{isMovie});
    }
    public void insertPrice(ServicePrice i){
        // Single-row counterpart of insertPrices with the same column order, run outside any
        // explicit transaction; REPLACE overwrites a row that clashes on a unique key.
        database.execSQL("REPLACE INTO servicesprices(duration, balance, serviceid, disconnect_time, plan_model, old_balance, is_renew, one_time, id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);", new String[]{i.duration,i.balance,i.serviceId,i.disconnectTime,i.planModel,i.oldBalance,i.isRenew,i.oneTime,i.id});

    }
}
