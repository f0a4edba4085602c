/*
 * Shows a swipe-to-refresh list of tutorials loaded from the server. onCreate builds a dedicated
 * Retrofit service: Gson that writes nulls and reads dates in a fixed pattern, an OkHttp
 * interceptor adding JSON and connection headers, and a base URL taken from the stored service URL
 * plus "api/". onResume binds the list views to a fresh adapter and starts a load, and each swipe
 * starts another load. The activity owns the tutorials list, and the adapter reads that same
 * instance, so a load refills it in place and then notifies the adapter.
 */
package lk.appslanka.dth.tutorial;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.BaseActivity;
import lk.appslanka.dth.R;
import lk.appslanka.dth.authentication.LoginActivity;
import lk.appslanka.dth.entities.Tutorial;
import lk.appslanka.dth.network.AppService;
import lk.appslanka.dth.network.TokenManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registered as the refresh listener in onResume, so a swipe gesture calls onRefresh.
 */
public class TutorialAcitivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "DTH";
    private AppService service;



    /**
     * The same list instance is handed to every adapter created in onResume; getTutorials clears
     * and refills it instead of replacing it, so the adapter keeps seeing current data.
     */
    private List<Tutorial> tutorials = new ArrayList<>();
    private RecyclerView recyclerView;

    private TutorialAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;



    private SweetAlertDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorials_list_acitivity);
        setTitle(getString(R.string.tutorials));




        Gson gson = new GsonBuilder()
            .serializeNulls()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

        // The interceptor adds both headers to every request; "Connection: close" asks the server
        // not to keep the connection open after the response.
        OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        Request newRequest = request.newBuilder()
                            .addHeader("Accept", "application/json")
                            .addHeader("Connection", "close")
                            .build();
                        return chain.proceed(newRequest);
                    }
                }).build();
        // The base URL is read from TokenManager once, here, so a service URL changed later
        // applies only when the activity is created again. Callbacks are posted to the main
        // looper, which is why the response handlers can touch views directly.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)).getServiceUrl() + "api/")
            .client(client)
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

        service = retrofit.create(AppService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        recyclerView = findViewById(R.id.recycler_view);

        // SWIPE REFRESH LAYOUT
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);



        // A new adapter is built on every resume around the existing list, so the tutorials loaded
        // last stay visible until the new request answers.
        mAdapter = new TutorialAdapter(this, tutorials);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list view outlives a resume, so its one divider is added only once.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }

        recyclerView.setAdapter(mAdapter);



        // Loading on every resume means coming back to this screen always fetches the list again.
        getTutorials();
    }



    public void save(Tutorial photo) {

    }


    @Override
    public void onRefresh() {
        getTutorials();

    }

    private void getTutorials() {
        // The spinner turns on before the request, and every callback path below turns it off
        // again.
        swipeRefreshLayout.setRefreshing(true);
        service.tutorials(2).enqueue(new Callback<List<Tutorial>>() {
            @Override
            public void onResponse(Call<List<Tutorial>> call, retrofit2.Response<List<Tutorial>> response) {
                Log.w(TAG, "onResponse: " + response);
                swipeRefreshLayout.setRefreshing(false);
                // Only a non-empty successful body replaces the list; an empty body or an error
                // response leaves the previous tutorials on screen.
                if (response.isSuccessful()) {
                    Log.w(TAG, "***************** GETTING customer" + String.valueOf(response.body()));

                    if (!response.body().isEmpty()) {

                        tutorials.clear();
                        tutorials.addAll(response.body());
                        mAdapter.notifyDataSetChanged();


                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);

                }
            }

            @Override
            public void onFailure(Call<List<Tutorial>> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Builds a dialog of the given type with fixed texts and a green progress bar. Its confirm
     * button opens the login screen and closes this activity.
     */
    private void showAnimation(String message, int type) {
        pDialog = new SweetAlertDialog(this, type);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.company_setup_success));
        pDialog.setContentText(getString(R.string.company_setup_success_login));
        pDialog.setConfirmText(getString(R.string.login));
        // Not cancelable, so back or an outside tap cannot dismiss it; only the confirm button
        // leaves it.
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                sDialog.dismissWithAnimation();

                Intent intent = new Intent(TutorialAcitivity.this, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and removes
                // the activities above it; finish() then also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        pDialog.show();

    }

}
