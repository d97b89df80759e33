/*
 * Describes one media file, either from the device gallery or one the app has hidden, with static
 * helpers that build such records from MediaStore. The gallery helpers convert raw size and
 * duration columns through getCalculatedSize and getCalculatedDuration. They store the scaled size
 * number in size and its unit in memoryType. A hidden file's location is rebuilt from
 * Global.SDCARD_PATH, a folder chosen by mediaType, and newName. getHiddenFileLength,
 * getHiddenFilePath and getTotalFileSize all depend on that mapping. The query helpers close their
 * cursor in finally and turn failures into an empty list or null.
 */
package com.valledor.SecretBox.objects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Covers the String.format call in getCalculatedDuration, which formats with the default locale.
 */
@SuppressLint("DefaultLocale")
public class SecretFile {

    private int id;
    private String url;
    private String name;
    /**
     * Stays empty unless the ten-argument constructor or setNewFilename sets it; the hidden-file
     * path helpers append it to the folder path.
     */
    private String newName = "";
    private boolean checked = false;
    /**
     * When a gallery helper builds the record, this holds the truncated number from
     * getCalculatedSize, and memoryType holds the unit.
     */
    private int size;
    private String duration = "";
    private String memoryType = "";
    private int mediaType;
    private String thumbnail;
    /**
     * The gallery helpers fill this from MediaStore's DATE_ADDED column, not from the file's
     * modification time.
     */
    private long lastModified;
    private static final String TAG = "SecretFile";

    public SecretFile() {

    }

