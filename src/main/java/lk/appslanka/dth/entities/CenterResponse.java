package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper: an "error" flag and the center list under "data".
 */
public class CenterResponse {

    @Expose
    @SerializedName("error")
    private boolean error;
    @Expose
    @SerializedName("data")
    private List<Center> items;

    public boolean isError() {
        return error;
    }

    public List<Center> getItems() {
        return items;
    }
}
