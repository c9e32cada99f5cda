package sdk.pay;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PayWebViewClient extends WebViewClient{

    private PayWebView view;

    PayWebViewClient(final PayWebView view)
    {
        super();
        this.view = view;
    }
    
    @Override
    public final void onPageFinished(WebView webView, String url)
    {
        webView.getSettings().setBlockNetworkImage(false);
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            PayLogUtil.log("setLoadsImagesAutomatically");
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        PayLogUtil.log("onPageFinished url = " + url);
        // Checks run in order, so a URL matching several patterns takes the first branch.
        if (url.startsWith("alipays://") || url.contains("alipayqr") || url.startsWith("intent://"))
            view.doEasyIntent(url, view.intentContext);
        else if (url.startsWith("weixin://"))
            view.launchWXPay(url);
        else if (view.payInfo != null && url.startsWith(view.payInfo.getAliUrl())) {
            PayLogUtil.log("Aliurl!!!!");
            view.loadUrl("javascript:window.location.href=document.getElementById('" 
                    + view.payInfo.getImgId() + "').value");
        }
    }
    
    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        PayLogUtil.log("onReceivedSslError ");
        // Any SSL error cancels the load.
        handler.cancel();
    }
}
