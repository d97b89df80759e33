package com.valledor.SecretBox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.objects.SecretFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the screens: folders under the SD card, the file crypto of the hidden
 * stores (/SecretBox/<Type>, files named "SBE_" + original name), listing hidden files, sizes and
 * dates, dialogs and the payment SDK set-up.
 */
public class Utility {

    private static final String TAG = "Utility";
    // The AES key and IV are made once and kept in the app's preferences, never under /SecretBox,
    // which the migration deletes.
    private static final String KEY_CRYPTO_KEY = "crypto_key";
    private static final String KEY_CRYPTO_IV = "crypto_iv";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static boolean isPermiumUser = false;
    public static boolean isActiveUser = false;

    public static boolean isOnline(Context context) {
        return com.ma.trackingsdk.Utilities.Utility.isOnline(context);
    }

    /**
     * Loads the payment SDK's instance with the service id, client guid and key from the
     * manifest meta-data, the app's language and the session id, before a billing screen opens.
     */
    public static void setPaymentValues(Context context) {
        try {
            MobileArts_Billing billing = MobileArts_Billing.getInstance(context);
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            billing.setServiceId(String.valueOf(ai.metaData.get("com.ma.ServiceId")));
            billing.setCLIENT_GUID(ai.metaData.getString("com.ma.ClientGuid"));
            billing.setCLIENT_KEY(ai.metaData.getString("com.ma.ClientKey"));
            billing.setLanguage(PreferenceData.getStringPref(PreferenceData.KEY_LANGUAGE, context));
            billing.setSessionId(PreferenceData.getStringPref(PreferenceData.KEY_SESSION_ID, context));
        } catch (Exception e) {
            Logcat.e(TAG, "setPaymentValues Exception: " + e.toString());
        }
    }

