/*
 * Checks that RootShell.exec runs its command in a separate shell whose parent is sh's caller in
 * normal mode and su in root mode. Each case has the command write its parent's name to a
 * temporary file, which the test polls for and compares.
 */
package com.example.xf.negativeonescreen.pro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * RootShell.exec, which shell cards, toggles and shortcuts use: sh normally, su in root mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RootShellTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // rootMode is static and shared by all tests, so it is reset here to keep root mode from
        // leaking into later tests.
        RootShell.rootMode = false;
    }

    @Test
    public void runsThroughShWithoutRootAndThroughSuWithIt() throws Exception {
        // The command writes the name of the program that started its shell: this JVM for sh.
        File plain = new File(folder.getRoot(), "plain");
        RootShell.rootMode = false;
        RootShell.exec("cat /proc/$PPID/comm > " + plain.getPath());
        assertTrue(written(plain));
        // Both files are read the same way, so a shell started directly by this JVM yields an
        // identical name.
        assertEquals(read(new File("/proc/self/comm")), read(plain));

        // In root mode the command goes to su: su runs it where su is installed, and where it is
        // not, starting su fails and nothing runs.
        File root = new File(folder.getRoot(), "root");
        RootShell.rootMode = true;
        RootShell.exec("cat /proc/$PPID/comm > " + root.getPath());
        String toast = ShadowToast.getTextOfLatestToast();
        // The latest toast naming "su" is the only signal used to decide that su could not be
        // started.
        if (toast != null && toast.contains("\"su\"")) {
            assertFalse(written(root));
        } else {
            assertTrue(written(root));
            assertEquals("su", read(root));
        }
    }

    /** Waits up to five seconds for the shell, a process of its own, to write the file. */
    private static boolean written(File file) throws InterruptedException {
        // File.length is 0 for a missing file too, so both missing and empty keep the loop
        // waiting.
        for (int i = 0; i < 50 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        return file.length() > 0;
    }

    private static String read(File file) throws Exception {
        // trim drops the newline that ends the contents of /proc comm files.
        return new String(Files.readAllBytes(file.toPath())).trim();
    }
}
