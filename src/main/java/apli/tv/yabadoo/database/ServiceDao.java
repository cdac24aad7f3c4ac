/*
 * Stores and reads rows of the SQLite services table, turning each row into a ServiceItem and, for
 * owned-content joins, pairing it with an OwnedContent record. Every query and update runs on the
 * one SQLiteDatabase held in db, so open() must run before any other call and close() after the
 * last one. The ServiceItem readers copy columns by name, one field at a time, and turn an empty
 * is_radio into "0". getVodPage goes further: for each row it calls getVodsByServiceId and
 * getVideosByServiceId, which run more queries on the same connection while its own cursor is
 * still open. Writes bind their values as statement parameters, except the paging readers, which
 * splice limit and offset into the SQL text.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;
import models.OwnedContent;
import models.ServiceItem;
import models.VideoItem;

import java.util.ArrayList;

/**
 * Keeps no cache: each read builds new ServiceItem objects from what the table holds at that
 * moment. Each write runs at once on db in its own implicit statement, except insertServices,
 * which wraps its whole batch in one explicit transaction.
 */
public class ServiceDao
{
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getVodsByServiceId(String id)
    {
        // Starts empty and is returned even when no row matches, so callers never receive null
        // from this method.
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();

        ServiceItem serv;
        // The ORDER BY sits inside an SQL block comment, so SQLite skips it and the children come
        // back in no guaranteed order.
        String select = "select * from services where type='vod' and service_id_fk=?/* ORDER BY watched_date DESC*/";
        // Logs only the SQL template. The bound id never appears in this log line.
        Log.v("services", select);
        // id is bound to the single placeholder, so quotes or percent signs in it are matched
        // literally and do not change the statement.
        Cursor cursor = db.rawQuery(select, new String[]{id});
        // moveToNext starts before the first row and returns false once the rows run out, so an
        // empty result skips the loop entirely.
        while (cursor.moveToNext())
        {
            // A new ServiceItem for each row keeps the list entries independent, so changing one
            // entry never changes another.
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));

            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            // An empty is_radio becomes "0", so callers see "0" rather than an empty string. Any
            // other stored value, such as "1", is copied as it stands.
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            // Rows are appended in cursor order, so the list keeps whatever order SQLite returned.
            services.add(serv);

        }
        // Closing the cursor frees its window of row data. The list built above holds plain
        // strings and does not depend on the cursor.
        cursor.close();
        return services;
    }

    /**
     * Looks up one service by its id and returns it fully filled, including logoBig, or returns
     * null when no row has that id. getAllServices calls this once for every id in the table.
     */
    @SuppressLint("Range")
    public ServiceItem getServiceById(String id)
    {
        ServiceItem serv = new ServiceItem();
        Cursor cursor = db.rawQuery("select * from services where id=?", new String[]{id});
        // Used as "is there a first row": if the first moveToNext succeeds, only that row is read
        // and returned, and any later rows with the same id are ignored.
        if (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            // The cursor is closed before this early return, so it is released on both exit paths.
            cursor.close();
            return serv;

        }
        cursor.close();
        // Null means no row carries that id. Callers have to check for it before they touch any
        // field.
        return null;

    }

    /**
     * Picks up to six live services whose status is 'locked', in random order, and leaves out the
     * row with the given id. With four such rows, one of which is id, the list has three entries.
     * With none it is empty. Two calls can return different rows or orders.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getRandomLiveExcluding(String id)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;
        // ORDER BY RANDOM() gives every row a random sort key and LIMIT 6 keeps the first six
        // after that shuffle. The id <> ? test uses text comparison, like the other filters.
        Cursor cursor = db.rawQuery("SELECT * FROM services where status='locked' and type='live' and id <> ? ORDER BY RANDOM() LIMIT 6", new String[]{id});
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            // Each entry is a new object, even when the same service comes up again in a later
            // call.
            services.add(serv);
        }
        cursor.close();
        return services;
    }

    /**
     * Same random pick of up to six locked live services as getRandomLiveExcluding, but with no
     * excluded id.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getRandomLockedLive()
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;
        // The statement has no placeholders, so null is passed instead of a bind array.
        Cursor cursor = db.rawQuery("SELECT * FROM services where status='locked' and type='live' ORDER BY RANDOM() LIMIT 6", null);
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            services.add(serv);
        }
        cursor.close();
        return services;
    }

    /**
     * Picks up to ten random vod rows whose is_videos_parent is '1', whose is_movie is '1' and
     * whose is_fav is '0', so favourites are left out. One fixed id is excluded by the SQL.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getRandomFeaturedVods()
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;
        // Every flag is compared as the text '0' or '1'. A row whose flag holds any other
        // spelling, for example an empty string, fails the test and is left out.
        Cursor cursor = db.rawQuery("SELECT * FROM services where id<>'111111111cw' and type='vod' and is_fav='0' and is_videos_parent='1' and is_movie='1' ORDER BY RANDOM() LIMIT 10", null);
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            services.add(serv);
        }
        cursor.close();
        return services;
    }

    /**
     * Stores the isBookmark text exactly as given on the row with serviceId. If no row has that
     * id, nothing changes and no error is raised, so callers cannot tell from this call whether a
     * row matched.
     */
    public void setBookmark(String serviceId, String isBookmark)
    {
        String sql = "Update services set is_bookmark=? where id=?";
        db.execSQL(sql, new String[]{isBookmark, serviceId});
    }

    /**
     * Writes serv.link and the separate status argument onto the row with serv.serviceId.
     * serv.status is not used here, so the status argument decides what is stored.
     */
    public void updateServiceLinkAndStatus(ServiceItem serv, String status)
    {
        String sql = "Update services set link = ? , status= ? WHERE id =?";
        // Bind order follows the placeholders: link, then status, then the id in the WHERE clause.
        db.execSQL(sql, new String[]{serv.link, status, serv.serviceId});
    }

    /**
     * Sets status on every service linked to bundleid through bundlesservices. If bundle B links
     * services s1 and s2, both rows get the new status. A bundle with no links changes nothing.
     */
    public void setBundleServicesStatus(String bundleid, String status)
    {
        // The subquery collects the service_id values of the bundle's link rows, and the outer
        // UPDATE touches each matching services row once, even when a service is linked twice.
        String sql = "update services set status= ? where id in (select service_id from bundlesservices where bundle_id=? )";
        db.execSQL(sql, new String[]{status, bundleid});
    }

    /**
     * Runs the same statement as setBundleServicesStatus and has the same effect on the services
     * table.
     */
    public void setBundleServicesStatusInline(String bundleid, String status)
    {
        String sql = "update services set status= ? where id in (select service_id from bundlesservices where bundle_id=? )";
        db.execSQL(sql, new String[]{status, bundleid});
    }

    /**
     * Changes only the status column of one row. Every other column of that row keeps its stored
     * value.
     */
    public void setStatusById(String id, String status)
    {
        String sql = "Update services set status=? where id=?";
        db.execSQL(sql, new String[]{status, id});
    }

    /**
     * Created anew by open() and later closed by close() or by insertServices. It is null until
     * open() first runs.
     */
    DatabaseHelper dbHelper;
    /**
     * The connection that every query and update in this class uses. Calling any of them before
     * open() throws a NullPointerException.
     */
    SQLiteDatabase db;
    /**
     * Kept only so that open() can build the helper later.
     */
    Context context;

    /**
     * Stores the context and opens nothing. No database work happens until open() is called.
     */
    public ServiceDao(Context context)
    {
        this.context = context;
    }

    /**
     * Closes the connection and then the helper. open() must have run first, and open() must run
     * again before this object is used after closing.
     */
    public void close()
    {
        db.close();
        dbHelper.close();
    }

    /**
     * Builds a new helper with the database name and version from AppConfig every time it is
     * called, then keeps the writable connection it returns. Reads in this class also go through
     * that connection.
     */
    public void open()
    {
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Writes one service with REPLACE, so a row that clashes with a unique constraint on the table
     * is deleted before the new row goes in. Android's bindString throws IllegalArgumentException
     * for a null value, so every one of the 31 fields must be non-null. This method runs without
     * an explicit transaction.
     */
    public void insertService(ServiceItem serv)
    {
        // The column list, the 31 placeholders and the bind positions below must stay in the same
        // order. Adding a column means changing all three, here and in insertServices, and also in
        // the readers and updateService if they are meant to see it.
        SQLiteStatement stmt = db.compileStatement("REPLACE INTO services(id, name, description, type, logo, is_ppm, is_ppv, is_free, status, price, link, is_movie, is_ownership, from_search, is_hotnew, fav_id, is_fav, logo_big, service_categorie, is_videos_parent, service_id_fk, is_bookmark, meta_data, cast_name, release_date, created_by, genres, vote_average, number_of_seasons, radio_url, is_radio) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        // Bind positions start at 1 and follow the column list above: id first, is_radio last.
        stmt.bindString(1, serv.serviceId);//id
        stmt.bindString(2, serv.name); //name
        stmt.bindString(3, serv.description); //description
        stmt.bindString(4, serv.type); //type
        stmt.bindString(5, serv.logo); //logo
        stmt.bindString(6, serv.isPpm); //is_ppm
        stmt.bindString(7, serv.isPpv); //is_ppv
        stmt.bindString(8, serv.isFree); //is_free
        stmt.bindString(9, serv.status); //status
        stmt.bindString(10, serv.servicePrice); //price
        stmt.bindString(11, serv.link); //link
        stmt.bindString(12, serv.isMovie); //is_movie
        stmt.bindString(13, serv.isOwnership); //is_ownership
        stmt.bindString(14, serv.fromSearch); //from_search
        stmt.bindString(15, serv.isHotNew); //is_hotnew
        stmt.bindString(16, serv.favId); //fav_id
        stmt.bindString(17, serv.isFav); //is_fav
        stmt.bindString(18, serv.logoBig); //logo_big
        stmt.bindString(19, serv.serviceCategory); //service_categorie
        stmt.bindString(20, serv.isVideosParent); //is_videos_parent
        stmt.bindString(21, serv.serviceIdFk); //service_id_fk
        stmt.bindString(22, serv.isBookmark); //is_bookmark
        stmt.bindString(23, serv.metaData); //meta_data
        stmt.bindString(24, serv.cast); //cast_name
        stmt.bindString(25, serv.releaseDate); //release_date
        stmt.bindString(26, serv.createdBy); //created_by
        stmt.bindString(27, serv.genres); //genres
        stmt.bindString(28, serv.voteAverage); //vote_average
        stmt.bindString(29, serv.numberOfSeasons); //number_of_seasons
        stmt.bindString(30, serv.radioUrl); //radio_url
        stmt.bindString(31, serv.isRadio); //is_radio

        // execute runs the compiled REPLACE once with the values bound above.
        stmt.execute();
        // Closing the statement frees its compiled form. A new one is compiled on the next call.
        stmt.close();
    }

    /**
     * Writes a batch of services with REPLACE, using one compiled statement inside one
     * transaction. If any bind or execute throws, the finally block ends the transaction without
     * the success mark, so SQLite rolls back every row of the batch and none of it is stored. An
     * empty list commits an empty transaction.
     */
    public void insertServices(ArrayList<ServiceItem> services)
    {
        // One transaction covers the whole loop, so the batch is stored all at once or not at all.
        db.beginTransaction();
        // Starts as null so the finally block can tell whether compileStatement got as far as
        // returning a statement.
        SQLiteStatement stmt = null;
        try
        {
            // Compiled once and reused for every row. Only the bound values change from one
            // iteration to the next.
            stmt = db.compileStatement("REPLACE INTO services(id, name, description, type, logo, is_ppm, is_ppv, is_free, status, price, link, is_movie, is_ownership, from_search, is_hotnew, fav_id, is_fav, logo_big, service_categorie, is_videos_parent, service_id_fk, is_bookmark, meta_data, cast_name, release_date, created_by, genres, vote_average, number_of_seasons, radio_url, is_radio) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            for (int i = 0; i < services.size(); i++)
            {
                ServiceItem serv = services.get(i);
                // Each of the 31 values must be non-null, because bindString throws on null and
                // that aborts and rolls back the batch.
                stmt.bindString(1, serv.serviceId);//id
                stmt.bindString(2, serv.name); //name
                stmt.bindString(3, serv.description); //description
                stmt.bindString(4, serv.type); //type
                stmt.bindString(5, serv.logo); //logo
                stmt.bindString(6, serv.isPpm); //is_ppm
                stmt.bindString(7, serv.isPpv); //is_ppv
                stmt.bindString(8, serv.isFree); //is_free
                stmt.bindString(9, serv.status); //status
                stmt.bindString(10, serv.servicePrice); //price
                stmt.bindString(11, serv.link); //link
                stmt.bindString(12, serv.isMovie); //is_movie
                stmt.bindString(13, serv.isOwnership); //is_ownership
                stmt.bindString(14, serv.fromSearch); //from_search
                stmt.bindString(15, serv.isHotNew); //is_hotnew
                stmt.bindString(16, serv.favId); //fav_id
                stmt.bindString(17, serv.isFav); //is_fav
                stmt.bindString(18, serv.logoBig); //logo_big
                stmt.bindString(19, serv.serviceCategory); //service_categorie
                stmt.bindString(20, serv.isVideosParent); //is_videos_parent
                stmt.bindString(21, serv.serviceIdFk); //service_id_fk
                stmt.bindString(22, serv.isBookmark); //is_bookmark
                stmt.bindString(23, serv.metaData); //meta_data
                stmt.bindString(24, serv.cast); //cast_name
                stmt.bindString(25, serv.releaseDate); //release_date
                stmt.bindString(26, serv.createdBy); //created_by
                stmt.bindString(27, serv.genres); //genres
                stmt.bindString(28, serv.voteAverage); //vote_average
                stmt.bindString(29, serv.numberOfSeasons); //number_of_seasons
                stmt.bindString(30, serv.radioUrl); //radio_url
                stmt.bindString(31, serv.isRadio); //is_radio
                // executeInsert returns the new row id, which is ignored here. Rows already
                // written in this loop stay pending until the commit.
                stmt.executeInsert();
                // Resets all bindings so no value from this row is still bound when the next row
                // is bound.
                stmt.clearBindings();
            }
            // Placed after the loop, so it is reached only when every row succeeded. Any exception
            // skips it and leads to rollback.
            db.setTransactionSuccessful();
        } finally
        {
            // The statement is closed only if compileStatement returned one. A failure during
            // compile leaves stmt null.
            if (stmt != null)
            {
                stmt.close();
            }
            // endTransaction commits when the success mark was set and rolls back otherwise. It
            // runs even when an exception is on its way out.
            db.endTransaction();
        }
        // dbHelper is closed once the batch ends, so callers run open() again before using this
        // object for more queries.
        dbHelper.close();
    }

    /**
     * Finds live services whose name contains the given text, ordered by id, and returns an empty
     * list when nothing matches.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> searchLiveByName(String name)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;

        String selectAll = "";

        if (!name.equals(""))
        {
            selectAll = "select * from services WHERE type='live' and name  LIKE ? ORDER BY id";
        } else
        {
            selectAll = "select * from services WHERE type='live' and name LIKE ? ORDER BY id";
        }
        // The text is wrapped as %name%. Searching "news" matches "World News" because SQLite's
        // LIKE ignores ASCII case by default. An empty name gives "%%", which matches every live
        // row with a non-null name. A % or _ typed by the user acts as a wildcard, not as a
        // literal character.
        Cursor cursor = db.rawQuery(selectAll, new String[]{String.valueOf("%" + name + "%")});
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            services.add(serv);
        }
        cursor.close();
        return services;
    }

    /**
     * Returns one page of live services, or all of them when both arguments are empty strings.
     * limit and offset are written straight into the SQL text, so in the paged branches limit must
     * be a number.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getLiveServicesPage(String limit, String offset)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;
        String select = "";
        // With both strings empty, the result is every live row whose from_search is '0', with no
        // ordering and no limit. The two paged branches below return rows whatever their
        // from_search value.
        if (limit.equals("") && offset.equals(""))
        {

            // The only branch that filters on from_search.
            select = "select * from services where type='live' and from_search='0'";
        } else if (offset.equals("0"))
        {
            // offset "0" means the first page. With limit "20" the statement ends in LIMIT 20 and
            // returns the first twenty rows sorted by name, with status breaking ties.
            select = "select * from services where type='live' ORDER BY name, status ASC LIMIT " + limit + ";";
        } else
        {
            // With limit "20" and offset "40", SQLite skips forty rows and returns rows 41 to 60
            // in the same name-then-status order.
            select = "select * from services where type='live' ORDER BY name, status ASC LIMIT " + limit + " OFFSET " + offset + ";";

        }
        // All values are already in the SQL text, so there is nothing to bind.
        Cursor cursor = db.rawQuery(select, null);
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            services.add(serv);

        }
        cursor.close();
        return services;
    }

    /**
     * Returns the live children of one parent, meaning the rows whose service_id_fk equals id. As
     * in getVodsByServiceId, the ORDER BY is inside an SQL comment, so the order is not defined.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getLiveByServiceId(String id)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();

        ServiceItem serv;
        // type='live' is the only difference from the statement in getVodsByServiceId.
        String select = "select * from services where type='live' and service_id_fk=?/* ORDER BY watched_date DESC*/";
        Log.v("services", select);
        Cursor cursor = db.rawQuery(select, new String[]{id});
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));

            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            services.add(serv);

        }
        cursor.close();
        return services;
    }

    /**
     * Returns the owned live services as two-element arrays: index 0 holds the ServiceItem and
     * index 1 the OwnedContent. Callers cast each element. A service owned through several
     * ownedcontent rows shows up once per row.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> getLiveOwnedContent()
    {
        Cursor cursor = null;
        ArrayList<Object[]> allStores = new ArrayList<Object[]>();

        // An inner join of services and ownedcontent on service id. It keeps only the ownership
        // rows whose bundle_id is not the id of any row in bundles.
        cursor = db.rawQuery("select * from services,ownedcontent where services.id= ownedcontent.service_id and services.type='live' and ownedcontent.bundle_id not in (select id from bundles) ", null);
        while (cursor.moveToNext())
        {
            ServiceItem serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            // The OwnedContent is read from the same joined row, so it always belongs to the
            // ServiceItem built above.
            OwnedContent owc = new OwnedContent();
            owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            owc.type = cursor.getString(cursor.getColumnIndex("type"));
            owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
            owc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            Log.v("owc.object_name", owc.objectName);
            // Pairs are added in the order SQLite returns the join rows. An ownership row with no
            // matching service never appears, because the join is inner.
            allStores.add(new Object[]{serv, owc});
        }
        cursor.close();
        return allStores;
    }

    /**
     * Like getLiveOwnedContent, but only for services whose name contains the given text. The
     * pattern works the same way as in searchLiveByName, and an empty name keeps every owned live
     * row with a non-null name.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> searchOwnedLiveByName(String name)
    {
        Cursor cursor = null;
        ArrayList<Object[]> allStores = new ArrayList<Object[]>();

        // The name filter is written as services.name so it refers to the services column of the
        // join.
        cursor = db.rawQuery("select * from services,ownedcontent where services.id= ownedcontent.service_id  and services.name like ? and services.type='live' and ownedcontent.bundle_id not in (select id from bundles) ", new String[]{String.valueOf("%" + name + "%")});
        while (cursor.moveToNext())
        {
            ServiceItem serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            OwnedContent owc = new OwnedContent();
            owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            owc.type = cursor.getString(cursor.getColumnIndex("type"));
            owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            owc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            Log.v("owc.object_name", owc.objectName);
            allStores.add(new Object[]{serv, owc});
        }
        cursor.close();
        return allStores;
    }

    /**
     * Returns every vod row whose is_movie equals movieFlag, both parents and children, in no
     * defined order. A flag that no row carries gives an empty list.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getVodByMovieFlag(String movieFlag)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();

        ServiceItem serv;
        // movieFlag is bound, so it is compared as text with the stored is_movie value.
        String select = "select * from services where type='vod' and is_movie=?";
        Log.v("services", select);
        Cursor cursor = db.rawQuery(select, new String[]{movieFlag});
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));

            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            services.add(serv);

        }
        cursor.close();
        return services;
    }

    /**
     * Returns the services linked to bundle_id through bundlesservices, one entry for each link
     * row. A service linked twice to the same bundle appears twice, and a bundle with no links
     * gives an empty list.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getServicesByBundleId(String bundle_id)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();

        // An implicit inner join: services without a link row for this bundle are left out.
        Cursor cursor = db.rawQuery("select * from services,bundlesservices where services.id=bundlesservices.service_id AND bundlesservices.bundle_id=?", new String[]{bundle_id});
        ServiceItem serv;
        // Writes a fixed separator line to the log before the rows are read, whatever the result
        // turns out to be.
        Log.v("services", "------------------------------------------------");
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            services.add(serv);

        }
        cursor.close();
        return services;
    }

    /**
     * Pages the vod rows with the given movieFlag in name order, using the same three limit and
     * offset cases as getLiveServicesPage. It then adds each row's children and videos and drops
     * some rows in Java. LIMIT counts rows before that filter, so a page asked for with limit "20"
     * can come back with fewer than twenty entries.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getVodPage(String limit, String offset, String movieFlag)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;
        String select = "";
        // Both strings empty means no paging: every matching row with from_search '0'. The paged
        // branches ignore from_search.
        if (limit.equals("") && offset.equals(""))
        {

            select = "select * from services where type='vod' and is_movie=? and from_search='0'";
        } else if (offset.equals("0"))
        {
            select = "select * from services where type='vod' and is_movie=? ORDER BY name ASC LIMIT " + limit + ";";
        } else
        {
            select = "select * from services where type='vod' and is_movie=? ORDER BY name ASC LIMIT " + limit + " OFFSET " + offset + ";";

        }
        // Each of the three statements has exactly one placeholder, for is_movie, so the same
        // one-element array fits every branch.
        Cursor cursor = db.rawQuery(select, new String[]{movieFlag});
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }


            // Top-level services get their child vod services attached
            if (serv.serviceIdFk.equals(""))
            {
                serv.vodItems.addAll(getVodsByServiceId(serv.serviceId));
            }

            // Every row read, whether parent or child, gets its non-trailer videos through one
            // more query. A top-level row therefore costs two extra queries, so a page of twenty
            // top-level rows runs forty queries beyond its own. getVideosByServiceId returns null
            // when it catches an exception.
            serv.movies.addAll(getVideosByServiceId(serv.serviceId));

            // Since the SQL already requires is_movie to equal movieFlag, flag "2" keeps only rows
            // with an empty service_id_fk, and flags "0", "1" and "3" keep every row. Any other
            // flag returns an empty list, even though its rows were read and their lookups ran.
            // With flag "2", a row whose service_id_fk is "p1" is dropped.
            if (serv.isMovie.equals("2") && serv.serviceIdFk.equals(""))
            {
                services.add(serv);
            } else if (serv.isMovie.equals("0") || serv.isMovie.equals("1") || serv.isMovie.equals("3"))
            {
                services.add(serv);
            }

        }
        // The cursor stays open through all the nested queries above and is closed only after the
        // last row.
        cursor.close();

        return services;
    }

    /**
     * Finds vod rows with the given movieFlag whose name contains the given text, ordered by id,
     * and returns an empty list when none match.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> searchVodByName(String name, String movieFlag)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;

        String selectAll = "";

        if (!name.equals(""))
        {
            selectAll = "select * from services WHERE type='vod' and is_movie=? and name  LIKE  ?  and type='vod' ORDER BY id";
        } else
        {
            selectAll = "select * from services WHERE type='vod' and is_movie=? and name LIKE ? ORDER BY id";
        }
        // The values follow the order of the placeholders: movieFlag for is_movie first, then the
        // %name% pattern for LIKE. Both statement texts take the same two values in that order.
        Cursor cursor = db.rawQuery(selectAll, new String[]{movieFlag, String.valueOf("%" + name + "%")});
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            services.add(serv);
        }
        cursor.close();
        return services;
    }

    /**
     * Finds owned vod services whose name contains the given text and whose is_ppv and is_free are
     * both '0'. Results come as [ServiceItem, OwnedContent] arrays, one for each ownership row
     * that is not tied to a bundle listed in bundles.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> searchOwnedVodByName(String name)
    {
        Cursor cursor = null;
        ArrayList<Object[]> allStores = new ArrayList<Object[]>();

        // Same join and bundle exclusion as getOwnedVods, with the name pattern bound as the only
        // parameter.
        cursor = db.rawQuery("select * from services,ownedcontent where services.id= ownedcontent.service_id and services.type='vod' and services.is_ppv='0' and services.is_free='0' and ownedcontent.bundle_id not in (select id from bundles) and name LIKE ?", new String[]{String.valueOf("%" + name + "%")});
        while (cursor.moveToNext())
        {
            ServiceItem serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            OwnedContent owc = new OwnedContent();
            owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            owc.type = cursor.getString(cursor.getColumnIndex("type"));
            owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            owc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            allStores.add(new Object[]{serv, owc});
        }
        cursor.close();
        return allStores;
    }

    /**
     * Pages the vod rows with the given movieFlag like getVodPage, but one fixed id is excluded in
     * every branch. No children or videos are attached and nothing is filtered in Java, so with
     * limit "10" and offset "0" the list holds the first ten matching rows by name, or fewer if
     * fewer exist.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getMoviesExcludingFirst(String limit, String offset, String movieFlag)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;
        String select = "";
        // Both strings empty returns every match with from_search '0'. Otherwise limit, and offset
        // when it is not "0", are spliced into the SQL.
        if (limit.equals("") && offset.equals(""))
        {

            // The excluded id is written into the SQL text, so changing it means editing all three
            // branches.
            select = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' and from_search='0'";
        } else if (offset.equals("0"))
        {
            select = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' ORDER BY name ASC LIMIT " + limit + ";";
        } else
        {
            select = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' ORDER BY name ASC LIMIT " + limit + " OFFSET " + offset + ";";

        }
        // movieFlag is the only bound value. limit and offset are already part of the text.
        Cursor cursor = db.rawQuery(select, new String[]{movieFlag});
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }

            services.add(serv);

        }
        cursor.close();

        return services;
    }

    /**
     * Same paging as getMoviesExcludingFirst, except that a different fixed id is excluded in
     * every branch.
     */
    @SuppressLint("Range")
    public ArrayList<ServiceItem> getMoviesExcludingSecond(String limit, String offset, String movieFlag)
    {
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        ServiceItem serv;
        String select = "";
        if (limit.equals("") && offset.equals(""))
        {

            // Only the excluded id differs from the matching statement in getMoviesExcludingFirst.
            select = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' and from_search='0'";
        } else if (offset.equals("0"))
        {
            select = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' ORDER BY name ASC LIMIT " + limit + ";";
        } else
        {
            select = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' ORDER BY name ASC LIMIT " + limit + " OFFSET " + offset + ";";

        }
        Cursor cursor = db.rawQuery(select, new String[]{movieFlag});
        while (cursor.moveToNext())
        {
            serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }

            services.add(serv);

        }
        cursor.close();

        return services;
    }

    /**
     * Returns all owned vod services whose is_ppv and is_free are '0', paired with their ownership
     * rows as [ServiceItem, OwnedContent] arrays. Ownership rows tied to a bundle listed in
     * bundles are left out, and a service owned several times appears several times.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> getOwnedVods()
    {
        Cursor cursor = null;
        ArrayList<Object[]> allStores = new ArrayList<Object[]>();

        // The same join as searchOwnedVodByName without the name filter, so nothing needs binding.
        cursor = db.rawQuery("select * from services,ownedcontent where services.id= ownedcontent.service_id and services.type='vod' and services.is_ppv='0' and services.is_free='0' and ownedcontent.bundle_id not in (select id from bundles) ", null);
        while (cursor.moveToNext())
        {
            ServiceItem serv = new ServiceItem();
            serv.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            serv.name = cursor.getString(cursor.getColumnIndex("name"));
            serv.description = cursor.getString(cursor.getColumnIndex("description"));
            serv.type = cursor.getString(cursor.getColumnIndex("type"));
            serv.logo = cursor.getString(cursor.getColumnIndex("logo"));
            serv.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            serv.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            serv.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            serv.status = cursor.getString(cursor.getColumnIndex("status"));
            serv.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            serv.link = cursor.getString(cursor.getColumnIndex("link"));
            serv.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            serv.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            serv.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            serv.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            serv.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            serv.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            serv.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            serv.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            serv.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            serv.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            serv.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            serv.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            serv.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            serv.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            serv.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            serv.genres = cursor.getString(cursor.getColumnIndex("genres"));
            serv.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            serv.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            serv.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if (cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
            {
                serv.isRadio = "0";
            } else
            {
                serv.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            }
            OwnedContent owc = new OwnedContent();
            owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            owc.type = cursor.getString(cursor.getColumnIndex("type"));
            owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
            owc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            allStores.add(new Object[]{serv, owc});
        }
        cursor.close();
        return allStores;
    }

    /**
     * Reads the non-trailer rows of the videos table for one service id into VideoItem objects. If
     * any exception occurs, including a null category_id, it logs the message and returns null
     * instead of a list, so callers must handle null.
     */
    @SuppressLint("Range")
    public ArrayList<VideoItem> getVideosByServiceId(String category_id)
    {
        VideoItem vid;
        ArrayList<VideoItem> vids = new ArrayList<VideoItem>();
        try
        {
            Cursor res;
            // For the id held in AppConfig.FixedIdentifier, only the ten most recently watched
            // videos come back, newest first. Any other id returns all its videos in no defined
            // order.
            if (category_id.equals(AppConfig.FixedIdentifier))
            {

                // Ordering by watched_date compares the stored values, so the newest-first order
                // holds only if those values sort that way as text or numbers.
                res = db.rawQuery("SELECT * FROM videos where is_trailer='0' and service_id=? ORDER BY watched_date DESC LIMIT 10", new String[]{category_id});
            } else
            {
                // No LIMIT here, so a service with many videos returns every one of them.
                res = db.rawQuery("SELECT * FROM videos where is_trailer='0' and service_id=?", new String[]{category_id});
            }

            while (res.moveToNext())
            {
                vid = new VideoItem();
                // Only the text before the first underscore is kept. "abc_2" becomes "abc", "abc"
                // stays "abc", and "_x" becomes an empty string.
                vid.videoId = res.getString(res.getColumnIndex("video_id")).split("_")[0];
                vid.videoName = res.getString(res.getColumnIndex("video_name"));
                vid.videoTitle = res.getString(res.getColumnIndex("video_title"));
                vid.videoDescription = res.getString(res.getColumnIndex("video_description"));
                vid.videoDuration = res.getString(res.getColumnIndex("video_duration"));
                vid.logo = res.getString(res.getColumnIndex("logo"));
                vid.price = res.getString(res.getColumnIndex("video_price"));
                vid.serviceId = res.getString(res.getColumnIndex("service_id"));
                vid.status = res.getString(res.getColumnIndex("status"));
                vid.videoTrailer = res.getString(res.getColumnIndex("video_trailer"));

                vid.isTrailer = res.getString(res.getColumnIndex("is_trailer"));
                vid.fromSearch = res.getString(res.getColumnIndex("from_search"));
                vid.isHotNew = res.getString(res.getColumnIndex("is_hotnew"));

                vid.favId = res.getString(res.getColumnIndex("fav_id"));
                vid.isFav = res.getString(res.getColumnIndex("is_fav"));
                vid.logoBig = res.getString(res.getColumnIndex("logo_big"));
                vid.rating = res.getString(res.getColumnIndex("rating"));
                vid.duration = res.getString(res.getColumnIndex("duration"));
                vid.oldVideoPrice = res.getString(res.getColumnIndex("old_video_price"));
                vid.pkId = res.getString(res.getColumnIndex("pk_id"));
                vid.isBookmark = res.getString(res.getColumnIndex("is_bookmark"));
                // watched_date is copied as stored. It is the same column the fixed-identifier
                // branch sorts on.
                vid.watchedDate = res.getString(res.getColumnIndex("watched_date"));
                vid.isMovie = res.getString(res.getColumnIndex("is_movie"));
                vid.metaData = res.getString(res.getColumnIndex("meta_data"));
                vid.writers = res.getString(res.getColumnIndex("writers"));
                vid.releaseDate = res.getString(res.getColumnIndex("release_date"));
                vid.cast = res.getString(res.getColumnIndex("cast_name"));
                vid.genres = res.getString(res.getColumnIndex("genres"));
                vid.voteAverage = res.getString(res.getColumnIndex("vote_average"));
                vid.directors = res.getString(res.getColumnIndex("directors"));

                vids.add(vid);
            }
            // Closed before the list is returned on the normal path.
            res.close();
            return vids;
        } catch (Exception ex)
        {
            // The empty string is prepended so that a null message is still logged as the text
            // "null".
            Log.v("Ex selectAllVidBySerId", "" + ex.getMessage());
            return null;
        }
    }

    /**
     * Stores serv.link and serv.radioUrl and sets status to 'unlocked' whatever serv.status holds.
     * A missing id updates nothing.
     */
    public void updateServiceLinkRadioUnlocked(ServiceItem serv)
    {
        String sql = "Update services set link = ?, radio_url = ? , status='unlocked' WHERE id =?";
        db.execSQL(sql, new String[]{serv.link, serv.radioUrl, serv.serviceId});
    }

    /**
     * Writes only the favourite pair, fav_id and is_fav, from serv onto the row with
     * serv.serviceId.
     */
    public void updateFavorite(ServiceItem serv)
    {
        String sql = "Update services set fav_id=?, is_fav=? WHERE id=?";
        db.execSQL(sql, new String[]{serv.favId, serv.isFav, serv.serviceId});
    }

    /**
     * Like updateServiceLinkRadioUnlocked, but the status comes from serv.status instead of being
     * fixed.
     */
    public void updateServiceLinkRadioStatus(ServiceItem serv)
    {
        String sql = "Update services set link = ?, radio_url = ? , status= ? WHERE id =?";
        db.execSQL(sql, new String[]{serv.link, serv.radioUrl, serv.status, serv.serviceId});
    }

    /**
     * Rewrites the stored row of serv.id with the fields a details reply carries. from_search and
     * service_id_fk keep their stored values.
     */
    public void updateService(ServiceItem serv)
    {
        // Twenty-nine values: the twenty-eight SET columns in the order listed, then
        // serv.serviceId for the WHERE clause. Adding a SET column means inserting its value at
        // the same position in the array below.
        String sql = "Update services set name=?, description=?, type=?, logo=?, is_ppm=?, is_ppv=?, is_free=?, status=?, price=?, link=?, is_movie=?, is_ownership=?, is_hotnew=?, fav_id=?, is_fav=?, logo_big=?, service_categorie=?, is_videos_parent=?, is_bookmark=?, meta_data=?, cast_name=?, release_date=?, created_by=?, genres=?, vote_average=?, number_of_seasons=?, radio_url=?, is_radio=? WHERE id=?";
        db.execSQL(sql, new String[]{serv.name, serv.description, serv.type, serv.logo, serv.isPpm, serv.isPpv, serv.isFree, serv.status, serv.servicePrice, serv.link, serv.isMovie, serv.isOwnership, serv.isHotNew, serv.favId, serv.isFav, serv.logoBig, serv.serviceCategory, serv.isVideosParent, serv.isBookmark, serv.metaData, serv.cast, serv.releaseDate, serv.createdBy, serv.genres, serv.voteAverage, serv.numberOfSeasons, serv.radioUrl, serv.isRadio, serv.serviceId});
    }

    /**
     * Every stored service, live and vod, each read as getServiceById reads it.
     */
    public ArrayList<ServiceItem> getAllServices()
    {
        // Builds the result from one query for the ids plus one getServiceById call per id. A
        // table of 200 rows therefore runs 201 queries.
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        Cursor cursor = db.rawQuery("select id from services", null);
        // The id cursor stays open while each getServiceById call opens and closes its own cursor
        // on the same connection.
        while (cursor.moveToNext())
            services.add(getServiceById(cursor.getString(0)));
        // Closed only after every lookup has finished, because it still supplies the ids until
        // then.
        cursor.close();
        return services;
    }

    /**
     * Sets status to 'unlocked' on one row and leaves every other column as it is.
     */
    public void unlockService(String id)
    {

        String sql = "Update services set status='unlocked' where id=?";
        db.execSQL(sql, new String[]{id});
    }

    /**
     * Sets status to 'unlocked' on every service linked to bundle_id in bundlesservices, which is
     * the same as setBundleServicesStatus with that status.
     */
    public void unlockBundleServices(String bundle_id)
    {

        String sql = "update services set status='unlocked' where id in (select service_id from bundlesservices where bundle_id=? )";

        db.execSQL(sql, new String[]{bundle_id});
    }

    /**
     * Removes every row, live and vod, parents and children alike. The statement names only
     * services, so rows in bundlesservices, ownedcontent and videos are not part of it.
     */
    public void deleteAllServices()
    {
        String sql = "DELETE FROM services";
        db.execSQL(sql);
    }

    /**
     * Removes only the live rows. Vod rows stay.
     */
    public void deleteLiveServices()
    {
        String sql = " DELETE FROM services WHERE type='live'";
        db.execSQL(sql);
    }

    /**
     * Removes the row with that id. Child rows whose service_id_fk points to it stay until
     * deleteByServiceIdFk runs for the same id.
     */
    public void deleteServiceById(String service_id)
    {
        String sql = "DELETE FROM services where id=?";
        db.execSQL(sql, new String[]{service_id});
    }

    /**
     * Removes the children of one parent but not the parent row itself.
     */
    public void deleteByServiceIdFk(String service_id_fk)
    {
        String sql = "DELETE FROM services where service_id_fk=?";
        db.execSQL(sql, new String[]{service_id_fk});
    }

    /**
     * Removes every service linked to bundle_id, even one that another bundle also links to. The
     * link rows in bundlesservices are not part of this statement.
     */
    public void deleteByBundleId(String bundle_id)
    {
        String sql = "delete from services where id in (select service_id from bundlesservices where bundle_id=? )";
        db.execSQL(sql, new String[]{bundle_id});
    }

    /**
     * Runs the same statement as deleteAllServices, emptying the services table.
     */
    public void clearServices()
    {
        String sql = "DELETE FROM services";
        db.execSQL(sql);
    }

    /**
     * Removes the vod rows whose is_movie equals movieFlag, parents and children alike. Live rows
     * are not touched.
     */
    public void deleteMoviesByFlag(String movieFlag)
    {
        String sql = "DELETE FROM services WHERE type='vod' AND is_movie=?";
        db.execSQL(sql, new String[]{movieFlag});
    }

    /**
     * Both conditions must hold, so an id stored with a different is_movie value, or as a live
     * row, is left in place.
     */
    public void deleteMovieById(String movieFlag, String id)
    {
        String sql = "DELETE FROM services WHERE type='vod' AND is_movie=? AND id=?";
        db.execSQL(sql, new String[]{movieFlag, id});
    }
}
