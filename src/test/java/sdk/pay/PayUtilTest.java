/*
 * MockWebServer plays the pay gateway over HTTPS: a default ProxySelector sends every URI to it,
 * and a temporary PKCS12 trust store named by the javax.net.ssl properties trusts its certificate.
 * answer builds replies encrypted with the same key and vector the PayInfo gets, and
 * takeRequestUrl and requestInfo read requests back. The game's Handler records copies of each
 * Message, and idleUntil runs the main looper until an expected message, load or started activity
 * appears. Proxy and trust store are global JVM state, so tearDown must undo what setUp sets.
 */
package sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.WebSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's calls to PayUtil against the pay gateway, played over TLS by MockWebServer through the JVM's proxy
 * setting, with a certificate for the gateway's host that the JVM's trust store setting trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {

    /**
     * 16 ASCII characters each, so key and vector are 16 bytes: AES-128 with a full-size CBC
     * vector. KEY also serves as the trust store password.
     */
    private static final String KEY = "1234567890abcdef";
    private static final String VECTOR = "fedcba0987654321";
    /**
     * Only the host of PAY_URL is used: the certificate names it, and the proxied CONNECT line is
     * expected to carry it with port 443.
     */
    private static final String GATEWAY = HttpUrl.get(PayConstant.PAY_URL).host();

    private final MockWebServer server = new MockWebServer();
    private final ProxySelector defaultSelector = ProxySelector.getDefault();
    /**
     * Filled on the main looper by the handler and read by find on the test thread between idles.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private Activity activity;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        // A self-signed certificate whose alternative name is the gateway host, so hostname checks
        // pass even though the connection ends at the local server.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(GATEWAY).build();
        File trustStore = File.createTempFile("gateway", ".p12");
        trustStore.deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store rather than reading one.
        keyStore.load(null, null);
        keyStore.setCertificateEntry(GATEWAY, certificate.certificate());
        FileOutputStream out = new FileOutputStream(trustStore);
        keyStore.store(out, KEY.toCharArray());
        out.close();
        // Points the JVM's default trust store at the temp file so the client accepts the server's
        // certificate.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY);
        // true makes the server expect an HTTP CONNECT before negotiating TLS, which matches the
        // tunnel response enqueue adds first.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.start();
        // Every URI, whatever its host, goes to the mock server as a proxy, so the real gateway
        // host is never contacted.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(server.toProxyAddress());
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The handler runs on the main looper, so messages arrive only while idleUntil advances
        // it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A copy is kept because the looper recycles the original once handleMessage
                // returns.
                messages.add(Message.obtain(message));
            }
        };
    }

    @After
    public void tearDown() throws IOException {
        // Restores the global settings so later test classes get direct connections and the
        // default trust store.
        ProxySelector.setDefault(defaultSelector);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        server.shutdown();
    }

    @Test
    public void getPayTypeFillsTheTypesAndFetchesTheParamsOfType4() throws Exception {
        // Two enqueue calls, each a tunnel plus a reply: first the pay type list, then the
        // parameters the test expects getPayType to fetch for type id 4.
        enqueue(answer("paytype", "[{\"typeid\":\"3\",\"typename\":\"支付宝\",\"remark\":\"a\"},"
                + "{\"typeid\":\"4\",\"typename\":\"微信\",\"remark\":\"b\"}]"));
        enqueue(answer("msg", params("img", "http://pay.example/wx")));
        PayUtil util = payUtil("sys1", KEY, "tok1");

        util.getPayType();
        // INIT_RESULT marks that the types were handled; the requests are read only after it.
        awaitMessage(PayConstant.INIT_RESULT);

        HttpUrl url = takeRequestUrl();
        // The first request goes to AppAes_1st with the pay system id as last path segment and the
        // app id as a plain query parameter; the rest travels encrypted in info.
        assertEquals("/AppAES1/AppAes_1st/sys1", url.encodedPath());
        assertEquals("app1", url.queryParameter("appid"));
        JSONObject info = requestInfo(url);
        assertEquals("sdk", info.getString("type"));
        assertEquals("getpaytype", info.getString("paytype"));
        assertEquals("tok1", info.getString("token"));
        List models = util.info.getPayTypeModels();
        assertEquals(2, models.size());
        assertEquals("3", ((PayTypeModel) models.get(0)).getTypeid());
        assertEquals("微信", ((PayTypeModel) models.get(1)).getTypename());
        // Each entry's remark is expected back through getContactWay.
        assertEquals("b", ((PayTypeModel) models.get(1)).getContactWay());
        url = takeRequestUrl();
        assertEquals("/AppAES1/AppAes_2nd/sys1", url.encodedPath());
        // The second request carries paytypeid 4 as a number, matching the list entry whose typeid
        // is the string "4".
        assertEquals(4, requestInfo(url).getInt("paytypeid"));
    }

    @Test
    public void payOfType22LoadsTheImgUrlThenPaysFromTheCache() throws Exception {
        // With only img and agent_id, pay type id 4 is expected to load img in PayUtil's own view
        // and record pay type 22.
        enqueue(answer("msg", params("img", "http://pay.example/wx", "agent_id", "A1")));
        final PayUtil util = payUtil("sys1", KEY, "tok1");

        util.getPayParam(4);

        assertEquals("http://pay.example/wx", awaitLoadedUrl(util.webView));
        // The first load goes to the network under LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_DEFAULT, util.webView.getSettings().getCacheMode());
        assertEquals("22", util.info.getPayType());
        assertEquals("A1", util.info.getAgentId());

        // No reply is enqueued for this second call; it is expected to switch the view to
        // LOAD_CACHE_ELSE_NETWORK without sending a request.
        util.getPayParam(4);
        idleUntil(new Condition() {
            boolean met() {
                return util.webView.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK;
            }
        });
        assertEquals(2, server.getRequestCount()); // the first pay's tunnel and request
    }

    @Test
    public void payRunsByItsOtherRoutes() throws Exception {
        // isopen 1 is expected to start PayWebViewActivity with img as its url extra instead of
        // loading the view.
        enqueue(answer("msg", params("isopen", "1", "img", "http://pay.example/open")));
        final PayUtil opener = payUtil("sys1", KEY, "tok1");
        opener.getPayParam(3);
        idleUntil(new Condition() {
            boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity also removes the intent, so the later routes start from an empty
        // record.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://pay.example/open", intent.getStringExtra("url"));

        enqueue(answer("msg", params("img", "http://pay.example/ali")));
        // Each route uses a fresh PayUtil and token, so one call's view or state cannot satisfy
        // the next check.
        PayUtil loader = payUtil("sys1", KEY, "tok2");
        loader.getPayParam(3);
        assertEquals("http://pay.example/ali", awaitLoadedUrl(loader.webView));
        // Type id 3 without isopen loads img in the view and records pay type 30.
        assertEquals("30", loader.info.getPayType());

        // With Token, agent_id and agent_bill_id, the values are expected to be handed on with pay
        // type 30, seen through the log line the pay call writes; the log is cleared first so only
        // this call's line counts.
        enqueue(answer("msg", params("Token", "T9", "agent_id", "A9", "agent_bill_id", "B9")));
        ShadowLog.clear();
        payUtil("sys1", KEY, "tok3").getPayParam(3);
        idleUntil(new Condition() {
            boolean met() {
                return !ShadowLog.getLogsForTag("PribetraPlugin").isEmpty();
            }
        });
        assertEquals("token = T9, agentId = A9, agentBillId = B9, payType = 30: not paid",
                ShadowLog.getLogsForTag("PribetraPlugin").get(0).msg);
    }

    @Test
    public void errorsReachTheGamesHandler() throws Exception {
        // An empty pay system id fails before any request, so nothing is enqueued.
        payUtil("", KEY, "tok1").getPayType();
        assertToast(PayExceptionType.PAY_SYSTEM_ID_EMPTY.ordinal());

        // An empty key makes the SecretKeySpec in PayAESUtil throw, so encrypt returns null and
        // ENCRYPT_EXCEPTION is expected.
        payUtil("sys1", "", "tok1").getPayParam(3);
        assertToast(PayExceptionType.ENCRYPT_EXCEPTION.ordinal());

        // A flag of 0 is expected to end as RETURN_ERROR_DATA.
        enqueue(new MockResponse().setBody("{\"flag\":\"0\"}"));
        payUtil("sys1", KEY, "tok1").getPayParam(3);
        assertToast(PayExceptionType.RETURN_ERROR_DATA.ordinal());

        // Five zero bytes are not a whole 16-byte AES block, so decryption fails and
        // DECRYPT_EXCEPTION is expected.
        enqueue(new MockResponse().setBody("{\"flag\":\"1\",\"msg\":\"" + Base64.encodeToString(new byte[5], Base64.NO_WRAP) + "\"}"));
        payUtil("sys1", KEY, "tok1").getPayParam(3);
        assertEquals(PayExceptionType.DECRYPT_EXCEPTION.ordinal(), awaitMessage(PayConstant.SHOW_TOAST).arg1);
        // Cleared after each case so find cannot match an earlier case's message.
        messages.clear();

        // A msg that decrypts to plain text rather than JSON is expected as the toast's text
        // itself, carried in obj.
        enqueue(answer("msg", "系统繁忙"));
        payUtil("sys1", KEY, "tok1").getPayParam(3);
        assertEquals("系统繁忙", awaitMessage(PayConstant.SHOW_TOAST).obj);
        assertNotNull(find(PayConstant.PROGRESS_DIALOG));
        messages.clear();

        // A paytype that decrypts but is not a JSON list is expected as
        // SERVER_CONNECTION_EXCEPTION.
        enqueue(answer("paytype", "no list"));
        payUtil("sys1", KEY, "tok1").getPayType();
        assertEquals(PayExceptionType.SERVER_CONNECTION_EXCEPTION.ordinal(), awaitMessage(PayConstant.SHOW_TOAST).arg1);
        messages.clear();

        // With the server stopped the proxy connection fails, which is expected as
        // GET_PAY_METHOD_FAILED.
        server.shutdown();
        payUtil("sys1", KEY, "tok1").getPayType();
        assertToast(PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
    }

    @Test
    public void destroyStopsTheWorkerThread() throws Exception {
        PayUtil util = payUtil("sys1", KEY, "tok1");
        // workerThread is private, so it is read by reflection; renaming the field breaks this
        // test.
        Field field = PayUtil.class.getDeclaredField("workerThread");
        field.setAccessible(true);
        HandlerThread workerThread = (HandlerThread) field.get(util);

        util.destroy();
        // join waits at most 5000 ms, so a thread that never stops fails the assertion instead of
        // hanging the run.
        workerThread.join(5000);

        assertFalse(workerThread.isAlive());
    }

    /**
     * Only the system id, key and token vary; app id and vector stay fixed, which is all the error
     * cases need.
     */
    private PayUtil payUtil(String paySystemId, String key, String token) {
        PayInfo info = new PayInfo();
        info.setAppId("app1");
        info.setPaySystemId(paySystemId);
        info.setKeyAES(key);
        info.setVectorAES(VECTOR);
        info.setJuntoken(token);
        return new PayUtil(activity, handler, info);
    }

    private static MockResponse answer(String name, String plain) throws Exception {
        // The payload is AES-encrypted with KEY and VECTOR and Base64-encoded under the given
        // field, beside flag 1.
        return new MockResponse().setBody(new JSONObject().put("flag", "1")
                .put(name, Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, plain.getBytes("UTF-8")), Base64.DEFAULT)).toString());
    }

    private static String params(String... codesAndValues) throws Exception {
        // Takes code and value pairs: params("img", "x") gives
        // {"paramlist":[{"paramcode":"img","paramvalue":"x"}]}; an odd count throws
        // ArrayIndexOutOfBoundsException.
        JSONArray list = new JSONArray();
        for (int i = 0; i < codesAndValues.length; i += 2)
            list.put(new JSONObject().put("paramcode", codesAndValues[i]).put("paramvalue", codesAndValues[i + 1]));
        return new JSONObject().put("paramlist", list).toString();
    }

    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Must use the same transformation and UTF-8 key and vector as PayAESUtil, or the answers
        // and requests would not match.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(VECTOR.getBytes("UTF-8")));
        return cipher.doFinal(data);
    }

    /** Each request opens a TLS tunnel to the gateway through the proxy first. */
    private void enqueue(MockResponse response) {
        // The first response answers the proxy's CONNECT and switches the socket to TLS; the
        // second is the reply sent inside the tunnel.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders());
        server.enqueue(response);
    }

    private HttpUrl takeRequestUrl() throws InterruptedException {
        // Each request costs two takeRequest calls: the CONNECT line, then the tunneled request.
        assertEquals("CONNECT " + GATEWAY + ":443 HTTP/1.1", server.takeRequest().getRequestLine());
        return server.takeRequest().getRequestUrl();
    }

    private static JSONObject requestInfo(HttpUrl url) throws Exception {
        // info is Base64 of the AES-encrypted JSON; after %2B is replaced with +, it is decoded
        // and decrypted with KEY and VECTOR.
        String info = url.queryParameter("info").replace("%2B", "+");
        return new JSONObject(new String(aes(Cipher.DECRYPT_MODE, Base64.decode(info, Base64.DEFAULT)), "UTF-8"));
    }

    private abstract static class Condition {
        abstract boolean met();
    }

    private static void idleUntil(Condition condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the main looper 2 seconds and sleeping 10 ms, give the
        // worker thread at least 5 seconds of real time.
        for (int i = 0; i < 500 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(10);
        }
        assertTrue(condition.met());
    }

    private static String awaitLoadedUrl(final PayWebView view) throws InterruptedException {
        idleUntil(new Condition() {
            boolean met() {
                return shadowOf(view).getLastLoadedUrl() != null;
            }
        });
        // The shadow's last loaded url stays null until the view has loaded something.
        return shadowOf(view).getLastLoadedUrl();
    }

    private Message find(int what) {
        // Returns the first recorded message with that what, in arrival order, or null.
        for (Message message : messages)
            if (message.what == what)
                return message;
        return null;
    }

    private Message awaitMessage(final int what) throws InterruptedException {
        idleUntil(new Condition() {
            boolean met() {
                return find(what) != null;
            }
        });
        return find(what);
    }

    /** The failures that show the progress dialog's end and a toast of their type. */
    private void assertToast(int type) throws InterruptedException {
        assertEquals(type, awaitMessage(PayConstant.SHOW_TOAST).arg1);
        // The PROGRESS_DIALOG message is only looked up, not awaited, so it must have arrived no
        // later than the toast.
        assertNotNull(find(PayConstant.PROGRESS_DIALOG));
        messages.clear();
    }
}
