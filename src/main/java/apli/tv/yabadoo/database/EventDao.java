/*
 * Reads and writes the events table through a connection that open() sets up and close() releases.
 * open must run first, since every other method uses the database field it sets. Rows are keyed by
 * go_live_session, so inserts and session saves replace any row holding the same session. Lookups,
 * on the other hand, select by event id. getAll also clears each event's logo from the image
 * loader's memory and disk caches, so the next display fetches the image again.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import models.EventItem;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;

public class EventDao {
	SQLiteDatabase database;
	DatabaseHelper dbHelper;
	Context context;

	public EventDao(Context context) {
		this.context = context;

	}

	/**
	 * Closes the connection first, then the helper. Before open both fields are null, so calling
	 * this earlier throws NullPointerException.
	 */
	public void close() {
		database.close();
		dbHelper.close();
	}

	/**
	 * Each call builds a new helper, which creates or upgrades the schema on the first
	 * getWritableDatabase if needed.
	 */
	public void open() {
		dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null,
				AppConfig.DatabaseVersion);
		database = dbHelper.getWritableDatabase();

	}

	// INSERER UN ELEMENT EN DB
	public void insert(EventItem event) {
		// REPLACE deletes any row with the same go_live_session before inserting, so sending a
		// session again updates its row. bindString rejects null, so every field of the event must
		// be set.
		SQLiteStatement stmt = database
				.compileStatement("REPLACE INTO events(go_live_session, id, name, description, logo, link, is_live) VALUES (?, ?, ?, ?, ?, ?, ?);");
		stmt.bindString(1, event.goLiveSession); // 1
		stmt.bindString(2, event.id); // 2
		stmt.bindString(3, event.name); // 3
		stmt.bindString(4, event.description); // 4
		stmt.bindString(5, event.logo); // 5
		stmt.bindString(6, event.link); // 6
		stmt.bindString(7, event.isLive); // 7

		stmt.execute();
		stmt.close();
	}

	// TOUS LES ELEMENTS QUI SONT DANS LA BD (le logo est retire des caches d'images)
	@SuppressLint("Range")
	public ArrayList<EventItem> getAll() {
		ArrayList<EventItem> events = new ArrayList<EventItem>();
		Log.v("events", "select * from events");
		Cursor cur = database.rawQuery("select * from events", null);
		while (cur.moveToNext()) {
			EventItem event = new EventItem();
			event.goLiveSession = cur.getString(cur
					.getColumnIndex("go_live_session"));
			event.id = cur.getString(cur.getColumnIndex("id"));
			event.name = cur.getString(cur.getColumnIndex("name"));
			event.description = cur.getString(cur.getColumnIndex("description"));
			event.logo = cur.getString(cur.getColumnIndex("logo"));
			event.link = cur.getString(cur.getColumnIndex("link"));
			event.isLive = cur.getString(cur.getColumnIndex("is_live"));

			// This needs MainActivity.imageLoader to be initialised. Removing the logo URL from
			// both caches makes the next display download it again, so a changed image behind the
			// same URL is shown.
			MemoryCacheUtils.removeFromCache(event.logo,
					MainActivity.imageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache(event.logo,
					MainActivity.imageLoader.getDiskCache());
			events.add(event);
		}
		cur.close();
		return events;
	}

	// UN ELEMENT PAR SON ID
	@SuppressLint("Range")
	public EventItem getById(String eventid) {
		EventItem event = new EventItem();
		// id is not the key, so several rows may match. Only the first row the cursor yields is
		// returned, and null is returned when none match.
		Cursor cur = database.rawQuery("select * from events where id=?",
				new String[] { eventid });

		if (cur.moveToNext()) {

			event = new EventItem();
			event.goLiveSession = cur.getString(cur
					.getColumnIndex("go_live_session"));
			event.id = cur.getString(cur.getColumnIndex("id"));
			event.name = cur.getString(cur.getColumnIndex("name"));
			event.description = cur.getString(cur.getColumnIndex("description"));
			event.logo = cur.getString(cur.getColumnIndex("logo"));
			event.link = cur.getString(cur.getColumnIndex("link"));
			event.isLive = cur.getString(cur.getColumnIndex("is_live"));
			cur.close();
			return event;
		}

		else {
			cur.close();
			return null;
		}
	}

	// VIDER CETTE TABLE
	public void deleteAll() {
		database.execSQL("DELETE FROM events");
	}

	// SUPPRIMER L'ELEMENT d'un id pour une LiveSession donnee
	public void delete(String id, String golivesession) {
		// Only the row holding both values is removed, so other sessions of the same event stay.
		database.execSQL(
				"DELETE FROM events where id=? and go_live_session=?",
				new String[] { id, golivesession });
	}

	// ENREGISTRER LA LiveSession EN COURS D'UN id
	public void saveEventSession(String id, String golivesession) {
		// The event's row takes the new session; a row that already holds it is replaced.
		database.execSQL(
				"UPDATE OR REPLACE events set go_live_session=? where id=?",
				new String[] { golivesession, id });
	}

	// UPDATE A ROW
	public void updateLink(EventItem event) {

		// The update is keyed by session, not event id. If no row holds event.goLiveSession,
		// nothing changes and no error is raised.
		database.execSQL("Update events set link = ? WHERE go_live_session =?",
				new String[] { event.link, event.goLiveSession });

	}
}
