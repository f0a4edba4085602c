/*
 * Holds one customer's and center's names with a balance, read from the customer_name, center_name
 * and balance JSON fields; nothing here computes or checks the values.
 */
package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One customer's remaining balance, as computed by the server.
 */
public class SubscriptionBalance {

    @Expose
    @SerializedName("customer_name")
    private String customerName;
    @Expose
    @SerializedName("center_name")
    private String centerName;
    /**
     * Kept as the text the server sent, not as a number, so callers format or parse it themselves.
     */
    @Expose
    @SerializedName("balance")
    private String balance;

    public String getCustomerName() {
        return customerName;
    }

    public String getCenterName() {
        return centerName;
    }

    public String getBalance() {
        return balance;
    }
}
