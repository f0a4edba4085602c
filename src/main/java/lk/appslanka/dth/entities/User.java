/*
 * Maps a user between JSON, the Sugar ORM user table and the screens. Gson fills every field
 * including roles, but Sugar skips roles because of @Ignore, so a user read back from the table
 * has no roles until getRoleOfUser joins them in. isAdmin and isManager look only at that
 * in-memory list, so on a stored user they return false unless the roles were loaded first.
 */
package lk.appslanka.dth.entities;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;
import java.util.List;

import lk.appslanka.dth.network.TokenManager;

/**
 * Sugar ORM table of users. Roles are not stored here: they come from the role and role_user
 * tables through getRoleOfUser.
 */
@Table
public class User implements Serializable {

    /**
     * Stored in the unique user_id column, which getRoleOfUser queries by; saving a user with an
     * id already stored hits that unique column.
     */
    @Expose
    @SerializedName("id")
    @Unique
    private int userId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("avatar")
    private String avatar;
    @Expose
    @SerializedName("fcmt")
    private String fcmt;
    @Expose
    @SerializedName("active")
    private int active;

    @Expose
    @SerializedName("roles")
    @Ignore
    private List<Role> roles;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setFcmt(String fcmt) {
        this.fcmt = fcmt;
    }

    public int getActive() {
        return active;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public boolean isAdmin() {
        return hasRole("admin");
    }

    public boolean isManager() {
        return hasRole("manager");
    }

    /**
     * Compares names ignoring case, so a role named "Admin" counts for "admin"; a null role list
     * gives false.
     */
    private boolean hasRole(String roleName) {
        if (roles != null) {
            for (Role role : roles) {
                if (roleName.equalsIgnoreCase(role.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The stored user whose id TokenManager holds, with the roles linked to it by role_user rows,
     * or null when that user is not stored.
     */
    public static User getRoleOfUser(Context context) {
        // The id comes from the user TokenManager holds in the "prefs" file, not from any loaded
        // User, and is turned into text for the query arguments.
        String userId = String.valueOf(TokenManager.getInstance(context.getSharedPreferences("prefs", Context.MODE_PRIVATE))
                .getUser().getUserId());
        List<User> users = SugarRecord.find(User.class, "user_id = ?", userId);
        if (users.isEmpty()) {
            return null;
        }
        User user = users.get(0);
        // Picks the roles that have a role_user row for this id; a user with no such rows gets no
        // roles, so isAdmin and isManager return false.
        user.roles = SugarRecord.findWithQuery(Role.class, "SELECT role.* FROM role JOIN role_user"
                + " ON role_user.role_id = role.role_id WHERE role_user.user_id = ?", userId);
        return user;
    }
}
