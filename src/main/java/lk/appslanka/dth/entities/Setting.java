package lk.appslanka.dth.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;
import java.util.List;

/**
 * Sugar ORM table of the company's settings, one row per key.
 */
@Table
public class Setting implements Serializable {

    @Expose
    @SerializedName("key")
    @Unique
    private String settingKey;
    @Expose
    @SerializedName("value")
    private String settingValue;

    public String getKey() {
        return settingKey;
    }

    public String getValue() {
        return settingValue;
    }

    /**
     * True when the stored value of this key is "1" or "true"; false when the key is not stored.
     */
    public static boolean isEnabled(String key) {
        List<Setting> settings = SugarRecord.find(Setting.class, "setting_key = ?", key);
        if (settings.isEmpty()) {
            return false;
        }
        String value = settings.get(0).getValue();
        return "1".equals(value) || "true".equals(value);
    }
}
