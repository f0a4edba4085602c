package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.MultiUnique;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * Sugar ORM table linking users to roles, one row per pair. Sugar turns the MultiUnique field names
 * into the USER_ID and ROLE_ID columns, and saving a pair again replaces its row.
 */
@Table
@MultiUnique("userId,roleId")
public class RoleUser implements Serializable {

    @Expose
    @SerializedName("user_id")
    private int userId;
    @Expose
    @SerializedName("role_id")
    private int roleId;
}
