package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * Sugar ORM table of roles. The "pivot" that comes with a user's role is its role_user link, saved
 * on its own.
 */
@Table
public class Role implements Serializable {

    @Expose
    @SerializedName("id")
    @Unique
    private int roleId;
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("pivot")
    @Ignore
    private RoleUser pivot;

    public String getName() {
        return name;
    }

    public RoleUser getPivot() {
        return pivot;
    }
}
