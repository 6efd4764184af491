/*
 * Stores the items of the nositem table in a SQLite database and gives them back as ItemData. The
 * write methods run on the calling thread. On failure they show the exception message through
 * Toaster and return false. loadAll reads every row on the BackgroundExecutor and hands the list,
 * or the error, to the Listener given at construction through the executor's post. Item order is
 * an integer column: add gives each new item an order one below the current minimum, and loadAll
 * sorts ascending, so the newest items come first.
 */
package com.example.xf.negativeonescreen.pro.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.xf.negativeonescreen.pro.database.DatabaseHelper;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class NoItemStore implements ItemDao {
    /**
     * Created in the constructor for the database named NegativeOneScreen at version 1; each store
     * instance creates its own helper.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * May be null, in which case loadAll still reads the rows but reports nothing.
     */
    private Listener listener;


    public NoItemStore(Listener listener){
        this.listener = listener;
        dbHelper = new DatabaseHelper(App.instance,"NegativeOneScreen",null,1);
    }

    @Override
    public boolean add(ItemData itemData) {
        Cursor cursor = null;
        Cursor idCursor = null;
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // An aggregate query yields one row even on an empty table, so the loop below runs at
            // most once: it either returns or reaches the break. For example, with orders -2 and 5
            // stored, the new item gets order -3.
            cursor = db.rawQuery("select min(`order`) from nositem",null);
            while(cursor.moveToFirst()){
                // new items are placed before all existing ones
                itemData.setOrder(cursor.getInt(0) - 1);
                db.execSQL("insert into nositem(type,data,`order`) values (?,?,?)",
                        new Object[]{itemData.getType(), String.valueOf(itemData.getData()),itemData.getOrder()});
                // The id is read back as the largest id in the table after the insert and written
                // into the caller's itemData.
                idCursor = db.rawQuery("select max(id) from nositem",null);
                while(idCursor.moveToFirst()){
                    itemData.setId(idCursor.getInt(0));
                    return true;
                }
                // Reached only when the id query yields no row, which falls through to return
                // false.
                break;
            }
            return false;
        }catch (Exception e){
            // Any failure, including a failed insert, is shown as a short toast and reported as
            // false instead of being thrown.
            Toaster.showShort(e.getMessage());
            return false;
        }finally {
            // Both cursors are closed on every path, including the early return inside the loop.
            if(cursor != null) cursor.close();
            if(idCursor != null) idCursor.close();

        }
    }

    /**
     * Returns true once the statement runs, whether or not a row with this id exists.
     */
    @Override
    public boolean update(ItemData itemData, String column, Object value) {
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The column is placed into the SQL text, so it must be a column name of nositem. Only
            // the value and the id are bound as arguments.
            db.execSQL("update nositem set " +column + " =? where id=?",
                    new Object[]{value,itemData.getId()});
            return true;
        }catch (Exception e){
            Toaster.showShort(e.getMessage());
            return false;
        }
    }

    /**
     * Deletes by id only; as with update, true does not mean that a matching row was found.
     */
    @Override
    public boolean remove(ItemData itemData) {
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("delete from nositem where id=?",
                    new Object[]{itemData.getId()});
            return true;
        }catch (Exception e){
            Toaster.showShort(e.getMessage());
            return false;
        }
    }


    @Override
    public void loadAll() {
        // The query runs on the executor, so this method returns before any row is read, and the
        // result arrives later through listener.onResult.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<ItemData> items = new ArrayList<ItemData>();
                Cursor cursor = null;
                try{
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    cursor = db.rawQuery("select * from nositem order by `order` asc" , null);
                    while(cursor.moveToNext()){
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        String dataText = cursor.getString(cursor.getColumnIndex("data"));
                        // types 6 and 12 keep their data as text, type 11 as a number, the rest have none
                        Object data = null;
                        if(type == 6 || type == 12){
                            data = dataText;
                        }else if(type == 11){
                            // Type 11 data that is not a number throws here, which makes the whole
                            // load report failure with status 1.
                            data = Integer.valueOf(dataText);
                        }
                        // Columns are looked up by name, so their position in the table does not
                        // matter. The constructor takes id, type, data, order, background color,
                        // text color, background path and card height in that sequence.
                        items.add(new ItemData(cursor.getInt(cursor.getColumnIndex("id")),
                                type,data,
                                cursor.getInt(cursor.getColumnIndex("order")),
                                cursor.getInt(cursor.getColumnIndex("bg_color")),
                                cursor.getInt(cursor.getColumnIndex("text_color")),
                                cursor.getString(cursor.getColumnIndex("bg_path")),
                                cursor.getInt(cursor.getColumnIndex("card_height"))
                                ));
                    }
                    // The list is posted only after every row has been read, so the listener sees
                    // either the full result or the failure, never a partial list.
                    if(listener != null){
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(0,null,items);
                            }
                        });
                    }

                }catch (final Exception e){
                    if(listener != null){
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(1,e.getMessage(),null);
                            }
                        });
                    }
                }finally {
                    if(cursor != null) cursor.close();

                }
            }
        }) ;
    }

    /**
     * A status of 0 means success with the item list and a null info. A status of 1 means failure
     * with the exception message and a null list.
     */
    public interface Listener{
        void onResult(int status, String info,List<ItemData> items);
    }
}
