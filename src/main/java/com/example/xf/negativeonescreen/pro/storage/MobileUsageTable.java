/*
 * Reads and writes the mobile_usage table, where each row pairs a type with its position. The
 * callback is fixed at construction. loadAll queries on BackgroundExecutor and posts the sorted
 * TaggedItem list back on the main thread. updateOrder and replaceAll run synchronously and return
 * false after passing the exception message to Toaster.
 */
package com.example.xf.negativeonescreen.pro.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.database.DatabaseHelper;
import com.example.xf.negativeonescreen.pro.model.TaggedItem;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class MobileUsageTable implements MobileUsageDao {

    private SQLiteOpenHelper dbHelper ;
    private MobileUsageLoadCallback listener;

    public MobileUsageTable(MobileUsageLoadCallback listener) {
        this.listener = listener;

        // Opens the same NegativeOneScreen database at version 1 as ItemTable, so its schema comes
        // from DatabaseHelper.onCreate.
        dbHelper = new DatabaseHelper(
                App.instance,"NegativeOneScreen",null,1);
    }

    @Override
    public boolean updateOrder(TaggedItem item) {
        boolean result = true;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Because type is the primary key, at most one row's order changes, and true is
            // returned even when no type matched.
            String sql = "update mobile_usage set `order`=? where type=?";
            db.execSQL(sql,new Object[]{item.getOrder(),item.getType()});
        } catch (Exception e) {
            result = false;
            Toaster.showShort(e.getMessage());
        }

        return result;
    }

    @Override
    public void loadAll() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    cursor = db.rawQuery("select * from mobile_usage order by `order` asc", null);
                    List<TaggedItem> items = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        items.add(new TaggedItem(cursor.getInt(cursor.getColumnIndex("type")),
                                cursor.getInt(cursor.getColumnIndex("order"))));
                    }
                    // Without a listener the result is dropped; otherwise status 0 comes with the
                    // list, or status 1 with the message and null.
                    if (listener!=null) {
                        BackgroundExecutor.getInstance().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoaded(0,null, items);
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
     * Deletes every row, then inserts each type with its list index as order, so three items get
     * orders 0, 1 and 2. Nothing wraps this in a transaction, so a failing insert leaves only the
     * earlier rows. A type that appears twice in the list violates the primary key, and the method
     * then returns false.
     */
    public boolean replaceAll(List<TaggedItem> list) {
        boolean result = true;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String deleteSql = "delete from mobile_usage";
            String insertSql = "insert into mobile_usage(type,`order`) values (?,?)";
            db.execSQL(deleteSql);
            for (int i = 0; i < list.size(); i++) {
                db.execSQL(insertSql,new Object[]{list.get(i).getType(),i});
            }
        } catch (Exception e) {
            result = false;
            Toaster.showShort(e.getMessage());
        }

        return result;
    }

    /**
     * loadAll calls this through BackgroundExecutor.postToMain, so it runs on the main thread.
     */
    public interface MobileUsageLoadCallback {
        void onLoaded(int status, String error, List<TaggedItem> itemList);
    }
}
