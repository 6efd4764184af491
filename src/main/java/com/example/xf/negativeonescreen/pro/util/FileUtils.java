/*
 * Deletes single files or whole directory trees, packs files and folders into a zip, and extracts
 * a zip into a directory. zipFiles writes the top-level entries and hands nested content to
 * addToZip, which recurses and builds slash-separated entry names. Errors are printed and
 * swallowed, so callers get no signal that an operation stopped partway.
 */
package com.example.xf.negativeonescreen.pro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    public static void deleteRecursively(String filePath) {
        File file = new File(filePath);
        // A missing path is neither a file nor listable, so listFiles returns null and nothing is
        // deleted.
        if (file.isFile()) {
            deleteFile(filePath);

        } else {
            File[] files = file.listFiles();
            if (files != null) {
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath());
                    }
                }
                // Children are removed first because File.delete fails on a directory that is not
                // empty.
                file.delete();
            }
        }
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    public static void zipFiles(String zipFileName, String... paths) {
        ZipOutputStream zos = null;
        try {
            // The parent directories of the archive are created before the output stream is opened
            // on it.
            new File(zipFileName).getParentFile().mkdirs();
            zos = new ZipOutputStream(new FileOutputStream(zipFileName));

            for (String path : paths) {
                File file = new File(path);
                if (file.isFile()) {
                    addToZip(zos, file, "");

                } else {
                    // An entry name ending in "/" is what ZipEntry.isDirectory recognises as a
                    // folder; each child is then added under the folder name.
                    zos.putNextEntry(new ZipEntry(file.getName() + "/"));
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            addToZip(zos, files[i], file.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.flush();
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry names are dir + "/" + name: for dir "pics", file "a.png" becomes "pics/a.png", and
     * subfolder "sub" becomes the entry "pics/sub/" and the dir passed to its children.
     */
    public static void addToZip(ZipOutputStream zos, File file, String dir) {
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                if (file.isFile()) {
                    // The file is copied in 1 KB chunks until read returns -1.
                    byte[] buff = new byte[1024];
                    zos.putNextEntry(new ZipEntry(dir + "/" + file.getName()));

                    fis = new FileInputStream(file);
                    while (true) {
                        int n = fis.read(buff);
                        if (n == -1) break;
                        zos.write(buff, 0, n);
                    }
                } else {
                    dir = dir + "/" + file.getName();
                    zos.putNextEntry(new ZipEntry(dir + "/"));
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            addToZip(zos, files[i], dir);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void unzip(String destDir, String srcFileName) {
        new File(destDir).mkdirs();

        // The archive and each entry's streams are closed on every path.
        try (ZipFile zipFile = new ZipFile(srcFileName)) {
            Enumeration<? extends ZipEntry> en = zipFile.entries();
            byte[] buff = new byte[1024];

            while (en.hasMoreElements()) {
                ZipEntry entry = en.nextElement();
                // skip entries that would end up outside the destination directory
                if (!new File(destDir, entry.getName()).getCanonicalPath()
                        .startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                // mkdir creates one level only. A file entry whose folder was not made by an
                // earlier directory entry makes FileOutputStream throw, and the outer catch ends
                // extraction of the remaining entries.
                if (entry.isDirectory()) {
                    String entryName = destDir + "/" + entry.getName();
                    File file = new File(entryName);
                    file.mkdir();
                    continue;
                }

                try (FileOutputStream fos = new FileOutputStream(destDir + "/" + entry.getName());
                     InputStream is = zipFile.getInputStream(entry)) {
                    while (true) {
                        int n = is.read(buff);

                        if (n == -1) break;

                        fos.write(buff, 0, n);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
