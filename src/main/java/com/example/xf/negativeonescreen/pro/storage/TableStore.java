/*
 * Reads and writes the rows of one named item table, using the database helper, table name and
 * listener inherited from ItemTable. The table named shortcut holds ActionItem rows, and any other
 * name holds SwitchItem rows; insert and loadAll both pick the class by comparing tableName with
 * shortcut. insert appends a row after the current highest order. loadAll reads all rows sorted by
 * order on the BackgroundExecutor and reports to listener.onLoaded. replaceAll rewrites the
 * notification table from a list.
 */
package com.example.xf.negativeonescreen.pro.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.xf.negativeonescreen.pro.model.ActionItem;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.SwitchItem;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class TableStore extends ItemTable {
    public TableStore(String name){
        super(name);
    }

    @Override
    public boolean insert(BaseItem baseItem) {
        Cursor cursor = null;
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The table name is placed into the SQL text, while the row values are bound as
            // arguments.
            String sql = "insert into " + tableName + "(type,`key`,name,image_path,`order`) values (?,?,?,?,?)";
            // A baseItem whose class does not match the table throws ClassCastException here,
            // which the catch turns into a toast and false.
            int type = "shortcut".equals(tableName)
                    ? ((ActionItem)baseItem).getType(): ((SwitchItem)baseItem).getType();
            // The new row goes after every existing one: with orders 0 to 4 stored, it gets order
            // 5.
            cursor = db.rawQuery("select max(`order`) from " + tableName,null);
            while(cursor.moveToFirst()){
                db.execSQL(sql,
                        new Object[]{type,baseItem.getKey(),baseItem.getName(),baseItem.getSubtitle(),cursor.getInt(0) + 1});
                return true;
            }
            return true;
        }catch (Exception e){
            Toaster.showShort(e.getMessage());
            return false;
        }finally {
            if(cursor != null) cursor.close();
        }
    }

    @Override
    public void loadAll() {
        final BackgroundExecutor be = BackgroundExecutor.getInstance();
        // Runs on the executor, so the caller returns at once and the result arrives later through
        // listener.onLoaded with status 0 and the list, or status 1 and the exception message.
        be.execute(new Runnable() {
            @Override
            public void run() {
                final List<BaseItem> items = new ArrayList<BaseItem>();
                Cursor cursor = null;
                try{
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    String sql = "select * from " + tableName + " order by `order` asc";
                    cursor = db.rawQuery(sql, null);
                    while(cursor.moveToNext()){
                        // The class is chosen per row from the table name, so one table never
                        // mixes ActionItem and SwitchItem.
                        if("shortcut".equals(tableName)){
                            items.add(new ActionItem(
                                            cursor.getInt(cursor.getColumnIndex("type")),
                                            cursor.getString(cursor.getColumnIndex("key")),
                                            cursor.getString(cursor.getColumnIndex("name")),
                                            cursor.getString(cursor.getColumnIndex("image_path")),
                                            cursor.getInt(cursor.getColumnIndex("order")))
                            );
                        }else {
                            items.add(new SwitchItem(
                                    cursor.getInt(cursor.getColumnIndex("type")),
                                    cursor.getString(cursor.getColumnIndex("key")),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getString(cursor.getColumnIndex("image_path")),
                                    cursor.getInt(cursor.getColumnIndex("order")))
                            );
                        }
                    }
                    // With no listener the rows are read and then dropped.
                    if(listener != null){
                        be.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoaded(0,null,items);
                            }
                        });
                    }

                }catch (final Exception e){
                    if(listener != null){
                        be.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoaded(1,e.getMessage(),null);
                            }
                        });
                    }
                }finally {
                    if(cursor != null) cursor.close();
                }
            }
        });
    }

    public boolean replaceAll(List<BaseItem> notifications) {
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Always clears the notification table, whatever tableName this store was created
            // with.
            db.execSQL("delete from notification");
            // Each item's order is its list position, so a list of three gets orders 0, 1 and 2.
            // An empty list leaves the table empty and returns true.
            for(int i = 0; i < notifications.size(); i++){
                // Every element must be a SwitchItem. Each statement runs on its own, so a cast or
                // insert failure part way leaves only the items inserted before it, and false is
                // returned.
                SwitchItem noti = (SwitchItem)notifications.get(i);
                db.execSQL("insert into notification (type,`key`,name,image_path,`order`) values (?,?,?,?,?)",
                        new Object[]{noti.getType(), noti.getKey(),noti.getName(),noti.getSubtitle(),i});
            }
            return true;

        }catch (Exception e){
            Toaster.showShort(e.getMessage());
            return false;
        }
    }
}
