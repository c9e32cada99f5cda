/*
 * Covers PayWebViewActivity and the client PayWebView installs, with a shadow for PayWebView
 * registered through @Config. The shadow's static field records loads from any PayWebView
 * instance, so the test can see a url loaded by a view it holds no reference to.
 */
package sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The pay page screen and the routing of PayWebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayWebViewTest.ShadowPayWebView.class)
public class PayWebViewTest {

    /** Keeps the last url that any PayWebView loads, as PayUrlLoader's view is held by no one. */
    @Implements(PayWebView.class)
    public static class ShadowPayWebView extends ShadowWebView {
        /**
         * Static, so it keeps the last value across instances and across tests.
         */
        static String loaded;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // super keeps ShadowWebView's own record, so getLastLoadedUrl still works on these
            // views.
            super.loadUrl(url);
            loaded = url;
        }
    }

    @Test
    public void payPageScreenShowsThePageAndLoadsWhatItsScriptClicks() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Only an Intent is queued on the game activity; the screen is then built from that Intent
        // by hand.
        PayWebViewActivity.startActivity(game, "http://pay.example/page");
        ActivityController<PayWebViewActivity> controller = Robolectric.buildActivity(PayWebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        PayWebViewActivity activity = controller.get();
        // The page is expected as the first child of the content view, so the WebView must be the
        // screen's whole layout.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("http://pay.example/page", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The activity itself is expected as the JHBack bridge, and click must carry
        // @JavascriptInterface or scripts could not call it from API 17 on.
        assertSame(activity, shadowOf(page).getJavascriptInterface("JHBack"));
        assertTrue(PayWebViewActivity.class.getMethod("click", String.class).isAnnotationPresent(JavascriptInterface.class));

        // Calling click directly plays the page script's call; idling the main looper runs
        // whatever it posted before the dialog is checked.
        activity.click("weixin://wap/pay?prepayid=1");
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在支付...", shadowOf(dialog).getMessage());
        // The wallet url is expected to load in a PayWebView the test holds no reference to, seen
        // only through the shadow's static field.
        assertEquals("weixin://wap/pay?prepayid=1", ShadowPayWebView.loaded);

        // Pausing is expected to dismiss the dialog and finish the screen, so no pay page is left
        // behind once another app takes over.
        controller.pause();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payPageBelowApi17HasNoBridge() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 16 for this test only; finally restores it so later tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            PayWebViewActivity activity = Robolectric.buildActivity(PayWebViewActivity.class,
                    new Intent().putExtra("url", "http://pay.example/page")).setup().get();
            WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // Below API 17 no bridge is expected at all.
            assertNull(shadowOf(page).getJavascriptInterface("JHBack"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void payPageRoutingHandsWalletsToTheirAppsAndFollowsTheAliPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayInfo info = new PayInfo();
        info.setAliUrl("https://ali.example/pay");
        info.setImgId("qrcode");
        // The view comes from PayUtil, which builds it with this PayInfo, so the client can read
        // its ali url and image id.
        PayWebView view = new PayUtil(activity, new Handler(Looper.getMainLooper()), info).webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(view.getSettings().getBlockNetworkImage());

        // A finished page under the ali url is expected to navigate by script to the value of the
        // element with the image id, and to let images load.
        client.onPageFinished(view, "https://ali.example/pay?order=1");
        assertEquals("javascript:window.location.href=document.getElementById('qrcode').value",
                shadowOf(view).getLastLoadedUrl());
        assertFalse(view.getSettings().getBlockNetworkImage());

        // Each of these is expected to open by ACTION_VIEW with the url unchanged as data.
        String[] viewed = {"alipays://platformapi/startapp?appId=1", "https://qr.example/alipayqr?x=1", "weixin://wap/pay?prepayid=1"};
        for (String url : viewed) {
            client.onPageFinished(view, url);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        client.onPageFinished(view, "intent://pay/#Intent;scheme=wallet;package=com.wallet.example;end");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("wallet://pay/", intent.getDataString());
        assertEquals("com.wallet.example", intent.getPackage());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // this case expects the failure to be absorbed with nothing started.
        shadowOf(activity.getApplication()).checkActivities(true);
        client.onPageFinished(view, "alipays://platformapi/startapp?appId=2");
        assertNull(shadowOf(activity).getNextStartedActivity());

        final boolean[] cancelled = {false};
        // The client is expected to cancel on an SSL error; null is passed as the error, so the
        // client must decide without it.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }
}
