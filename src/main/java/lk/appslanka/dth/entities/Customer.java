package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * Sugar ORM table that is also Serializable so it can go into intents and bundles. sent = 0 marks a
 * row that still has to be posted.
 */
@Table
public class Customer implements Serializable {

    /**
     * The server "id" is stored as the unique customer_id column that payments and subscriptions
     * refer to.
     */
    @Expose
    @SerializedName("id")
    @Unique
    private String customerId;

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("nic")
    private String nic;
    @Expose
    @SerializedName("subscription")
    private String subscription;
    @Expose
    @SerializedName("connection_fees")
    private String connectionFees;
    @Expose
    @SerializedName("connection_from")
    private String connectionFrom;
    @Expose
    @SerializedName("disconnect_at")
    private String disconnectAt;
    @Expose
    @SerializedName("cf")
    private String cf;
    @Expose
    @SerializedName("center_id")
    private String centerId;
    @Expose
    @SerializedName("customer_type_id")
    private int customerTypeId;
    @Expose
    @SerializedName("sent")
    private int sent;
    @Expose
    @SerializedName("lat")
    private double lat;
    @Expose
    @SerializedName("lng")
    private double longtitute;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getConnectionFees() {
        return connectionFees;
    }

    public void setConnectionFees(String connectionFees) {
        this.connectionFees = connectionFees;
    }

    public String getConnectionFrom() {
        return connectionFrom;
    }

    public void setConnectionFrom(String connectionFrom) {
        this.connectionFrom = connectionFrom;
    }

    public String getDisconnectAt() {
        return disconnectAt;
    }

    public void setDisconnectAt(String disconnectAt) {
        this.disconnectAt = disconnectAt;
    }

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public String getCenterId() {
        return centerId;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public void setCustomerTypeId(int customerTypeId) {
        this.customerTypeId = customerTypeId;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLongtitute(double longtitute) {
        this.longtitute = longtitute;
    }

    public static long count() {
        return SugarRecord.count(Customer.class);
    }

    /**
     * True when a stored customer has this NIC. NICs are stored upper-cased, so the lookup is too.
     */
    public static boolean isExist(String nic) {
        return SugarRecord.count(Customer.class, "nic = ?", new String[]{nic.toUpperCase()}) > 0;
    }
}
