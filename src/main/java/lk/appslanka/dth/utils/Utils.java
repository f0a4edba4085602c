package lk.appslanka.dth.utils;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.orm.SugarRecord;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.ApiError;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.User;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers shared by the screens and the sync adapter.
 */
public class Utils {

    /**
     * Stored data may be removed only when nothing is waiting to be sent.
     */
    public static boolean canRemoveData() {
        return isNotAvailableOfflineData();
    }

    /**
     * True when no customer or payment row has sent = 0.
     */
    public static boolean isNotAvailableOfflineData() {
        String[] unsent = new String[]{"0"};
        return SugarRecord.count(Customer.class, "sent = ?", unsent) == 0
                && SugarRecord.count(Payment.class, "sent = ?", unsent) == 0;
    }

    /**
     * Warns when automatic date and time is off; confirming opens the date settings. An unset
     * value counts as on.
     */
    public static void checkDateTimeAutomaticEnable(final Activity activity) {
        if (Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 0) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(activity.getString(R.string.date_time_title))
                    .setContentText(activity.getString(R.string.date_time_message))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }
                    })
                    .show();
        }
    }

    public static void performSync() {
        performSync(null);
    }

    /**
     * Requests a manual, expedited partial sync: unsent rows are posted, and a non-null customer
     * id narrows the subscriptions fetched to that customer.
     */
    public static void performSync(String customerId) {
        Bundle b = new Bundle();
        b.putBoolean("SYNC_PARTIAL", true);
        b.putString("customer_id", customerId);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(new Account("dth", "lk.appslanka.dth"), "lk.appslanka.dth.provider", b);
    }

    /**
     * Posts the stored user with this FCM token. Nothing is sent without a token or a stored user;
     * the reply is ignored.
     */
    public static void sendRegistrationToServer(Context context, TokenManager tokenManager, String token) {
        if (token == null || token.isEmpty()) {
            return;
        }
        User user = User.getRoleOfUser(context);
        if (user == null) {
            return;
        }
        user.setFcmt(token);
        RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager).saveFCMToken(user)
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                    }
                });
    }

    /**
     * The server's "message" from the error body, or the HTTP reason when the body has none.
     */
    public static String errorMessage(Response<?> response) {
        try {
            ApiError error = new Gson().fromJson(response.errorBody().charStream(), ApiError.class);
            if (error.getMessage() != null) {
                return error.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.message();
    }
}
