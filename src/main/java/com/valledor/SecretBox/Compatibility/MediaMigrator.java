/*
 * Migrates hidden media from an older hidden folder tree on external storage into the current hide
 * folders, one media category at a time, through Utility.copyDirectoryAndEncryptFile.
 * isMigrationNeeded reports whether the old root "/Android/.a" still exists as a directory, Move
 * copies and encrypts image, video, audio and document folders, and removeOldDirectories deletes
 * that whole root. All four old paths sit beneath the root that removeOldDirectories deletes, so
 * calling it before Move would leave nothing to copy.
 */
package com.valledor.SecretBox.Compatibility;

import android.content.Context;

import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.io.File;

public class MediaMigrator {

    private static final String TAG = "MediaMigrator";
    /**
     * Every old path is appended to Global.SDCARD_PATH, and all four share the "/Android/.a"
     * prefix that the other two methods check and delete.
     */
    public static final String OLD_HIDE_IMAGE_PATH = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Image";
    public static final String OLD_HIDE_VIDEO_PATH = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Video";
    public static final String OLD_HIDE_AUDIO_PATH = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Audio";
    public static final String OLD_HIDE_DOCUMENT_PATH = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k/.Documents";
    /**
     * Static and overwritten on each Move call; within this class it is only handed on to the copy
     * helper.
     */
    public static Context mContext;

    /**
     * Each category has its own try block, so an exception while copying one folder is logged and
     * the following categories are still attempted.
     */
    public static void Move(Context context) {
        mContext = context;
        try {
            // The full path comes from plain string concatenation, so with an SDCARD_PATH of
            // "/storage/emulated/0" the source becomes
            // "/storage/emulated/0/Android/.a/.../.Image".
            File source = new File(Global.SDCARD_PATH + OLD_HIDE_IMAGE_PATH);
            File destination = new File(Global.SDCARD_PATH + Global.HIDE_IMAGE_PATH);
            Logcat.e(TAG, "sourcePath f: " + source);
            Logcat.e(TAG, "destinationPath f: " + destination);
            Utility.copyDirectoryAndEncryptFile(source, destination, mContext);
        } catch (Exception e) {
            Logcat.e("IMAGE_PATH", "Move: " + e.toString());
        }

        try {
            File source = new File(Global.SDCARD_PATH + OLD_HIDE_VIDEO_PATH);
            File destination = new File(Global.SDCARD_PATH + Global.HIDE_VIDEO_PATH);
            Utility.copyDirectoryAndEncryptFile(source, destination, mContext);
        } catch (Exception e) {
            Logcat.e("VIDEO_PATH", "Move: " + e.toString());
        }
        try {
            File source = new File(Global.SDCARD_PATH + OLD_HIDE_AUDIO_PATH);
            File destination = new File(Global.SDCARD_PATH + Global.HIDE_AUDIO_PATH);
            Utility.copyDirectoryAndEncryptFile(source, destination, mContext);
        } catch (Exception e) {
            Logcat.e("AUDIO_PATH", "Move: " + e.toString());
        }
        try {
            File source = new File(Global.SDCARD_PATH + OLD_HIDE_DOCUMENT_PATH);
            File destination = new File(Global.SDCARD_PATH + Global.HIDE_DOCUMENT_PATH);
            Utility.copyDirectoryAndEncryptFile(source, destination, mContext);
        } catch (Exception e) {
            Logcat.e("DOCUMENT_PATH;", "Move: " + e.toString());
        }
    }

    /**
     * Removes the entire old root in one call rather than each category folder; exceptions are
     * caught and logged, and the success message is logged whenever deleteDirectory returns
     * without throwing.
     */
    public static void removeOldDirectories() {
        try {
            Utility.deleteDirectory(new File(Global.SDCARD_PATH + "/Android/.a"));
            Logcat.e("log", "Directory deleted sucessfully");
        } catch (Exception e) {
            Logcat.e("MediaMigrator ", "removeOldDirectories: " + e.toString());
        }

    }

    /**
     * True only when the old root exists and is a directory; a missing path or a plain file at
     * that path both give false.
     */
    public static boolean isMigrationNeeded() {
        boolean isMigrationNeeded;

        File file = new File(Global.SDCARD_PATH + "/Android/.a");
        Logcat.e("log", "file: " + file);
        Logcat.e("log", "file Path : " + Global.SDCARD_PATH + "/Android/.a");
        if (file.isDirectory()) {
            isMigrationNeeded = true;
            Logcat.e("isMigrationNeeded", "Directory exist");
        } else {
            isMigrationNeeded = false;
            Logcat.e("isMigrationNeeded", "Directory not exist");
        }
        return isMigrationNeeded;
    }


}
