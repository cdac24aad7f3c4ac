/*
 * Stores video catalogue rows in a local SQLite table named videos and reads them back as
 * VideoItem objects, some paired with ownedcontent rows as OwnedContent. open() must run first: it
 * builds a DatabaseHelper from AppConfig's name and version and keeps one writable SQLiteDatabase
 * that every other method uses, and close() releases both. Writers store each row under a key made
 * of videoId, an underscore and a service id. Readers strip that suffix again by splitting on the
 * first underscore, and the update, lookup and delete methods match on the full key. Readers copy
 * each cursor row column by column into a fresh VideoItem, and most of them return only rows whose
 * is_trailer is '0'.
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
import models.VideoItem;

import java.util.ArrayList;

/**
 * Keeps no state between calls apart from the helper and connection set by open(). Every method
 * except the constructor needs open() to have run, otherwise the database field is still null and
 * the call throws NullPointerException. The service is never fixed per instance: each method takes
 * service ids or keys as arguments.
 */
public class VideoDatabase {

    // Database fields
    DatabaseHelper dbHelper;
    /**
     * Writable connection set only by open() and shared by every read and write. Both close() and
     * insertVideos close it through the helper.
     */
    SQLiteDatabase database;
    /**
     * Context kept from construction so that open() can build a new DatabaseHelper each time it is
     * called.
     */
    Context context;

    /**
     * Only stores the context; nothing touches the database until open().
     */
    public VideoDatabase(Context context) {
        this.context = context;

    }

    /**
     * Closes the connection and then the helper. Calling this before open() throws
     * NullPointerException because both fields are still null.
     */
    public void close() {
        database.close();
        dbHelper.close();
    }

    /**
     * Builds a new DatabaseHelper from the configured name and version on each call and keeps the
     * writable database it returns. This must precede every other method, and it must run again
     * after insertVideos, which closes the helper.
     */
    public void open() {
        dbHelper = new DatabaseHelper(context,
                AppConfig.DatabaseName,
                null,
                AppConfig.DatabaseVersion);

        // The same handle serves queries too, so the readers below share it with the writers.
        database = dbHelper.getWritableDatabase();
    }


