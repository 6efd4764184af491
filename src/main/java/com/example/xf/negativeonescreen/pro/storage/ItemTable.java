/*
 * Base storage for keyed items whose rows hold key, name, image_path and order, in the table named
 * by the constructor argument. Each instance opens its own DatabaseHelper on the shared app
 * database. insert, delete and update run synchronously and return false after reporting errors
 * through Toaster. loadAll reads on BackgroundExecutor and gives the sorted list to the listener
 * on the main thread. AppItemTable reuses these fields and overrides the methods for tables with
 * an activity_name column.
 */
package com.example.xf.negativeonescreen.pro.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.database.DatabaseHelper;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class ItemTable {
    protected String tableName;
    protected SQLiteOpenHelper dbHelper;
    /**
     * Checked on the background thread once the query finishes, so set it before calling loadAll
     * to receive results.
     */
    protected ItemLoadCallback listener;

    public ItemTable(String tableName) {
        // Needs App.instance as the Context; every instance uses the name NegativeOneScreen and
        // version 1, so all of them open the same database file.
        dbHelper = new DatabaseHelper(App.instance,
                "NegativeOneScreen",null,1);

        this.tableName = tableName;
    }

    public void setListener(ItemLoadCallback listener) {
        this.listener = listener;
    }

    public boolean insert(final BaseItem item) {
        boolean result = false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "insert into "+tableName+"(`key`,name,image_path,`order`) values(?,?,?,?)";
            // new rows go after the current highest order
            cursor = db.rawQuery("select max(`order`) from "+tableName,null);
            // max always yields one row, so the first item in an empty table is still inserted;
            // the item's subtitle is stored as image_path.
            if (cursor.moveToFirst()) {
                db.execSQL(sql, new Object[]{item.getKey(), item.getName(),
                        item.getSubtitle(), cursor.getInt(0)+1});
                result = true;
            }
        } catch (Exception e) {
            Toaster.showShort(e.getMessage());
        } finally {
            if (cursor!=null)
                cursor.close();
        }

        return result;
    }

    public boolean delete(final BaseItem item) {
        boolean result = false;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // In tables where key is the primary key, at most one row is removed; true is returned
            // even when nothing matched.
            String sql = "delete from "+ tableName +" where key=?";
            db.execSQL(sql, new Object[]{item.getKey()});
            result = true;
        } catch (Exception e) {
            Toaster.showShort(e.getMessage());
        }

        return result;
    }

    public boolean update(BaseItem item) {
        boolean result = true;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "update " + tableName + " set `order`=? where key=?";
            // Only order is rewritten, and a key with no row still gives true.
            db.execSQL(sql,new Object[]{item.getOrder(),item.getKey()});
        } catch (Exception e) {
            result = false;
            Toaster.showShort(e.getMessage());
        }

        return result;
    }

    public void loadAll() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    cursor = db.rawQuery("select * from " + tableName + " order by `order` asc", null);
                    final List<BaseItem> items = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Each row becomes a BaseItem from key, name, image_path and order, looked
                        // up by column name, so any other columns are ignored.
                        items.add(new BaseItem(cursor.getString(cursor.getColumnIndex("key")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("image_path")),
                                cursor.getInt(cursor.getColumnIndex("order"))));
                    }
                    // The list is built on the background thread and handed over only on the main
                    // thread: status 0 with the list, or status 1 with the message and null.
                    if (listener!=null) {
                        BackgroundExecutor.getInstance().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoaded(0,null,items);
                            }
                        });
                    }
                } catch (Exception e) {
                    if (listener!=null) {
                        BackgroundExecutor.getInstance().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoaded(1,e.getMessage(),null);
                            }
                        });
                    }
                } finally {
                    if (cursor!=null)
                        cursor.close();
                }
            }
        });
    }

    /**
     * status is 0 with itemList filled, or 1 with error set and itemList null.
     */
    public interface ItemLoadCallback {
        void onLoaded(int status, String error, List<BaseItem> itemList);
    }
}
