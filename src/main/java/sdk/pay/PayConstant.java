/*
 * Holds the payment server endpoints, the HTTP timeout and the Handler message codes that PayUtil
 * and its callbacks send to the host handler.
 */
package sdk.pay;

public class PayConstant {

    public static final String PAY_URL = "https://api.jtpay.com/";

    public static final String PAY_URL_TYPE = PAY_URL+"AppAES1/AppAes_1st/";
    public static final String PAY_URL_PAY = PAY_URL+"AppAES1/AppAes_2nd/";

    /**
     * Value is in seconds and is used for both the connect timeout and the read timeout.
     */
    public static final long TIME_OUT = 30;

    //msg
    public static final int INIT_RESULT = 999;
    /**
     * Messages with this code carry either a PayExceptionType ordinal in arg1 or a text in obj.
     */
    public static final int SHOW_TOAST = 1001;
    public static final int INIT_GET_PAY_TYPE = 1002;
    public static final int PROGRESS_DIALOG = 1003;
}
