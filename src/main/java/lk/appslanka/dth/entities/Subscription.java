/*
 * Defines a customer subscription as a Sugar ORM table row that Gson also fills from JSON. Amount,
 * paid and balance are kept as strings, and getBalance works out the balance from amount and paid.
 * The fields marked @Ignore (receiver, center, customer, color, selected) are not stored, so
 * callers set them. getSubscriptionsByCustomer reads one customer's rows with raw SQL, oldest
 * first, and builds a fresh object for each row.
 */
package lk.appslanka.dth.entities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarDb;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

@Table
public class Subscription implements Serializable {

    /**
     * The JSON "id" is stored as the unique SUBSCRIPTION_ID column, which
     * getSubscriptionsByCustomer reads back.
     */
    @Expose
    @SerializedName("id")
    @Unique
    private String subscriptionId;
    /**
     * getBalance parses amount and paid as decimals, so both must hold numeric text when it is
     * called.
     */
    @Expose
    @SerializedName("amount")
    private String amount;
    @Expose
    @SerializedName("paid")
    private String paid;
    @Expose
    @SerializedName("subscription_at")
    private String subscriptionAt;
    @Expose
    @SerializedName("customer_id")
    private String customerId;
    @Expose
    @SerializedName("payment_type_id")
    private int paymentTypeId;

    /**
     * Stored and restored, but getBalance does not return it; it works the balance out again from
     * amount and paid.
     */
    @Expose
    @SerializedName("balance")
    private String balance;


    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }


    public String getSubscriptionAt() {
        return subscriptionAt;
    }

    public void setSubscriptionAt(String subscriptionAt) {
        this.subscriptionAt = subscriptionAt;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }


    /**
     * These fields are not table columns, so objects loaded from the database start with them
     * empty.
     */
    @Ignore
    String _receivedBy;

    @Ignore
    Center center;
    @Ignore
    Customer customer;
    /**
     * Stays -1 until a caller sets it.
     */
    @Ignore
    private int color = -1;
    @Ignore
    private long selected;

    public String get_receivedBy() {
        return _receivedBy;
    }

    public void set_receivedBy(String _receivedBy) {
        this._receivedBy = _receivedBy;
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public long getSelected() {
        return selected;
    }

    public void setSelected(long selected) {
        this.selected = selected;
    }

    /**
     * Subtracts paid from amount as exact decimals: "1500.00" and "500" give 1000.00. A null
     * amount or paid makes the BigDecimal constructor throw a NullPointerException, and
     * non-numeric text makes it throw a NumberFormatException.
     */
    public BigDecimal getBalance() {
        return new BigDecimal(amount).subtract(new BigDecimal(paid));

    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    /**
     * Returns every stored subscription for the given customer, read with raw SQL.
     */
    public static ArrayList<Subscription> getSubscriptionsByCustomer(Context context, String customerID, String sorting, String filter) {
        ArrayList<Subscription> items = new ArrayList<>();
        SugarDb db = new SugarDb(context);
        SQLiteDatabase sqLiteDatabase = db.getDB();


        String Query = "SELECT * FROM subscription  WHERE customer_id = ? " +
                 " ORDER BY date(subscription_at) ASC ";

        // A null customer id is bound as an empty string, so the query still gets a value instead
        // of null.
        Cursor cursor = sqLiteDatabase.rawQuery(Query, customerID != null ? new String[]{customerID} : new String[]{""});

        // An empty result skips the loop and returns an empty list.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                final String SUBSCRIPTION_AT = cursor.getString(cursor.getColumnIndexOrThrow("SUBSCRIPTION_AT"));
                final String SUBSCRIPTION_ID = cursor.getString(cursor.getColumnIndexOrThrow("SUBSCRIPTION_ID"));
                final String AMOUNT = cursor.getString(cursor.getColumnIndexOrThrow("AMOUNT"));
                final String PAID = cursor.getString(cursor.getColumnIndexOrThrow("PAID"));
                final String BALANCE = cursor.getString(cursor.getColumnIndexOrThrow("BALANCE"));
                final String CUSTOMER_ID = cursor.getString(cursor.getColumnIndexOrThrow("CUSTOMER_ID"));
                final int PAYMENT_TYPE_ID = cursor.getInt(cursor.getColumnIndexOrThrow("PAYMENT_TYPE_ID"));


                Subscription subscription = new Subscription();
                subscription.setSubscriptionAt(SUBSCRIPTION_AT);
                subscription.setSubscriptionId(SUBSCRIPTION_ID);
                subscription.setPaid(PAID);
                subscription.setAmount(AMOUNT);
                subscription.setCustomerId(CUSTOMER_ID);
                subscription.setPaymentTypeId(PAYMENT_TYPE_ID);
                subscription.setCustomerId(CUSTOMER_ID);
                subscription.setBalance(BALANCE);


                items.add(subscription);
                cursor.moveToNext();
            }
        }

        // The cursor and the database taken from SugarDb are closed before the list is returned.
        cursor.close();
        sqLiteDatabase.close();
        return items;
    }

}
