/*
 * Drives the payment flow for one Activity. The constructor starts a private HandlerThread, and
 * getPayType, getPayParam and startPay only post message codes 1, 2 (type id in arg1) and 4 to a
 * PayMessageHandler on that thread. The static do* methods build an info JSON, optionally
 * AES-encrypt it and Base64/URL-encode it, then send an OkHttp GET to the pay-types or pay-params
 * endpoint. Results and errors reach the host through mHandler, and payParamTable caches
 * parameters per token and pay type so a repeat payment skips the request.
 */
package sdk.pay;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.collect.HashBasedTable;
import com.pribetra.plugin.api.PribetraPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

    protected Activity mActivity;
    /**
     * Host handler that receives every SHOW_TOAST, PROGRESS_DIALOG and INIT_RESULT message posted
     * by this class and its callbacks.
     */
    protected Handler mHandler;

    PayInfo info;
    PayWebView webView;

    /**
     * Set to true on a cache hit in doGetParams. PayUrlRunnable passes it to PayWebView.loadUrl
     * for pay type "22", and resetCanGetCache sets it back to false.
     */
    boolean canGetCache = false;

    /**
     * When this is false, the info JSON is appended to the URL as plain text with no encoding.
     */
    boolean encryptEnabled = true;  //是否加密AES

    public PayUtil(Activity activity, Handler handler, PayInfo info) {
        // Field initializers, including workerThread and payRunnable declared further down, run
        // before this body. start() must come before getLooper, which waits for the thread's
        // Looper.
        this.workerThread.start();
        this.workerHandler = new PayMessageHandler(this, this.workerThread.getLooper());

        this.mActivity = activity;
        this.mHandler = handler;
        this.info = info;
        this.webView = new PayWebView(this.mActivity, this.info);
    }

    /**
     * Posts PROGRESS_DIALOG to the host handler with no arguments. The failure paths send it just
     * before their toast.
     */
    final void showProgressDialog() {
        this.mHandler.sendEmptyMessage(PayConstant.PROGRESS_DIALOG);
    }

    /**
     * type is a PayExceptionType ordinal carried in arg1. showToastText sends the same code with a
     * text in obj instead.
     */
    final void showToast(int type) {
        Message message = Message.obtain();
        message.arg1 = type;
        message.what = PayConstant.SHOW_TOAST;
        this.mHandler.sendMessage(message);
    }

    /**
     * 获取支付参数；同一token与支付类型已有缓存时直接使用缓存发起支付
     */
    static void doGetParams(PayUtil util, int payTypeId) {
        String paySystemId = util.info.getPaySystemId();
        if (TextUtils.isEmpty(paySystemId)) {
            util.showProgressDialog();
            util.showToast(PayExceptionType.PAY_SYSTEM_ID_EMPTY.ordinal());
            return;
        }
        String payTypeValue = "";
        // Maps the type id to the pay type string stored in PayInfo: 3 gives "30", 4 gives "22",
        // and any other id gives an empty string.
        switch (payTypeId) {
            case 3:
                payTypeValue = "30";
                break;
            case 4:
                payTypeValue = "22";
                break;
            default:
                break;
        }
        util.info.setPayType(payTypeValue);
        String junToken = util.info.getJuntoken();
        String payType = util.info.getPayType();
        // For example, system id s and app id a give "s?appid=a&info=". The info part is appended
        // after PAY_URL_PAY below.
        String plainParam = paySystemId + "?appid=" + util.info.getAppId() + "&info=";
        JSONObject object = new JSONObject();
        try {
            object.put("type", "sdk");
            object.put("sdkinfo", "sdkinfo");
            object.put("token", junToken);
            // paytypeid is sent as a JSON number, not a string.
            object.put("paytypeid", payTypeId);
        } catch (JSONException e) {
            util.showProgressDialog();
            util.showToast(PayExceptionType.DATA_EXCEPTION.ordinal());
            e.printStackTrace();
            return;
        }
        String infoJson = object.toString();
        String encodedInfo = "";
        if (util.encryptEnabled) {
            // A null result means encryption failed.
            byte[] encrypted = PayAESUtil.encrypt(infoJson, util.info.getKeyAES(), util.info.getVectorAES());
            if (encrypted == null) {
                util.showProgressDialog();
                util.showToast(PayExceptionType.ENCRYPT_EXCEPTION.ordinal());
                return;
            }
            String dest = Base64.encodeToString(encrypted, Base64.DEFAULT);
            PayLogUtil.log("doGetParams dest encode = " + dest);
            // Plus signs are escaped before URL encoding, so each one arrives as "%252B".
            // Base64.DEFAULT output also contains line breaks, which URLEncoder turns into %0A.
            String escaped = dest.replace("+", "%2B");
            try {
                encodedInfo = URLEncoder.encode(escaped, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                util.showProgressDialog();
                util.showToast(PayExceptionType.DATA_EXCEPTION.ordinal());
                e.printStackTrace();
                return;
            }
        }
        // In unencrypted mode the raw JSON is appended without encoding.
        String url = PayConstant.PAY_URL_PAY + plainParam + (!util.encryptEnabled ? infoJson : encodedInfo);
        // Cleared first, so a cached entry with no image URL leaves the field empty.
        util.info.setImgUrl("");
        boolean secondPay;
        // The cache key is the token plus the pay type just set. For example, token t with type id
        // 4 looks up (t, "22").
        if (util.payParamTable.contains(junToken, payType)) {
            PayParam param = (PayParam) util.payParamTable.get(junToken, payType);
            if (!TextUtils.isEmpty(param.getImgUrl())) {
                util.info.setImgUrl(param.getImgUrl());
            }
            util.info.setAgentId(param.getAgentId());
            util.info.setAgentBillId(param.getAgentBillId());
            util.info.setHuiToken(param.getHuiToken());
            PayLogUtil.log("doGetParams hash value = " + param);
            secondPay = true;
        } else {
            secondPay = false;
        }
        PayLogUtil.log("doGetParams secondPay = " + secondPay);
        if (!secondPay) {
            // Builds a new OkHttpClient for this request. PayParamCallback receives the reply on
            // an OkHttp thread.
            new OkHttpClient.Builder().connectTimeout(PayConstant.TIME_OUT, TimeUnit.SECONDS).readTimeout(PayConstant.TIME_OUT, TimeUnit.SECONDS)
                    .build().newCall(new Request.Builder().url(url).build()).enqueue(new PayParamCallback(util));
        } else {
            // Cache hit: the stored parameters are already in PayInfo, so payment starts through
            // the worker thread without a request.
            util.canGetCache = true;
            util.startPay();
        }
    }

    /**
     * Hands the comma-joined string built by PayUrlRunnable to PribetraPlugin.pay.
     */
    static void payByPribetra(PayUtil util, Activity activity, String params) {
        PribetraPlugin.pay(activity, params);
    }

    static void showToastText(PayUtil util, String text) {
        Message message = Message.obtain();
        message.obj = text;
        message.what = PayConstant.SHOW_TOAST;
        util.mHandler.sendMessage(message);
    }

    static void resetCanGetCache(PayUtil util, boolean value) {
        util.canGetCache = false;
    }

    /**
     * Only queues message 4 on the worker thread; PayMessageHandler does the work.
     */
    final void startPay() {
        this.workerHandler.sendEmptyMessage(4);
    }

    /**
     * Builds the request the same way as doGetParams, but with paytype "getpaytype", no paytypeid,
     * the PAY_URL_TYPE endpoint and no cache. PayTypesCallback receives the reply.
     */
    static void doGetPayType(PayUtil util) {
        String paySystemId = util.info.getPaySystemId();
        PayLogUtil.log("doGetPayType Appid = " + util.info.getAppId());
        if (TextUtils.isEmpty(paySystemId)) {
            util.showProgressDialog();
            util.showToast(PayExceptionType.PAY_SYSTEM_ID_EMPTY.ordinal());
            return;
        }
        String plainParam = paySystemId + "?appid=" + util.info.getAppId() + "&info=";
        PayLogUtil.log("getPayType plainParam = " + plainParam);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "sdk");
            object.put("paytype", "getpaytype");
            object.put("token", util.info.getJuntoken());
        } catch (JSONException e) {
            util.showProgressDialog();
            util.showToast(PayExceptionType.DATA_EXCEPTION.ordinal());
            e.printStackTrace();
            return;
        }
        String infoJson = object.toString();
        String encodedInfo = "";
        if (util.encryptEnabled) {
            byte[] encrypted = PayAESUtil.encrypt(infoJson, util.info.getKeyAES(), util.info.getVectorAES());
            if (encrypted == null) {
                util.showProgressDialog();
                util.showToast(PayExceptionType.ENCRYPT_EXCEPTION.ordinal());
                return;
            }
            String dest = Base64.encodeToString(encrypted, Base64.DEFAULT);
            PayLogUtil.log("getPayType encrypt  dest = " + dest);
            String escaped = dest.replace("+", "%2B");
            try {
                encodedInfo = URLEncoder.encode(escaped, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                util.showProgressDialog();
                util.showToast(PayExceptionType.DATA_EXCEPTION.ordinal());
                e.printStackTrace();
                return;
            }
        }
        String url = PayConstant.PAY_URL_TYPE + plainParam + (!util.encryptEnabled ? infoJson : encodedInfo);
        PayLogUtil.log("getPayType url = " + url);
        new OkHttpClient.Builder().connectTimeout(PayConstant.TIME_OUT, TimeUnit.SECONDS).readTimeout(PayConstant.TIME_OUT, TimeUnit.SECONDS).build()
                .newCall(new Request.Builder().url(url).build()).enqueue(new PayTypesCallback(util));
    }

    /**
     * Runs payRunnable, a PayUrlRunnable, on the Activity's UI thread, because it touches the web
     * view and starts activities.
     */
    static void runPayOnUiThread(PayUtil util) {
        util.mActivity.runOnUiThread(util.payRunnable);
    }

    /**
     * quitSafely (API 18 and up) lets messages that are already due run first, while quit on older
     * versions drops them. After this call the worker handler processes no further messages.
     */
    public void destroy() {
        if (this.workerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.workerThread.quitSafely();
                return;
            }
            this.workerThread.quit();
        }
    }


    /**
     * Guava table that maps (token, pay type) to a PayParam. It uses raw types, so entries are
     * cast when read in doGetParams.
     */
    HashBasedTable payParamTable = HashBasedTable.create();


    /**
     * Only queues message 2 with the type id in arg1. PayTypesCallback calls this for type id 4.
     */
    public void getPayParam(int payTypeId) {
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = payTypeId;
        this.workerHandler.sendMessage(message);
    }



    /**
     * Queues message 1 on the worker thread.
     */
    public void getPayType() {
        this.workerHandler.sendEmptyMessage(1);
    }


    /**
     * Created with this during construction. It reads info and webView only when it runs, after
     * the constructor has set them.
     */
    Runnable payRunnable = new PayUrlRunnable(this);


    /**
     * Named after this class. It is created during construction and started in the constructor.
     */
    private HandlerThread workerThread = new HandlerThread(PayUtil.class.getSimpleName());

    private PayMessageHandler workerHandler;

}
