/*
 * Restores user data from the archive at backup/backup.bak under the app root. restore unzips the
 * archive into a tmp folder on a background thread, opens the unpacked database next to the app's
 * live database, runs the copy helpers chosen by the mode flags, and then reads the unpacked
 * preferences XML. Most table helpers wipe the target table and re-insert every source row.
 * mobile_usage is merged by type, and nositem rows are added before the existing ones. Progress
 * goes through RestoreCallback: started is called synchronously on the caller's thread, and
 * finished or failed is posted through BackgroundExecutor.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.example.xf.negativeonescreen.pro.constants.PathConstants;
import com.example.xf.negativeonescreen.pro.database.DatabaseHelper;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.service.NosService;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class BackupManager {
    /**
     * May be null; every callback call is guarded by a null check.
     */
    private RestoreCallback listener;

    public BackupManager(RestoreCallback listener) {
        this.listener = listener;
    }

    /**
     * Merges mobile_usage by type: for each source row, the target row with the same type is
     * deleted and the source row is inserted. Types that are absent from the backup keep their
     * current order. A row that fails is skipped silently and the loop continues.
     */
    private void copyUsage(SQLiteDatabase sourceDb, SQLiteDatabase targetDb) {
        Cursor cursor = sourceDb.rawQuery("select * from mobile_usage", null);
        while (cursor.moveToNext()) {
            try {
                targetDb.execSQL("delete from mobile_usage where type=?", new Object[]{cursor.getInt(cursor.getColumnIndex("type"))});
                targetDb.execSQL("insert into mobile_usage(type,`order`) values (?,?)", new Object[]{Integer.valueOf(cursor.getInt(cursor.getColumnIndex("type"))), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("order")))});
            } catch (Exception e) {
            }
        }
        cursor.close();
    }

    /**
     * Replaces the whole target table with the source rows, for tables with key, activity_name,
     * name, image_path and order columns. The delete runs before the source cursor opens, so a
     * source with no rows leaves the target empty. A row that fails to insert is logged and
     * skipped, and the other rows are still copied.
     */
    private void copyTable(SQLiteDatabase sourceDb, SQLiteDatabase targetDb, String table) {
        String select = "select * from " + table;
        String delete = "delete from " + table;
        String insert = "insert into " + table + "(`key`, activity_name, name, image_path, `order`) values (?,?,?,?,?)";
        targetDb.execSQL(delete);
        Cursor cursor = sourceDb.rawQuery(select, null);
        while (cursor.moveToNext()) {
            try {
                targetDb.execSQL(insert, new Object[]{cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("activity_name")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("image_path")), cursor.getInt(cursor.getColumnIndex("order"))});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }

    private void copyNosItems(SQLiteDatabase sourceDb, SQLiteDatabase targetDb, List<Integer> types) {
        Cursor reference = targetDb.rawQuery("select min(`order`) from nositem", null);
        if (reference.moveToFirst()) {
            // The lowest existing order is the anchor, and restored rows take orders below it. For
            // example, with existing orders 0 to 4 and two matching source rows, the rows are
            // inserted with -1 and then -2, in source cursor order.
            int order = reference.getInt(0);
            reference.close();
            Cursor cursor = sourceDb.rawQuery("select * from nositem", null);
            while (cursor.moveToNext()) {
                try {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Only rows whose type is in types are copied. Existing target rows are left
                    // in place, so each restore adds new rows rather than replacing old ones.
                    if (types.contains(Integer.valueOf(type))) {
                        // Each restored item is placed before all existing ones
                        targetDb.execSQL("insert into nositem(type,data,`order`,bg_color,bg_path,card_height) values (?,?,?,?,?,?)", new Object[]{Integer.valueOf(type), cursor.getString(cursor.getColumnIndex("data")), Integer.valueOf(--order), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("bg_color"))), cursor.getString(cursor.getColumnIndex("bg_path")), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("card_height")))});
                    }
                } catch (Exception e) {
                }
            }
            cursor.close();
            return;
        }
        reference.close();
    }

    /**
     * Reads a SharedPreferences XML file with a pull parser and writes each entry back through
     * PreferenceStore. With keys null every tag is handled; otherwise only tags whose name
     * attribute is in keys. The NosService listener is detached first and reattached afterwards,
     * so it gets no change callbacks for the individual writes. Any parse or I/O error ends the
     * loop quietly, keeps the entries written so far, and still reaches the reattach.
     */
    private void restorePreferences(String path, List<String> keys) {
        if (NosService.instance != null) {
            PreferenceStore.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(NosService.instance);
        }
        try (FileInputStream input = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "utf-8");
            // stringSet is non-null only between a set start tag and its end tag. While it is
            // non-null, string tags are collected into it instead of being written as single
            // entries.
            Set<String> stringSet = null;
            String setKey = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (keys == null || keys.contains(parser.getAttributeValue(null, "name"))) {
                            String name = null;
                            switch (parser.getName()) {
                                case "string":
                                    if (stringSet == null) {
                                        // The "flag" and "verify" entries are not restored
                                        if (!"flag".equals(parser.getAttributeValue(0)) && !"verify".equals(parser.getAttributeValue(0))) {
                                            // nextText reads the element's text and leaves the
                                            // parser on its end tag.
                                            PreferenceStore.putValue(parser.getAttributeValue(0), "string", parser.nextText());
                                            break;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        stringSet.add(parser.nextText());
                                        break;
                                    }
                                case "set":
                                    stringSet = new HashSet<>();
                                    // name holds the set's key only for this event. It is copied
                                    // into setKey after the switch so the END_TAG branch can store
                                    // the collected set under it.
                                    name = parser.getAttributeValue(0);
                                    break;
                                case "int":
                                    // Scalar entries carry their key in attribute 0 and their
                                    // value in attribute 1. A malformed number throws and stops
                                    // the whole parse.
                                    PreferenceStore.putValue(parser.getAttributeValue(0), "int", Integer.valueOf(parser.getAttributeValue(1)));
                                    break;
                                case "float":
                                    PreferenceStore.putValue(parser.getAttributeValue(0), "float", Float.valueOf(parser.getAttributeValue(1)));
                                    break;
                                case "long":
                                    PreferenceStore.putValue(parser.getAttributeValue(0), "long", Long.valueOf(parser.getAttributeValue(1)));
                                    break;
                                case "boolean":
                                    PreferenceStore.putValue(parser.getAttributeValue(0), "boolean", Boolean.valueOf(parser.getAttributeValue(1)));
                                    break;
                            }
                            if (name != null) {
                                setKey = name;
                                break;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    case XmlPullParser.END_TAG:
                        if ("set".equals(parser.getName())) {
                            // The whole set is written once, at its end tag. stringSet is then
                            // cleared so later string tags are treated as top-level entries again.
                            PreferenceStore.putValue(setKey, "set", stringSet);
                            stringSet = null;
                            break;
                        } else {
                            break;
                        }
                }
            }
        } catch (Exception e) {
        }
        if (NosService.instance != null) {
            PreferenceStore.getSharedPreferences().registerOnSharedPreferenceChangeListener(NosService.instance);
        }
    }

    /**
     * Same replace-all copy as copyTable, but for tables with a type column and no activity_name.
     * Rows that fail to insert are skipped without logging.
     */
    private void copyTypedTable(SQLiteDatabase sourceDb, SQLiteDatabase targetDb, String table) {
        String select = "select * from " + table;
        String delete = "delete from " + table;
        String insert = "insert into " + table + " (type,`key`,name,image_path,`order`) values (?,?,?,?,?)";
        targetDb.execSQL(delete);
        Cursor cursor = sourceDb.rawQuery(select, null);
        while (cursor.moveToNext()) {
            try {
                targetDb.execSQL(insert, new Object[]{cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("image_path")), cursor.getInt(cursor.getColumnIndex("order"))});
            } catch (Exception e) {
            }
        }
        cursor.close();
    }

    /**
     * Replace-all copy for tables that have only key, name, image_path and order.
     */
    private void copyUntypedTable(SQLiteDatabase sourceDb, SQLiteDatabase targetDb, String table) {
        String select = "select * from " + table;
        String delete = "delete from " + table;
        String insert = "insert into " + table + "(`key`,name,image_path,`order`) values(?,?,?,?)";
        targetDb.execSQL(delete);
        Cursor cursor = sourceDb.rawQuery(select, null);
        while (cursor.moveToNext()) {
            try {
                targetDb.execSQL(insert, new Object[]{cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("image_path")), cursor.getInt(cursor.getColumnIndex("order"))});
            } catch (Exception e) {
            }
        }
        cursor.close();
    }

    /**
     * mode needs at least 13 entries; a shorter array throws inside the background task and is
     * reported through onRestoreFailed. Indices 0 to 6 choose the tables app, activity, shortcut,
     * website, contact, file and shell. Indices 7 and 8 add nositem types 6 and 11, 9 selects
     * notification, 10 the note_content preference, 11 mobile_usage, and 12 all preferences, which
     * overrides 10.
     */
    public void restore(final boolean[] mode) {
        final String path = PathConstants.ROOT_PATH + "backup/backup.bak";
        if (this.listener != null) {
            // Runs synchronously on the calling thread before the work is queued.
            this.listener.onRestoreStarted();
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                String tmpFolder = PathConstants.ROOT_PATH + "tmp/";
                SQLiteDatabase targetDb = null, sourceDb = null;
                try {
                    // Any leftover tmp folder is removed first, so files from an earlier run are
                    // not read.
                    FileUtils.deleteRecursively(tmpFolder);
                    FileUtils.unzip(tmpFolder, path);
                    // The target is the app's live database and the source is the copy unpacked
                    // from the archive, so the source can only be opened after the unzip.
                    targetDb = new DatabaseHelper(App.instance, "NegativeOneScreen", null, 1).getWritableDatabase();
                    sourceDb = SQLiteDatabase.openOrCreateDatabase(tmpFolder + "NegativeOneScreen", null);
                    if (mode[0]) {
                        BackupManager.this.copyTable(sourceDb, targetDb, "app");
                    }
                    if (mode[1]) {
                        BackupManager.this.copyTable(sourceDb, targetDb, "activity");
                    }
                    if (mode[2]) {
                        BackupManager.this.copyTypedTable(sourceDb, targetDb, "shortcut");
                    }
                    if (mode[3]) {
                        BackupManager.this.copyUntypedTable(sourceDb, targetDb, "website");
                    }
                    if (mode[4]) {
                        BackupManager.this.copyUntypedTable(sourceDb, targetDb, "contact");
                    }
                    if (mode[5]) {
                        BackupManager.this.copyUntypedTable(sourceDb, targetDb, "file");
                    }
                    if (mode[6]) {
                        BackupManager.this.copyUntypedTable(sourceDb, targetDb, "shell");
                    }
                    // Collects nositem type codes so that both flags are handled by a single
                    // copyNosItems call, which is skipped when neither flag is set.
                    List<Integer> types = new ArrayList<>();
                    if (mode[7]) {
                        types.add(6);
                    }
                    if (mode[8]) {
                        types.add(11);
                    }
                    if (types.size() > 0) {
                        BackupManager.this.copyNosItems(sourceDb, targetDb, types);
                    }
                    if (mode[9]) {
                        BackupManager.this.copyTypedTable(sourceDb, targetDb, "notification");
                    }
                    List<String> preferences = new ArrayList<>();
                    // The XML name matches the file that PreferenceStore.getSharedPreferences
                    // opens: the package name plus _preferences.
                    if (mode[12]) {
                        BackupManager.this.restorePreferences(tmpFolder + App.instance.getPackageName() + "_preferences.xml", null);
                    } else {
                        if (mode[10]) {
                            preferences.add("note_content");
                        }
                        if (preferences.size() > 0) {
                            BackupManager.this.restorePreferences(tmpFolder + App.instance.getPackageName() + "_preferences.xml", preferences);
                        }
                    }
                    if (mode[11]) {
                        BackupManager.this.copyUsage(sourceDb, targetDb);
                    }
                    if (BackupManager.this.listener != null) {
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                BackupManager.this.listener.onRestoreFinished();
                            }
                        });
                    }
                } catch (Exception ex) {
                    if (BackupManager.this.listener != null) {
                        // Captured here because the posted callback runs later; the message may be
                        // null.
                        String message = ex.getMessage();
                        BackgroundExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                BackupManager.this.listener.onRestoreFailed(message);
                            }
                        });
                    }
                } finally {
                    // Both databases are closed before their temporary copy is deleted.
                    if (sourceDb != null) sourceDb.close();
                    if (targetDb != null) targetDb.close();
                    // Runs after both success and failure, so the unpacked copy is removed either
                    // way.
                    FileUtils.deleteRecursively(tmpFolder);
                }
            }
        });
    }

    public interface RestoreCallback {
        void onRestoreFailed(String message);

        void onRestoreFinished();

        void onRestoreStarted();
    }
}
