/*
 * Sends the store's INSTALL_REFERRER broadcast to the app and checks that the referrer reaches
 * both the campaign receiver and the tracker. ServerStandIn runs for the whole class. The test
 * waits until the receiver logs that its broadcast failed, then checks the URL-encoded referrer
 * the receiver kept and the tracker's log of its request parameters.
 */
package com.ma.trackingsdk.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ma.amazonsync.LocalS3;
import com.ma.trackingsdk.Utilities.Logcat;
import com.valledor.SecretBox.ServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MA_CampaignTrackingReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start(); // the tracker's host is not rebuilt: its calls get an error status
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    /**
     * True when any line logged under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void theStoresInstallReferrerReachesTheTrackerAndItsFailedCallEndsQuietly() throws Exception {
        Logcat.ALLOW_LOG = true; // the splash turns it off for the process
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google&utm_campaign=spring"));

        LocalS3.waitFor(() -> logged("MA_CampaignTrackingReceiver", "broadcast failed"));
        // = and & are encoded as %3D and %26, so the whole referrer stays one value. The tracker
        // appends that value as its referrer parameter.
        assertEquals("utm_source%3Dgoogle%26utm_campaign%3Dspring", MA_CampaignTrackingReceiver.rawReferrer);
        assertTrue(logged("TrackingSDK_MATracker", "&referrer=utm_source%3Dgoogle%26utm_campaign%3Dspring"));
    }
}
