/*
 * Exercises backup and restore from SettingsActivity's rows, tapped through
 * SettingsActivityTest.tap. backUpThenLoseState seeds one app row, one website row and four
 * preferences, zips the database and preferences file to the backup path, then empties both.
 * restore taps restore, unchecks options by list position and waits for the finished dialog.
 * Outcomes are read back through a fresh DatabaseHelper and PreferenceStore. The first test also
 * checks that the finished dialog's OK starts RouteActivity and kills the process.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.view.View;
import android.widget.ListView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;
import com.example.xf.negativeonescreen.pro.database.DatabaseHelper;
import com.example.xf.negativeonescreen.pro.util.FileUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Backup to NegativeOneScreen/backup/backup.bak, restore with its options, the restart after it,
 * and the help dialog, all from the main screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * The third test deletes this file to reach the no-backup case.
     */
    private static final String BACKUP = PathConstants.ROOT_PATH + "backup/backup.bak";

    @Test
    public void backupWritesTheArchiveAndRestoreBringsChosenDataBackThenRestarts() throws Exception {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(screen, "backup");
        // The toast gives the save_to text followed by the full archive path.
        assertEquals(App.instance.getString(R.string.save_to) + BACKUP, ShadowToast.getTextOfLatestToast());
        try (ZipFile zip = new ZipFile(BACKUP)) {
            // Two entries: the database file and the preferences file.
            assertEquals(2, zip.size());
        }

        // Replaces the archive just written with one of known content, so the checks below rest
        // only on the seeded rows and values.
        backUpThenLoseState();
        // Unchecking option 3 leaves websites out: the app row comes back and the website table
        // stays empty. flag and verify stay absent even though their options remain checked.
        restore(screen, 3);
        assertEquals(1, DatabaseUtils.queryNumEntries(database(), "app"));
        assertEquals(0, DatabaseUtils.queryNumEntries(database(), "website"));
        assertEquals(5, PreferenceStore.getValue("nos_bg", "int", 0));
        assertEquals("a note", PreferenceStore.getValue("note_content", "string", null));
        assertNull(PreferenceStore.getValue("flag", "string", null));
        assertNull(PreferenceStore.getValue("verify", "string", null));

        // OK on the finished dialog restarts the app, seen as RouteActivity being started and the
        // process being killed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(RouteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noteOptionAloneRestoresTheNoteOnly() throws Exception {
        backUpThenLoseState();
        // Every position from 0 to 12 except 10 is unchecked, so only option 10 is restored: the
        // note returns, while the background value and the app row stay lost.
        restore(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12);
        assertEquals("a note", PreferenceStore.getValue("note_content", "string", null));
        assertEquals(0, PreferenceStore.getValue("nos_bg", "int", 0));
        assertEquals(0, DatabaseUtils.queryNumEntries(database(), "app"));
    }

    @Test
    public void restoreWithoutBackupSaysNoBackupAndHelpShowsItsDialog() {
        // Removes any archive left by an earlier test, so restore finds none and only toasts.
        new File(BACKUP).delete();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(screen, "restore");
        assertEquals(App.instance.getString(R.string.no_backup), ShadowToast.getTextOfLatestToast());

        tap(screen, "help");
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(App.instance.getString(R.string.help_tip), shadowOf(help).getMessage());
    }

    private static SQLiteDatabase database() {
        // Each call opens a new handle on the app's database, by name, at version 1.
        return new DatabaseHelper(App.instance, "NegativeOneScreen", null, 1).getWritableDatabase();
    }

    /**
     * Writes the archive a device's backup writes, the same zip of the database and preferences
     * file, from where the host keeps them (the backup names /data/data/<package>/..., which the
     * host has not), then loses the data. A licensed device's preferences hold its licence too.
     */
    private static void backUpThenLoseState() {
        SQLiteDatabase db = database();
        // key and order are backquoted because they are SQL keywords.
        db.execSQL("insert into app(`key`,activity_name,name,`order`) values (?,?,?,?)", new Object[]{"com.a", "com.a.Main", "A", 0});
        db.execSQL("insert into website(`key`,name,`order`) values (?,?,?)", new Object[]{"http://a", "A", 0});
        // Closed before zipping, so the copied file holds the inserted rows.
        db.close();
        // commit writes the preferences file synchronously, so the zip that follows includes these
        // values.
        PreferenceStore.getSharedPreferences().edit().putInt("nos_bg", 5).putString("note_content", "a note")
                .putString("flag", "1").putString("verify", "2").commit();
        // Android's default preferences file: the package name plus _preferences.xml under
        // shared_prefs.
        File prefs = new File(App.instance.getDataDir(), "shared_prefs/" + App.instance.getPackageName() + "_preferences.xml");
        FileUtils.zipFiles(BACKUP, App.instance.getDatabasePath("NegativeOneScreen").getPath(), prefs.getPath());
        db = database();
        db.execSQL("delete from app");
        db.execSQL("delete from website");
        // With both stores emptied, any value found later can only have come from the restore.
        PreferenceStore.getSharedPreferences().edit().clear().commit();
    }

    /** Taps restore, unchecks the given options, confirms and waits for the finished dialog. */
    private static void restore(SettingsActivity screen, int... unchecked) {
        tap(screen, "restore");
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Thirteen options, at positions 0 to 12; callers uncheck by these positions.
        assertEquals(13, options.getListView().getCount());
        // A screen tall enough to show every option, as scrolling to each would.
        ListView list = options.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // The list is measured and laid out so each option has a child view to click.
        list.layout(0, 0, 1080, 4000);
        for (int option : unchecked) {
            // Each click toggles an option that starts checked, so an index passed twice would be
            // checked again.
            list.performItemClick(list.getChildAt(option), option, option);
        }
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Restore finishes after the confirm has been handled, so the latest dialog is polled
        // until it shows the restore_finished message.
        assertTrue(Host.await(() -> App.instance.getString(R.string.restore_finished)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
