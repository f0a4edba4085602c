/*
 * Defines a center as a Sugar ORM table row that Gson also fills from JSON. getCenter looks up one
 * stored center by its id. getCenters runs raw SQL over the center and customer tables to build a
 * list with a customer count for each center. The count lives in the total field, which is not
 * stored, so only getCenters fills it.
 */
package lk.appslanka.dth.entities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarDb;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table
public class Center implements Serializable {

    /**
     * The JSON "id" is stored as the unique center_id column, which getCenter and the join in
     * getCenters both match on.
     */
    @Expose
    @SerializedName("id")
    @Unique
    private String centerId;

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;



    public String getCenterId() {
        return centerId;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    /**
     * Left out of the table, so total stays zero except on objects built by getCenters.
     */
    @Ignore
    int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the first stored center with this id, or null when there is none.
     */
    public static Center getCenter(String centerID) {
        List<Center> centerList = SugarRecord.find(Center.class, "center_id = ?", centerID);
        if (!centerList.isEmpty()) {
            return centerList.get(0);
        }
        return null;
    }

    public static ArrayList<Center> getCenters(Context context) {
        ArrayList<Center> items = new ArrayList<>();
        SugarDb db = new SugarDb(context);
        SQLiteDatabase sqLiteDatabase = db.getDB();
        // The LEFT JOIN keeps centers that have no customers, and COUNT over customer.center_id
        // skips the null matches, so those centers get a total of 0. A center with three customers
        // gets 3. Rows come out ordered by code.
        String Query = "SELECT center.NAME , center.CODE, center.CENTER_ID,COUNT(customer.center_id) as TOTAL FROM center LEFT JOIN customer ON customer.center_id = center.center_id GROUP BY center.center_id" +
                " ORDER BY center" + "." +
                "code ASC ";
        Cursor cursor = sqLiteDatabase.rawQuery(Query, null);
        // An empty result skips the loop and returns an empty list; the cursor and database are
        // still closed.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                final String Name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                final String CENTERID = cursor.getString(cursor.getColumnIndexOrThrow("CENTER_ID"));
                final String CODE = cursor.getString(cursor.getColumnIndexOrThrow("CODE"));
                final int TOTAL = cursor.getInt(cursor.getColumnIndexOrThrow("TOTAL"));
                Center center = new Center();

                center.setCenterId(CENTERID);
                center.setCode(CODE);
                center.setName(Name);
                center.setTotal(TOTAL);
                items.add(center);
                cursor.moveToNext();
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return items;
    }

}
