/*
 * Tests the main menu. Each button must start its screen, and that screen must set up without
 * finishing. The premium dialog goes to billing and comes back unpaid, a paid flag hides the
 * premium badge and ads, and destroying the menu removes the decrypted temp folder. ServerStandIn
 * runs once for the whole class, while each test resets the card through MediaTestSupport and the
 * phone data through TestPhone.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start(); // the tracker's calls get an error status
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    @Before
    public void cleanPhone() {
        MediaTestSupport.reset();
        TestPhone.setUp();
    }

    @Test
    public void everyButtonOpensItsScreen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i, so both must change together.
        int[] buttons = {R.id.button_multimedia, R.id.button_files, R.id.button_log_sms, R.id.button_contacts_groups,
                R.id.button_settings, R.id.button_browsing, R.id.button_cloud_backup};
        Class<?>[] screens = {PhotosTabActivity.class, HidenDocumentActivity.class, LogActivity.class,
                ContactsTabActivity.class, SettingsActivity.class, SecretBrowsingActivity.class, CloudBackupActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Read right after each click, so each recorded intent is paired with its own button.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each recorded intent is launched as a real activity; a screen that finishes during
            // setup fails with its simple name as the message.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void premiumPurchaseGoesToBillingAndComesBackUnpaid() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        menu.findViewById(R.id.image_premium).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The purchase button closes the dialog and starts billing for a result.
        dialog.findViewById(R.id.button_purchase).performClick();
        assertFalse(dialog.isShowing());

        IntentForResult billing = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MobileArts_BillingActivity.class.getName(), billing.intent.getComponent().getClassName());
        // FromWhere marks that billing was entered from inside the app.
        assertEquals("InsideApp", billing.intent.getStringExtra("FromWhere"));
        Activity billingScreen = Robolectric.buildActivity(MobileArts_BillingActivity.class, billing.intent).setup().get();
        // The billing screen's own result code, with no payment made, goes back to the menu as its
        // activity result.
        shadowOf(menu).receiveResult(billing.intent, shadowOf(billingScreen).getResultCode(), null);
        controller.pause().resume();
        // Still unpaid, so the badge and the ad layout stay visible.
        assertFalse(MobileArts_Billing.getBillingStatus(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.image_premium).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_ad).getVisibility());
    }

    @Test
    public void paidHidesPremiumBadgeAndAds() {
        // as the payment SDK would
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", RuntimeEnvironment.getApplication(), true);
        // The purchase flag is set before the menu is created, so setup already sees a paid user.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.image_premium).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_ad).getVisibility());
        // The ad layout gets no child at all, so no ad view is added, not just hidden.
        assertEquals(0, ((ViewGroup) menu.findViewById(R.id.layout_ad)).getChildCount());
    }

    @Test
    public void closingTheMenuRemovesTheTempFolder() throws Exception {
        // A decrypted copy left in /SecretBox/.temp on the card.
        File copy = MediaTestSupport.write("/SecretBox/.temp/Images/photo.jpg", "decrypted copy");
        // Runs the menu through its whole lifecycle, down to destroy.
        Robolectric.buildActivity(MenuActivity.class).setup().pause().stop().destroy();
        assertFalse(copy.exists());
        assertFalse(MediaTestSupport.sd("/SecretBox/.temp").exists());
        // Only the temp folder goes; the SecretBox folder that holds the hidden files stays.
        assertTrue(MediaTestSupport.sd("/SecretBox").exists());
    }
}
