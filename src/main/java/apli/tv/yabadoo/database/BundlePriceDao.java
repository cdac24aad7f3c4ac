/*
 * Reads and writes rows of the bundlesprices table, mapping each row's ten text columns onto a
 * BundlePrice. A caller must call open() first, which builds a DatabaseHelper from the AppConfig
 * name and version and keeps its writable database in a field that every query and write then
 * uses; close() releases both. The three readers run the same cursor-to-model loop under different
 * WHERE clauses. Writes go straight through execSQL with bound arguments, one statement per call.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apli.tv.yabadoo.classes.AppConfig;
import models.BundlePrice;

import java.util.ArrayList;

public class BundlePriceDao {
    /**
     * Both fields are set only by open(); until then they are null, so any other method, close()
     * included, throws NullPointerException.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Kept from construction so open() can build a helper from it later.
     */
    Context context;

    public BundlePriceDao(Context context)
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
        // A new helper is made on every open(), and getWritableDatabase may create or upgrade the
        // database file on first use, so this call can do disk work.
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * getColumnIndex returns -1 for a column the table lacks; the annotation only stops lint from
     * flagging that, so a missing column is not caught at build time.
     */
    @SuppressLint("Range")
    public ArrayList<BundlePrice> getAll(){
        ArrayList<BundlePrice> items = new ArrayList<>();
        // With no WHERE or ORDER BY, every row comes back in whatever order SQLite yields; an
        // empty table gives an empty list rather than null.
        Cursor cursor = database.rawQuery("SELECT * FROM bundlesprices", null);
        while (cursor.moveToNext()) {
            BundlePrice model = new BundlePrice();
            // Every column is read with getString, so numeric values such as balance arrive as
            // text and a NULL column becomes a null field.
            model.balance = cursor.getString(cursor.getColumnIndex("balance"));
            model.duration = cursor.getString(cursor.getColumnIndex("duration"));
            model.bundleId = cursor.getString(cursor.getColumnIndex("bundleid"));
            model.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            model.planModel = cursor.getString(cursor.getColumnIndex("plan_model"));
            model.oldBalance = cursor.getString(cursor.getColumnIndex("old_balance"));
            model.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            model.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            model.doublePlay = cursor.getString(cursor.getColumnIndex("double_play"));
            model.id = cursor.getString(cursor.getColumnIndex("id"));
            items.add(model);
        }
        cursor.close();
        return items;
    }

    @SuppressLint("Range")
    public ArrayList<BundlePrice> getPlanModel0ByBundle(String bundleId){
        ArrayList<BundlePrice> items = new ArrayList<>();
        // bundleId is bound as an argument, not spliced into the SQL, and plan_model is matched
        // against the text '0'; for bundle "7" with rows of plan_model 0, 1 and 0 this returns the
        // two 0 rows.
        Cursor cursor = database.rawQuery("SELECT * FROM bundlesprices WHERE bundleid=? and plan_model='0'", new String[] {bundleId});
        while (cursor.moveToNext()) {
            BundlePrice model = new BundlePrice();
            model.balance = cursor.getString(cursor.getColumnIndex("balance"));
            model.duration = cursor.getString(cursor.getColumnIndex("duration"));
            model.bundleId = cursor.getString(cursor.getColumnIndex("bundleid"));
            model.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            model.planModel = cursor.getString(cursor.getColumnIndex("plan_model"));
            model.oldBalance = cursor.getString(cursor.getColumnIndex("old_balance"));
            model.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            model.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            model.doublePlay = cursor.getString(cursor.getColumnIndex("double_play"));
            model.id = cursor.getString(cursor.getColumnIndex("id"));
            items.add(model);
        }
        cursor.close();
        return items;
    }

    @SuppressLint("Range")
    public ArrayList<BundlePrice> getPlanModel1ByBundle(String bundleId){
        ArrayList<BundlePrice> items = new ArrayList<>();
        // Same query as the plan_model '0' reader except for the literal; for that same bundle "7"
        // it returns the single plan_model 1 row.
        Cursor cursor = database.rawQuery("SELECT * FROM bundlesprices WHERE bundleid=? and plan_model='1'", new String[] {bundleId});
        while (cursor.moveToNext()) {
            BundlePrice model = new BundlePrice();
            model.balance = cursor.getString(cursor.getColumnIndex("balance"));
            model.duration = cursor.getString(cursor.getColumnIndex("duration"));
            model.bundleId = cursor.getString(cursor.getColumnIndex("bundleid"));
            model.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            model.planModel = cursor.getString(cursor.getColumnIndex("plan_model"));
            model.oldBalance = cursor.getString(cursor.getColumnIndex("old_balance"));
            model.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            model.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            model.doublePlay = cursor.getString(cursor.getColumnIndex("double_play"));
            model.id = cursor.getString(cursor.getColumnIndex("id"));
            items.add(model);
        }
        cursor.close();
        return items;
    }

    /**
     * Every plan of one bundle, whatever its plan_model.
     */
    @SuppressLint("Range")
    public ArrayList<BundlePrice> getPrices(String bundleId){
        // With no plan_model filter, bundle "7" from the example above yields all three rows,
        // which is what the two filtered readers return together plus any row with another
        // plan_model value.
        ArrayList<BundlePrice> items = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM bundlesprices WHERE bundleid=?", new String[] {bundleId});
        while (cursor.moveToNext()) {
            BundlePrice model = new BundlePrice();
            model.balance = cursor.getString(cursor.getColumnIndex("balance"));
            model.duration = cursor.getString(cursor.getColumnIndex("duration"));
            model.bundleId = cursor.getString(cursor.getColumnIndex("bundleid"));
            model.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            model.planModel = cursor.getString(cursor.getColumnIndex("plan_model"));
            model.oldBalance = cursor.getString(cursor.getColumnIndex("old_balance"));
            model.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            model.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            model.doublePlay = cursor.getString(cursor.getColumnIndex("double_play"));
            model.id = cursor.getString(cursor.getColumnIndex("id"));
            items.add(model);
        }
        cursor.close();
        return items;
    }

    public void clearAll(){
        // Empties the whole table in one statement; run outside an explicit transaction, it
        // commits at once.
        database.execSQL("DELETE FROM bundlesprices");
    }

    public void deleteByBundle(String bundleId){
        // Removes every price row of one bundle, whatever its plan_model; an id with no rows
        // deletes nothing and raises no error.
        database.execSQL("DELETE FROM bundlesprices WHERE bundleid=?", new String[]{bundleId});
    }

    public void insert(BundlePrice item){
        // REPLACE makes a row that clashes with an existing one on a unique or primary key replace
        // it instead of failing; with no clash it adds a row. The argument array must follow the
        // column list, so duration comes first and balance second, unlike the order the readers
        // fill the model.
        database.execSQL("REPLACE INTO bundlesprices(duration, balance, bundleid, disconnect_time, plan_model, old_balance, is_renew, one_time, double_play, id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", new String[]{item.duration, item.balance, item.bundleId, item.disconnectTime, item.planModel, item.oldBalance, item.isRenew, item.oneTime, item.doublePlay, item.id});
    }
}
