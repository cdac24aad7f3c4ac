/*
 * Writes category-to-service links into categoriesservices, the table CategoryDao reads to attach
 * services to categories. open() must run first. insertAll commits all links in one transaction
 * and then closes the helper, so open() is needed again before clearAll on the same instance.
 */
package apli.tv.yabadoo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apli.tv.yabadoo.classes.AppConfig;
import models.CategoryIdItem;

import java.util.ArrayList;

public class CategoryServiceDao {
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Context context;

    public CategoryServiceDao(Context context)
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

    public void insertAll(ArrayList<CategoryIdItem> items){
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement("REPLACE INTO categoriesservices(id, categorie_id) VALUES(?, ?);");
            for (int i = 0; i< items.size(); i++){
                CategoryIdItem item = items.get(i);
                // The column order is id then categorie_id, so the service id binds to 1 and the
                // category id to 2; a null in either makes bindString throw.
                statement.bindString(1, item.id);
                statement.bindString(2, item.categoryId);
                statement.executeInsert();
                statement.clearBindings();
            }
            database.setTransactionSuccessful();
        } finally {
            if (statement != null)
                statement.close();
            database.endTransaction();
        }
        dbHelper.close();
    }

    public void clearAll(){
        database.execSQL("DELETE FROM categoriesservices");
    }
}
