/*
 * Full-screen WebView activity that loads the URL passed in the "url" extra and enables
 * JavaScript. On API 17 and up it exposes itself to pages as the JHBack object, so a page can call
 * click. It finishes itself whenever it is paused, dismissing any payment progress dialog first.
 */
package sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PayWebViewActivity extends Activity {

    protected Dialog mProgressDialog;

    /**
     * @param url 要在网页中打开的url
     */
    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, PayWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * 该方法可在js中调用
     *
     * @param url 要加载的地址。
     */
    @JavascriptInterface
    public void click(String url) {
        PayLogUtil.log("onClick !!!!! str = " + url);
        // Runs on the WebView's JavaScript bridge thread, not the UI thread. The URL load is
        // posted to the UI thread through PayUrlLoader.
        mProgressDialog = ProgressDialog.show(PayWebViewActivity.this, "", "正在支付...", false, true, null);
        PayLogUtil.log("loadUrl url = " + url);
        runOnUiThread(new PayUrlLoader(this,url));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Below API 17 a page could reach every public method of the bridge through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.addJavascriptInterface(this, "JHBack");

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            PayLogUtil.log("dismiss");
            mProgressDialog.dismiss();
        }
        // Finishes on every pause, so the activity does not stay in the back stack once the user
        // leaves it.
        finish();
    }
}
