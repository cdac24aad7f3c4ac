/*
 * Reads and writes the vodpackages table of the app's SQLite database, turning each row into a
 * PackageItem and usually attaching its PackageType rows from vodpackagestypes through a second
 * query per package row. open() must be called first: it builds a DatabaseHelper and keeps one
 * writable database that every method shares, and close() releases both. Offer rows carry an empty
 * package_user_id and are read by the unpurchased query, while the purchased queries join on a
 * user id and require package_is_purchased='1'. Most reads follow the same path: an outer cursor
 * over packages, an inner cursor over types, and both closed before the list is returned.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apli.tv.yabadoo.classes.AppConfig;
import models.OwnedContent;
import models.PackageItem;
import models.PackageType;

import java.util.ArrayList;

/**
 * @//TODO this class is to handle the available packages and selecting them.
 */
public class VodPackageDao {
    /**
     * Created in open(); it stays null until then, so calling close() or any query before open()
     * throws NullPointerException.
     */
    DatabaseHelper dbHelper;
    /**
     * The single writable handle that every query and statement in this class runs on.
     */
    SQLiteDatabase database;
    Context context;

    /**
     * Only stores the context; no database work happens until open() is called.
     */
    public VodPackageDao(Context context) {
        this.context = context;
    }

    /**
     * close the connection
     */
    public void close() {
        // Closes the handle first, then the helper that created it; after this, open() must be
        // called again before any other method.
        database.close();
        dbHelper.close();
    }

    /**
     * open a connection
     */
    public void open() {
        // A new helper is built on each call with the database name and version from AppConfig,
        // the same values VodPackageTypeDao uses, so both classes work on one database file.
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        database = dbHelper.getWritableDatabase();
    }

