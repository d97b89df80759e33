package com.valledor.SecretBox;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.host.MediaStoreProvider;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.utils.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Shared set-up of the media tests: an empty SD card, the media store stand-in, AsyncTasks run in line. */
class MediaTestSupport {

    static void reset() {
        // Picasso keeps one instance per process, with its own threads; a test gets a new one, so a
        // thread a previous test's looper reset left behind is not used again.
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DatabaseFunctions.db = null; // a new app: the slideshow opens its own
        Utility.deleteDirectory(new File(Global.SDCARD_PATH));
        new File(Global.SDCARD_PATH).mkdirs();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static File sd(String path) {
        return new File(Global.SDCARD_PATH + path);
    }

    static File write(String path, String content) throws Exception {
        return write(path, content.getBytes("UTF-8"));
    }

    static File write(String path, byte[] content) throws Exception {
        File file = sd(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Puts a file of the phone in the media store, as the phone's scanner does. */
    static void addMedia(Uri table, File file, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("duration", durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** A file hidden as the app hides it: encrypted into /SecretBox/<type>/SBE_<name>, the plain one gone. */
    static File hide(String plainPath, String content, String type) throws Exception {
        return hide(plainPath, content.getBytes("UTF-8"), type);
    }

    static File hide(String plainPath, byte[] content, String type) throws Exception {
        File plain = write(plainPath, content);
        File hidden = sd("/SecretBox/" + type + "/SBE_" + plain.getName());
        hidden.getParentFile().mkdirs();
        Utility.cryptoEncryption(plain.getPath(), hidden.getPath(), RuntimeEnvironment.getApplication());
        return hidden;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the round button of a floating action menu. */
    static void clickMenuButton(FloatingActionMenu menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no menu button");
    }

    /** In edit mode, selects the first item (by its row or its check box) and confirms the action with Yes. */
    static void chooseForFirst(android.app.Activity activity, android.widget.AdapterView<?> list, int action, boolean byCheckBox) {
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        clickRow(list, 0, byCheckBox, R.id.check_select);
        shadowOf(activity).clickMenuItem(action);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The ACTION_VIEW intent inside the chooser the activity started last. */
    static android.content.Intent viewer(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
    }

    /** Taps row i of a list through its adapter, as a finger on the row does. */
    static void clickRow(android.widget.AdapterView<?> list, int i, boolean onCheckBox, int checkId) {
        View row = list.getAdapter().getView(i, null, (ViewGroup) list);
        (onCheckBox ? row.findViewById(checkId) : row).performClick();
    }
}
