package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * A company from the apps list. The table holds only the company chosen at sign-in.
 */
@Table
public class Tenant implements Serializable {

    @Expose
    @SerializedName("id")
    @Unique
    private int tenantId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("api_url")
    private String apiUrl;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Makes this the current company, replacing the one stored before.
     */
    public static void select(Tenant tenant) {
        SugarRecord.deleteAll(Tenant.class);
        SugarRecord.save(tenant);
    }

    /**
     * The company chosen at sign-in, or null before one is chosen.
     */
    public static Tenant currentTenant() {
        return SugarRecord.first(Tenant.class);
    }

    /**
     * The current company's image address; the current company must be set.
     */
    public static String imageBaseUrl() {
        return currentTenant().getImageUrl();
    }
}
