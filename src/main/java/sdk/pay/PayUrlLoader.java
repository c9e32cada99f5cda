/*
 * Runnable that, when run, creates a new PayWebView for the given activity and loads the stored
 * url.
 */
package sdk.pay;

final class PayUrlLoader implements Runnable {

    private PayWebViewActivity activity;
    private final String url;

    PayUrlLoader(PayWebViewActivity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run()
    {
        new PayWebView(activity, null).loadUrl(url);
    }
}
