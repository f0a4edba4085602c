/*
 * Shows the subscription balances of one center, fetched from the API, as a list with a formatted
 * total above it. onCreate checks for a stored access token and builds the authenticated service.
 * onResume reads the center from the launching intent, wires the list and swipe-to-refresh, and
 * starts a fetch. getBalance sends the center id and, on a non-empty successful reply, refills the
 * list that the adapter shares. refresh then sums the balances into the total label, and every
 * outcome of the request turns the refresh spinner off.
 */
package lk.appslanka.dth.balance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.BaseActivity;
import lk.appslanka.dth.R;
import lk.appslanka.dth.authentication.LoginActivity;
import lk.appslanka.dth.entities.Center;
import lk.appslanka.dth.entities.SubscriptionBalance;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionBalanceAcitivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "DTH";
    private Center center;
    private RecyclerView recyclerView;
    private SubscriptionBalanceAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<SubscriptionBalance> subscriptionList = new ArrayList<>();
    /**
     * Running sum of the parsed balances, rebuilt from zero by refresh and shown in tvAmount.
     */
    private BigDecimal balance = new BigDecimal(0);
    private Boolean sorted = false;
    private BigDecimal paid = new BigDecimal(0);
    private MenuItem item;
    private TokenManager tokenManager;
    private ApiService service;
    private SweetAlertDialog pDialog;
    private TextView tvAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_balance_acitivity);

        setTitle(getString(R.string.total_balance));

        SharedPreferences pref = getSharedPreferences("prefs", MODE_PRIVATE);
        tokenManager = TokenManager.getInstance(pref);

        // Without a stored access token the login screen opens and this one finishes.
        if (tokenManager.getToken().getAccessToken() == null) {
            startActivity(new Intent(SubscriptionBalanceAcitivity.this, LoginActivity.class));
            finish();
            return;
        }

        // getBalance sends every request through this service, so it has to exist before onResume
        // starts a fetch.
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The extra is put under the key "center" by CenterAdapter; if it is absent, the request
        // at the fetch goes out with a null center id.
        center = (Center) getIntent().getSerializableExtra("center");

        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        tvAmount = findViewById(R.id.tvAmount);
        swipeRefreshLayout.setOnRefreshListener(this);

        // A new adapter is built on every resume over the same list, so rows loaded earlier show
        // at once while the new fetch runs.
        mAdapter = new SubscriptionBalanceAdapter(SubscriptionBalanceAcitivity.this, subscriptionList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list view outlives a resume, so its one divider is added only once.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(SubscriptionBalanceAcitivity.this, DividerItemDecoration.VERTICAL));
        }
        recyclerView.setAdapter(mAdapter);
        // Every return to this screen fetches the balances again.
        getBalance();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off first, and getBalance turns it back on at once for the length
        // of the request.
        swipeRefreshLayout.setRefreshing(false);
        getBalance();
    }

    private void getBalance() {
        swipeRefreshLayout.setRefreshing(true);
        // The call is asynchronous, and Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch the views directly.
        service.getBalanceSubscriptions(center != null ? center.getCenterId() : null).enqueue(new Callback<List<SubscriptionBalance>>() {
            @Override
            public void onResponse(Call<List<SubscriptionBalance>> call, Response<List<SubscriptionBalance>> response) {
                if (response.isSuccessful()) {
                    List<SubscriptionBalance> subscriptionBalance = response.body();
                    // An empty reply leaves the previous rows and total untouched; only a
                    // non-empty list replaces them.
                    if(!subscriptionBalance.isEmpty()) {
                        subscriptionList.clear();
                        // The adapter is told the list is empty before it is refilled, and refresh
                        // sends the second notification once the new rows are in.
                        mAdapter.notifyDataSetChanged();
                        subscriptionList.addAll(subscriptionBalance);
                        refresh();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<List<SubscriptionBalance>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Rebuilds the total from zero each time, so repeated refreshes never add to an old sum, for
     * example "1200.50" plus "300" gives 1500.50. A missing or non-numeric balance adds nothing.
     */
    private void refresh() {
        balance = new BigDecimal(0);

        for (SubscriptionBalance subscription : subscriptionList) {
            if (subscription.getBalance() != null) {
                try {
                    // Each balance arrives as text and is parsed exactly as BigDecimal, so summing
                    // adds no floating-point rounding.
                    balance = balance.add(new BigDecimal(subscription.getBalance()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // The pattern groups thousands and always keeps two decimals: 1500.5 shows as "1,500.50"
        // and 0 as "0.00".
        DecimalFormat df = new DecimalFormat("###,##0.00");
        tvAmount.setText(df.format(balance));

        // The rows are redrawn after the total so the list and the label show the same data.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an options menu with no items.
        return true;
    }

}
