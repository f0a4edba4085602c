package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper: an "error" flag and the customer list under "data".
 */
public class CustomerResponse {

    @Expose
    @SerializedName("error")
    private boolean error;
    @Expose
    @SerializedName("data")
    private List<Customer> customers;

    public boolean isError() {
        return error;
    }

    public List<Customer> getCustomers() {
        return customers;
    }
}
