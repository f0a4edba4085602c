package lk.appslanka.dth.entities;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sugar ORM table that is also Serializable so it can travel in events and bundles. sent = 0 marks
 * a row that still has to be posted; a removed payment keeps its row with deleted_at set.
 */
@Table
public class Payment implements Serializable {

    @Expose
    @SerializedName("id")
    @Unique
    private String paymentId;
    @Expose
    @SerializedName("amount")
    private String amount;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("payment_at")
    private String paymentAt;
    @Expose
    @SerializedName("customer_id")
    private String customerId;
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("deleted_at")
    private String deletedAt;
    @Expose
    @SerializedName("payment_type_id")
    private int paymentTypeId;
    @Expose
    @SerializedName("received_by")
    private int receivedBy;
    @Expose
    @SerializedName("created_by")
    private int createdBy;
    @Expose
    @SerializedName("updated_by")
    private int updatedBy;
    @Expose
    @SerializedName("deleted_by")
    private int deletedBy;
    @Expose
    @SerializedName("sent")
    private int sent;

    /**
     * Not stored; getPayments fills them for display.
     */
    @Ignore
    Center center;
    @Ignore
    Customer customer;
    @Ignore
    String _receivedBy;

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPaymentAt() {
        return paymentAt;
    }

    public void setPaymentAt(String paymentAt) {
        this.paymentAt = paymentAt;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public int getReceivedBy() {
        return receivedBy;
    }

    public void setReceivedBy(int receivedBy) {
        this.receivedBy = receivedBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setDeletedBy(int deletedBy) {
        this.deletedBy = deletedBy;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public Center getCenter() {
        return center;
    }

    public void setCenter(Center center) {
        this.center = center;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String get_receivedBy() {
        return _receivedBy;
    }

    public void set_receivedBy(String _receivedBy) {
        this._receivedBy = _receivedBy;
    }

    /**
     * Payments not removed, newest payment_at first. from and to ("yyyy-MM-dd HH:mm:ss", compared
     * as text) and customerId narrow the rows when not null. Each row gets its customer, that
     * customer's center and the name of the user who received it, when stored.
     */
    public static ArrayList<Payment> getPayments(Context context, String from, String to, String customerId) {
        String where = "(deleted_at IS NULL OR deleted_at = '')";
        List<String> args = new ArrayList<>();
        if (from != null) {
            where += " AND payment_at >= ?";
            args.add(from);
        }
        if (to != null) {
            where += " AND payment_at <= ?";
            args.add(to);
        }
        if (customerId != null) {
            where += " AND customer_id = ?";
            args.add(customerId);
        }
        ArrayList<Payment> payments = new ArrayList<>(SugarRecord.find(Payment.class, where,
                args.toArray(new String[0]), null, "payment_at DESC", null));
        for (Payment payment : payments) {
            List<Customer> customers = SugarRecord.find(Customer.class, "customer_id = ?", payment.getCustomerId());
            if (!customers.isEmpty()) {
                payment.setCustomer(customers.get(0));
                payment.setCenter(Center.getCenter(customers.get(0).getCenterId()));
            }
            List<User> users = SugarRecord.find(User.class, "user_id = ?", String.valueOf(payment.getReceivedBy()));
            if (!users.isEmpty()) {
                payment.set_receivedBy(users.get(0).getName());
            }
        }
        return payments;
    }
}
