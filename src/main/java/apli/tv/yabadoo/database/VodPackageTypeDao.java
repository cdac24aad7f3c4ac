/*
 * Inserts, reads and deletes rows of vodpackagestypes, each mapped to a PackageType that holds a
 * package id, a user id, a type and two counts kept as strings. open() must run first to create
 * the helper and the writable database shared by all methods, and close() releases them. Queries
 * split rows by package_user_id: it is empty for rows tied only to a package and non-empty for
 * per-user rows.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apli.tv.yabadoo.classes.AppConfig;
import models.PackageType;

import java.util.ArrayList;

/**
 * @//TODO this is class handle the packages type, and which package has a certain type
 */
public class VodPackageTypeDao {
    /**
     * Null until open() runs, so any call made before it throws NullPointerException.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Context context;

    public VodPackageTypeDao(Context context) {
        this.context = context;
    }

    /**
     * close connection
     */
    public void close() {
        database.close();
        dbHelper.close();
    }

    /**
     * open a connection to write to the table
     */
    public void open() {
        // Uses the same AppConfig name and version as VodPackageDao, so both classes see one
        // database.
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * A method to insert a package type in the table
     */
    public void insertPackageType(PackageType packageType) {
        SQLiteStatement statement = database.
                compileStatement("INSERT INTO vodpackagestypes(package_id, package_user_id, package_type, package_vod_quantity, package_vod_remaining)" + " VALUES (?, ?, ?, ?, ?);");

        // The finally block closes the statement even when bindString throws on a null field or
        // the insert fails. Values bind in the same order as the column list.
        try {
            statement.bindString(1, packageType.packageId);
            statement.bindString(2, packageType.packageUserId);
            statement.bindString(3, packageType.type);
            statement.bindString(4, packageType.quantity);
            statement.bindString(5, packageType.remaining);
            statement.execute();
        } finally {
            statement.close();
        }

    }

    /**
     * @return package detals
     */
    @SuppressLint("Range")
    public ArrayList<PackageType> getPackageTypesByIdAndType(String packageId, String type) {
        ArrayList<PackageType> packageTypes = new ArrayList<>();
        // Returns only per-user rows (non-empty user id) for this package and type that still have
        // a remaining count other than the string "0".
        Cursor cursor = database.rawQuery("SELECT * FROM vodpackagestypes where package_id=? and package_type=? and package_user_id<>'' and package_vod_remaining<>'0'", new String[]{packageId, type});
        while (cursor.moveToNext()) {
            PackageType pt = new PackageType();
            pt.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            pt.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            pt.type = cursor.getString(cursor.getColumnIndex("package_type"));
            pt.quantity = cursor.getString(cursor.getColumnIndex("package_vod_quantity"));
            pt.remaining = cursor.getString(cursor.getColumnIndex("package_vod_remaining"));
            packageTypes.add(pt);

        }
        cursor.close();
        return packageTypes;
    }

    /**
     * @return all package details
     */
    @SuppressLint("Range")
    public ArrayList<PackageType> getAllPackageTypes() {
        ArrayList<PackageType> packageTypes = new ArrayList<>();
        // No filter: rows with and without a user id are both returned.
        Cursor cursor = database.
                rawQuery("SELECT * FROM vodpackagestypes", null);
        while (cursor.moveToNext()) {
            PackageType pt = new PackageType();
            pt.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            pt.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            pt.type = cursor.getString(cursor.getColumnIndex("package_type"));
            pt.quantity = cursor.getString(cursor.getColumnIndex("package_vod_quantity"));
            pt.remaining = cursor.getString(cursor.getColumnIndex("package_vod_remaining"));
            packageTypes.add(pt);
        }
        cursor.close();
        return packageTypes;
    }

    /**
     * @return package types that have package id packageId and no user id
     */
    @SuppressLint("Range")
    public ArrayList<PackageType> getPackageTypesById(String packageId) {
        ArrayList<PackageType> packageTypes = new ArrayList<>();
        // Only rows with an empty user id; the per-user copies of this package are excluded.
        Cursor cursor = database.rawQuery("SELECT * FROM vodpackagestypes where package_id=? and package_user_id=''", new String[]{packageId});
        while (cursor.moveToNext()) {
            PackageType pt = new PackageType();
            pt.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            pt.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            pt.type = cursor.getString(cursor.getColumnIndex("package_type"));
            pt.quantity = cursor.getString(cursor.getColumnIndex("package_vod_quantity"));
            pt.remaining = cursor.getString(cursor.getColumnIndex("package_vod_remaining"));
            packageTypes.add(pt);

        }
        cursor.close();
        return packageTypes;
    }

    /**
     * delete all package types that have a user id
     */
    public void deleteCustomPackageTypes() {
        // Rows with an empty user id are kept, and vodpackages is not touched.
        database.execSQL("DELETE FROM vodpackagestypes where package_user_id <> ''");
    }

    /**
     * delete all package types
     */
    public void deleteAllPackageTypes() {
        database.execSQL("DELETE FROM vodpackagestypes");
    }

    /**
     * delete package details information
     */
    public void deletePackageTypesById(String packageId) {
        // Removes every row with this package_id, whatever its user id.
        database.execSQL("DELETE FROM vodpackagestypes WHERE package_id=?", new String[]{packageId});
    }


}