    // constructor for 'hidden files -> photos, videos, audios and documents'
    public SecretFile(int id, String url, String name, int size, String duration,
                      String memoryType, int mediaType, String thubmnail, long lastModified) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.size = size;
        this.duration = duration;
        this.memoryType = memoryType;
        this.mediaType = mediaType;
        this.thumbnail = thubmnail;
        this.lastModified = lastModified;

    }

    public SecretFile(int id, String url, String name, String newName, int size,
                      String duration, String memoryType, int mediaType, String thubmnail, long lastModified) {
        // Same as the previous constructor plus newName, the file name that getHiddenFilePath uses
        // to locate the hidden copy.
        this.id = id;
        this.url = url;
        this.name = name;
        this.newName = newName;
        this.size = size;
        this.duration = duration;
        this.memoryType = memoryType;
        this.mediaType = mediaType;
        this.thumbnail = thubmnail;
        this.lastModified = lastModified;

    }

    // constructor for 'hidden files -> photos, videos, audios and documents'
    public SecretFile(int id, String url, String name, int size, String duration,
                      String memoryType, int mediaType, long lastModified) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.size = size;
        this.duration = duration;
        this.memoryType = memoryType;
        this.mediaType = mediaType;
        // This constructor leaves thumbnail null and newName empty.
        this.lastModified = lastModified;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFilename(String filename) {
        name = filename;
    }

    public void setNewFilename(String newName) {
        this.newName = newName;
    }

    public String getFullUrl() {
        return url;
    }

    public String getExtension() {
        // With no dot, lastIndexOf gives -1 and the whole name is returned, so "photo.jpg" yields
        // "jpg" but "README" yields "README".
        int index = name.lastIndexOf('.');
        return name.substring(index + 1, name.length());
    }

    public String getUrl() {
        // Returns the directory part with its trailing slash, so "/sdcard/DCIM/a.jpg" gives
        // "/sdcard/DCIM/"; a url without any slash gives an empty string.
        int index = url.lastIndexOf('/') + 1;
        return url.substring(0, index);
    }

    public String getFilename() {
        return name;
    }

    public String getNewFilename() {
        return newName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMemoryType() {
        return memoryType;
    }

    public void setMemoryType(String memoryType) {
        this.memoryType = memoryType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getHiddenFileLength() {
        String filename = "";
        long length = 0;
        // Uses the same folder-per-type mapping as getHiddenFilePath, so the two must change
        // together. A media type not listed here leaves the name empty and the length 0, as does a
        // missing file.
        switch (getMediaType()) {
            case Global.IMAGE:
                filename = Global.SDCARD_PATH + "/SecretBox/Images/" + getNewFilename();
                break;
            case Global.VIDEO:
                filename = Global.SDCARD_PATH + "/SecretBox/Videos/" + getNewFilename();
                break;
            case Global.AUDIO:
                filename = Global.SDCARD_PATH + "/SecretBox/Audios/" + getNewFilename();
                break;
            case Global.DOCUMENT:
                filename = Global.SDCARD_PATH + "/SecretBox/Documents/" + getNewFilename();
                break;
        }
        if (filename.length() > 0) {
            File file = new File(filename);
            if (file.exists()) {
                length = file.length();
            }
        }
        return length;
    }

    public String getHiddenFilePath() {
        String filePath = "";
        switch (getMediaType()) {
            case Global.IMAGE:
                filePath = Global.SDCARD_PATH + "/SecretBox/Images/" + getNewFilename();
                break;
            case Global.VIDEO:
                filePath = Global.SDCARD_PATH + "/SecretBox/Videos/" + getNewFilename();
                break;
            case Global.AUDIO:
                filePath = Global.SDCARD_PATH + "/SecretBox/Audios/" + getNewFilename();
                break;
            case Global.DOCUMENT:
                filePath = Global.SDCARD_PATH + "/SecretBox/Documents/" + getNewFilename();
                break;
        }
        return filePath;
    }


    public static long getTotalFileSize(ArrayList<SecretFile> userFolderFiles) {
        long size = 0;
        try {
            // A null or empty list gives 0, and entries whose hidden file does not exist add
            // nothing. Any exception throws away the partial sum and returns 0.
            if (userFolderFiles != null) {
                if (userFolderFiles.size() > 0) {
                    for (SecretFile file : userFolderFiles) {
                        String filePath = file.getHiddenFilePath();
                        File hiddenFile = new File(filePath);
                        if (hiddenFile.exists()) {
                            size = size + hiddenFile.length();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            size = 0;
        }
        return size;
    }

    public static String getCalculatedDuration(String d) {
        String duration = "";
        try {
            // An empty input gives an empty string, and a null or non-numeric input reaches the
            // catch and gives the same result.
            if (d.length() > 0) {
                // Example: "3725000" ms is 3725 s, so the second is 5, the minute is 62 % 60 = 2
                // and the hour is 1, formatted as "01:02:05". Hours wrap at 24, so 25 hours shows
                // as "01:00:00".
                long millisecond = Long.parseLong(d);
                long second = (millisecond / 1000) % 60;
                long minute = (millisecond / (1000 * 60)) % 60;
                long hour = (millisecond / (1000 * 60 * 60)) % 24;
                duration = String.format("%02d:%02d:%02d", hour, minute, second);
            }
        } catch (Exception ex) {
            duration = "";
        }
        return duration;
    }

    public static String[] getCalculatedSize(String s) {
        String[] _size;
        long unit;
        // Unlike getCalculatedDuration, this method catches nothing, so a null or non-numeric
        // string throws NumberFormatException to the caller.
        long size = Long.parseLong(s);
        // Comparisons are strict and results are truncated. "1048576" is not above the Mb bound
        // and gives {"1024", "Kb"}, "1500" gives {"1", "Kb"}, and "1024" stays {"1024", "B"}.
        if (size > 1048576L) {
            unit = 1048576L;
            _size = new String[]{String.valueOf(size / unit), "Mb"};
        } else if (size > 1024L) {
            unit = 1024L;
            _size = new String[]{String.valueOf(size / unit), "Kb"};
        } else {
            _size = new String[]{String.valueOf(size), "B"};
        }
        return _size;
    }

    public static ArrayList<SecretFile> getGalleryAudios(Activity activity) {
        ArrayList<SecretFile> userGalleryaudios = new ArrayList<>();
        Cursor audiocursor = null;
        try {
            String[] audioProjection = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
            };
            // Rows come newest first by DATE_ADDED. If the query returns null, getCount throws and
            // the outer catch leads to an empty list.
            audiocursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");

            for (int i = 0; i < audiocursor.getCount(); i++) {

                audiocursor.moveToPosition(i);

                try {
                    int id = audiocursor.getInt(audiocursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    int url = audiocursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int filename = audiocursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                    int size = audiocursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    int duration = audiocursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    int lastModified = audiocursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);

                    String[] calculatedSize = getCalculatedSize(audiocursor.getString(size));
                    String calculatedDuration = getCalculatedDuration(audiocursor.getString(duration));

                    // A 3500000-byte track is stored with size 3 and memoryType "Mb", and an empty
                    // thumbnail.
                    userGalleryaudios.add(new SecretFile(id, audiocursor.getString(url), audiocursor.getString(filename), Integer.parseInt(calculatedSize[0]), calculatedDuration, calculatedSize[1], Global.AUDIO, "", audiocursor.getLong(lastModified)));
                } catch (Exception ex) {
                    // an unreadable row (say, one without a size) is left out; the rest are listed
                    Logcat.e(TAG, "getGalleryAudios row " + i + ": " + ex.toString());
                }
            }
        } catch (Exception ex) {

        } finally {
            // Closing the cursor in finally releases it whether the loop finished or the query
            // threw.
            if (audiocursor != null) {
                audiocursor.close();
            }
        }
        return userGalleryaudios;
    }

    public static SecretFile getGalleryVideoFromPath(Context activity, String videoPath) {

        String thumbnail = "";
        Cursor videocursor = null;

        try {
            String[] videoProjection = new String[]{MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.Media.DATE_ADDED};
            // Matches only the video whose stored DATA path equals videoPath exactly.
            String selection = MediaStore.Video.Media.DATA + "=?";
            videocursor = activity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection,
                    selection, new String[]{videoPath}, null);
            // When no row matches, moveToFirst returns false and the next getInt throws, so the
            // method ends in the catch and returns null.
            videocursor.moveToFirst();

            int id = videocursor.getInt(videocursor.getColumnIndex(MediaStore.Video.Media._ID));
            int url = videocursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int filename = videocursor
                    .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            int size = videocursor
                    .getColumnIndex(MediaStore.Video.Media.SIZE);
            int duration = videocursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int date_added = videocursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);

            String[] calculatedSize = getCalculatedSize(videocursor.getString(size));
            String calculatedDuration = getCalculatedDuration(videocursor.getString(duration));

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // First asks MediaStore for the micro thumbnail kept for this id, then falls back
                // to decoding one from the file path. If both attempts fail, the record keeps an
                // empty thumbnail.
                Bitmap bMap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
                thumbnail = Utility.BitMapToString(bMap);
            } catch (Exception ex1) {
                Logcat.e(TAG, "Thumbnail Exception: " + ex1.toString());
                try {
                    Bitmap BMap = ThumbnailUtils.createVideoThumbnail(videocursor.getString(url), MediaStore.Video.Thumbnails.MICRO_KIND);
                    thumbnail = Utility.BitMapToString(BMap);
                } catch (Exception ex) {
                    Logcat.e(TAG, "createVideoThumbnail Exception: " + ex.toString());
                }
            }
            // The cursor is read while this return value is built, before finally closes it.
            return new SecretFile(id, videocursor.getString(url),
                    videocursor.getString(filename), Integer.parseInt(calculatedSize[0]),
                    calculatedDuration, calculatedSize[1], Global.VIDEO, thumbnail, videocursor.getLong(date_added));
        } catch (Exception ex) {
            Logcat.e(TAG, "error =" + ex.toString());
        } finally {
            if (videocursor != null) {
                videocursor.close();
            }
        }
        // Reached only after an exception, such as a missing row or a null cursor.
        return null;
    }

}
