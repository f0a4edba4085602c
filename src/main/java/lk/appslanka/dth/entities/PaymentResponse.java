/*
 * Gson model for a payment response: the "error" flag and the "data" list of payments.
 */
package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentResponse {

    @Expose
    @SerializedName("error")
    private boolean error;
    /**
     * Null when the JSON has no "data" key.
     */
    @Expose
    @SerializedName("data")
    private List<Payment> payments;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }
}
