/*
 * Records a payment for one customer locally. onCreate reads the Customer from the launching
 * intent, prefills the amount with its subscription value and wires two buttons: cancel asks
 * before closing, pay validates the amount and asks for confirmation. A confirmed payment is built
 * in save(), stored through SugarRecord with sent set to 0, and announced as a sticky
 * PaymentReceivedEvent on the default EventBus. The success dialog from showAnimation then returns
 * RESULT_OK with the customer to the caller and closes the activity.
 */
package lk.appslanka.dth.payment;

import android.content.Intent;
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
import lk.appslanka.dth.events.PaymentReceivedEvent;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.utils.DecimalDigitsInputFilter;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPaymentActivity extends AppCompatActivity {

    private ApiService service;
    private TokenManager tokenManager;
    private static final String TAG = "PC";
    private Customer customer;
    private User user;
    private String loanId;
    private SweetAlertDialog sweetAlertDialog;
    private boolean isPaynowValid = false;
    private TextInputEditText etPaynow, etNote;
    private Button btnPay, btnCancel;
    private TextView tvCustomer, tvRental;
    private Payment payment;

    /**
     * Generated once per activity instance, so every Payment saved by this instance gets this id;
     * a recreated activity gets a new one.
     */
    private String id = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);

        setTitle(getString(R.string.add_payment));
        etPaynow = findViewById(R.id.etPaynow);
        etNote = findViewById(R.id.etNote);
        btnPay = findViewById(R.id.btnPay);
        btnCancel = findViewById(R.id.btnCancel);
        tvCustomer = findViewById(R.id.tvCustomer);
        tvRental = findViewById(R.id.tvRental);

        // Same prefs file name as the messaging service, matching the file the TokenManager
        // singleton was first built with.
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);

        etPaynow.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        etPaynow.setSelectAllOnFocus(true);
        etPaynow.requestFocus();
        // The customer extra is required: if it is missing, customer is null and
        // customer.getName() below throws.
        customer = (Customer) getIntent().getSerializableExtra("customer");
        user = User.getRoleOfUser(this);
        tvCustomer.setText(customer.getName());
        // When the customer has a subscription value it is shown as the rental and used as the
        // default amount, selected so that typing replaces it.
        if (customer.getSubscription() != null) {
            tvRental.setText(customer.getSubscription());
            etPaynow.setText(customer.getSubscription());
            etPaynow.selectAll();
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving needs a confirmation; only its confirm button closes the activity,
                // discarding whatever was typed.
                new SweetAlertDialog(AddPaymentActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.exit))
                        .setContentText(getString(R.string.are_you_sure_exit))
                        .setConfirmText(getString(R.string.dialog_ok))
                        .setCancelText(getString(R.string.cancel))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                finish();
                            }
                        })
                        .show();
            }
        });


        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The amount is echoed in the confirmation title; nothing is stored until the
                // confirm button calls save().
                if (isValid()) {

                    new SweetAlertDialog(AddPaymentActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                            .setCustomImage(R.drawable.save)
                            .setTitleText(getString(R.string.subscription) + " -  " + etPaynow.getText().toString() + " LKR  ")
                            .setContentText(getString(R.string.payment_confirmation))
                            .setConfirmText(getString(R.string.confirm))
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    save();
                                }
                            })
                            .show();
                } else {
                    // Invalid input: confirming this warning clears the amount field so the user
                    // can type again.
                    new SweetAlertDialog(AddPaymentActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.amount_is_not_valid))
                            .setContentText(getString(R.string.enter_valid_amount))
                            .setConfirmText(getString(R.string.dialog_ok))
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    etPaynow.setText("");
                                }
                            })
                            .show();

                }
            }
        });

    }

    /**
     * Runs after onCreate, replacing the customer read from the intent with the one saved before
     * recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            customer = (Customer) savedInstanceState.getSerializable("customer");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the customer so it survives recreation; Customer is Serializable, as both this
        // and the intent extra need.
        savedInstanceState.putSerializable("customer", customer);
    }
    private void save() {
        // Locale.ENGLISH keeps digits and separators fixed whatever the device locale; the one
        // timestamp fills the created, updated and payment times alike.
        String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        payment = new Payment();
        payment.setPaymentId(id);
        // The amount is stored as the raw field text, for example 1500.50 exactly as typed.
        payment.setAmount(etPaynow.getText().toString());
        payment.setCreatedAt(createdAt);
        payment.setUpdatedAt(createdAt);
        payment.setPaymentAt(createdAt);
        payment.setCustomerId(customer.getCustomerId());
        payment.setPaymentTypeId(1);
        // An empty note falls back to the text Paid from POS.
        payment.setNote(etNote.getText().toString().isEmpty() ? "Paid from POS" : etNote.getText().toString());
        payment.setReceivedBy(user.getUserId());
        payment.setDeletedBy(0);
        payment.setCreatedBy(user.getUserId());
        payment.setUpdatedBy(user.getUserId());
        // 0 is the value the sent = 0 query in postPayments selects for sending to the service.
        payment.setSent(0);
        // The row is written before the event is posted, so subscribers see a payment that is
        // already stored.
        SugarRecord.save(payment);
        // postSticky keeps the latest event held by EventBus, so subscribers that register after
        // this activity finishes still receive it.
        EventBus.getDefault().postSticky(new PaymentReceivedEvent(payment));
        // The success dialog's confirm button is what returns the result and finishes; see
        // showAnimation.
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

    /**
     * Replaces the on-screen dialog with a new one of the given type and title. Nothing is shown
     * once the activity is finishing, so no dialog is attached to a closing window.
     */
    private void showAnimation(String message, int type) {

        if (!isFinishing()) {

            // Dismisses a dialog still showing before the field is overwritten, so at most one
            // stays on screen.
            if (sweetAlertDialog != null) {
                if (sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            }

            sweetAlertDialog = new SweetAlertDialog(this, type);

            // Only a success dialog gets a listener here; confirming it returns RESULT_OK with
            // result OK and the customer to the caller, then finishes.
            if (type == SweetAlertDialog.SUCCESS_TYPE)
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent data = new Intent();
                        data.putExtra("result", "OK");
                        data.putExtra("customer", customer);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });


            sweetAlertDialog.setTitleText(message);
            // Not cancelable, so the back key cannot dismiss it; a success dialog must be
            // confirmed, which is the step that sets the result.
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();
        }
    }


    /**
     * Rejects empty text and a lone dot, ignoring surrounding spaces for the dot check; for
     * example . fails while 12.5 passes. A failure also sets an error message on the field.
     */
    private boolean isValid() {

        if (etPaynow.getText().toString().isEmpty() || etPaynow.getText().toString().trim().equals(".")) {
            etPaynow.setError(getString(R.string.amount_is_not_valid));
            isPaynowValid = false;
        } else {
            isPaynowValid = true;
        }

        return isPaynowValid;
    }


}
