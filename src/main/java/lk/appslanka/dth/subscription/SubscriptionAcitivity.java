/*
 * Sends the chosen start date and the renew switch's state to the server, which generates
 * subscriptions. Each successful answer is saved to the local table and replaces the list on
 * screen. The from Calendar is shared: the date picker only changes it and its label, and generate
 * reads it when the button is pressed. Server and network errors appear in an error dialog.
 */
package lk.appslanka.dth.subscription;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Subscription;
import lk.appslanka.dth.entities.SubscriptionResponse;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.utils.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to generate every customer's subscriptions from a date (the first of this
 * month unless another is picked), saves what comes back and lists it.
 */
public class SubscriptionAcitivity extends AppCompatActivity {

    /**
     * Starts at today and is moved to the first of the month in onCreate; only its date part is
     * sent.
     */
    private final Calendar from = Calendar.getInstance();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private SubscriptionAdapter adapter;
    private TextView tvDate;
    private SwitchMaterial swRenew;
    private ApiService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setTitle(getString(R.string.subscription));
        // Built once per screen, which needs a current company, since createServiceWithAuth reads
        // its API address.
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)));

        tvDate = findViewById(R.id.tvDate);
        swRenew = findViewById(R.id.swRenew);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new SubscriptionAdapter(this, subscriptions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // On the 17th of May this becomes 1 May; picking a date later overwrites it.
        from.set(Calendar.DAY_OF_MONTH, 1);
        tvDate.setText(Constants.dateFormatForDisplay.format(from.getTime()));
        tvDate.setOnClickListener(view -> new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
            from.set(year, month, dayOfMonth);
            tvDate.setText(Constants.dateFormatForDisplay.format(from.getTime()));
        }, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH)).show());

        // Nothing is requested until the button is pressed; each press sends a new request.
        findViewById(R.id.btnGenerate).setOnClickListener(view -> generate());
    }

    private void generate() {
        // The first ten characters of the MySQL format are the day, e.g. "2024-05-01".
        String date = Constants.dateFormatMySQL.format(from.getTime()).substring(0, 10);
        // The renew switch is read when the button is pressed, not when it is toggled.
        service.subscriptionsGenerate(date, null, swRenew.isChecked()).enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(Call<SubscriptionResponse> call, Response<SubscriptionResponse> response) {
                if (response.isSuccessful()) {
                    // A successful answer must carry a body; its list is both saved and shown.
                    List<Subscription> generated = response.body().getSubscriptions();
                    // Saves every generated row in one transaction; the screen then shows only
                    // this run's subscriptions, and earlier rows are dropped from the list.
                    SugarRecord.saveInTx(generated);
                    subscriptions.clear();
                    subscriptions.addAll(generated);
                    adapter.notifyDataSetChanged();
                } else {
                    // Shows the HTTP status message, such as "Not Found", not the body.
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<SubscriptionResponse> call, Throwable t) {
                showError(t.getMessage());
            }
        });
    }

    /**
     * Used for both HTTP errors and network failures; the message may be empty or null.
     */
    private void showError(String message) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.error))
                .setContentText(message)
                .show();
    }
}
