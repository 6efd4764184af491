/*
 * Runs a single shell command through su or sh, depending on a flag that is read once from
 * preferences.
 */
package com.example.xf.negativeonescreen.pro.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RootShell {
    /**
     * Read from the root_mode preference, default false, when the class is first loaded. Later
     * preference changes are not seen unless this field is assigned.
     */
    public static boolean rootMode = ((Boolean) PreferenceStore.getValue("root_mode", "boolean", false)).booleanValue();

    /**
     * Writes the command and an exit line to the shell's stdin, then returns without waiting for
     * the process or reading its output. A failure to start the shell, such as su not being found,
     * is shown as a toast.
     */
    public static void exec(String command) {
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;
        try {
            Process process = Runtime.getRuntime().exec(rootMode ? "su" : "sh");
            outputStream = new DataOutputStream(process.getOutputStream());
            inputStream = new DataInputStream(process.getInputStream());
            outputStream.writeBytes(command + "\n");
            outputStream.flush();
            outputStream.writeBytes("exit\n");
            outputStream.flush();
        } catch (Exception e) {
            Toaster.showShort(e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e2) {
            }
        }
    }
}
