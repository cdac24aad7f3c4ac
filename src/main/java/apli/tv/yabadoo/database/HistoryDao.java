/*
 * Caches the user's order history in the history table, one row per orderid. open must be called
 * before any query and close after. insert replaces any row with the same orderid, and getAll maps
 * every row into a HistoryItem. getById returns the single matching row or null, and deleteAll
 * empties the table while keeping its schema. Every value is stored and returned as a string.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apli.tv.yabadoo.classes.AppConfig;
import models.HistoryItem;

import java.util.ArrayList;

public class HistoryDao {
	SQLiteDatabase database;
	DatabaseHelper dbHelper;

	Context context;

	public HistoryDao(Context context) {
		this.context = context;

	}

	public void close() {
		database.close();
		dbHelper.close();
	}

	public void open() {
		dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null,
				AppConfig.DatabaseVersion);
		// A writable connection is opened even for reads, because the same object also runs insert
		// and deleteAll.
		database = dbHelper.getWritableDatabase();

	}

	// TOUS LES ELEMENTS QUI SONT DANS LA BD
	@SuppressLint("Range")
	public ArrayList<HistoryItem> getAll() {
		ArrayList<HistoryItem> historyItems = new ArrayList<HistoryItem>();
		// There is no ORDER BY, so the list follows SQLite's scan order rather than the created or
		// paid_on values.
		Cursor cur = database.rawQuery("select * from history", null);
		while (cur.moveToNext()) {
			HistoryItem history = new HistoryItem();
			history.orderId = cur.getString(cur.getColumnIndex("orderid"));
			history.username = cur.getString(cur.getColumnIndex("username"));
			history.bundleId = cur.getString(cur.getColumnIndex("bundle_id"));
			history.serviceId = cur.getString(cur.getColumnIndex("service_id"));
			history.packageId = cur.getString(cur.getColumnIndex("package_id"));
			history.objectName = cur
					.getString(cur.getColumnIndex("object_name"));
			history.balance = cur.getString(cur.getColumnIndex("balance"));
			history.isPaid = cur.getString(cur.getColumnIndex("is_paid"));
			history.duration = cur.getString(cur.getColumnIndex("duration"));
			history.created = cur.getString(cur.getColumnIndex("created"));
			history.paidOn = cur.getString(cur.getColumnIndex("paid_on"));
			history.paymentMode = cur.getString(cur
					.getColumnIndex("payment_mode"));
			historyItems.add(history);
		}
		cur.close();
		return historyItems;

	}

	// UN ELEMENT PAR SON ID
	@SuppressLint("Range")
	public HistoryItem getById(String historyid) {
		// It starts as null so that an unknown orderid returns null. orderid is the key, so at
		// most one row can match.
		HistoryItem historyItem = null;
		Cursor cur = database.rawQuery("select * from history where orderid=?",
				new String[] { historyid });
		if (cur.moveToNext()) {
			historyItem = new HistoryItem();
			historyItem.orderId = cur.getString(cur.getColumnIndex("orderid"));
			historyItem.username = cur.getString(cur.getColumnIndex("username"));
			historyItem.bundleId = cur.getString(cur.getColumnIndex("bundle_id"));
			historyItem.serviceId = cur.getString(cur.getColumnIndex("service_id"));
			historyItem.packageId = cur.getString(cur.getColumnIndex("package_id"));
			historyItem.objectName = cur.getString(cur.getColumnIndex("object_name"));
			historyItem.balance = cur.getString(cur.getColumnIndex("balance"));
			historyItem.isPaid = cur.getString(cur.getColumnIndex("is_paid"));
			historyItem.duration = cur.getString(cur.getColumnIndex("duration"));
			historyItem.created = cur.getString(cur.getColumnIndex("created"));
			historyItem.paidOn = cur.getString(cur.getColumnIndex("paid_on"));
			historyItem.paymentMode = cur.getString(cur.getColumnIndex("payment_mode"));
		}
		cur.close();
		return historyItem;

	}

	// VIDER CETTE TABLE
	public void deleteAll() {
		database.execSQL("delete from history;");
	}

	// INSERER UN ELEMENT EN DB
	public void insert(HistoryItem history) {
		// orderid is the key, so storing an order a second time with a new is_paid leaves one row
		// carrying the new value. The values are bound by position, so the array must keep the
		// order of the column list.
		database.execSQL(
				"REPLACE INTO history(orderid, username, bundle_id, service_id, package_id, object_name, balance, is_paid, duration, created, paid_on, payment_mode) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
				new String[] { history.orderId, history.username,
						history.bundleId, history.serviceId, history.packageId,
						history.objectName, history.balance, history.isPaid,
						history.duration, history.created, history.paidOn,
						history.paymentMode });

	}
}
