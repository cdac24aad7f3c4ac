/*
 * Stores and looks up bundle-to-service links in the bundlesservices table, each a pair of text
 * ids held in a BundleService. open() must run first to set the shared database field. The readers
 * run parameterised selects. insertAll writes many links in one transaction and then closes the
 * helper, so a caller must open() again before using the same instance.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apli.tv.yabadoo.classes.AppConfig;
import models.BundleService;

import java.util.ArrayList;

public class BundleServiceDao {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Context context;

    public BundleServiceDao(Context context)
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

    /**
     * All rows go in through one compiled statement inside one transaction: with three items, a
     * failure on the third reaches endTransaction without setTransactionSuccessful, so the first
     * two are rolled back as well.
     */
    public void insertAll(ArrayList<BundleService> items){
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement("REPLACE INTO bundlesservices(bundle_id, service_id) VALUES(?, ?);");
            for (int i = 0; i< items.size(); i++){
                BundleService item = items.get(i);
                // bindString throws IllegalArgumentException on a null value, so every item needs
                // both ids set.
                statement.bindString(1, item.bundleId);
                statement.bindString(2, item.serviceId);
                statement.executeInsert();
                // Bindings are cleared before the next row so no value from this row carries over.
                statement.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            if (statement != null) {
                statement.close();
            }
            database.endTransaction();
        }
        // Closing the helper also closes the database it opened, so after a batch this instance
        // needs open() before another query.
        dbHelper.close();
    }

    @SuppressLint("Range")
    public ArrayList<BundleService> getAll(){
        ArrayList<BundleService> items = new ArrayList<>();
        String query = "select * from bundlesservices";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            BundleService item = new BundleService();
            item.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            item.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    @SuppressLint("Range")
    public ArrayList<BundleService> getByBundleId(String bundleId){
        ArrayList<BundleService> items = new ArrayList<>();
        String query = "select * from bundlesservices WHERE bundle_id=?";
        // An unknown bundle id gives an empty list, not null.
        Cursor cursor = database.rawQuery(query, new String[] {bundleId});
        while (cursor.moveToNext()) {
            BundleService item = new BundleService();
            item.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            item.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    @SuppressLint("Range")
    public BundleService getByBundleAndService(String bundleId, String serviceId){
        BundleService item = null;
        String query = "select * from bundlesservices WHERE bundle_id=? and service_id=?";
        Cursor cursor = database.rawQuery(query, new String[] {bundleId, serviceId});
        // Only the first matching row is read; with no match the method returns null, so a caller
        // tests for null to learn whether the link exists.
        if (cursor.moveToNext()) {
            item = new BundleService();
            item.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            item.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
        }
        cursor.close();
        return item;
    }

    @SuppressLint("Range")
    public ArrayList<BundleService> getServicesOfBundle(String bundleId){
        ArrayList<BundleService> items = new ArrayList<>();
        // Same query and mapping as getByBundleId, so both return equal lists for the same id.
        String query = "select * from bundlesservices WHERE bundle_id=?";
        Cursor cursor = database.rawQuery(query, new String[]{bundleId});
        while (cursor.moveToNext()) {
            BundleService item = new BundleService();
            item.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            item.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void clearAll(){
        database.execSQL("delete from bundlesservices;");
    }

    public void deleteByBundle(String bundleId){
        database.execSQL("delete from bundlesservices where bundle_id=?", new String[]{bundleId});
    }

    public void deleteByService(String serviceId){
        // Removes the service from every bundle at once; the counterpart of deleteByBundle, keyed
        // on the other column.
        database.execSQL("delete from bundlesservices where service_id=?", new String[]{serviceId});
    }

    public void insert(BundleService item){
        // Same REPLACE as insertAll, but for one pair and outside an explicit transaction, so each
        // call commits on its own.
        database.execSQL("REPLACE INTO bundlesservices(bundle_id, service_id) VALUES(?, ?);", new String[]{item.bundleId, item.serviceId});
    }
}
