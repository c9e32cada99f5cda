/*
 * Holds the payment parameters for one token and pay type. Entries are stored in
 * PayUtil.payParamTable and copied back into PayInfo by doGetParams when a payment is repeated.
 * The no-argument constructor sets every field to an empty string.
 */
package sdk.pay;

public class PayParam {
    private String agtBillId;
    private String agtId;
    private String imgUrl;
    private String huiToken;

    public PayParam() {
        this.agtId = "";
        this.agtBillId = "";
        this.huiToken = "";
        this.imgUrl = "";
    }

    /**
     * Arguments come in this order: agent id, bill id, token, image URL.
     */
    public PayParam(String agentId, String agentBillId, String huiToken, String imgUrl) {
        this.agtId = agentId;
        this.agtBillId = agentBillId;
        this.huiToken = huiToken;
        this.imgUrl = imgUrl;
    }

    public String getAgentBillId() {
        return this.agtBillId;
    }

    public String getAgentId() {
        return this.agtId;
    }

    public String getHuiToken() {
        return this.huiToken;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setAgentBillId(String agentBillId) {
        this.agtBillId = agentBillId;
    }

    public void setAgentId(String agentId) {
        this.agtId = agentId;
    }

    public void setHuiToken(String huiToken) {
        this.huiToken = huiToken;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public String toString() {
        // Used for the cache-hit log line in doGetParams.
        return "mAgentId = " + this.agtId + ", mAgentBillId = " + this.agtBillId + ", mHuiToken = " + this.huiToken + " mImgUrl = " + this.imgUrl;
    }
}