    /**
     *
     * @param item the package to insert in the table.
     */
    public void insertPackage(PackageItem item) {
        // Values are bound by position, so the column list and bind indexes 1 to 10 must stay in
        // the same order.
        SQLiteStatement statement = database.
                compileStatement(
                        "INSERT INTO vodpackages(package_id, package_user_id, package_label, package_price, package_is_purchased, package_purchase_date, package_duration, orderid_fk, is_renew, one_time)" +
                                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        // bindString throws IllegalArgumentException on null, so every field of item must be
        // non-null; a row without a user must use an empty packageUserId, not null.
        statement.bindString(1, item.id);
        statement.bindString(2, item.packageUserId);
        statement.bindString(3, item.name);
        statement.bindString(4, item.price);
        statement.bindString(5, item.isPurchased);
        statement.bindString(6, item.purchaseDate);
        statement.bindString(7, item.duration);
        statement.bindString(8, item.orderId);
        statement.bindString(9, item.isRenew);
        statement.bindString(10, item.oneTime);
        // Runs the insert; closing the statement afterwards releases the compiled SQL.
        statement.execute();
        statement.close();

    }

    /**
     * @return a list of owned packages, each paired with its owned content.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> getPackagesWithOwnedContent() {
        // One entry per joined row: element 0 is the PackageItem and element 1 is its
        // OwnedContent, so callers must cast by position.
        ArrayList<Object[]> packages = new ArrayList<>();
        // The join keeps only packages that have an ownedcontent row with the same package_id and
        // an orderid equal to the package's orderid_fk. A package with two such content rows
        // appears twice, and purchase state plays no part in the filter.
        Cursor cursor = database.rawQuery("select * from vodpackages,ownedcontent where vodpackages.package_id=ownedcontent.package_id AND vodpackages.orderid_fk=ownedcontent.orderid /*AND vodpackages.package_is_purchased='1'*/", null);
        while (cursor.moveToNext()) {
            // get the package
            PackageItem packageItem = new PackageItem();
            packageItem.id = cursor.getString(cursor.getColumnIndex("package_id"));
            packageItem.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            packageItem.name = cursor.getString(cursor.getColumnIndex("package_label"));
            packageItem.price = cursor.getString(cursor.getColumnIndex("package_price"));
            packageItem.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));//0: not purchased, 1: purchased
            packageItem.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            packageItem.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            packageItem.orderId = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            packageItem.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            packageItem.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            //package types
            ArrayList<PackageType> packageTypes = new ArrayList<>();
            // Types are matched by package_user_id rather than package_id, so this collects every
            // type row of the same user copy. One extra query runs for each joined row.
            Cursor cursor1 = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_user_id=?", new String[]{packageItem.packageUserId});
            while (cursor1.moveToNext()) {
                PackageType pt = new PackageType();
                pt.packageId = cursor1.getString(cursor1.getColumnIndex("package_id"));
                pt.packageUserId = cursor1.getString(cursor1.getColumnIndex("package_user_id"));
                pt.type = cursor1.getString(cursor1.getColumnIndex("package_type"));
                pt.quantity = cursor1.getString(cursor1.getColumnIndex("package_vod_quantity"));
                pt.remaining = cursor1.getString(cursor1.getColumnIndex("package_vod_remaining"));
                packageTypes.add(pt);
            }
            cursor1.close();
            // packageTypes must already be non-null on a new PackageItem, because addAll appends
            // to it.
            packageItem.packageTypes.addAll(packageTypes);
            // get the owned content
            OwnedContent ownedContent = new OwnedContent();
            // The owned content is read from the same joined row as the package above.
            ownedContent.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            ownedContent.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            // The join condition makes package_id equal in both tables, so this value matches
            // packageItem.id.
            ownedContent.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            ownedContent.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            ownedContent.expires = cursor.getString(cursor.getColumnIndex("expires"));
            ownedContent.type = cursor.getString(cursor.getColumnIndex("type"));
            ownedContent.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            // is_renew and one_time are read under the same names as for the package, from the
            // same cursor and row. ownedContent.isRenew and ownedContent.oneTime therefore always
            // equal packageItem.isRenew and packageItem.oneTime.
            ownedContent.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            ownedContent.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            ownedContent.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            ownedContent.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
            ownedContent.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            packages.add(new Object[]{packageItem, ownedContent});
        }
        cursor.close();
        return packages;
    }


    /**
     * @return purchased packages where type
     */
    @SuppressLint("Range")
    public ArrayList<PackageItem> getPurchasedPackagesByType(String type) {
        Cursor cursor;
        ArrayList<PackageItem> packages = new ArrayList<>();
        // The join returns one row for each type row of the requested type that shares the
        // package's user id. A purchased package with two rows of that type is therefore added
        // twice.
        cursor = database.rawQuery("SELECT * FROM vodpackages,vodpackagestypes WHERE vodpackages.package_user_id=vodpackagestypes.package_user_id and vodpackagestypes.package_type=? and vodpackages.package_is_purchased='1'", new String[]{type});
        while (cursor.moveToNext()) {
            PackageItem item = new PackageItem();
            item.id = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.name = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));//0: not purchased, 1: purchased
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderId = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            ArrayList<PackageType> packageTypes = new ArrayList<>();
            //package types
            Cursor cursor1 = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_user_id=?", new String[]{item.packageUserId});
            boolean found = false;
            while (cursor1.moveToNext()) {
                //package types
                PackageType pt = new PackageType();
                pt.packageId = cursor1.getString(cursor1.getColumnIndex("package_id"));
                pt.packageUserId = cursor1.getString(cursor1.getColumnIndex("package_user_id"));
                pt.type = cursor1.getString(cursor1.getColumnIndex("package_type"));
                pt.quantity = cursor1.getString(cursor1.getColumnIndex("package_vod_quantity"));
                pt.remaining = cursor1.getString(cursor1.getColumnIndex("package_vod_remaining"));
                // An item is kept only if some type row has the requested type and a remaining
                // count other than the string "0". Example: with types (movie, "3") and (series,
                // "0"), a request for movie keeps the item, but a request for series drops it even
                // though the SQL join matched.
                if (type == null || (type.equals(pt.type) && !pt.remaining.equals("0"))) {
                    found = true;
                }
                packageTypes.add(pt);
            }
            cursor1.close();
            item.packageTypes.addAll(packageTypes);

            if (found)
                packages.add(item);
            int i = packages.size();
        }
        cursor.close();
        return packages;
    }

    /**
     * @return purchased packages where type whose vod quantity reaches the configured minimum
     */
    @SuppressLint("Range")
    public ArrayList<PackageItem> getPurchasedPackagesWithQuantity(String type) {
        Cursor cursor;
        ArrayList<PackageItem> packages = new ArrayList<>();
        // The minimum quantity is the value of AppConfig.ShortIntervalMs, concatenated into the
        // SQL text instead of bound. Every later step matches getPurchasedPackagesByType.
        cursor = database.rawQuery("SELECT * FROM vodpackages,vodpackagestypes WHERE vodpackages.package_user_id=vodpackagestypes.package_user_id and vodpackagestypes.package_type=? and vodpackagestypes.package_vod_quantity>=" + AppConfig.ShortIntervalMs + " and vodpackages.package_is_purchased='1'", new String[]{type});
        while (cursor.moveToNext()) {
            PackageItem item = new PackageItem();
            item.id = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.name = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));//0: not purchased, 1: purchased
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderId = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            ArrayList<PackageType> packageTypes = new ArrayList<>();
            //package types
            Cursor cursor1 = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_user_id=?", new String[]{item.packageUserId});
            boolean found = false;
            while (cursor1.moveToNext()) {
                //package types
                PackageType pt = new PackageType();
                pt.packageId = cursor1.getString(cursor1.getColumnIndex("package_id"));
                pt.packageUserId = cursor1.getString(cursor1.getColumnIndex("package_user_id"));
                pt.type = cursor1.getString(cursor1.getColumnIndex("package_type"));
                pt.quantity = cursor1.getString(cursor1.getColumnIndex("package_vod_quantity"));
                pt.remaining = cursor1.getString(cursor1.getColumnIndex("package_vod_remaining"));
                // The quantity bound applies only to the joined row. This check looks at remaining
                // alone, so the item survives if any row of the type has a remaining count other
                // than "0", whatever that row's quantity.
                if (type == null || (type.equals(pt.type) && !pt.remaining.equals("0"))) {
                    found = true;
                }
                packageTypes.add(pt);
            }
            cursor1.close();
            item.packageTypes.addAll(packageTypes);

            if (found)
                packages.add(item);
            int i = packages.size();
        }
        cursor.close();
        return packages;
    }

    /**
     * @return unowned packages where type
     */
    @SuppressLint("Range")
    public ArrayList<PackageItem> getUnpurchasedPackagesByType(String type) {
        Cursor cursor;
        ArrayList<PackageItem> packages = new ArrayList<>();
        // Selects unpurchased package rows with an empty user id whose package_id has a type row
        // of the requested type that also has an empty user id. Because the filter is an IN
        // subquery, each package row appears once even when several type rows match.
        String query = "SELECT * FROM vodpackages WHERE package_is_purchased='0' AND package_user_id='' AND vodpackages.package_id IN ( SELECT package_id FROM vodpackagestypes WHERE vodpackagestypes.package_type=? AND package_user_id='')";
        // String.valueOf turns a null type into the text "null", so a null argument matches only a
        // type stored under that literal name.
        cursor = database.rawQuery(query, new String[]{String.valueOf(type)});
        while (cursor.moveToNext()) {
            PackageItem item = new PackageItem();
            item.id = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.name = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));//0: not purchased, 1: purchased
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderId = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            ArrayList<PackageType> packageTypes = new ArrayList<>();
            //package types
            Cursor cursor1 = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_id=? AND package_user_id=''", new String[]{item.id});
            while (cursor1.moveToNext()) {
                PackageType pt = new PackageType();
                pt.packageId = cursor1.getString(cursor1.getColumnIndex("package_id"));
                pt.packageUserId = cursor1.getString(cursor1.getColumnIndex("package_user_id"));
                pt.type = cursor1.getString(cursor1.getColumnIndex("package_type"));
                pt.quantity = cursor1.getString(cursor1.getColumnIndex("package_vod_quantity"));
                pt.remaining = cursor1.getString(cursor1.getColumnIndex("package_vod_remaining"));
                packageTypes.add(pt);
            }
            cursor1.close();
            item.packageTypes.addAll(packageTypes);
            // No further filter: every row the query selected is returned.
            packages.add(item);
        }
        cursor.close();
        return packages;
    }

    /**
     * @return all available packages.
     */
    @SuppressLint("Range")
    public ArrayList<PackageItem> getAllPackages() {
        Cursor cursor;
        ArrayList<PackageItem> packages = new ArrayList<>();
        // Every row is returned, purchased or not, with or without a user id.
        cursor = database.rawQuery("SELECT * FROM vodpackages", null);
        while (cursor.moveToNext()) {
            PackageItem item = new PackageItem();
            item.id = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.name = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));//0: not purchased, 1: purchased
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderId = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            ArrayList<PackageType> packageTypes = new ArrayList<>();
            //package types
            Cursor cursor1 = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_id=?", new String[]{item.id});
            while (cursor1.moveToNext()) {
                PackageType pt = new PackageType();
                pt.packageId = cursor1.getString(cursor1.getColumnIndex("package_id"));
                pt.packageUserId = cursor1.getString(cursor1.getColumnIndex("package_user_id"));
                pt.type = cursor1.getString(cursor1.getColumnIndex("package_type"));
                pt.quantity = cursor1.getString(cursor1.getColumnIndex("package_vod_quantity"));
                pt.remaining = cursor1.getString(cursor1.getColumnIndex("package_vod_remaining"));
                packageTypes.add(pt);
            }
            cursor1.close();
            item.packageTypes.addAll(packageTypes);
            packages.add(item);
        }
        cursor.close();
        return packages;
    }

    /**
     * @return all available packages where type.
     */
    @SuppressLint("Range")
    public ArrayList<PackageItem> getPackagesByType(String type) {
        Cursor cursor;
        ArrayList<PackageItem> packages = new ArrayList<>();
        // Joined on package_id, unlike the purchased queries, which join on user id. One row comes
        // back per matching type row, so an item repeats when its package_id has several rows of
        // that type, for example an empty-user-id row and a user row.
        cursor = database.rawQuery("SELECT * FROM vodpackages,vodpackagestypes WHERE vodpackages.package_id=vodpackagestypes.package_id and vodpackagestypes.package_type=?", new String[]{type});
        while (cursor.moveToNext()) {
            PackageItem item = new PackageItem();
            item.id = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.name = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));//0: not purchased, 1: purchased
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderId = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            ArrayList<PackageType> packageTypes = new ArrayList<>();
            //package types
            Cursor cursor1 = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_id=?", new String[]{item.id});
            while (cursor1.moveToNext()) {
                PackageType pt = new PackageType();
                pt.packageId = cursor1.getString(cursor1.getColumnIndex("package_id"));
                pt.packageUserId = cursor1.getString(cursor1.getColumnIndex("package_user_id"));
                pt.type = cursor1.getString(cursor1.getColumnIndex("package_type"));
                pt.quantity = cursor1.getString(cursor1.getColumnIndex("package_vod_quantity"));
                pt.remaining = cursor1.getString(cursor1.getColumnIndex("package_vod_remaining"));
                packageTypes.add(pt);
            }
            cursor1.close();
            item.packageTypes.addAll(packageTypes);
            packages.add(item);
        }
        cursor.close();
        return packages;
    }


    /**
     * @return the package details of passed package id, or null if none.
     */
    @SuppressLint("Range")
    public PackageItem getPackageById(String packageId) {
        // Created before the lookup but returned only when a row exists. Its packageTypes are not
        // loaded here.
        PackageItem item = new PackageItem();
        Cursor cursor = database.rawQuery("select * from vodpackages where package_id=?", new String[]{packageId});
        // If several rows share this package_id, only the first one the cursor returns is used.
        if (cursor.moveToNext()) {
            item.id = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.name = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));//0: not purchased, 1: purchased
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderId = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            // The cursor is closed on this path before returning, and separately on the no-match
            // path below.
            cursor.close();
            return item;
        }
        cursor.close();
        return null;
    }

    /**
     * delete purchased packages from the table
     */
    public void deletePurchasedPackages() {
        // Only vodpackages rows are removed; their vodpackagestypes rows stay until
        // VodPackageTypeDao deletes them.
        database.execSQL("DELETE FROM vodpackages WHERE package_is_purchased='1'");
    }


    /**
     * delete all packages from the table
     */
    public void deleteAllPackages() {
        // Clears vodpackages only; the types table is left unchanged.
        database.execSQL("DELETE FROM vodpackages");
    }

    /**
     * delete package of id packageId from the table
     */
    public void deletePackageById(String packageId) {
        // Removes every row with this package_id, whether or not it has a user id.
        database.execSQL("DELETE FROM vodpackages WHERE package_id=?", new String[]{packageId});
    }

    /**
     * mark the packages of the given package user id as purchased in the table
     */
    public void markPackagesPurchased(String packageUserId) {
        // Sets the flag on every row with this user id. Nothing changes if no row matches, and an
        // empty string marks all rows without a user id.
        String query = "Update vodpackages set package_is_purchased ='1' WHERE package_user_id =?";
        database.execSQL(query, new String[]{packageUserId});
    }



}
