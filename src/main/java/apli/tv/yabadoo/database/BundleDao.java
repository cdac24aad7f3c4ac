/*
 * Reads and writes bundle rows in the app's SQLite database, and joins them against the
 * bundlesservices, ownedcontent and servicesofbundle tables. Callers construct it with a Context,
 * call open to create the DatabaseHelper and a writable handle, run queries, then call close. The
 * helper and handle live in fields shared by every method, so calling a query before open fails
 * with a NullPointerException. The read methods copy named columns of each cursor row into new
 * model objects and return them in an ArrayList, while the writes are single SQL statements.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import apli.tv.yabadoo.classes.AppConfig;
import models.BundleItem;
import models.OwnedContent;
import models.Service2;

public class BundleDao {

    Context context;
    DatabaseHelper dbHelper;
    /**
     * Writable handle used by every query and update; null until open runs.
     */
    SQLiteDatabase db;

    public BundleDao(Context context) {
        this.context = context;
    }

    /**
     * Closes the handle before the helper; called before open, both fields are still null and this
     * throws NullPointerException.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Each call builds a fresh DatabaseHelper from the database name and version in AppConfig and
     * takes a writable handle from it.
     */
    public void open() {
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        db = dbHelper.getWritableDatabase();
    }

    public void saveBundle(BundleItem bundle) {

        // REPLACE deletes any existing row that conflicts with the new one on a unique or primary
        // key and then inserts, so if id is such a key, saving the same bundle twice leaves a
        // single row. The column order here must match the bind indexes below.
        SQLiteStatement sql = db.compileStatement("REPLACE INTO " + "bundles"
                + "(" + "id" + ", " + "name" + ", " + "description" + ", " + "logo" + ", " + "status" + ", "
                + "from_search" + ", " + "is_hotnew"  + ", " + "logo_big"
                + ", " + "is_approved" + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
        // bindString rejects null with IllegalArgumentException, so all nine bundle fields bound
        // here must be non-null before saving.
        sql.bindString(1, bundle.bundleId);
        sql.bindString(2, bundle.name);
        sql.bindString(3, bundle.description);
        sql.bindString(4, bundle.logo);
        sql.bindString(5, bundle.status);
        sql.bindString(6, bundle.fromSearch);
        sql.bindString(7, bundle.isHotNew);
        sql.bindString(8, bundle.logoBig);
        sql.bindString(9, bundle.isApproved);
        sql.execute();
        sql.close();
    }


    /**
     * Picks one of three queries from its string arguments. When page_number is "0" it returns the
     * first no_of_rows bundles by name. Otherwise page_number is used as a raw row offset, not a
     * page index: ("10", "20") skips 20 rows and returns rows 21 to 30 by name. Null arguments
     * throw NullPointerException at the first equals.
     */
    @SuppressLint("Range")
    public ArrayList<BundleItem> getBundlesPage(String no_of_rows, String page_number) {
        ArrayList<BundleItem> bundleItems = new ArrayList<>();
        String query = "";
        // Both arguments empty: only bundles that did not come from a search
        if (no_of_rows.equals("") && page_number.equals("")) {
            query = "select * from bundles where from_search ='0';";
        } else {
            if (page_number.equals("0")) {
                query = "select * from bundles ORDER BY name ASC LIMIT " + no_of_rows + ";";
            } else {
                query = "select * from bundles ORDER BY name ASC LIMIT " + no_of_rows + " OFFSET " + page_number + ";";
            }
        }
        // The arguments are spliced into the SQL text and only the cursor loop below is inside the
        // try, so an error raised by rawQuery itself reaches the caller.
        Cursor c = db.rawQuery(query, null);
        try {
            while (c.moveToNext()) {
                BundleItem bundle = new BundleItem();
                bundle.bundleId = c.getString(c.getColumnIndex("id"));
                bundle.name = c.getString(c.getColumnIndex("name"));
                bundle.description = c.getString(c.getColumnIndex("description"));
                bundle.logo = c.getString(c.getColumnIndex("logo"));
                bundle.status = c.getString(c.getColumnIndex("status"));
                bundle.fromSearch = c.getString(c.getColumnIndex("from_search"));
                bundle.isHotNew = c.getString(c.getColumnIndex("is_hotnew"));
                bundle.logoBig = c.getString(c.getColumnIndex("logo_big"));
                bundle.isApproved = c.getString(c.getColumnIndex("is_approved"));
                bundleItems.add(bundle);
            }

        } catch (SQLiteException ex) {
            // A failure while reading rows is logged and the rows read before it are still
            // returned.
            Log.v("selectAllBundles Ex", "" + ex.getMessage());
        } catch (Exception ex) {
            Log.v("Ex selectAllBundles", "" + ex.getMessage());
        }
        // Placed after the catch blocks so the cursor is released whether the loop finished or was
        // cut short by a caught exception.
        c.close();
        return bundleItems;
    }


    /**
     * Returns bundles whose name contains search anywhere, ordered by id. SQLite LIKE ignores
     * ASCII case, and % or _ inside search act as wildcards because they are not escaped.
     */
    @SuppressLint("Range")
    public ArrayList<BundleItem> searchBundles(String search) {
        ArrayList<BundleItem> bundleItems = new ArrayList<BundleItem>();
        String query = "";

        if (!search.equals("")) {
            query = "select * from bundles WHERE name LIKE  ? ORDER BY id";
        } else {
            query = "select * from bundles WHERE name LIKE ? ORDER BY id";
        }

        // An empty search gives the pattern %%, which matches every bundle whose name is not null;
        // a null search has already thrown NullPointerException at the equals check.
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf("%" + search + "%") });
        BundleItem bundle;
        while (cursor.moveToNext()) {
            bundle = new BundleItem();
            bundle.bundleId = cursor.getString(cursor.getColumnIndex("id"));
            bundle.name = cursor.getString(cursor.getColumnIndex("name"));
            bundle.description = cursor.getString(cursor.getColumnIndex("description"));
            bundle.logo = cursor.getString(cursor.getColumnIndex("logo"));
            bundle.status = cursor.getString(cursor.getColumnIndex("status"));
            bundle.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            bundle.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            bundle.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            bundle.isApproved = cursor.getString(cursor.getColumnIndex("is_approved"));
            bundleItems.add(bundle);
        }
        cursor.close();
        Log.v("bundles number", "number= " + bundleItems.size());
        return bundleItems;
    }


    /**
     * Returns the bundles linked to the given id through bundlesservices rows whose service_id
     * equals it. A bundle with several matching link rows appears once per row, and a bundle with
     * none is left out.
     */
    @SuppressLint("Range")
    public ArrayList<BundleItem> getBundlesByService(String partner_id) {
        ArrayList<BundleItem> bundleItems = new ArrayList<>();
        Cursor c = db.rawQuery("select * from bundles,bundlesservices where bundles.id=bundlesservices.bundle_id and bundlesservices.service_id=?", new String[]{partner_id});
        try {
            while (c.moveToNext()) {
                BundleItem bundle = new BundleItem();
                bundle.bundleId = c.getString(c.getColumnIndex("id"));
                bundle.name = c.getString(c.getColumnIndex("name"));
                bundle.description = c.getString(c.getColumnIndex("description"));
                bundle.logo = c.getString(c.getColumnIndex("logo"));
                bundle.status = c.getString(c.getColumnIndex("status"));
                bundle.fromSearch = c.getString(c.getColumnIndex("from_search"));
                bundle.isHotNew = c.getString(c.getColumnIndex("is_hotnew"));
                bundle.logoBig = c.getString(c.getColumnIndex("logo_big"));
                bundle.isApproved = c.getString(c.getColumnIndex("is_approved"));
                bundleItems.add(bundle);
            }
        } catch (SQLiteException ex) {
            Log.v("selectAllBundles SQLiteException", "" + ex.getMessage());
        } catch (Exception ex) {
            Log.v("Ex selectAllBundles", "" + ex.getMessage());
        }
        c.close();
        return bundleItems;
    }

    @SuppressLint("Range")
    public ArrayList<Object[]> getOwnedBundles() {
        ArrayList<Object[]> objectsList = new ArrayList<>();
        Cursor c = db.rawQuery("select * from bundles,ownedcontent where bundles.id = ownedcontent.bundle_id", null);
        while (c.moveToNext()) {
            BundleItem bundle = new BundleItem();
            bundle.bundleId = c.getString(c.getColumnIndex("id"));
            bundle.name = c.getString(c.getColumnIndex("name"));
            bundle.description = c.getString(c.getColumnIndex("description"));
            bundle.logo = c.getString(c.getColumnIndex("logo"));
            bundle.status = c.getString(c.getColumnIndex("status"));
            bundle.fromSearch = c.getString(c.getColumnIndex("from_search"));
            bundle.isHotNew = c.getString(c.getColumnIndex("is_hotnew"));
            bundle.logoBig = c.getString(c.getColumnIndex("logo_big"));
            bundle.isApproved = c.getString(c.getColumnIndex("is_approved"));
            OwnedContent owned = new OwnedContent();
            // Taken from ownedcontent; the join condition makes it equal to the bundle's id.
            owned.bundleId = c.getString(c.getColumnIndex("bundle_id"));
            owned.serviceId = c.getString(c.getColumnIndex("service_id"));
            owned.objectName = c.getString(c.getColumnIndex("object_name"));
            owned.expires = c.getString(c.getColumnIndex("expires"));
            owned.type = c.getString(c.getColumnIndex("type"));
            owned.serviceType = c.getString(c.getColumnIndex("service_type"));
            owned.isRenew = c.getString(c.getColumnIndex("is_renew"));
            owned.orderId = c.getString(c.getColumnIndex("orderid"));
            owned.disconnectTime = c.getString(c.getColumnIndex("disconnect_time"));
            owned.isDisconnect = c.getString(c.getColumnIndex("is_disconnect"));
            owned.oneTime = c.getString(c.getColumnIndex("one_time"));
            objectsList.add(new Object[]{bundle, owned});
        }
        c.close();
        return objectsList;
    }


    /**
     * Same join and pair layout as getOwnedBundles, limited to bundles whose name contains search.
     * disconnect_time and is_disconnect are not read here, so those two OwnedContent fields keep
     * whatever the class initialises them to.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> searchOwnedBundles(String search) {
        ArrayList<Object[]> objectsList = new ArrayList<>();
        Cursor c = db.rawQuery("select * from bundles,ownedcontent where bundles.id = ownedcontent.bundle_id and bundles.name like ?", new String[]{String.valueOf("%" + search + "%")});
        while (c.moveToNext()) {
            BundleItem bundle = new BundleItem();
            bundle.bundleId = c.getString(c.getColumnIndex("id"));
            bundle.name = c.getString(c.getColumnIndex("name"));
            bundle.description = c.getString(c.getColumnIndex("description"));
            bundle.logo = c.getString(c.getColumnIndex("logo"));
            bundle.status = c.getString(c.getColumnIndex("status"));
            bundle.fromSearch = c.getString(c.getColumnIndex("from_search"));
            bundle.isHotNew = c.getString(c.getColumnIndex("is_hotnew"));
            bundle.logoBig = c.getString(c.getColumnIndex("logo_big"));
            bundle.isApproved = c.getString(c.getColumnIndex("is_approved"));

            OwnedContent owned = new OwnedContent();
            owned.bundleId = c.getString(c.getColumnIndex("bundle_id"));
            owned.serviceId = c.getString(c.getColumnIndex("service_id"));
            owned.objectName = c.getString(c.getColumnIndex("object_name"));
            owned.expires = c.getString(c.getColumnIndex("expires"));
            owned.type = c.getString(c.getColumnIndex("type"));
            owned.serviceType = c.getString(c.getColumnIndex("service_type"));
            owned.isRenew = c.getString(c.getColumnIndex("is_renew"));
            owned.orderId = c.getString(c.getColumnIndex("orderid"));
            owned.oneTime = c.getString(c.getColumnIndex("one_time"));
            objectsList.add(new Object[]{bundle, owned});
        }
        c.close();
        return objectsList;
    }


    /**
     * Reads the servicesofbundle rows with the given bundle_id and copies each column into a new
     * Service2; no match gives an empty list.
     */
    @SuppressLint("Range")
    public ArrayList<Service2> getServicesOfBundle(String bundle_id) {
        ArrayList<Service2> services = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from servicesofbundle where bundle_id=?", new String[]{bundle_id});
        Service2 service;
        Log.v("services", "------------------------------------------------");
        while (cursor.moveToNext()) {
            service = new Service2();
            service.id = cursor.getString(cursor.getColumnIndex("id"));
            service.name = cursor.getString(cursor.getColumnIndex("name"));
            service.description = cursor.getString(cursor.getColumnIndex("description"));
            service.type = cursor.getString(cursor.getColumnIndex("type"));
            service.logo = cursor.getString(cursor.getColumnIndex("logo"));
            service.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            service.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            service.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            service.status = cursor.getString(cursor.getColumnIndex("status"));
            service.price = cursor.getString(cursor.getColumnIndex("price"));
            service.link = cursor.getString(cursor.getColumnIndex("link"));
            service.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            service.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            service.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            service.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            service.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            service.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            service.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            // The column is spelled service_categorie; if the name here and the schema ever
            // differ, getColumnIndex returns -1 and getString then fails.
            service.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            service.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            service.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            service.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            service.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            Log.v("service id", service.id);
            services.add(service);
        }
        cursor.close();
        return services;
    }


    /**
     * Returns the first bundle with this id, or null when none matches. is_hotnew is not read, so
     * isHotNew keeps its BundleItem default.
     */
    @SuppressLint("Range")
    public BundleItem getBundleById(String bundleId) {
        Cursor cursor = db.rawQuery("select * from bundles where id=?", new String[]{bundleId});
        BundleItem bundle = null;
        if (cursor.moveToNext()) {
            bundle = new BundleItem();
            bundle.bundleId = cursor.getString(cursor.getColumnIndex("id"));
            bundle.name = cursor.getString(cursor.getColumnIndex("name"));
            bundle.description = cursor.getString(cursor.getColumnIndex("description"));
            bundle.logo = cursor.getString(cursor.getColumnIndex("logo"));
            bundle.status = cursor.getString(cursor.getColumnIndex("status"));
            bundle.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            bundle.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            bundle.isApproved = cursor.getString(cursor.getColumnIndex("is_approved"));
        }
        cursor.close();
        return bundle;
    }

    /**
     * Sets status on the bundle whose id equals partner_id; no matching row means no change and no
     * error.
     */
    public void updateStatus(String partner_id, String status) {
        String query = "update bundles set status= ? where id=?";
        db.execSQL(query, new String[]{status, partner_id});
    }

    /**
     * Runs the same statement as updateStatus.
     */
    public void updateStatusById(String partner_id, String status) {
        String query = "update bundles set status= ? where id=?";
        db.execSQL(query, new String[]{status, partner_id});
    }

    /**
     * Empties the bundles table only; rows in bundlesservices and ownedcontent are not touched
     * here.
     */
    public void deleteAll() {
        db.execSQL("DELETE FROM bundles");
    }

    /**
     * Removes only the row with this id; an unknown id deletes nothing.
     */
    public void deleteById(String id) {
        db.execSQL("DELETE FROM bundles where id=?", new String[]{id});
    }

    /**
     * Sets status to the literal 'unlocked' for the bundle whose id equals service_id, the same as
     * updateStatus(service_id, "unlocked").
     */
    public void unlock(String service_id) {
        db.execSQL("update bundles set status='unlocked' where id=?", new String[]{service_id});
    }
}
