/*
 * Keeps a background colour per chat username in the chat table and looks it up by name. open()
 * must run first to set the database field. insertAll writes a batch in one transaction and then
 * closes the helper, while the readers return either all rows for a name or just the first.
 */
package apli.tv.yabadoo.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apli.tv.yabadoo.classes.AppConfig;
import models.ChatMessage;

import java.util.ArrayList;

public class ChatDao {
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Context context;

    public ChatDao(Context context)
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

    public void insertAll(ArrayList<ChatMessage> items){
        database.beginTransaction();
        // Each message contributes only its sender and colour; if username is a unique or primary
        // key, a name that appears twice in the list keeps the later colour.
        SQLiteStatement statement = database.compileStatement("REPLACE INTO chat(username, backgroundColor) VALUES (?, ?);");
        for (int i = 0; i< items.size(); i++){
            ChatMessage item = items.get(i);
            // bindString throws on null, so each message needs both a sender and a colour.
            statement.bindString(1, item.sender);
            statement.bindString(2, item.color);
            statement.executeInsert();
            statement.clearBindings();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        // Closing the helper closes its database, so open() is needed before the next query.
        dbHelper.close();
    }

    @SuppressLint("Range")
    public ArrayList<ChatMessage> getByUsername(String username){
        ArrayList<ChatMessage> items = new ArrayList<>();
        String query = "select * from chat WHERE username=?";
        Cursor cursor = database.rawQuery(query, new String[]{username});
        while (cursor.moveToNext()) {
            ChatMessage item = new ChatMessage();
            item.sender = cursor.getString(cursor.getColumnIndex("username"));
            item.color = cursor.getString(cursor.getColumnIndex("backgroundColor"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    @SuppressLint("Range")
    public ChatMessage getFirstByUsername(String username){
        ChatMessage item = new ChatMessage();
        String query = "select * from chat where username=?";
        Cursor cursor = database.rawQuery(query, new String[] {username});
        while (cursor.moveToNext()) {
            item = new ChatMessage();
            item.sender = cursor.getString(cursor.getColumnIndex("username"));
            item.color = cursor.getString(cursor.getColumnIndex("backgroundColor"));
            cursor.close();
            return item;
        }
        cursor.close();
        return null;
    }

    public void clearAll(){
        // Drops every stored colour at once.
        database.execSQL("DELETE FROM chat");
    }

    public void insert(ChatMessage item){
        // Single-row REPLACE that commits on its own, outside any transaction.
        database.execSQL("REPLACE INTO chat(username, backgroundColor) VALUES (?, ?);", new String[]{item.sender ,item.color});
    }
}
