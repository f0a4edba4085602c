/*
 * Takes a payment for one customer passed in the intent: the customer's subscription amount is
 * prefilled, the Pay button validates and then asks for confirmation, and confirming stores a new
 * Payment locally as unsent. A success dialog then returns RESULT_OK with the customer to the
 * caller and closes the screen. Cancel asks before closing. Status dialogs go through
 * showAnimation, which keeps one dialog field so a new message replaces the current one, and the
 * customer is kept in the instance state so it survives recreation.
 */
package lk.appslanka.dth.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.User;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.utils.DecimalDigitsInputFilter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentDetailActivity extends AppCompatActivity {
    private static final String TAG = "PC";
    private TextInputEditText etPaynow, etNote;
    private Button btnPay, btnCancel;
    private TokenManager tokenManager;
    private ApiService service;
    /**
     * The one status dialog currently tracked; showAnimation dismisses it before creating the
     * next.
     */
    private SweetAlertDialog sweetAlertDialog;
    private String loanId;
    /**
     * Result of the latest isValid() call.
     */
    private boolean isPaynowValid = false;
    private Customer customer;
    private User user;
    private TextView tvCustomer, tvRental;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_detail);
        setTitle(getString(R.string.payment_detail));
        etPaynow = findViewById(R.id.etPaynow);
        etNote = findViewById(R.id.etNote);
        btnPay = findViewById(R.id.btnPay);
        btnCancel = findViewById(R.id.btnCancel);

        tvCustomer = findViewById(R.id.tvCustomer);
        tvRental = findViewById(R.id.tvRental);


        final Intent intent = getIntent();

        // Token store and authenticated API client, built from the same "prefs" file the payment
        // list screen reads.
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        tokenManager = TokenManager.getInstance(prefs);
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);

        etPaynow.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        // Select-all on focus means typing replaces the prefilled subscription amount instead of
        // appending to it.
        etPaynow.setSelectAllOnFocus(true);
        etPaynow.requestFocus();


        // The caller must put a Serializable Customer under "customer"; it is used straight away
        // without a null check.
        customer = (Customer) intent.getSerializableExtra("customer");
        user = User.getRoleOfUser(PaymentDetailActivity.this);

        tvCustomer.setText(customer.getName());

        // With no subscription on file, the amount field stays empty and the rental label keeps
        // its layout text.
        if (customer.getSubscription() != null) {
            tvRental.setText(customer.getSubscription());
            etPaynow.setText(customer.getSubscription());
            etPaynow.selectAll();
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(PaymentDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.exit))
                        .setContentText(getString(R.string.are_you_sure_exit))
                        .setConfirmText(getString(R.string.dialog_ok))
                        .setCancelText(getString(R.string.cancel))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                finish();
                            }
                        })
                        .show();

            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a valid amount reaches the confirm dialog, and only its confirm button
                // calls save(); an invalid one shows a warning whose OK clears the field.
                if (isValid()) {
                    new SweetAlertDialog(PaymentDetailActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                            .setCustomImage(R.drawable.save)
                            .setTitleText(getString(R.string.subscription) + " -  " + etPaynow.getText().toString() + " LKR  ")
                            .setContentText(getString(R.string.payment_confirmation))
                            .setConfirmText(getString(R.string.confirm))
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    save();
                                }
                            })
                            .show();

                } else {
                    new SweetAlertDialog(PaymentDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.amount_is_not_valid))
                            .setContentText(getString(R.string.enter_valid_amount))
                            .setConfirmText(getString(R.string.dialog_ok))
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    etPaynow.setText("");
                                }
                            })
                            .show();
                }
            }
        });

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so a customer saved before recreation replaces the one just read
        // from the intent.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            customer = (Customer) savedInstanceState.getSerializable("customer");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same key the intent uses, so both the intent and the restore read
        // "customer".
        savedInstanceState.putSerializable("customer", customer);
    }

    /**
     * Builds a new payment with a random UUID; one formatted string fills created, updated and
     * payment time, so all three match exactly, and Locale.ENGLISH keeps the digits and format the
     * same on every device locale.
     */
    private void save() {
        String paymentAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        Payment payment = new Payment();
        payment.setPaymentId(UUID.randomUUID().toString());
        // Stored as the field's text, the same string the confirm dialog showed.
        payment.setAmount(etPaynow.getText().toString());
        payment.setCreatedAt(paymentAt);
        payment.setUpdatedAt(paymentAt);
        payment.setPaymentAt(paymentAt);
        payment.setCustomerId(customer.getCustomerId());
        payment.setPaymentTypeId(1);
        // An empty note is replaced by the fixed text "Paid from POS".
        payment.setNote(etNote.getText().toString().isEmpty() ? "Paid from POS" : etNote.getText().toString());
        // The current user is recorded as receiver, creator and updater.
        payment.setReceivedBy(user.getUserId());
        payment.setDeletedBy(0);
        payment.setCreatedBy(user.getUserId());
        payment.setUpdatedBy(user.getUserId());
        // Sent = 0 queues the record for the next upload of unsent payments; nothing goes to the
        // server from here.
        payment.setSent(0);
        SugarRecord.save(payment);
        // Returning to the caller happens only from this dialog's confirm button, so the screen
        // stays open until the user taps it.
        showAnimation(getString(R.string.successfully_saved), SweetAlertDialog.SUCCESS_TYPE);
    }


    private void postPayments() {
        showAnimation(getString(R.string.saving), SweetAlertDialog.PROGRESS_TYPE);

        List<Payment> payments = SugarRecord.findWithQuery(Payment.class, "SELECT * FROM  payment where sent = 0", null);


        Call<Payment> call = service.postPayments(payments);
        call.enqueue(new Callback<Payment>() {
            @Override
            public void onResponse(Call<Payment> call, Response<Payment> response) {

                if (response.isSuccessful()) {
                    showAnimation(getString(R.string.successfully_saved), SweetAlertDialog.SUCCESS_TYPE);
                } else {
                    showAnimation(getString(R.string.save_issue_customer) + response.message(), SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<Payment> call, Throwable t) {
                showAnimation(getString(R.string.save_issue_customer) + t.getMessage(), SweetAlertDialog.ERROR_TYPE);

            }
        });
    }

    private void showAnimation(String msg, int type) {
        // Does nothing once the activity is finishing, so a late callback cannot open a dialog on
        // a closing screen.
        if (!isFinishing()) {
            // Dismisses the previous dialog so only one is tracked; for example, a progress dialog
            // is replaced by the success or error one.
            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                sweetAlertDialog.dismissWithAnimation();
            }
            sweetAlertDialog = new SweetAlertDialog(PaymentDetailActivity.this, type);

            // Only the success type returns a result and finishes; other types just show the
            // message.
            if (type == SweetAlertDialog.SUCCESS_TYPE) {
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Intent intent = new Intent();
                        intent.putExtra("result", "OK");
                        intent.putExtra("customer", customer);
                        // The caller gets RESULT_OK with "result" set to "OK" and the customer,
                        // then the screen closes.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
            sweetAlertDialog.setTitleText(msg);
            // Not cancelable, so Back or an outside tap cannot close it and skip the result.
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();
        }
    }


    /**
     * Rejects an empty field and a lone "."; for example "" and "." fail while "12.5" passes. The
     * field error is set only on failure and is not cleared here by a later valid entry.
     */
    private boolean isValid() {
        if (!etPaynow.getText().toString().isEmpty() && !etPaynow.getText().toString().trim().equals(".")) {

            isPaynowValid = true;
        } else {
            etPaynow.setError(getString(R.string.amount_is_not_valid));
            isPaynowValid = false;
        }

        return isPaynowValid;
    }

}
