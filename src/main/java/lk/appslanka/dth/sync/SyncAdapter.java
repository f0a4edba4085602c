/*
 * Runs one background sync against the server's REST API. Each run builds an authenticated
 * Retrofit service from the token kept in the "prefs" preferences. It then either pushes unsent
 * payments and customers and fetches subscriptions (partial), or pushes, clears the local tables
 * and downloads customers, centers, users and subscriptions again (complete). Every request is
 * queued with enqueue, so onPerformSync may return before any callback runs, and the callbacks can
 * finish in any order. Each successful callback saves the returned list through Sugar ORM in one
 * transaction and broadcasts a progress intent carrying the running tableCount.
 */
package lk.appslanka.dth.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.CenterResponse;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.CustomerResponse;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.PaymentResponse;
import lk.appslanka.dth.entities.Subscription;
import lk.appslanka.dth.entities.SubscriptionResponse;
import lk.appslanka.dth.entities.UsersResponse;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The system calls onPerformSync for each sync request; the instance fields below carry state from
 * one run into the callbacks it queues.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SYNC";
    /**
     * Read from the sync extras on a partial run.
     */
    private String loanId = null;
    /**
     * When non-null, getSubscriptions asks only for this customer's subscriptions; complete runs
     * reset it to null.
     */
    private String customerId = null;
    /**
     * Set from the extras in onPerformSync.
     */
    private boolean partial = false;
    private ApiService service;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

    /**
     * Running progress count shared by all callbacks of a run: successful steps add one and some
     * failures subtract one, and the current value goes out as the COUNT extra.
     */
    private int tableCount = 0;
    private TokenManager tokenManager;
    /**
     * Holds the most recent customers call; each getCustomers replaces it, so in a complete run
     * the queued call from postCustomers can overwrite the one from the direct call.
     */
    private Call<CustomerResponse> callCustomers;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.w(TAG, "*******onPerformSync: SYNC STARTED");
        try {
            // The token manager and service are rebuilt on every run, so a token stored since the
            // last sync is picked up.
            tokenManager = TokenManager.getInstance(getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE));
            service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);
            // Reset so each run's broadcasts count from zero again; e.g. the first successful
            // download of a run reports COUNT 1.
            tableCount = 0;

            // The extra is both stored in partial and tested here; Bundle.getBoolean returns false
            // for a missing key, so a request without SYNC_PARTIAL runs the complete branch.
            if (partial = extras.getBoolean("SYNC_PARTIAL")) {
                Log.w(TAG, "******* PARTIAL SYNC STARTED");
                loanId = extras.getString("loan_id");
                // Either extra may be absent, which leaves the field null.
                customerId = extras.getString("customer_id");
                // A partial run clears no table, so the fetched subscriptions are saved on top of
                // the rows already stored.
                postPayments();
                postCustomers();
                getSubscriptions();
            } else {
                Log.w(TAG, "******* COMPLETE SYNC STARTED");
                // The field can still hold the customer from an earlier partial run on this
                // instance; clearing it makes getSubscriptions fetch the full list.
                customerId = null;
                // The posts read the unsent rows before they return. The three tables are then
                // cleared, customers and payments but for their unsent rows, so a refused or
                // failed post loses nothing. Customers and subscriptions are refilled by the calls
                // below; payments only through a successful postPayments.
                postPayments();
                postCustomers();
                SugarRecord.deleteAll(Customer.class, "sent = ?", "1");
                SugarRecord.deleteAll(Subscription.class);
                SugarRecord.deleteAll(Payment.class, "sent = ?", "1");


                // These downloads are queued straight away and do not wait for the posts above to
                // be answered; each one saves and reports on its own.
                getCustomers();
                getCenters();
                getUsers();
                getSubscriptions();
            }

            // Send the current FCM token to the server
            Utils.sendRegistrationToServer(getContext(), tokenManager, tokenManager.getFCMToken());


        } catch (Exception exception) {
            // Any exception thrown while setting up or queuing is only logged, and nothing is
            // written to syncResult, so the run still ends normally.
            Log.w(TAG, "******************* failed" + exception.getMessage());
        }
    }


    /**
     * Sends every customer row with sent = 0 in one request, and sends it even when the list is
     * empty. Only a successful response with a body counts a step, and that step then downloads
     * the customer list again. Error responses and network failures change nothing.
     */
    void postCustomers() {
        String query = "SELECT * FROM  customer where sent = 0";
        // The raw query is passed no arguments, so its text must not contain placeholders.
        List<Customer> customers = SugarRecord.findWithQuery(Customer.class, query, null);
        Call<Customer> call = service.postCustomer(customers);
        call.enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        tableCount = tableCount + 1;

                        getContext().sendBroadcast(sentMessageViaIntent(tableCount, SyncActivity.ACTION_RUNNING_SYNC, getContext().getString(R.string.student) + " " + getContext().getString(R.string.sync_in_progress)));
                        // The refreshed list is fetched after the post, so the server's version of
                        // the customers just sent replaces the local rows.
                        getCustomers();

                    }
                }
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t) {

            }
        });
    }

    /**
     * Downloads all customers and stores them. A successful call always counts one step, even when
     * the list is empty, so the count tracks finished tables rather than rows.
     */
    private void getCustomers() {
        callCustomers = service.customers();
        callCustomers.enqueue(new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                Log.w(TAG, "getCustomers onResponse: " + response);
                if (response.isSuccessful()) {


                    List<Customer> customers = response.body().getCustomers();

                    // saveInTx is skipped for an empty list, but the size is still logged and the
                    // step still counted.
                    if (!customers.isEmpty()) {
                        SugarRecord.saveInTx(customers);
                    }
                    Log.i(TAG, " TOTAL RECORDS FOR CUSTOMERS " + customers.size());


                    tableCount = tableCount + 1;

                    getContext().sendBroadcast(sentMessageViaIntent(tableCount, SyncActivity.ACTION_RUNNING_SYNC, getContext().getString(R.string.student) + " " + getContext().getString(R.string.sync_in_progress)));


                }


            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());

            }
        });


    }

    /**
     * Downloads the centers list and saves it as-is; the raw List lets saveInTx store whatever
     * record type getItems returns.
     */
    private void getCenters() {
        Call<CenterResponse> call = service.centers("");
        call.enqueue(new Callback<CenterResponse>() {
            @Override
            public void onResponse(Call<CenterResponse> call, Response<CenterResponse> response) {

                Log.w(TAG, "getCenters onResponse: " + response);
                if (response.isSuccessful()) {


                    List responses = response.body().getItems();

                    if (!responses.isEmpty()) {
                        SugarRecord.saveInTx(responses);
                    }
                    Log.i(TAG, " TOTAL RECORDS FOR CENTERS " + responses.size());


                    tableCount = tableCount + 1;

                    getContext().sendBroadcast(sentMessageViaIntent(tableCount, SyncActivity.ACTION_RUNNING_SYNC, getContext().getString(R.string.centers) + " " + getContext().getString(R.string.sync_in_progress)));


                }


            }

            @Override
            public void onFailure(Call<CenterResponse> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());

            }
        });
    }


    /**
     * Only called after postPayments succeeds, so payments are downloaded only when the push went
     * through.
     */
    private void getPayments() {

        Call<PaymentResponse> call = service.payments("");
        call.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {

                Log.w(TAG, "getPayments onResponse: " + response);
                if (response.isSuccessful()) {


                    List<Payment> responses = response.body().getPayments();

                    if (!responses.isEmpty()) {
                        SugarRecord.saveInTx(responses);
                    }
                    Log.i(TAG, " TOTAL RECORDS FOR PAYMENTS " + responses.size());


                    tableCount = tableCount + 1;

                    getContext().sendBroadcast(sentMessageViaIntent(tableCount, SyncActivity.ACTION_RUNNING_SYNC, getContext().getString(R.string.payment) + " " + getContext().getString(R.string.sync_in_progress)));


                }


            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());

            }
        });


    }

    /**
     * Posts every payment row with sent = 0 in one request. On success it counts a step and then
     * downloads payments. On an error response or a network failure it subtracts one; e.g. if this
     * fails before anything else finishes, the count goes from 0 to -1, and the next successful
     * download reports 0.
     */
    private void postPayments() {

        String query = "SELECT * FROM  payment where sent = 0";
        List<Payment> payments = SugarRecord.findWithQuery(Payment.class, query, null);
        Call<Payment> call = service.postPayments(payments);
        call.enqueue(new Callback<Payment>() {
            @Override
            public void onResponse(Call<Payment> call, Response<Payment> response) {
                if (response.isSuccessful()) {


                    tableCount = tableCount + 1;

                    // This broadcast carries only the payments label, without the in-progress
                    // suffix the other steps append.
                    getContext().sendBroadcast(sentMessageViaIntent(tableCount, SyncActivity.ACTION_RUNNING_SYNC, getContext().getString(R.string.payments)));

                    getPayments();


                } else {
                    tableCount = tableCount - 1;
                    Log.i(TAG, response.message() + "  " + response.message());

                }

            }

            @Override
            public void onFailure(Call<Payment> call, Throwable t) {
                tableCount = tableCount - 1;

                Log.w(TAG, "onFailure: " + t.getMessage());

            }
        });

    }

    /**
     * Downloads users with the fixed timestamp string that getSubscriptions also sends. An error
     * response subtracts one from the count, while a network failure is only logged.
     */
    private void getUsers() {

        Call<UsersResponse> call = service.getUsers("1900:01:01 00:00:00");
        call.enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                Log.w(TAG, "getUsers onResponse: " + response);
                if (response.isSuccessful()) {


                    List users = response.body().getUsers();
                    if (!users.isEmpty()) {
                        SugarRecord.saveInTx(users);
                    }
                    Log.i(TAG, " TOTAL RECORDS FOR USERS " + users.size());


                    tableCount = tableCount + 1;

                    getContext().sendBroadcast(sentMessageViaIntent(tableCount, SyncActivity.ACTION_RUNNING_SYNC, getContext().getString(R.string.users)));
                    Log.i(TAG, response.message());


                } else {
                    tableCount = tableCount - 1;
                    Log.i(TAG, response.message() + "  " + response.message());

                }

            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());

            }
        });

    }

    /**
     * customerId picks the endpoint. A partial run with a customer_id extra fetches that
     * customer's subscriptions; otherwise all subscriptions are fetched, which is always the case
     * on a complete run.
     */
    private void getSubscriptions() {
        Call<SubscriptionResponse> call;

        if (customerId != null) {
            call = service.subscriptionsOfCustomer("1900:01:01 00:00:00", customerId);
        } else {
            call = service.subscriptions("1900:01:01 00:00:00");
        }
        call.enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(Call<SubscriptionResponse> call, Response<SubscriptionResponse> response) {
                Log.w(TAG, "getSubscriptions onResponse: " + response);

                if (response.isSuccessful()) {


                    List<Subscription> subscriptions = response.body().getSubscriptions();
                    if (!subscriptions.isEmpty()) {
                        SugarRecord.saveInTx(subscriptions);
                    }
                    Log.i(TAG, " TOTAL RECORDS FOR SUBSCRIPTION " + subscriptions.size());


                    tableCount = tableCount + 1;

                    getContext().sendBroadcast(sentMessageViaIntent(tableCount, SyncActivity.ACTION_RUNNING_SYNC, getContext().getString(R.string.subscription) + " " + getContext().getString(R.string.sync_in_progress)));


                }


            }

            @Override
            public void onFailure(Call<SubscriptionResponse> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());

            }
        });


    }

    /**
     * Builds an implicit intent with only an action and the COUNT and MESSAGE extras. No package
     * or component is set, so any receiver registered for the action gets it.
     */
    private Intent sentMessageViaIntent(int count, String action, String message) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("COUNT", count);
        intent.putExtra("MESSAGE", message);
        return intent;
    }
}
