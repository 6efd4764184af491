/*
 * Stores package-based entries in a table named by the caller, where one package key can have
 * several rows told apart by activity_name. It overrides the ItemTable operations to also read and
 * write activity_name, casting each BaseItem to PackageItem. It adds replaceAll to rewrite the
 * whole table in list order. Writes run synchronously and signal failure by returning false after
 * passing the exception message to Toaster. loadAll queries on BackgroundExecutor and hands the
 * list to the inherited listener on the main thread.
 */
package com.example.xf.negativeonescreen.pro.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class AppItemTable extends ItemTable {

    public AppItemTable(String tableName) {
        super(tableName);
    }

    @Override
    public boolean insert(final BaseItem item) {
        boolean result = false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "insert into " + tableName + " (`key`,name," +
                    "activity_name,image_path,`order`) values(?,?,?,?,?)";
            // new rows go after the current highest order
            cursor = db.rawQuery("select max(`order`) from " + tableName, null);
            // An aggregate max always returns exactly one row, so this branch runs even on an
            // empty table; with a highest order of 4, the new row gets 5.
            if (cursor.moveToFirst()) {
                // The alias fills activity_name and the subtitle fills image_path; an item that is
                // not a PackageItem fails the cast, and the catch turns that into false.
                db.execSQL(sql, new Object[]{item.getKey(), item.getName(),
                ((PackageItem)item).getAlias(), item.getSubtitle(), cursor.getInt(0)+1});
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

    @Override
    public boolean delete(final BaseItem item) {
        boolean result = false;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Matching on key and activity_name together removes one activity's entry and keeps
            // the package's other entries; true is returned even if no row matched.
            String sql = "delete from "+ tableName +" where key=? and activity_name=?";
            db.execSQL(sql, new Object[]{item.getKey(), ((PackageItem)item).getAlias()});
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showShort(e.getMessage());
        }

        return result;
    }

    @Override
    public boolean update(BaseItem item) {
        boolean result = true;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only order changes, and a missing row still gives true.
            String sql = "update " + tableName + " set `order`=? where key=? and activity_name=?";
            db.execSQL(sql,new Object[]{item.getOrder(),item.getKey(),((PackageItem)item).getAlias()});
        } catch (Exception e) {
            e.printStackTrace();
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
                    cursor = db.rawQuery("select * from " + tableName + " order by `order` asc", null);
                    final List<BaseItem> items = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Columns are found by name, so their position in the table does not
                        // matter; PackageItem receives key, activity_name, name, image_path and
                        // order in that sequence.
                        items.add(new PackageItem(cursor.getString(cursor.getColumnIndex("key")),
                                cursor.getString(cursor.getColumnIndex("activity_name")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("image_path")),
                                cursor.getInt(cursor.getColumnIndex("order"))));
                    }
                    // With no listener, the loaded list is dropped; on success the callback gets
                    // status 0 and the list, on failure status 1, the message and null.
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
     * Deletes every row and reinserts the list with each item's index as its order, so orders
     * become 0, 1, 2 with no gaps. Nothing wraps these steps in a transaction, so an insert that
     * throws leaves only the rows written before it, and the method returns false.
     */
    public boolean replaceAll(List<BaseItem> list) {
        boolean result = true;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String deleteSql = "delete from "+tableName;
            String insertSql = "insert into " + tableName + " (`key`,name," +
                    "activity_name,image_path,`order`) values(?,?,?,?,?)";
            db.execSQL(deleteSql);
            for (int i = 0; i < list.size(); i++) {
                PackageItem item = (PackageItem) list.get(i);
                db.execSQL(insertSql,new Object[]{item.getKey(),item.getName(),item.getAlias(),item.getSubtitle(), i});
            }
        } catch (Exception e) {
            result = false;
            Toaster.showShort(e.getMessage());
        }

        return result;
    }
}
