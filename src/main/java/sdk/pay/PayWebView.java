/*
 * A WebView tied to the Activity that creates it and to a PayInfo, with scripts on and network
 * images held back until a page is finished. Navigation is handled by a PayWebViewClient that is
 * given this view.
 */
package sdk.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URISyntaxException;

public class PayWebView extends WebView {

    PayInfo payInfo;
    Activity intentContext;

    public PayWebView(Activity activity, PayInfo payInfo) {
        super(activity);
        // Kept so launchWXPay can start activities without its caller supplying one.
        this.intentContext = activity;
        this.payInfo = payInfo;
        getSettings().setJavaScriptEnabled(true);
        // PayWebViewClient unblocks the images once the page is finished.
        getSettings().setBlockNetworkImage(true);
        setWebViewClient(new PayWebViewClient(this));
    }

    /**
     * @param canGetCache 为true时优先从缓存加载
     */
    public void loadUrl(String url, boolean canGetCache) {
        // The cache mode is set before every load, so a later call with false switches back to
        // LOAD_DEFAULT rather than keeping the earlier mode.
        getSettings().setCacheMode(canGetCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        loadUrl(url);
    }

    /**
     * 交给能处理该url的应用：intent://按intent解析，其它（钱包、微信）直接查看
     */
    void doEasyIntent(String url, Activity context) {
        try {
            Intent intent = url.startsWith("intent://") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // A url that does not parse, or that no app handles, is only logged; nothing is
            // reported to the caller.
            PayLogUtil.log("doEasyIntent " + url + " failed: " + e);
        }
    }

    void launchWXPay(String url) {
        doEasyIntent(url, this.intentContext);
    }
}
