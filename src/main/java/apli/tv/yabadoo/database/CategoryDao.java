/*
 * Builds categories together with the services they contain, reading three tables: categories,
 * categoriesservices and services. getAll walks each category row, fetches its links from
 * categoriesservices by categorie_id, then looks up each linked id in services, so one call runs
 * one query per category plus one per link. Every method uses the database field that open() sets.
 * insertAll writes many categories in one transaction and then closes the helper. Writes here
 * touch only the categories table; the links are written by CategoryServiceDao.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import apli.tv.yabadoo.classes.AppConfig;
import models.CategoryIdItem;
import models.CategoryItem;
import models.ServiceItem;

import java.util.ArrayList;

public class CategoryDao {
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Context context;

    public CategoryDao(Context context)
    {
        this.context = context;
    }

    public void close()
    {
        database.close();
        dbHelper.close();
    }

    public void open()
    {
        dbHelper = new DatabaseHelper(context, AppConfig.DatabaseName, null, AppConfig.DatabaseVersion);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * One compiled REPLACE runs inside one transaction: if the fourth of five items fails, the
     * first three are rolled back too.
     */
    public void insertAll(ArrayList<CategoryItem> items){
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement("REPLACE INTO categories(categorie_id, categorie_name) VALUES(?, ?);");
            for (int i = 0; i< items.size(); i++){
                CategoryItem item = items.get(i);
                // bindString throws IllegalArgumentException on null, so each item needs both an
                // id and a name.
                statement.bindString(1, item.categoryId);
                statement.bindString(2, item.categoryName);
                statement.executeInsert();
                statement.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            if (statement != null)
                statement.close();
            database.endTransaction();
        }
        // Closing the helper also closes its database, so this instance needs open() again before
        // any query.
        dbHelper.close();
    }

    @SuppressLint("Range")
    public ArrayList<CategoryItem> getAll(){
        ArrayList<CategoryItem> items = new ArrayList<>();
        String query = "select * from categories";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            CategoryItem item = new CategoryItem();
            item.categoryId = cursor.getString(cursor.getColumnIndex("categorie_id"));
            item.categoryName = cursor.getString(cursor.getColumnIndex("categorie_name"));
            // Links are loaded first because the service lookups below use each link's id; one
            // service entry is then added per link, in link order.
            item.ids.addAll(getServiceLinksByCategory(item.categoryId));
            for (int i = 0; i < item.ids.size(); i++)
                item.services.add(getServiceById(item.ids.get(i).id));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    @SuppressLint("Range")
    public ArrayList<CategoryIdItem> getServiceLinksByCategory(String categoryId){
        ArrayList<CategoryIdItem> items = new ArrayList<>();
        String query = "select * from categoriesservices WHERE categorie_id=?";
        Cursor cursor = database.rawQuery(query, new String[] {categoryId});
        while (cursor.moveToNext()) {
            CategoryIdItem item = new CategoryIdItem();
            item.categoryId = cursor.getString(cursor.getColumnIndex("categorie_id"));
            item.id = cursor.getString(cursor.getColumnIndex("id"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    @SuppressLint("Range")
    public ArrayList<ServiceItem> getServicesById(String id){
        ArrayList<ServiceItem> items = new ArrayList<>();
        String query = "select * from services where id=?";
        // Logs only the SQL text, without the bound id.
        Log.v("services", query);
        Cursor cursor = database.rawQuery(query, new String[] {id});
        while (cursor.moveToNext()) {
            ServiceItem item = new ServiceItem();
            item.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            item.name = cursor.getString(cursor.getColumnIndex("name"));
            item.description = cursor.getString(cursor.getColumnIndex("description"));
            item.type = cursor.getString(cursor.getColumnIndex("type"));
            item.logo = cursor.getString(cursor.getColumnIndex("logo"));
            item.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            item.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            item.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            item.status = cursor.getString(cursor.getColumnIndex("status"));
            item.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            item.link = cursor.getString(cursor.getColumnIndex("link"));
            item.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            item.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            item.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            item.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            item.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            item.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            item.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            item.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            item.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            item.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            item.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            item.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            item.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            item.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            item.genres = cursor.getString(cursor.getColumnIndex("genres"));
            item.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            item.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            item.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            // An empty is_radio is normalised to "0", so a blank column reads as not radio; any
            // other text, such as "1", is copied as is.
            if(cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
                item.isRadio = "0";
            else
                item.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    @SuppressLint("Range")
    public ServiceItem getServiceById(String id){
        ServiceItem item = new ServiceItem();
        String query = "select * from services where id=?";
        Cursor cursor = database.rawQuery(query, new String[] {id});
        if (cursor.moveToNext()) {
            item = new ServiceItem();
            item.serviceId = cursor.getString(cursor.getColumnIndex("id"));
            item.name = cursor.getString(cursor.getColumnIndex("name"));
            item.description = cursor.getString(cursor.getColumnIndex("description"));
            item.type = cursor.getString(cursor.getColumnIndex("type"));
            item.logo = cursor.getString(cursor.getColumnIndex("logo"));
            item.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
            item.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
            item.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
            item.status = cursor.getString(cursor.getColumnIndex("status"));
            item.servicePrice = cursor.getString(cursor.getColumnIndex("price"));
            item.link = cursor.getString(cursor.getColumnIndex("link"));
            item.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
            item.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
            item.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            item.isHotNew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            item.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
            item.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
            // This mapping also reads logo_big, which getServicesById leaves out.
            item.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            item.serviceCategory = cursor.getString(cursor.getColumnIndex("service_categorie"));
            item.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
            item.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
            item.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
            item.metaData = cursor.getString(cursor.getColumnIndex("meta_data"));
            item.cast = cursor.getString(cursor.getColumnIndex("cast_name"));
            item.releaseDate = cursor.getString(cursor.getColumnIndex("release_date"));
            item.createdBy = cursor.getString(cursor.getColumnIndex("created_by"));
            item.genres = cursor.getString(cursor.getColumnIndex("genres"));
            item.voteAverage = cursor.getString(cursor.getColumnIndex("vote_average"));
            item.numberOfSeasons = cursor.getString(cursor.getColumnIndex("number_of_seasons"));
            item.radioUrl = cursor.getString(cursor.getColumnIndex("radio_url"));
            if(cursor.getString(cursor.getColumnIndex("is_radio")).equals(""))
                item.isRadio = "0";
            else
                item.isRadio = cursor.getString(cursor.getColumnIndex("is_radio"));
            // The cursor is closed on both exits, here before the early return and again after the
            // block for the no-row case.
            cursor.close();
            return item;
        }
        cursor.close();
        return null;
    }

    public void clearAll(){
        // Clears only categories; their links in categoriesservices and the services rows stay.
        database.execSQL("DELETE FROM categories");
    }

    public void insert(CategoryItem item){
        // Single-row counterpart of insertAll; it runs outside a transaction, so it commits on its
        // own, and a key clash replaces the existing row.
        database.execSQL("REPLACE INTO categories(categorie_id, categorie_name) VALUES (?, ?);", new String[]{item.categoryId ,item.categoryName});
    }
}
