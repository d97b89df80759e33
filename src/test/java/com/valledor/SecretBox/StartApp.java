/*
 * start brackets run with ServerStandIn start and stop, so the server stops even when run throws.
 * run starts LocalS3, registers the phone's content providers and optionally presets a passkey. It
 * then builds the activity the launcher entry points to and loops: it drains the main looper and
 * checks for recorded activity starts until 3 s pass with none. Each start either returns an
 * at-once result to the current screen or becomes the new top screen. The top screen's decor view
 * is then drawn to a PNG, which the NATIVE graphics mode makes possible.
 */
package com.valledor.SecretBox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ma.amazonsync.LocalS3;
import com.valledor.SecretBox.host.MediaStoreProvider;
import com.valledor.SecretBox.objects.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

import phone.CallLogProvider;
import phone.ContactsProvider;
import phone.SmsProvider;

/**
 * The start command (not a test; the test command skips it by its name):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.passkey=1234]
 * Starts the app in Robolectric as a phone does: the server stand-in, s3proxy and the phone's providers, then the
 * launcher's activity; follows every screen the app opens by itself, prints the screen reached and saves it to
 * target/start-screen.png. start.passkey stands for a passkey set earlier (the PIN pad comes up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerStandIn.start();
        try {
            run();
        } finally {
            ServerStandIn.stop();
        }
    }

    private void run() throws Exception {
        LocalS3.start();
        // Each provider is registered under the authority the app queries, so content resolver
        // calls reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // Set with -Dstart.passkey. When absent, the app starts as if no passkey was ever set.
        String passkey = System.getProperty("start.passkey");
        if (passkey != null) {
            PreferenceData.setBooleanPref("ispasskeyset", app, true);
            PreferenceData.setStringPref("password", app, passkey);
        }

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        // NEW_TASK matches a start from outside any activity, as from the launcher.
        intent.setComponent(new ComponentName(launcher.packageName, launcher.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An alias entry names its real class in targetActivity. A plain entry is the class
        // itself.
        String target = launcher.targetActivity != null ? launcher.targetActivity : launcher.name;
        System.out.println("Launcher: " + launcher.name + " -> " + target);

        ActivityController<?> top = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads time to post their work before the next drain.
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // Read from the current top screen. It is null when that screen made no start for a
            // result.
            IntentForResult request = shadowOf(top.get()).getNextStartedActivityForResult();
            // Starts with no component or for another package, such as the store, are only
            // printed. The top screen stays as it is.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("Opened outside the app: " + next);
                continue;
            }
            System.out.println("Opened: " + next.getComponent().getClassName());
            ActivityController<?> opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            // A requestCode of zero or more marks a start for a result, since plain starts record
            // -1. A screen that finished in setup gives its result to the top screen and is torn
            // down, and the top stays.
            if (opened.get().isFinishing() && request != null && request.requestCode >= 0) {
                // a screen started for a result that finished at once hands its result back, as the phone does
                shadowOf(top.get()).receiveResult(next, shadowOf(opened.get()).getResultCode(),
                        shadowOf(opened.get()).getResultIntent());
                opened.pause().stop().destroy();
            } else {
                // Otherwise the opened screen becomes the top. The old top is stopped, and
                // destroyed only if it is finishing.
                top.pause().stop();
                if (top.get().isFinishing()) {
                    top.destroy();
                }
                top = opened;
            }
            quietSince = System.currentTimeMillis();
        }

        Activity screen = top.get();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closing)" : ""));
        View view = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
