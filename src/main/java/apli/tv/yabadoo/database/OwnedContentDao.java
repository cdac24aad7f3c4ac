/*
 * Holds the content the user owns in the ownedcontent table, and follows the same order of calls
 * as the other DAOs: open, then queries, then close. Both read methods map each row into an
 * OwnedContent. getWithoutObjectName keeps only rows whose object_name is the text 'null'. Renewal
 * updates select rows by orderid. The table has no key, so insert adds a row on every call, and
 * old rows are cleared only through deleteAll.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;
import models.OwnedContent;

import java.util.ArrayList;

public class OwnedContentDao {
	SQLiteDatabase database;
	DatabaseHelper dbHelper;
	Context context;

	public OwnedContentDao(Context context) {
		this.context = context;
		
	}
	public void close() {
		database.close();
		dbHelper.close();
	}

	public void open() {
		dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName,
				null, AppConfig.DatabaseVersion);
		database = dbHelper.getWritableDatabase();

	}

	// TOUS LES ELEMENTS QUI SONT DANS LA BD
	@SuppressLint("Range")
	public ArrayList<OwnedContent> getAll() {
		ArrayList<OwnedContent> ownedContents = new ArrayList<OwnedContent>();
		// There is no ORDER BY, so rows come back in SQLite's scan order, which is not related to
		// expires or orderid.
		Cursor cur = database.rawQuery("select * from ownedcontent", null);
		while (cur.moveToNext()) {
			OwnedContent ownedcontent = new OwnedContent();
			ownedcontent.bundleId = cur.getString(cur
					.getColumnIndex("bundle_id"));
			ownedcontent.serviceId = cur.getString(cur
					.getColumnIndex("service_id"));
			ownedcontent.packageId = cur.getString(cur
					.getColumnIndex("package_id"));
			ownedcontent.objectName = cur.getString(cur
					.getColumnIndex("object_name"));
			ownedcontent.expires = cur.getString(cur.getColumnIndex("expires"));
			ownedcontent.type = cur.getString(cur.getColumnIndex("type"));
			ownedcontent.serviceType = cur.getString(cur.getColumnIndex("service_type"));
			
			ownedcontent.isRenew = cur.getString(cur.getColumnIndex("is_renew"));
			ownedcontent.orderId = cur.getString(cur.getColumnIndex("orderid"));
			ownedcontent.disconnectTime = cur.getString(cur
					.getColumnIndex("disconnect_time"));
			ownedcontent.isDisconnect = cur.getString(cur
					.getColumnIndex("is_disconnect"));
			ownedcontent.oneTime = cur.getString(cur
					.getColumnIndex("one_time"));
			ownedContents.add(ownedcontent);
		}
		cur.close();
		return ownedContents;
	}

	// LES ELEMENTS DONT object_name VAUT 'null'
	@SuppressLint("Range")
	public ArrayList<OwnedContent> getWithoutObjectName() {
		ArrayList<OwnedContent> ownedContents = new ArrayList<OwnedContent>();
		// The comparison is with the four-letter string 'null', so a column holding SQL NULL does
		// not match and those rows are left out.
		Cursor cur = database.rawQuery(
				"select * from ownedcontent where ownedcontent.object_name = 'null'", null);
		while (cur.moveToNext()) {
			OwnedContent ownedcontent = new OwnedContent();
			ownedcontent.bundleId = cur.getString(cur
					.getColumnIndex("bundle_id"));
			ownedcontent.serviceId = cur.getString(cur
					.getColumnIndex("service_id"));
			ownedcontent.packageId = cur.getString(cur
					.getColumnIndex("package_id"));
			ownedcontent.objectName = cur.getString(cur
					.getColumnIndex("object_name"));
			ownedcontent.expires = cur.getString(cur.getColumnIndex("expires"));
			ownedcontent.type = cur.getString(cur.getColumnIndex("type"));
			ownedcontent.serviceType = cur.getString(cur.getColumnIndex("service_type"));

			ownedcontent.isRenew = cur.getString(cur.getColumnIndex("is_renew"));
			ownedcontent.orderId = cur.getString(cur.getColumnIndex("orderid"));
			ownedcontent.disconnectTime = cur.getString(cur
					.getColumnIndex("disconnect_time"));
			ownedcontent.isDisconnect = cur.getString(cur
					.getColumnIndex("is_disconnect"));
			ownedcontent.oneTime = cur.getString(cur
					.getColumnIndex("one_time"));
			ownedContents.add(ownedcontent);
		}
		cur.close();
		return ownedContents;
	}

	public void updateRenewal(OwnedContent oc) {
		 // orderid is not unique in this table, so every row with that orderid gets the new
		 // is_renew. If no row matches, nothing is updated.
		 String sql = "Update ownedcontent set is_renew = ? WHERE orderid =?";
		 database.execSQL(sql, new String[] { oc.isRenew, oc.orderId });
			Log.v("updateOwnedContent", "sql: " + sql);
	}
	
	// VIDER CETTE TABLE
	public void deleteAll() {
		database.execSQL("DELETE FROM ownedcontent");
	}

	public void insert(OwnedContent ownedcontent) {
		// With no primary key or unique index, REPLACE never finds a conflict, so each call
		// appends a row. Inserting the same order twice leaves two rows, and getAll returns both.
		// The values are bound by position, so the array must follow the column list.
		database.execSQL(
				"REPLACE INTO ownedcontent(bundle_id, service_id, package_id, object_name, expires, type, service_type,  is_renew, orderid, disconnect_time, is_disconnect, one_time) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
				new String[] { ownedcontent.bundleId, ownedcontent.serviceId,
						ownedcontent.packageId, ownedcontent.objectName,
						ownedcontent.expires, ownedcontent.type, ownedcontent.serviceType,
						ownedcontent.isRenew, ownedcontent.orderId,
						ownedcontent.disconnectTime,
						ownedcontent.isDisconnect, ownedcontent.oneTime });
	}
}