    public static void alert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(context.getString(R.string.ok), null);
        builder.create().show();
    }

    // path is relative to the SD card, e.g. "/SecretBox/Images"
    public static void createDirectories(String path) {
        File dir = new File(Global.SDCARD_PATH + path);
        if (!dir.exists() && !dir.mkdirs()) {
            Logcat.e(TAG, "createDirectories failed: " + dir);
        }
    }

    // path is relative to the SD card, e.g. "/SecretBox/.temp/Images"
    public static void deleteTempDirectory(String path) {
        deleteDirectory(new File(Global.SDCARD_PATH + path));
    }

    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    // true once the file is no longer there
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static byte[] getsKey(Context context) {
        return getCryptoPref(KEY_CRYPTO_KEY, context);
    }

    public static byte[] getiVKey(Context context) {
        return getCryptoPref(KEY_CRYPTO_IV, context);
    }

    // Makes the key and IV on first start and checks that the cipher takes them.
    public static boolean initializeCrypto(Context context) {
        try {
            getCipher(Cipher.ENCRYPT_MODE, context);
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "initializeCrypto Exception: " + e.toString());
            return false;
        }
    }

    private static synchronized byte[] getCryptoPref(String key, Context context) {
        String value = PreferenceData.getStringPref(key, context);
        if (value == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.NO_WRAP);
            PreferenceData.setStringPref(key, context, value);
        }
        return Base64.decode(value, Base64.NO_WRAP);
    }

    private static Cipher getCipher(int mode, Context context) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(getsKey(context), "AES"), new IvParameterSpec(getiVKey(context)));
        return cipher;
    }

    // Writes src through the cipher into dst. On failure the partly written dst is removed and the
    // exception is thrown on.
    private static void cryptFile(int mode, File src, File dst, Context context) throws Exception {
        Cipher cipher = getCipher(mode, context);
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = null;
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                byte[] part = cipher.update(buffer, 0, read);
                if (part != null) {
                    out.write(part);
                }
            }
            out.write(cipher.doFinal());
            out.close();
            out = null;
        } catch (Exception e) {
            if (out != null) {
                close(out);
                out = null;
                dst.delete();
            }
            throw e;
        } finally {
            close(in);
            if (out != null) {
                close(out);
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            Logcat.e(TAG, "close Exception: " + e.toString());
        }
    }

    // Hiding is a move: the encrypted file is written to destPath and the plain source removed.
    public static void cryptoEncryption(String srcPath, String destPath, Context context) throws Exception {
        File src = new File(srcPath);
        cryptFile(Cipher.ENCRYPT_MODE, src, new File(destPath), context);
        if (!src.delete()) {
            Logcat.e(TAG, "cryptoEncryption: source not deleted " + srcPath);
        }
    }

    // Restoring is a move: the plain file is written to destPath (destination first) and the
    // encrypted file removed. Throws when the file cannot be decrypted.
    public static void cryptoDecryption(String destPath, String encryptedSrcPath, Context context) throws Exception {
        File src = new File(encryptedSrcPath);
        cryptFile(Cipher.DECRYPT_MODE, src, new File(destPath), context);
        if (!src.delete()) {
            Logcat.e(TAG, "cryptoDecryption: encrypted file not deleted " + encryptedSrcPath);
        }
    }

    // Decrypts into the temp file, keeping the encrypted one, and opens it in a viewer app.
    public static void cryptoDecryptionForPlay(String tempDestPath, String encryptedSrcPath, Context context,
                                               Uri uri, String mime, boolean showChooser) {
        try {
            cryptFile(Cipher.DECRYPT_MODE, new File(encryptedSrcPath), new File(tempDestPath), context);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime);
            if (showChooser) {
                intent = Intent.createChooser(intent, null);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logcat.e(TAG, "cryptoDecryptionForPlay no viewer: " + e.toString());
        } catch (Exception e) {
            Logcat.e(TAG, "cryptoDecryptionForPlay Exception: " + e.toString());
        }
    }

    // Encrypts every plain file found in a store into "SBE_" + name beside it.
    public static void encryptFileFromGivenDirectory(String dir, int type, Context context) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.getName().startsWith(Global.SBE_FILE_NAME)) {
                try {
                    cryptoEncryption(file.getPath(), dir + "/" + Global.SBE_FILE_NAME + file.getName(), context);
                } catch (Exception e) {
                    Logcat.e(TAG, "encryptFileFromGivenDirectory Exception: " + e.toString());
                }
            }
        }
    }

    // Writes decrypted copies (same names) of a store's files into its .temp folder in the app's
    // private cache, which other apps cannot read; the folder then holds those copies only.
    public static void decryptFileFromGivenDirectory(String dir, int type, Context context) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        String tempDir = context.getCacheDir() + getTempFolder(type);
        deleteDirectory(new File(tempDir));
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(Global.SBE_FILE_NAME)) {
                try {
                    File copy = new File(tempDir, file.getName());
                    cryptFile(Cipher.DECRYPT_MODE, file, copy, context);
                    // the listing orders the copies by the time the files were hidden
                    copy.setLastModified(file.lastModified());
                } catch (Exception e) {
                    Logcat.e(TAG, "decryptFileFromGivenDirectory Exception: " + e.toString());
                }
            }
        }
    }

    // Migration: encrypts each file of srcDir into destDir as "SBE_" + name.
    public static void copyDirectoryAndEncryptFile(File srcDir, File destDir, Context context) throws Exception {
        File[] files = srcDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                if (!name.startsWith(Global.SBE_FILE_NAME)) {
                    name = Global.SBE_FILE_NAME + name;
                }
                cryptFile(Cipher.ENCRYPT_MODE, file, new File(destDir, name), context);
            }
        }
    }

    /**
     * Lists the files of dir (a store or its .temp copy) as SecretFile items, oldest first. The url
     * of each item is where a restore puts it: the public folder of its type plus the original name.
     */
    public static ArrayList<SecretFile> listArrayFileFromGivenDirectory(String dir, int type) {
        ArrayList<SecretFile> list = new ArrayList<>();
        File[] files = listFilesByDate(dir);
        for (int i = 0; i < files.length; i++) {
            list.add(toSecretFile(i, files[i], files[i].length(), "", type, ""));
        }
        return list;
    }

    /**
     * Lists a video or audio store. Each file is decrypted for a moment into tempPath (relative to
     * the SD card) to read its duration and thumbnail.
     */
    public static ArrayList<SecretFile> listArrayFileFromGivenDirectory_Video(String dir, int type, Context context,
                                                                          String tempPath, String hidePath) {
        ArrayList<SecretFile> list = new ArrayList<>();
        File[] files = listFilesByDate(dir);
        for (int i = 0; i < files.length; i++) {
            File temp = new File(Global.SDCARD_PATH + tempPath, System.currentTimeMillis() + "_" + files[i].getName());
            long size = files[i].length();
            String duration = "";
            String thumbnail = "";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                cryptFile(Cipher.DECRYPT_MODE, files[i], temp, context);
                size = temp.length();
                retriever.setDataSource(temp.getPath());
                String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = SecretFile.getCalculatedDuration(millis == null ? "" : millis);
                Bitmap bitmap = null;
                if (type == Global.VIDEO) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(temp.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                } else {
                    byte[] picture = retriever.getEmbeddedPicture();
                    if (picture != null) {
                        bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                    }
                }
                if (bitmap != null) {
                    thumbnail = BitMapToString(bitmap);
                }
            } catch (Exception e) {
                Logcat.e(TAG, "listArrayFileFromGivenDirectory_Video Exception: " + e.toString());
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Logcat.e(TAG, "release Exception: " + e.toString());
                }
                temp.delete();
            }
            list.add(toSecretFile(i, files[i], size, duration, type, thumbnail));
        }
        return list;
    }

    private static File[] listFilesByDate(String dir) {
        ArrayList<File> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                }
            }
        }
        File[] sorted = list.toArray(new File[list.size()]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        return sorted;
    }

    private static SecretFile toSecretFile(int id, File file, long size, String duration, int type, String thumbnail) {
        String newName = file.getName();
        String name = newName.startsWith(Global.SBE_FILE_NAME) ? newName.substring(Global.SBE_FILE_NAME.length()) : newName;
        String[] calculatedSize = SecretFile.getCalculatedSize(String.valueOf(size));
        return new SecretFile(id, getPublicFolder(type) + "/" + name, name, newName,
                Integer.parseInt(calculatedSize[0]), duration, calculatedSize[1], type, thumbnail, file.lastModified());
    }

    // The folder a user sees for each media type, where restored files go.
    private static String getPublicFolder(int type) {
        String folder;
        switch (type) {
            case Global.IMAGE:
                folder = Environment.DIRECTORY_PICTURES;
                break;
            case Global.VIDEO:
                folder = Environment.DIRECTORY_MOVIES;
                break;
            case Global.AUDIO:
                folder = Environment.DIRECTORY_MUSIC;
                break;
            default:
                folder = Environment.DIRECTORY_DOCUMENTS;
                break;
        }
        return Global.SDCARD_PATH + "/" + folder;
    }

    private static String getTempFolder(int type) {
        switch (type) {
            case Global.IMAGE:
                return Global.HIDE_TEMP_IMAGE_PATH;
            case Global.VIDEO:
                return Global.HIDE_TEMP_VIDEO_PATH;
            case Global.AUDIO:
                return Global.HIDE_TEMP_AUDIO_PATH;
            default:
                return Global.HIDE_TEMP_DOCUMENT_PATH;
        }
    }

    // Remote folder of a media type under the user's Amazon folder.
    public static String getMediaFolder(int type) {
        switch (type) {
            case Global.IMAGE:
                return "/Images";
            case Global.VIDEO:
                return "/Videos";
            case Global.AUDIO:
                return "/Audios";
            default:
                return "/Documents";
        }
    }

    public static void GalleryRefresh(Context context) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Global.SDCARD_PATH))));
        } catch (Exception e) {
            Logcat.e(TAG, "GalleryRefresh Exception: " + e.toString());
        }
    }

    public static void removeImagesFromMediaScanner(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            Logcat.e(TAG, "removeImagesFromMediaScanner Exception: " + e.toString());
        }
    }

    public static Bitmap StringToBitMap(String encodedString) {
        return com.photoselector.model.Utility.StringToBitMap(encodedString);
    }

    public static String BitMapToString(Bitmap bitmap) {
        return com.photoselector.model.Utility.BitMapToString(bitmap);
    }

    public static String[] arrayListToStringArray(List<String> list) {
        if (list == null) {
            return null;
        }
        return list.toArray(new String[list.size()]);
    }

    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    // millis is the epoch time in milliseconds as text; anything else is returned as it is.
    public static String getFormatedDate(String millis) {
        try {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(Long.parseLong(millis)));
        } catch (Exception e) {
            return millis;
        }
    }

    public static int getKBfromB(int bytes) {
        return bytes / 1024;
    }

    public static int getMBfromKB(int kb) {
        return kb / 1024;
    }

    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void removeDialog(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logcat.e(TAG, "removeDialog Exception: " + e.toString());
        }
    }
}
