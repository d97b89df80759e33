package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SecretBrowsingActivityTest {

    @Test
    public void opensTheTypedAddressAndKeepsNothingOnceClosed() {
        ActivityController<SecretBrowsingActivity> controller = Robolectric.buildActivity(SecretBrowsingActivity.class).setup();
        SecretBrowsingActivity a = controller.get();
        ((EditText) a.findViewById(R.id.edittext_url)).setText("news.example/today");
        a.findViewById(R.id.button_go).performClick();
        WebView web = (WebView) a.findViewById(R.id.webview_browser);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://news.example/today", shadow.getLastLoadedUrl());

        // A cookie is planted just before closing, so its absence afterwards shows the cookie
        // store was cleared during teardown.
        CookieManager.getInstance().setCookie("http://news.example", "seen=1");
        controller.pause().stop().destroy();
        assertTrue(shadow.wasClearHistoryCalled());
        assertTrue(shadow.wasClearCacheCalled() && shadow.didClearCacheIncludeDiskFiles());
        assertTrue(shadow.wasClearFormDataCalled());
        assertNull(CookieManager.getInstance().getCookie("http://news.example"));
    }
}
