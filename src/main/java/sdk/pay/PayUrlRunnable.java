/*
 * Starts the actual payment from the state held in PayInfo; PayUtil.runPayOnUiThread posts it to
 * the UI thread. When imgUrl is non-empty, it opens the page in PayWebViewActivity if openUrl is
 * "1", and otherwise in the embedded PayWebView, passing the cache flag for pay type "22". When
 * there is no URL, it hands a comma-joined parameter string to the payment plugin.
 */
package sdk.pay;

import android.text.TextUtils;

final class PayUrlRunnable implements Runnable
{
	private PayUtil payUtil;

    PayUrlRunnable(PayUtil payUtil)
    {
      this.payUtil = payUtil;
    }

    @Override
    public final void run()
    {
        String payUrl = this.payUtil.info.getImgUrl();
        String isOpenUrl = this.payUtil.info.getOpenUrl();

        PayLogUtil.log("pay url = " + payUrl);

        if (!TextUtils.isEmpty(payUrl)) {
            if ((!TextUtils.isEmpty(isOpenUrl)) && ("1".equals(isOpenUrl)))
                PayWebViewActivity.startActivity(this.payUtil.mActivity, payUrl);
            else if (this.payUtil.info.getPayType().equals("22"))
                this.payUtil.webView.loadUrl(payUrl, this.payUtil.canGetCache);
            else
                this.payUtil.webView.loadUrl(payUrl);
        }
        else {
            // Joined in the order token, agent id, bill id, pay type. For example, token t, agent
            // a, bill b and type 22 give "t,a,b,22".
            String params = this.payUtil.info.getHuiToken() + "," + this.payUtil.info.getAgentId() + "," + this.payUtil.info.getAgentBillId() + "," + this.payUtil.info.getPayType();

            PayLogUtil.log("pay  paramStr = " + params);
            PayUtil.payByPribetra(this.payUtil, this.payUtil.mActivity, params);
        }
    }
}
