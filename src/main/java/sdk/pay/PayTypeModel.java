/*
 * One payment method from the pay-types reply. PayTypesCallback fills typeid and typename from the
 * JSON keys of the same names, and fills contactWay from the "remark" key. All three fields start
 * as empty strings.
 */
package sdk.pay;

public class PayTypeModel {

    private String contactWay;
    private String typeid;
    private String typename;

    public PayTypeModel() {
        this.typename = "";
        this.typeid = "";
        this.contactWay = "";
    }

    public String getContactWay() {
        return this.contactWay;
    }

    public String getTypeid() {
        return this.typeid;
    }

    public String getTypename() {
        return this.typename;
    }

    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
