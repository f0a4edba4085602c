/*
 * Keeps rows as the one list the ArrayAdapter was built on, so showSettings refills it in place
 * and notifies the adapter instead of making a new list. The screen first draws from the local
 * table and then asks the server for all settings. A good answer replaces the whole local table,
 * which Setting.isEnabled also reads, before the rows are drawn again.
 */
package lk.appslanka.dth.settings;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Setting;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the company's settings. The stored ones show at once and are replaced by the server's
 * when they arrive.
 */
public class SettingsActivity extends AppCompatActivity {

    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.settings_title));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView lvSettings = findViewById(R.id.lvSettings);
        lvSettings.setAdapter(adapter);
        // Runs before the request, so the stored settings show even when the server cannot be
        // reached.
        showSettings();

        // createServiceWithAuth reads the current company's API address, so a company must be
        // chosen before this screen opens.
        TokenManager tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager).getAllSettings()
                .enqueue(new Callback<List<Setting>>() {
                    @Override
                    public void onResponse(Call<List<Setting>> call, Response<List<Setting>> response) {
                        // An error answer keeps the stored settings on screen.
                        if (response.isSuccessful() && response.body() != null) {
                            // Deleting first drops keys the server no longer sends; the new rows
                            // are then saved in one transaction.
                            SugarRecord.deleteAll(Setting.class);
                            SugarRecord.saveInTx(response.body());
                            showSettings();
                        }
                    }

                    // A network failure leaves the stored rows on screen and shows no message.
                    @Override
                    public void onFailure(Call<List<Setting>> call, Throwable t) {

                    }
                });
    }

    /**
     * Shows every stored setting as a "key: value" row.
     */
    private void showSettings() {
        rows.clear();
        for (Setting setting : SugarRecord.listAll(Setting.class)) {
            rows.add(setting.getKey() + ": " + setting.getValue());
        }
        adapter.notifyDataSetChanged();
    }
}
