/*
 * Defines the SQLite schema for the app database and seeds it when the file is first created.
 * onCreate builds the nositem card table with default display values and fourteen starter rows,
 * then one table per stored item kind. Each of these tables has an `order` column that the storage
 * classes sort by. onUpgrade leaves existing schema and data untouched.
 */
package com.example.xf.negativeonescreen.pro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passes straight through to SQLiteOpenHelper; ItemTable and MobileUsageTable both open it
     * with the name NegativeOneScreen and version 1.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Android runs onCreate only once, when the database file does not exist yet. The data
        // column is unique, but SQLite lets many rows hold NULL there, so the seeded rows without
        // data do not collide. When no value is given, -10 is stored for the colours and -1 for
        // the height.
        db.execSQL("create table nositem(id integer primary key autoincrement," +
                "type integer not null,data text unique," +
                "`order` integer not null," +
                "bg_color integer default -10," +
                "text_color integer default -10," +
                "bg_path text," +
                "card_height integer default -1)");
        // default cards: (type, order)
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{2,0});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{1,1});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{5,2});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{3,3});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{4,4});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{17,5});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{7,6});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{8,7});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{9,8});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{16,9});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{12,10});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{14,11});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{13,12});
        db.execSQL("insert into nositem(type, `order`) values(?,?)",new Object[]{10,13});

        // type is the primary key here, so each type can appear in only one row.
        db.execSQL("create table mobile_usage(type text primary key,`order` integer not null)");

        // app and activity have no primary key, so one package key may repeat; AppItemTable tells
        // such rows apart by key together with activity_name.
        db.execSQL("create table app(`key` text not null,activity_name text not null," +
                "name text not null,image_path text,`order` integer not null)");

        db.execSQL("create table activity(`key` text not null,activity_name text not null," +
                "name text not null,image_path text,`order` integer not null)");

        // SQLite accepts columns declared without a type, such as image_path here, and they take
        // values of any kind.
        db.execSQL("create table shortcut(`key` text primary key," +
                "type integer not null,name text," +
                "image_path,`order` integer not null)");
        db.execSQL("create table notification(`key` text primary key," +
                "type integer not null,name text,image_path," +
                "`order` integer not null)");

        db.execSQL("create table website(`key` text primary key,name text,image_path text,`order` integer not null)");

        db.execSQL("create table contact(`key` text primary key,name text not null,image_path text,`order` integer not null)");

        db.execSQL("create table file(`key` text primary key,name text,image_path text,`order` integer not null)");

        db.execSQL("create table shell(`key` text primary key,name text,image_path,`order` integer not null)");
    }

    /**
     * SQLiteOpenHelper calls this only when the requested version is higher than the stored one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
