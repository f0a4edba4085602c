package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper: an "error" flag and the user list under "data".
 */
public class UsersResponse {

    @Expose
    @SerializedName("error")
    private boolean error;
    @Expose
    @SerializedName("data")
    private List<User> users;

    public boolean isError() {
        return error;
    }

    public List<User> getUsers() {
        return users;
    }
}