    /**
     * Writes one item as one row, running straight away outside any transaction. The statement is
     * compiled anew on every call, whereas insertVideos reuses one compiled statement for a whole
     * batch.
     */
    public void insertVideo(VideoItem vi) {

        // REPLACE is SQLite's INSERT OR REPLACE: on a uniqueness conflict it deletes the clashing
        // row and inserts this one. The 30 columns pair in order with the 30 placeholders and with
        // bind indexes 1 to 30 below, so adding a column means changing all three together.
        SQLiteStatement statement = database.compileStatement("REPLACE INTO videos(video_id, video_name, video_title, video_description, " +
                "video_duration, logo, video_price, service_id, status, video_trailer, is_trailer, from_search, " +
                "is_hotnew, fav_id, is_fav, logo_big, rating, duration, old_video_price, pk_id, is_bookmark, " +
                "watched_date, is_movie, meta_data, writers, release_date, cast_name, genres, vote_average, directors) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        // Key is videoId, an underscore and serviceId: videoId 42 with serviceId 7 gives 42_7, and
        // readers recover 42 with split("_")[0]. Java string concatenation turns a null part into
        // the text null, so a null serviceId yields 42_null rather than failing here.
        statement.bindString(1, vi.videoId + "_" + vi.serviceId);
        // Android's bindString rejects null with IllegalArgumentException, so every field bound
        // from here to index 30 must be non-null. Otherwise the call throws before anything is
        // written.
        statement.bindString(2, vi.videoName);
        statement.bindString(3, vi.videoTitle);
        statement.bindString(4, vi.videoDescription);
        statement.bindString(5, vi.videoDuration);
        statement.bindString(6, vi.logo);
        statement.bindString(7, vi.price);
        statement.bindString(8, vi.serviceId);
        statement.bindString(9, vi.status);
        statement.bindString(10, vi.videoTrailer);
        statement.bindString(11, vi.isTrailer);
        statement.bindString(12, vi.fromSearch);
        statement.bindString(13, vi.isHotNew);
        statement.bindString(14, vi.favId);
        statement.bindString(15, vi.isFav);
        statement.bindString(16, vi.logoBig);
        statement.bindString(17, vi.rating);
        statement.bindString(18, vi.duration);
        statement.bindString(19, vi.oldVideoPrice);
        statement.bindString(20, vi.pkId);
        statement.bindString(21, vi.isBookmark);
        // watched_date is stored, but none of the readers in this class copy it back into a
        // VideoItem.
        statement.bindString(22, vi.watchedDate);
        statement.bindString(23, vi.isMovie);
        statement.bindString(24, vi.metaData);
        statement.bindString(25, vi.writers);
        statement.bindString(26, vi.releaseDate);
        statement.bindString(27, vi.cast);
        statement.bindString(28, vi.genres);
        statement.bindString(29, vi.voteAverage);
        statement.bindString(30, vi.directors);
        // execute runs the statement without returning a row id. Closing it afterwards frees the
        // compiled statement, since a new one is compiled on the next call.
        statement.execute();
        statement.close();

    }

    /**
     * Writes the whole list in one transaction with one compiled statement, so either every item
     * commits or, if any bind or insert throws, none do. It ends by closing the helper, which also
     * closes the database handle, so this instance needs open() again before any further call. An
     * empty list commits an empty transaction and still closes the helper.
     */
    public void insertVideos(ArrayList<VideoItem> videoItems) {

        // The transaction starts before the statement is compiled, and the finally block below
        // ends it on every path out of the try.
        database.beginTransaction();
        SQLiteStatement statement = database.compileStatement("REPLACE INTO videos(video_id, video_name, video_title, video_description, " +
                "video_duration, logo, video_price, service_id, status, video_trailer, is_trailer, from_search, " +
                "is_hotnew, fav_id, is_fav, logo_big, rating, duration, old_video_price, pk_id, is_bookmark, " +
                "watched_date, is_movie, meta_data, writers, release_date, cast_name, genres, vote_average, directors) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

        try {
            // Each pass rebinds all 30 indexes on the same compiled statement, so one statement
            // serves every item.
            for (int i = 0; i < videoItems.size(); i++) {
                VideoItem vi = videoItems.get(i);
                // Same key rule as insertVideo: videoId 42 and serviceId 7 become 42_7.
                statement.bindString(1, vi.videoId + "_" + vi.serviceId);
                statement.bindString(2, vi.videoName);
                statement.bindString(3, vi.videoTitle);
                statement.bindString(4, vi.videoDescription);
                statement.bindString(5, vi.videoDuration);
                statement.bindString(6, vi.logo);
                statement.bindString(7, vi.price);
                statement.bindString(8, vi.serviceId);
                statement.bindString(9, vi.status);
                statement.bindString(10, vi.videoTrailer);
                statement.bindString(11, vi.isTrailer);
                statement.bindString(12, vi.fromSearch);
                statement.bindString(13, vi.isHotNew);
                statement.bindString(14, vi.favId);
                statement.bindString(15, vi.isFav);
                statement.bindString(16, vi.logoBig);
                statement.bindString(17, vi.rating);
                statement.bindString(18, vi.duration);
                statement.bindString(19, vi.oldVideoPrice);
                statement.bindString(20, vi.pkId);
                statement.bindString(21, vi.isBookmark);
                statement.bindString(22, vi.watchedDate);
                statement.bindString(23, vi.isMovie);
                statement.bindString(24, vi.metaData);
                statement.bindString(25, vi.writers);
                statement.bindString(26, vi.releaseDate);
                statement.bindString(27, vi.cast);
                statement.bindString(28, vi.genres);
                statement.bindString(29, vi.voteAverage);
                statement.bindString(30, vi.directors);
                // executeInsert returns the new row id, which is not used. Inside the open
                // transaction the row is not committed until endTransaction runs after success was
                // marked.
                statement.executeInsert();
                // clearBindings sets every index back to null before the next item, so no item can
                // inherit a value bound for the one before it.
                statement.clearBindings();

            }


            // Reached only after every item went in. If any call above threw, this is skipped and
            // endTransaction rolls the whole batch back.
            database.setTransactionSuccessful();
        } finally {
            // The statement is closed before the transaction ends, on both the normal and the
            // exceptional path.
            statement.close();
            database.endTransaction();
        }
        // Runs only when the try block completed. When an exception propagates out of the finally
        // block, this line is not reached and the helper stays open.
        dbHelper.close();
    }


    /**
     * Writes the same row shape as insertVideo, except that the service comes from the argument
     * and vi.serviceId is not used at all, so one item can be filed under a service other than its
     * own.
     */
    public void insertVideoForService(VideoItem vi, String service_id) {

        SQLiteStatement statement = database.compileStatement("REPLACE INTO videos(video_id, video_name, video_title, video_description, " +
                "video_duration, logo, video_price, service_id, status, video_trailer, is_trailer, from_search, " +
                "is_hotnew, fav_id, is_fav, logo_big, rating, duration, old_video_price, pk_id, is_bookmark, " +
                "watched_date, is_movie, meta_data, writers, release_date, cast_name, genres, vote_average, directors) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        // Key suffix taken from the argument: videoId 42 stored for service 9 gives 42_9 even when
        // vi.serviceId is 7.
        statement.bindString(1, vi.videoId + "_" + service_id);
        statement.bindString(2, vi.videoName);
        statement.bindString(3, vi.videoTitle);
        statement.bindString(4, vi.videoDescription);
        statement.bindString(5, vi.videoDuration);
        statement.bindString(6, vi.logo);
        statement.bindString(7, vi.price);
        // Column 8 and the suffix of the key in column 1 both take the service_id argument, so the
        // same item under two services gives two rows.
        // updateStatus, updateFavorite and updateVideoStatus rebuild the key from vi.serviceId,
        // while getVideosByService, getRelatedVideos and deleteByService filter on the service_id
        // column.
        statement.bindString(8, service_id);
        statement.bindString(9, vi.status);
        statement.bindString(10, vi.videoTrailer);
        statement.bindString(11, vi.isTrailer);
        statement.bindString(12, vi.fromSearch);
        statement.bindString(13, vi.isHotNew);
        statement.bindString(14, vi.favId);
        statement.bindString(15, vi.isFav);
        statement.bindString(16, vi.logoBig);
        statement.bindString(17, vi.rating);
        statement.bindString(18, vi.duration);
        statement.bindString(19, vi.oldVideoPrice);
        statement.bindString(20, vi.pkId);
        statement.bindString(21, vi.isBookmark);
        statement.bindString(22, vi.watchedDate);
        statement.bindString(23, vi.isMovie);
        statement.bindString(24, vi.metaData);
        statement.bindString(25, vi.writers);
        statement.bindString(26, vi.releaseDate);
        statement.bindString(27, vi.cast);
        statement.bindString(28, vi.genres);
        statement.bindString(29, vi.voteAverage);
        statement.bindString(30, vi.directors);
        // Runs immediately outside any transaction, as in insertVideo, and the compiled statement
        // is closed right after.
        statement.execute();
        statement.close();
    }


    /**
     * Returns every non-trailer row across all services in SQLite's unspecified order, one new
     * VideoItem per row, or an empty list when none match. getColumnIndex returns -1 for a column
     * name the result lacks, which would make getString throw. The annotation only silences the
     * lint check on that.
     */
    @SuppressLint("Range")
    public ArrayList<VideoItem> getAllVideos() {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        // is_trailer is compared with the text '0', so rows holding any other value, NULL
        // included, are left out.
        Cursor cursor = database.rawQuery("SELECT * FROM videos WHERE is_trailer='0'", null);
        // A fresh cursor starts before the first row, so moveToNext visits every row once and
        // returns false at the end.
        while (cursor.moveToNext()) {
            VideoItem videoItem = new VideoItem();
            // split("_")[0] keeps the text before the first underscore: 42_7 becomes 42. A videoId
            // that itself holds an underscore comes back shortened, for example a_b_7 gives a.
            // serviceId is read from its own column instead of the key.
            videoItem.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            videoItem.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            videoItem.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            videoItem.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            videoItem.logo = cursor.getString(cursor.getColumnIndex("logo"));
            videoItem.price = cursor.getString(cursor.getColumnIndex("video_price"));
            videoItem.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            videoItem.status = cursor.getString(cursor.getColumnIndex("status"));
            videoItem.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            videoItem.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            videoItem.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            videoItem.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            videoItem.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            videoItem.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            videoItem.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            videoItem.rating = cursor.getString(cursor.getColumnIndex("rating"));
            videoItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
            videoItem.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            videoItem.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            videoItem.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            // watchedDate is skipped here, as in every reader of this class, so it keeps whatever
            // a new VideoItem holds.
            videoItem.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            videoItem.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            videoItem.writers = cursor.getString(cursor.getColumnIndex("writers"));
            videoItem.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            videoItem.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            videoItem.genres = cursor.getString(cursor.getColumnIndex("genres"));
            videoItem.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            videoItem.directors = cursor.getString(cursor.getColumnIndex("directors"));


            videoList.add(videoItem);
        }
        cursor.close();
        return videoList;
    }

    /**
     * Finds non-trailer rows whose title contains the given text anywhere, across all services. An
     * empty title returns an empty list without querying, and a null title throws
     * NullPointerException at the equals check.
     */
    @SuppressLint("Range")
    public ArrayList<VideoItem> searchVideosByTitle(String title) {
        ArrayList<VideoItem> videoList = new ArrayList<>();

        // ORDER BY video_id sorts the composite keys as text, so 10_7 comes before 9_7.
        String query = "select * from videos WHERE is_trailer='0' AND video_title  LIKE ? ORDER BY video_id";

        if (!title.equals("")) {
            // The text is wrapped in % on both sides: title cat matches The Cat Show, because
            // SQLite LIKE ignores ASCII letter case by default. A % or _ typed into the search
            // text acts as a wildcard, not a literal character.
            Cursor cursor = database.rawQuery(query, new String[]{"%" + title + "%"});
            while (cursor.moveToNext()) {
                VideoItem videoItem = new VideoItem();
                videoItem.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
                videoItem.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
                videoItem.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
                videoItem.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
                videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
                videoItem.logo = cursor.getString(cursor.getColumnIndex("logo"));
                videoItem.price = cursor.getString(cursor.getColumnIndex("video_price"));
                videoItem.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
                videoItem.status = cursor.getString(cursor.getColumnIndex("status"));
                videoItem.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
                videoItem.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
                videoItem.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
                videoItem.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
                videoItem.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
                videoItem.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
                videoItem.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
                videoItem.rating = cursor.getString(cursor.getColumnIndex("rating"));
                videoItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
                videoItem.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
                videoItem.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
                videoItem.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
                videoItem.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
                videoItem.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
                videoItem.writers = cursor.getString(cursor.getColumnIndex("writers"));
                videoItem.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
                videoItem.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
                videoItem.genres = cursor.getString(cursor.getColumnIndex("genres"));
                videoItem.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
                videoItem.directors = cursor.getString(cursor.getColumnIndex("directors"));

                videoList.add(videoItem);
            }
            cursor.close();
        }
        return videoList;
    }


    /**
     * Title search limited to one service, with the same empty-title shortcut and null behaviour
     * as searchVideosByTitle. The service is matched against the service_id column, so rows from
     * insertVideoForService are found under the service they were filed under.
     */
    @SuppressLint("Range")
    public ArrayList<VideoItem> searchVideosByServiceAndTitle(String title, String service_id) {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        if (!title.equals("")) {
            // group by video_id folds rows sharing a key into one, and since the key already
            // carries the service, each key appears once for the chosen service. There is no ORDER
            // BY, so the order is up to SQLite. String.valueOf returns the already built pattern
            // unchanged.
            Cursor cursor = database.rawQuery("select * from videos where videos.service_id =? And is_trailer='0' AND video_title LIKE ? group by video_id;", new String[]{service_id, String.valueOf("%" + title + "%")});
            while (cursor.moveToNext()) {
                VideoItem videoItem = new VideoItem();
                videoItem.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
                videoItem.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
                videoItem.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
                videoItem.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
                videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
                videoItem.logo = cursor.getString(cursor.getColumnIndex("logo"));
                videoItem.price = cursor.getString(cursor.getColumnIndex("video_price"));
                videoItem.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
                videoItem.status = cursor.getString(cursor.getColumnIndex("status"));
                videoItem.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
                videoItem.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
                videoItem.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
                videoItem.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
                videoItem.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
                videoItem.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
                videoItem.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
                videoItem.rating = cursor.getString(cursor.getColumnIndex("rating"));
                videoItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
                videoItem.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
                videoItem.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
                videoItem.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
                videoItem.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
                videoItem.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
                videoItem.writers = cursor.getString(cursor.getColumnIndex("writers"));
                videoItem.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
                videoItem.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
                videoItem.genres = cursor.getString(cursor.getColumnIndex("genres"));
                videoItem.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
                videoItem.directors = cursor.getString(cursor.getColumnIndex("directors"));

                videoList.add(videoItem);
            }
            cursor.close();
        }
        return videoList;
    }


    /**
     * Lists the non-trailer rows of one service. Unlike the other readers, it catches any
     * exception, logs it and returns null instead of a list. Callers must therefore handle both
     * null, meaning failure, and an empty list, meaning no rows.
     */
    @SuppressLint("Range")
    public ArrayList<VideoItem> getVideosByService(String service_id) {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        // The try covers both the query and the loop, so a missing column or a closed database
        // also ends in the null return.
        try {
            // Filters on the service_id column, not on the key suffix, so rows filed by
            // insertVideoForService are listed under the service they were filed under.
            Cursor cursor = database.rawQuery("SELECT * FROM videos where is_trailer='0' and service_id=?", new String[]{service_id});
            while (cursor.moveToNext()) {
                VideoItem videoItem = new VideoItem();
                videoItem.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
                videoItem.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
                videoItem.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
                videoItem.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
                videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
                videoItem.logo = cursor.getString(cursor.getColumnIndex("logo"));
                videoItem.price = cursor.getString(cursor.getColumnIndex("video_price"));
                videoItem.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
                videoItem.status = cursor.getString(cursor.getColumnIndex("status"));
                videoItem.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
                videoItem.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
                videoItem.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
                videoItem.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
                videoItem.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
                videoItem.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
                videoItem.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
                videoItem.rating = cursor.getString(cursor.getColumnIndex("rating"));
                videoItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
                videoItem.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
                videoItem.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
                videoItem.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
                videoItem.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
                videoItem.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
                videoItem.writers = cursor.getString(cursor.getColumnIndex("writers"));
                videoItem.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
                videoItem.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
                videoItem.genres = cursor.getString(cursor.getColumnIndex("genres"));
                videoItem.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
                videoItem.directors = cursor.getString(cursor.getColumnIndex("directors"));

                videoList.add(videoItem);
            }
            cursor.close();
        } catch (Exception ex) {
            // Prefixing an empty string turns a null exception message into the text null before
            // it is logged.
            Log.v("Ex selectAllVidBySerId", "" + ex.getMessage());
            return null;
        }
        return videoList;
    }


    /**
     * Deletes the row whose stored key equals the argument, and only when its service_id column
     * equals the fixed literal in the query, so rows of every other service are left alone. The
     * argument is compared with the full key and therefore needs its underscore suffix. Any SQL
     * error is logged and swallowed, so the caller cannot tell whether a row was removed.
     */
    public void deleteVideo(String videoName) {
        try {
            database.execSQL("DELETE FROM videos where video_id=? and service_id='111111111cw'", new String[]{videoName});
        } catch (Exception ex) {
            Log.v("dddddd", "" + ex.getMessage());
        }
    }


    /**
     * Pairs each non-trailer video with the ownedcontent row whose object_name equals the video's
     * name and whose service_id matches. It returns one Object[] per joined row, with the
     * VideoItem at index 0 and the OwnedContent at index 1. A video owned through several
     * ownedcontent rows appears once per row, since nothing groups them.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> getOwnedVideos() {
        ArrayList<Object[]> arrayList = new ArrayList<>();
        // Both tables have a service_id column, but the join requires them to be equal, so the
        // service_id reads below get the same value whichever copy getColumnIndex resolves to. The
        // unqualified is_trailer resolves only because ownedcontent has no column of that name.
        Cursor cursor = database.rawQuery("select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND is_trailer='0' AND ownedcontent.service_id=videos.service_id", null);
        while (cursor.moveToNext()) {
            VideoItem vi = new VideoItem();
            // Same key stripping as the other readers: 42_7 comes back as 42.
            vi.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            vi.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            vi.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            vi.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            vi.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            vi.logo = cursor.getString(cursor.getColumnIndex("logo"));
            vi.price = cursor.getString(cursor.getColumnIndex("video_price"));
            vi.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            vi.status = cursor.getString(cursor.getColumnIndex("status"));
            vi.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            vi.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            vi.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            vi.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            vi.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            vi.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            vi.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            vi.rating = cursor.getString(cursor.getColumnIndex("rating"));
            vi.duration = cursor.getString(cursor.getColumnIndex("duration"));
            vi.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            vi.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            vi.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            vi.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            vi.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            vi.writers = cursor.getString(cursor.getColumnIndex("writers"));
            vi.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            vi.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            vi.genres = cursor.getString(cursor.getColumnIndex("genres"));
            vi.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            vi.directors = cursor.getString(cursor.getColumnIndex("directors"));
            // Filled from the same joined row as the VideoItem above, so each pair describes one
            // ownership record of one video.
            OwnedContent oc = new OwnedContent();

            oc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            oc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            oc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            oc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            oc.type = cursor.getString(cursor.getColumnIndex("type"));
            oc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            oc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            oc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            // Only this reader copies disconnect_time and is_disconnect; the two owned-video
            // searches leave those fields unset.
            oc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            oc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
            oc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            // The array is typed Object[], so callers cast index 0 to VideoItem and index 1 to
            // OwnedContent.
            arrayList.add(new Object[]{vi, oc});

        }
        cursor.close();
        return arrayList;
    }

    /**
     * Title search over owned videos, limited to rows whose videos.status is 'unlocked' and whose
     * ownedcontent service matches. There is no empty-title shortcut: an empty title gives the
     * pattern %% and matches every non-null title, and a null title becomes the text %null%.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> searchOwnedVideos(String title) {
        ArrayList<Object[]> arrayList = new ArrayList<>();

        // group by video_id returns one row per video key. A video owned through several
        // ownedcontent rows is therefore listed once, paired with whichever ownedcontent row
        // SQLite picks for that group.
        String q = "select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND ownedcontent.service_id=videos.service_id and is_trailer = '0' and videos.video_title  LIKE ? and videos.status='unlocked' group by video_id;";

        Cursor cursor = database.rawQuery(q, new String[]{"%" + title + "%"});
        while (cursor.moveToNext()) {
            VideoItem vi = new VideoItem();
            vi.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            vi.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            vi.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            vi.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            vi.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            vi.logo = cursor.getString(cursor.getColumnIndex("logo"));
            vi.price = cursor.getString(cursor.getColumnIndex("video_price"));
            vi.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            vi.status = cursor.getString(cursor.getColumnIndex("status"));
            vi.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            vi.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            vi.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            vi.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            vi.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            vi.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            vi.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            vi.rating = cursor.getString(cursor.getColumnIndex("rating"));
            vi.duration = cursor.getString(cursor.getColumnIndex("duration"));
            vi.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            vi.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            vi.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            vi.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            vi.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            vi.writers = cursor.getString(cursor.getColumnIndex("writers"));
            vi.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            vi.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            vi.genres = cursor.getString(cursor.getColumnIndex("genres"));
            vi.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            vi.directors = cursor.getString(cursor.getColumnIndex("directors"));

            OwnedContent oc = new OwnedContent();
            oc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            oc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            oc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            oc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            oc.type = cursor.getString(cursor.getColumnIndex("type"));
            oc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            oc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            oc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            oc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            // Logs each matched object name at verbose level.
            Log.v("owc.object_name", oc.objectName);

            arrayList.add(new Object[]{vi, oc});
        }
        cursor.close();
        return arrayList;
    }


    /**
     * Works like searchOwnedVideos, except that the join never compares service ids. A video can
     * therefore pair with an ownedcontent row of a different service that shares its object name.
     */
    @SuppressLint("Range")
    public ArrayList<Object[]> searchUnlockedOwnedVideos(String title) {
        ArrayList<Object[]> arrayList = new ArrayList<>();

        Cursor cursor = database.rawQuery("select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND is_trailer='0'" +
                "and videos.video_title  LIKE ? and videos.status='unlocked' group by video_id;", new String[]{String.valueOf("%" + title + "%")});
        while (cursor.moveToNext()) {
            VideoItem vi = new VideoItem();
            vi.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            vi.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            vi.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            vi.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            vi.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            vi.logo = cursor.getString(cursor.getColumnIndex("logo"));
            vi.price = cursor.getString(cursor.getColumnIndex("video_price"));
            // With no service condition in the join, the two service_id columns can differ. This
            // read and the OwnedContent one below use the same name, so both resolve to the same
            // column, whichever one getColumnIndex picks.
            vi.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            vi.status = cursor.getString(cursor.getColumnIndex("status"));
            vi.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            vi.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            vi.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            vi.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            vi.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            vi.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            vi.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            vi.rating = cursor.getString(cursor.getColumnIndex("rating"));
            vi.duration = cursor.getString(cursor.getColumnIndex("duration"));
            vi.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            vi.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            vi.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            vi.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            vi.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            vi.writers = cursor.getString(cursor.getColumnIndex("writers"));
            vi.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            vi.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            vi.genres = cursor.getString(cursor.getColumnIndex("genres"));
            vi.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            vi.directors = cursor.getString(cursor.getColumnIndex("directors"));

            OwnedContent oc = new OwnedContent();

            oc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            oc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            oc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            oc.expires = cursor.getString(cursor.getColumnIndex("expires"));
            oc.type = cursor.getString(cursor.getColumnIndex("type"));
            oc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            oc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            oc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            oc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            Log.v("owc.object_name", oc.objectName);

            arrayList.add(new Object[]{vi, oc});
        }
        cursor.close();
        return arrayList;
    }


    /**
     * Looks up by the stored composite key, so the argument must include the service suffix: 42_7
     * finds the row, a bare 42 finds nothing. Returns null when no row matches and the first row
     * otherwise. Unlike the list readers, it does not exclude trailers.
     */
    @SuppressLint("Range")
    public VideoItem getVideoById(String video_id) {
        VideoItem vi = null;
        Cursor cursor = database.rawQuery("SELECT * FROM videos where video_id=?", new String[]{video_id});
        // On a fresh cursor moveToNext lands on the first row, so at most one row is read even if
        // several share the key.
        if (cursor.moveToNext()) {
            vi = new VideoItem();
            vi.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            vi.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            vi.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            vi.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            vi.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            vi.logo = cursor.getString(cursor.getColumnIndex("logo"));
            vi.price = cursor.getString(cursor.getColumnIndex("video_price"));
            vi.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            vi.status = cursor.getString(cursor.getColumnIndex("status"));
            vi.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            vi.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            vi.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            vi.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            vi.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            vi.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            vi.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            vi.rating = cursor.getString(cursor.getColumnIndex("rating"));
            vi.duration = cursor.getString(cursor.getColumnIndex("duration"));
            vi.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            vi.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            vi.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            vi.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            vi.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            vi.writers = cursor.getString(cursor.getColumnIndex("writers"));
            vi.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            vi.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            vi.genres = cursor.getString(cursor.getColumnIndex("genres"));
            vi.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            vi.directors = cursor.getString(cursor.getColumnIndex("directors"));

        }
        cursor.close();
        // Still null here when the query found no row.
        return vi;
    }

    /**
     * Returns the first row with this video_name, trailers included. When none matches, it returns
     * the empty VideoItem created at the start instead of null, so a null check cannot detect
     * absence.
     */
    @SuppressLint("Range")
    public VideoItem getVideoByName(String video_name) {
        VideoItem vi = new VideoItem();

        Cursor cursor = database.rawQuery("SELECT * FROM videos where video_name=?", new String[]{video_name});
        if (cursor.moveToNext()) {
            // Replaces the placeholder created above with a new item whenever a row exists.
            vi = new VideoItem();
            vi.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            vi.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            vi.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            vi.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            vi.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            vi.logo = cursor.getString(cursor.getColumnIndex("logo"));
            vi.price = cursor.getString(cursor.getColumnIndex("video_price"));
            vi.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            vi.status = cursor.getString(cursor.getColumnIndex("status"));
            vi.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            vi.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            vi.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            vi.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            vi.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            vi.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            vi.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            vi.rating = cursor.getString(cursor.getColumnIndex("rating"));
            vi.duration = cursor.getString(cursor.getColumnIndex("duration"));
            vi.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            vi.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            vi.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            vi.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            vi.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            vi.writers = cursor.getString(cursor.getColumnIndex("writers"));
            vi.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            vi.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            vi.genres = cursor.getString(cursor.getColumnIndex("genres"));
            vi.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            vi.directors = cursor.getString(cursor.getColumnIndex("directors"));

        }
        cursor.close();
        return vi;
    }


    /**
     * Like getVideoByName, but null when no video has this name, as getVideoById.
     */
    public VideoItem getVideoByObjectName(String objectName) {
        // Reads only the key column, which holds the full composite key, and hands it to
        // getVideoById, which runs a second query and strips the suffix. When several rows share
        // the name, the first one SQLite returns wins.
        Cursor cursor = database.rawQuery("SELECT video_id FROM videos where video_name=?", new String[]{objectName});
        String key = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return key == null ? null : getVideoById(key);
    }


    /**
     * Lists the other non-trailer videos of a service. video_id is compared with the stored key,
     * so the excluded id needs its suffix: excluding 42_7 leaves 43_7 and 44_7, while passing 42
     * excludes nothing.
     */
    @SuppressLint("Range")
    public ArrayList<VideoItem> getRelatedVideos(String service_id, String video_id) {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        // Filters on the service_id column, so it sees rows the way insertVideoForService filed
        // them.
        Cursor cursor = database.rawQuery("SELECT * FROM videos where is_trailer='0' AND service_id=? AND video_id <> ?", new String[]{service_id, video_id});
        while (cursor.moveToNext()) {
            VideoItem videoItem = new VideoItem();
            videoItem.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            videoItem.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            videoItem.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            videoItem.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            videoItem.logo = cursor.getString(cursor.getColumnIndex("logo"));
            videoItem.price = cursor.getString(cursor.getColumnIndex("video_price"));
            videoItem.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            videoItem.status = cursor.getString(cursor.getColumnIndex("status"));
            videoItem.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            videoItem.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            videoItem.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            videoItem.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            videoItem.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            videoItem.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            videoItem.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            videoItem.rating = cursor.getString(cursor.getColumnIndex("rating"));
            videoItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
            videoItem.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            videoItem.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            videoItem.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            videoItem.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            videoItem.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            videoItem.writers = cursor.getString(cursor.getColumnIndex("writers"));
            videoItem.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            videoItem.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            videoItem.genres = cursor.getString(cursor.getColumnIndex("genres"));
            videoItem.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            videoItem.directors = cursor.getString(cursor.getColumnIndex("directors"));

            videoList.add(videoItem);
        }
        cursor.close();
        return videoList;
    }


    /**
     * Picks up to ten non-trailer rows flagged is_movie='1' from all services in random order. A
     * smaller matching set gives a shorter list, and repeated calls return different picks.
     */
    @SuppressLint("Range")
    public ArrayList<VideoItem> getRandomMovies() {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        // ORDER BY RANDOM() ranks the whole filtered set before LIMIT applies, so the work grows
        // with the table rather than with the ten rows returned.
        Cursor cursor = database.rawQuery("SELECT * FROM videos where is_trailer='0' and is_movie='1' ORDER BY RANDOM() LIMIT 10", null);
        while (cursor.moveToNext()) {
            VideoItem videoItem = new VideoItem();

            videoItem.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            videoItem.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            videoItem.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            videoItem.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            videoItem.logo = cursor.getString(cursor.getColumnIndex("logo"));
            videoItem.price = cursor.getString(cursor.getColumnIndex("video_price"));
            videoItem.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            videoItem.status = cursor.getString(cursor.getColumnIndex("status"));
            videoItem.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            videoItem.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            videoItem.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            videoItem.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            videoItem.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            videoItem.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            videoItem.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            videoItem.rating = cursor.getString(cursor.getColumnIndex("rating"));
            videoItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
            videoItem.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            videoItem.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            videoItem.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            videoItem.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            videoItem.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            videoItem.writers = cursor.getString(cursor.getColumnIndex("writers"));
            videoItem.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            videoItem.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            videoItem.genres = cursor.getString(cursor.getColumnIndex("genres"));
            videoItem.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            videoItem.directors = cursor.getString(cursor.getColumnIndex("directors"));

            videoList.add(videoItem);
        }
        cursor.close();
        return videoList;
    }


    /**
     * Up to six random non-trailer rows of one service whose status is 'locked'. The row whose
     * stored key equals video_id is left out, so that id needs its suffix to exclude anything.
     */
    @SuppressLint("Range")
    public ArrayList<VideoItem> getRandomLockedVideos(String service_id, String video_id) {
        ArrayList<VideoItem> videoList = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM videos where is_trailer='0' and service_id=? and status='locked' and video_id <> ?  ORDER BY RANDOM() LIMIT 6", new String[]{service_id, video_id});
        while (cursor.moveToNext()) {
            VideoItem videoItem = new VideoItem();

            videoItem.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
            videoItem.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
            videoItem.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
            videoItem.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
            videoItem.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
            videoItem.logo = cursor.getString(cursor.getColumnIndex("logo"));
            videoItem.price = cursor.getString(cursor.getColumnIndex("video_price"));
            videoItem.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            videoItem.status = cursor.getString(cursor.getColumnIndex("status"));
            videoItem.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
            videoItem.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
            videoItem.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            videoItem.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            videoItem.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            videoItem.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            videoItem.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            videoItem.rating = cursor.getString(cursor.getColumnIndex("rating"));
            videoItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
            videoItem.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
            videoItem.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
            videoItem.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            videoItem.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            videoItem.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            videoItem.writers = cursor.getString(cursor.getColumnIndex("writers"));
            videoItem.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            videoItem.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            videoItem.genres = cursor.getString(cursor.getColumnIndex("genres"));
            videoItem.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            videoItem.directors = cursor.getString(cursor.getColumnIndex("directors"));

            videoList.add(videoItem);
        }
        cursor.close();
        return videoList;
    }


    /**
     * Sets is_bookmark on the row whose stored key equals video_id, so the id must carry the
     * service suffix, as in 42_7. A key that matches no row changes nothing and raises no error.
     */
    public void setBookmark(String video_id, String bookmark) {
        String query = "Update videos set is_bookmark=? where video_id=?";
        database.execSQL(query, new String[]{bookmark, video_id});
    }


    /**
     * Example: videoId 42 and serviceId 7 update the status of the row keyed 42_7. If no row has
     * that key, nothing changes and no error is raised.
     */
    public void updateStatus(VideoItem videoItem) {
        database.execSQL("update videos set status=?  where video_id=?", new String[]{videoItem.status, videoItem.videoId + "_" + videoItem.serviceId});
    }


    /**
     * Empties the videos table for every service, trailers included; ownedcontent rows are not
     * touched.
     */
    public void clearVideos() {
        String query = "DELETE FROM videos";
        database.execSQL(query);
    }


    /**
     * Deletes every row of one service, trailers included, matching on the service_id column
     * rather than on the key suffix.
     */
    public void deleteByService(String service_id) {
        database.execSQL("DELETE FROM videos where service_id=?", new String[]{service_id});

    }


    /**
     * Deletes by the full stored key, so 42_7 removes one row and a bare 42 removes none. It does
     * not restrict the service as deleteVideo does.
     */
    public void deleteVideoById(String video_id) {
        String query = "DELETE FROM videos where video_id=?";
        database.execSQL(query, new String[]{video_id});

    }

    /**
     * Runs the same delete as deleteVideoById and needs the same suffixed key.
     */
    public void removeVideoById(String video_id) {
        database.execSQL("DELETE FROM videos where video_id=?", new String[]{video_id});
    }


    /**
     * Sets fav_id and is_fav together, in one statement, on the row keyed videoId, underscore,
     * serviceId, for example 42_7.
     */
    public void updateFavorite(VideoItem videoItem) {

        database.execSQL("Update videos set fav_id=?, is_fav=? WHERE video_id=?", new String[]{videoItem.favId, videoItem.isFav, videoItem.videoId + "_" + videoItem.serviceId});

    }


    /**
     * Issues the same single-row update as updateStatus.
     */
    public void updateVideoStatus(VideoItem videoItem) {
        database.execSQL("update videos set status=? where video_id=?", new String[]{videoItem.status, videoItem.videoId + "_" + videoItem.serviceId});
    }

    /**
     * Unlike the per-row updates, this matches on service_id alone. Every row of the item's
     * service, trailers included, gets the item's status and is_hotnew values, and videoId plays
     * no part.
     */
    public void updateStatusAndHotNew(VideoItem videoItem) {
        database.execSQL("update videos set status=?, is_hotnew=? where service_id=?", new String[]{videoItem.status, videoItem.isHotNew, videoItem.serviceId});
    }

}
