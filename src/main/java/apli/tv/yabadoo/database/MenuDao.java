/*
 * Stores the app's menu entries in the menu table and reads back the displayed subset, sorted by
 * ordernb. Each item's type is written to and read from the id column, which is the table's key.
 * insert is a plain INSERT, so the table must be emptied with deleteAll before a menu is loaded
 * again. Otherwise a type already stored makes execute throw SQLiteConstraintException.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;
import models.MenuItem2;

import java.util.ArrayList;

public class MenuDao {
	SQLiteDatabase database;
	DatabaseHelper dbHelper;
	Context context;

	public MenuDao(Context context) {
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

	// INSERER UN ELEMENT EN DB
	public void insert(MenuItem2 menuitem) {
		// bindString rejects null, so every field bound below must be set. ordernb is bound as
		// text, and the int column converts numeric strings to integers.
		SQLiteStatement stmt = database
				.compileStatement("INSERT INTO menu(id, name, logo, function, ordernb, mobile_logo, mobile_color) VALUES (?, ?, ?, ?, ?, ?, ?);");
		stmt.bindString(1, menuitem.type); // 1
		stmt.bindString(2, menuitem.name); // 2
		stmt.bindString(3, menuitem.logo); // 3
		stmt.bindString(4, menuitem.function); // 4
		stmt.bindString(5, menuitem.ordernb); // 5
		stmt.bindString(6, menuitem.mobileLogo); // 6
		stmt.bindString(7, menuitem.mobileColor); // 7

		stmt.execute();
		stmt.close();
	}

	// LES ELEMENTS DU MENU AFFICHES, TRIES PAR ordernb
	@SuppressLint("Range")
	public ArrayList<MenuItem2> getAll() {
		ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
		// The integer list is compared as text against id, so a row is returned only when its id
		// is exactly '1', '2', '5', '8' or '9'. The order of the list has no effect. Because
		// ordernb holds integers, '10' sorts after '9', not between '1' and '2'.
		Cursor cur = database.rawQuery(
				"SELECT * FROM menu where id in (2, 8, 9, 5, 1) order by ordernb asc", null);
		while (cur.moveToNext()) {
			cur.getString(cur.getColumnIndex("id"));
			MenuItem2 menu = new MenuItem2();
			// The stored id is handed back as type, matching how insert wrote it.
			menu.type = cur.getString(cur.getColumnIndex("id"));
			menu.name = cur.getString(cur.getColumnIndex("name"));
			menu.logo = cur.getString(cur.getColumnIndex("logo"));
			menu.function = cur.getString(cur.getColumnIndex("function"));
			menu.ordernb = cur.getString(cur.getColumnIndex("ordernb"));
			menu.mobileLogo = cur.getString(cur.getColumnIndex("mobile_logo"));
			menu.mobileColor = cur.getString(cur.getColumnIndex("mobile_color"));
			Log.v("DbMenu for", menu.name + " " + menu.ordernb + " "  + menu.mobileLogo + " "  + menu.mobileColor + " " );
			menuItems.add(menu);
		}
		cur.close();
		return menuItems;
	}

	// VIDER CETTE TABLE
	public void deleteAll() {
		database.execSQL("DELETE FROM menu");
	}
}
