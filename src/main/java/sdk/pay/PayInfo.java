/*
 * Mutable payment state shared by PayUtil, its callbacks and PayUrlRunnable: app and system ids,
 * the AES key and vector, the chosen pay type, agent bill data, tokens and the payment URL. Every
 * String field starts as an empty string, so getters return "" until a value is set, and the
 * setters store any value they are given, including null. payTypeModels starts as an empty list
 * that PayTypesCallback replaces.
 */
package sdk.pay;

import java.util.ArrayList;
import java.util.List;

public class PayInfo {

    private String agentBillId;
    private String agentId;
    private  String aliUrl;
    private String appId;
    private String goodsName;
    private String goodsPrice;
    /**
     * PayUrlRunnable sends this as the first comma-separated value when it calls the payment
     * plugin.
     */
    private String huiToken;
    private String imgId;
    /**
     * doGetParams clears this field. When it is non-empty, PayUrlRunnable loads it instead of
     * calling the plugin.
     */
    private String imgUrl;
    private String junToken;
    /**
     * Used with vectorAES by PayAESUtil to encrypt request info and to decrypt the pay-types
     * reply.
     */
    private String keyAES;
    /**
     * The value "1" makes PayUrlRunnable open imgUrl in PayWebViewActivity instead of the embedded
     * web view.
     */
    private String openUrl;
    /**
     * Put in front of both request paths. doGetPayType and doGetParams stop with a toast when this
     * is empty.
     */
    private String paySystemId;
    /**
     * Set by doGetParams: "30" for type id 3, "22" for type id 4 and empty for any other id. The
     * value "22" makes the web view load with the cache flag.
     */
    private String payType;
    /**
     * Raw list that PayTypesCallback replaces with a list of PayTypeModel entries.
     */
    private List payTypeModels;
    private String vectorAES;


    public PayInfo() {
        this.goodsName = "";
        this.goodsPrice = "";
        this.junToken = "";
        this.payType = "";
        this.appId = "";
        this.agentBillId = "";
        this.huiToken = "";
        this.paySystemId = "";
        this.keyAES = "";
        this.vectorAES = "";
        this.agentId = "";
        this.imgUrl = "";
        this.payTypeModels = new ArrayList();
        this.imgId = "";
        this.aliUrl = "";
        this.openUrl = "";
    }

    public String getAgentBillId() {
        return this.agentBillId;
    }

    public String getAgentId() {
        return this.agentId;
    }

    public String getAliUrl() {
        return this.aliUrl;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getGoodsName() {
        return this.goodsName;
    }

    public String getGoodsPrice() {
        return this.goodsPrice;
    }

    public String getHuiToken() {
        return this.huiToken;
    }

    public String getImgId() {
        return this.imgId;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getJuntoken() {
        return this.junToken;
    }

    public String getKeyAES() {
        return this.keyAES;
    }

    public String getOpenUrl() {
        return this.openUrl;
    }

    public String getPaySystemId() {
        return this.paySystemId;
    }

    public String getPayType() {
        return this.payType;
    }

    /**
     * Returns the stored list itself, so callers share it with this object.
     */
    public List getPayTypeModels() {
        return this.payTypeModels;
    }

    public String getVectorAES() {
        return this.vectorAES;
    }

    public void setAgentBillId(String agentBillId) {
        this.agentBillId = agentBillId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAliUrl(String aliUrl) {
        this.aliUrl = aliUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setHuiToken(String huiToken) {
        this.huiToken = huiToken;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJuntoken(String junToken) {
        this.junToken = junToken;
    }

    public void setKeyAES(String keyAES) {
        this.keyAES = keyAES;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public void setPaySystemId(String paySystemId) {
        this.paySystemId = paySystemId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayTypeModels(List payTypeModels) {
        this.payTypeModels = payTypeModels;
    }

    public void setVectorAES(String vectorAES) {
        this.vectorAES = vectorAES;
    }
}
