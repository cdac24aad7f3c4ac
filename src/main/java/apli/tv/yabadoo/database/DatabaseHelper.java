/*
 * Defines the app's local SQLite schema and builds it through Android's SQLiteOpenHelper
 * callbacks. Each table is a CREATE TABLE IF NOT EXISTS statement held in a field. onCreate runs
 * them all on a new database file. onUpgrade drops every table and runs the same statements again,
 * so any version change empties all stored rows. The DAO classes each build this helper with the
 * same name and version from AppConfig, so they share one file and one schema.
 */
package apli.tv.yabadoo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Nearly every column is declared text, so ids, prices, flags and dates go in and come back as
	 * strings.
	 */
	String bundlesTableSql = "CREATE TABLE IF NOT EXISTS bundles(id text primary key, name text, description text, logo text, status text, from_search text, is_hotnew text, logo_big text, is_approved text);";
	/**
	 * ordernb is the only int column, so it has integer affinity: numeric strings bound into it
	 * are stored as integers and sort by value, which MenuDao's ORDER BY relies on.
	 */
	String menuTableSql = "CREATE TABLE IF NOT EXISTS menu(id text primary key, name text, logo text, function text, ordernb int, mobile_logo text, mobile_color text);";
	/**
	 * services and videos are keyed by their own id, so a REPLACE of the same id overwrites the
	 * whole row rather than adding one.
	 */
	String servicesTableSql = "CREATE TABLE IF NOT EXISTS services(id text primary key, name text, description text, type text, logo text, is_ppm text, is_ppv text, is_free text, status text, price text, link text, is_movie text, is_ownership text, from_search text, is_hotnew text, fav_id text, is_fav text, logo_big text, service_categorie text, is_videos_parent text, service_id_fk text, is_bookmark text, meta_data text, cast_name text, release_date text, created_by text, genres text, vote_average text, number_of_seasons text, radio_url text, is_radio text);";
	/**
	 * The key is go_live_session, not id, so several rows may share one event id, and REPLACE or
	 * UPDATE OR REPLACE conflicts are decided by the session value.
	 */
	String eventsTableSql = "CREATE TABLE IF NOT EXISTS events(go_live_session text primary key, id text, name text, description text, logo text, link text, is_live text);";
	/**
	 * ownedcontent has no primary key or unique constraint, so REPLACE INTO works as a plain
	 * INSERT and adds a row on every call. The same holds for the prices, playlist, captions,
	 * devices, categories, chat and package tables.
	 */
	String ownedContentTableSql = "CREATE TABLE IF NOT EXISTS ownedcontent(bundle_id text, service_id text, package_id text, object_name text, expires text, type text, service_type text, is_renew text, orderid text, disconnect_time  text, is_disconnect text, one_time text);";
	String bundlesPricesTableSql = "CREATE TABLE IF NOT EXISTS bundlesprices(duration text, balance text, bundleid text, disconnect_time  text, plan_model text, old_balance text, is_renew text, one_time text, double_play text, id text);";
	String servicesPricesTableSql = "CREATE TABLE IF NOT EXISTS servicesprices(duration text, balance text, serviceid text, disconnect_time text, plan_model text, old_balance text, is_renew text, one_time text, id text);";
	/**
	 * A composite key lets a bundle list many services and a service sit in many bundles, but each
	 * pair can be stored only once.
	 */
	String bundlesServicesTableSql = "CREATE TABLE IF NOT EXISTS bundlesservices(bundle_id text, service_id text, primary key(bundle_id, service_id) );";
	/**
	 * orderid is the key, so HistoryDao's REPLACE overwrites an order that is already cached
	 * instead of duplicating it.
	 */
	String historyTableSql = "CREATE TABLE IF NOT EXISTS history(orderid text primary key, username text, bundle_id text, service_id text, package_id text, object_name text, balance text, is_paid text, duration text, created text, paid_on text, payment_mode text);";
	String playlistTableSql = "CREATE TABLE IF NOT EXISTS playlist(service_id text, service_name text, url text, logo text, radio_url text, is_radio text);";
	String videosTableSql = "CREATE TABLE IF NOT EXISTS videos(video_id text primary key, video_name text, video_title text, video_description text, video_duration text, logo text, video_price text, service_id text, status text, video_trailer text, is_trailer text, from_search text, is_hotnew text,fav_id text, is_fav text, logo_big text, rating text, duration text, old_video_price text, videoid_serviceid text, pk_id text, is_bookmark text, watched_date text, is_movie text, meta_data text, writers text, release_date text, cast_name text, genres text, vote_average text, directors text);";
	String captionsTableSql = "CREATE TABLE IF NOT EXISTS captions(id text, language text, video_id text);";
	String ownedDevicesTableSql = "CREATE TABLE IF NOT EXISTS owneddevices(device_id text, device_type text, device_os text, device_osversion text, device_appversion text, active_device text);";
	String notificationsTableSql = "CREATE TABLE IF NOT EXISTS notifications( id text primary key, message text, title text, type text, logo text, service_id text, service_type text, object text, time text, is_read text, is_popup text, is_trial text, is_gift text, link text, go_live_session text);";
	String categoriesTableSql = "CREATE TABLE IF NOT EXISTS categories(categorie_id text, categorie_name text);";
	String categoriesServicesTableSql = "CREATE TABLE IF NOT EXISTS categoriesservices(id text, categorie_id text);";
	String chatTableSql = "CREATE TABLE IF NOT EXISTS chat(username text, backgroundColor text);";
	String vodPackagesTableSql = "CREATE TABLE IF NOT EXISTS vodpackages(package_id text, package_user_id text, package_label text,  package_price text, package_is_purchased text, package_purchase_date text, package_duration text, orderid_fk text, is_renew text, one_time text);";
	String vodPackagesTypesTableSql = "CREATE TABLE IF NOT EXISTS vodpackagestypes( package_id text, package_user_id text,  package_type text, package_vod_quantity text, package_vod_remaining text);";
	/**
	 * A composite key again: each package-video pair appears at most once.
	 */
	String vodPackagesVideosTableSql = "CREATE TABLE IF NOT EXISTS vodpackagesvideos( package_user_id text, video_id text,  primary key(package_user_id, video_id) );";

	/**
	 * name picks the database file and version drives the callbacks. A missing file leads to
	 * onCreate, and a stored version lower than version leads to onUpgrade. Nothing is opened
	 * until the first getWritableDatabase or getReadableDatabase call.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of the
		// tables are kept and the version is not recorded.
		db.execSQL(bundlesTableSql);
		// Every executed statement is logged at verbose level under the DBConnect tag.
		Log.v("DBConnect", bundlesTableSql);

		db.execSQL(menuTableSql);
		Log.v("DBConnect", menuTableSql);

		db.execSQL(servicesTableSql);
		Log.v("DBConnect", servicesTableSql);

		db.execSQL(eventsTableSql);
		Log.v("DBConnect", eventsTableSql);

		db.execSQL(ownedContentTableSql);
		Log.v("DBConnect", ownedContentTableSql);

		db.execSQL(bundlesPricesTableSql);
		Log.v("DBConnect", bundlesPricesTableSql);

		db.execSQL(servicesPricesTableSql);
		Log.v("DBConnect", servicesPricesTableSql);

		db.execSQL(bundlesServicesTableSql);
		Log.v("DBConnect", bundlesServicesTableSql);

		db.execSQL(historyTableSql);
		Log.v("DBConnect", historyTableSql);

		db.execSQL(playlistTableSql);
		Log.v("DBConnect", playlistTableSql);

		db.execSQL(videosTableSql);
		Log.v("DBConnect", videosTableSql);

		db.execSQL(ownedDevicesTableSql);
		Log.v("DBConnect", ownedDevicesTableSql);

		db.execSQL(captionsTableSql);
		Log.v("DBConnect", captionsTableSql);

		db.execSQL(notificationsTableSql);
		Log.v("DBConnect", notificationsTableSql);

		db.execSQL(categoriesTableSql);
		Log.v("DBConnect", categoriesTableSql);

		db.execSQL(categoriesServicesTableSql);
		Log.v("DBConnect", categoriesServicesTableSql);
		
		db.execSQL(vodPackagesTableSql);
		Log.v("DBConnect", vodPackagesTableSql);

		db.execSQL(vodPackagesTypesTableSql);
		Log.v("DBConnect", vodPackagesTypesTableSql);

		db.execSQL(vodPackagesVideosTableSql);
		Log.v("DBConnect", vodPackagesVideosTableSql);

		db.execSQL(chatTableSql);
		Log.v("DBConnect", chatTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not read. Any upgrade, whether 1 to 4 or 3 to 4, drops
		// every table, so all cached rows are lost and must be loaded again.
		db.execSQL("DROP TABLE IF EXISTS bundles");

		db.execSQL("DROP TABLE IF EXISTS services");

		db.execSQL("DROP TABLE IF EXISTS events");

		db.execSQL("DROP TABLE IF EXISTS menu");

		db.execSQL("DROP TABLE IF EXISTS ownedcontent");

		db.execSQL("DROP TABLE IF EXISTS bundlesprices");

		db.execSQL("DROP TABLE IF EXISTS servicesprices");

		db.execSQL("DROP TABLE IF EXISTS bundlesservices");

		db.execSQL("DROP TABLE IF EXISTS history");

		db.execSQL("DROP TABLE IF EXISTS playlist");

		db.execSQL("DROP TABLE IF EXISTS videos");

		db.execSQL("DROP TABLE IF EXISTS captions");

		db.execSQL("DROP TABLE IF EXISTS owneddevices");

		db.execSQL("DROP TABLE IF EXISTS notifications");

		db.execSQL("DROP TABLE IF EXISTS categories");

		db.execSQL("DROP TABLE IF EXISTS categoriesservices");

		db.execSQL("DROP TABLE IF EXISTS vodpackages");

		db.execSQL("DROP TABLE IF EXISTS vodpackagestypes");

		db.execSQL("DROP TABLE IF EXISTS vodpackagesvideos");

		// servicesofbundle is never created by this helper. IF EXISTS lets the drop succeed
		// whether or not the file still holds that table.
		db.execSQL("DROP TABLE IF EXISTS servicesofbundle");

		db.execSQL("DROP TABLE IF EXISTS chat");


		// The tables are recreated in the same order as in onCreate. Because they were all dropped
		// above, each one comes back with the current columns. A table added to onCreate also has
		// to be added here and to the drop list, or upgraded files would lack it or keep its old
		// columns.
		db.execSQL(bundlesTableSql);
		Log.v("DBConnect", bundlesTableSql);

		db.execSQL(menuTableSql);
		Log.v("DBConnect", menuTableSql);

		db.execSQL(servicesTableSql);
		Log.v("DBConnect", servicesTableSql);

		db.execSQL(eventsTableSql);
		Log.v("DBConnect", eventsTableSql);

		db.execSQL(ownedContentTableSql);
		Log.v("DBConnect", ownedContentTableSql);

		db.execSQL(bundlesPricesTableSql);
		Log.v("DBConnect", bundlesPricesTableSql);

		db.execSQL(servicesPricesTableSql);
		Log.v("DBConnect", servicesPricesTableSql);

		db.execSQL(bundlesServicesTableSql);
		Log.v("DBConnect", bundlesServicesTableSql);

		db.execSQL(historyTableSql);
		Log.v("DBConnect", historyTableSql);

		db.execSQL(playlistTableSql);
		Log.v("DBConnect", playlistTableSql);

		db.execSQL(videosTableSql);
		Log.v("DBConnect", videosTableSql);

		db.execSQL(ownedDevicesTableSql);
		Log.v("DBConnect", ownedDevicesTableSql);

		db.execSQL(captionsTableSql);
		Log.v("DBConnect", captionsTableSql);
		
		db.execSQL(notificationsTableSql);
		Log.v("DBConnect", notificationsTableSql);

		db.execSQL(categoriesTableSql);
		Log.v("DBConnect", categoriesTableSql);

		db.execSQL(categoriesServicesTableSql);
		Log.v("DBConnect", categoriesServicesTableSql);

		db.execSQL(vodPackagesTableSql);
		Log.v("DBConnect", vodPackagesTableSql);

		db.execSQL(vodPackagesTypesTableSql);
		Log.v("DBConnect", vodPackagesTypesTableSql);

		db.execSQL(vodPackagesVideosTableSql);
		Log.v("DBConnect", vodPackagesVideosTableSql);

		// chat is created last, as in onCreate. After this line both callbacks leave the same
		// twenty tables.
		db.execSQL(chatTableSql);
		Log.v("DBConnect", chatTableSql);
	}

}
