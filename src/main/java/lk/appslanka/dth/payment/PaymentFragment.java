/*
 * Lists a customer's payments, or everyone's when hosted by PaymentActivity, from the local store,
 * with their total and count, and offers sync and print. Each resume clears and refills the list
 * shared with PaymentAdapter, then recomputes the total. The sync menu item uploads every unsent
 * payment and, on success, downloads the full payment history and saves it locally, reporting each
 * step through one tracked SweetAlertDialog. A row's print button reaches onEvent, which opens
 * PrintFragment with the customer, the payment and the last computed total.
 */
package lk.appslanka.dth.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orm.SugarRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.customer.CustomerDetailActivity;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.PaymentResponse;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.print.PrintFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentFragment extends Fragment implements PaymentAdapter.EventListener {
    private List<Payment> paymentsList = new ArrayList<>();
    private PaymentAdapter mAdapter;
    private RecyclerView recyclerView;
    private EditText etPaid, etMonths;
    private ProgressBar progressBar;
    private TokenManager tokenManager;
    private ApiService service;
    private SweetAlertDialog sweetAlertDialog;
    private Customer customer = null;
    /**
     * Total of the listed amounts from the latest showTotal, passed to the print dialog as
     * "total_paid".
     */
    BigDecimal paid = new BigDecimal("0.00");

    /**
     * A new fragment for each call, with the customer as its argument.
     */
    public static PaymentFragment newInstance(Customer customer) {
        PaymentFragment instance = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        // Needs the arguments bundle set by newInstance; the customer read here may still be null
        // if null was passed.
        customer = (Customer) getArguments().getSerializable("customer");
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        etPaid = getView().findViewById(R.id.etPaid);
        etMonths = getView().findViewById(R.id.etMonths);

        recyclerView = getView().findViewById(R.id.recycler_view);
        progressBar = getView().findViewById(R.id.progressBar);

        // The adapter keeps this list instance, and later loads clear and refill it in place, so
        // it must not be reassigned after the adapter is built.
        paymentsList = new ArrayList<>();
        mAdapter = new PaymentAdapter(getActivity(), paymentsList, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);


        SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        tokenManager = TokenManager.getInstance(prefs);
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);


        if (customer != null) {
            getActivity().setTitle(customer.getName() + getString(R.string.payments));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Totals are reset here and set again by load() from the store.
        progressBar.setVisibility(View.GONE);
        etPaid.setText("0.00 LKR");
        etMonths.setText("");
        // Clearing first stops each resume from adding the same payments again.
        paymentsList.clear();

        load();
        // Notified after load so the adapter redraws from the refilled list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After recreation, the saved customer takes over from the one read from the arguments.
        if (savedInstanceState != null) {
            customer = (Customer) savedInstanceState.getSerializable("customer");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("customer", customer);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_payment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sync) {
            postPayments();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still open (the sync's progress cannot be cancelled) goes with the view.
        if (sweetAlertDialog != null) {
            sweetAlertDialog.dismiss();
        }
    }

    /**
     * A fresh PrintFragment is built on each call and shown as a titleless dialog in the child
     * fragment manager under the tag "PRINT".
     */
    public void showPrinterFragment(Customer customer, Payment payment) {
        PrintFragment newFragment = PrintFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        bundle.putSerializable("payment", payment);
        bundle.putSerializable("total_paid", paid);

        newFragment.setArguments(bundle);

        if (!newFragment.isAdded()) {
            newFragment.setStyle(PrintFragment.STYLE_NO_TITLE, 0);
            newFragment.show(getChildFragmentManager(), "PRINT");
        }
    }

    @Override
    public void onEvent(Customer customer, Payment payment) {
        // A payment without a linked customer shows a toast instead of the print dialog.
        if (customer == null) {
            Toast.makeText(getActivity(), "Customer is missing", Toast.LENGTH_SHORT).show();
            return;
        }
        showPrinterFragment(customer, payment);
    }

    private void load() {
        // Scope depends on the host: one customer's payments in CustomerDetailActivity, all
        // payments in PaymentActivity, and nothing for any other host.
        if (getActivity() instanceof CustomerDetailActivity) {
            paymentsList.addAll(Payment.getPayments(getContext(), null, null, customer.getCustomerId()));
        } else if (getActivity() instanceof PaymentActivity) {
            paymentsList.addAll(Payment.getPayments(getContext(), null, null, null));

        }
        // Runs even when nothing was loaded, which gives "0 LKR" and "0 Times".
        showTotal();
    }

    /**
     * Sums with BigDecimal so no rounding is added, and every amount must parse as a decimal. For
     * example "1500" and "750.50" give 2250.50, shown as "2250.50 LKR" and "2 Times"; the scale
     * follows the widest amount, so "1500" alone shows "1500 LKR".
     */
    private void showTotal() {
        paid = new BigDecimal(0);
        for (Payment payment : paymentsList) {
            paid = paid.add(new BigDecimal(payment.getAmount()));
        }

        etPaid.setText(paid + " LKR");
        etMonths.setText(paymentsList.size() + " Times");

    }

    /**
     * Uploads every row with sent = 0, edits and soft deletes included, in one request; the
     * progress dialog stays up until a result replaces it.
     */
    private void postPayments() {
        showAnimation(getString(R.string.saving), SweetAlertDialog.PROGRESS_TYPE);

        List<Payment> payments = SugarRecord.findWithQuery(Payment.class, "SELECT * FROM  payment where sent = 0", null);

        Call<Payment> call = service.postPayments(payments);
        call.enqueue(new Callback<Payment>() {
            @Override
            public void onResponse(Call<Payment> call, Response<Payment> response) {
                // A screen left meanwhile shows nothing more.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // A successful upload leads straight into the history download, so the success
                    // dialog appears only after that download.
                    getPayments();
                } else {
                    showAnimation(getString(R.string.save_issue_customer) + response.message(), SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<Payment> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                showAnimation(getString(R.string.save_issue_customer) + t.getMessage(), SweetAlertDialog.ERROR_TYPE);

            }
        });
    }

    private void getPayments() {
        showAnimation(getString(R.string.saving), SweetAlertDialog.PROGRESS_TYPE);


        // The fixed earliest timestamp asks for the whole payment history: the customer's, or
        // everyone's when there is no customer (a null query value is left out).
        Call<PaymentResponse> call = service.payments(customer != null ? customer.getCustomerId() : null, "1900:01:01 00:00:00");
        call.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {

                    // The body is read without a null check; an empty list skips the save but
                    // still reports success.
                    List<Payment> paymentList = response.body().getPayments();

                    if (!paymentList.isEmpty()) {

                        // saveInTx writes the whole list in a single transaction.
                        SugarRecord.saveInTx(paymentList);
                    }
                    showAnimation(getString(R.string.successfully_saved), SweetAlertDialog.SUCCESS_TYPE);
                } else {
                    showAnimation(getString(R.string.save_issue_customer) + response.message(), SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                showAnimation(getString(R.string.save_issue_customer) + t.getMessage(), SweetAlertDialog.ERROR_TYPE);

            }
        });
    }

    /**
     * Puts the message in the content line under a blank title, unlike the detail screen, which
     * uses the title. Only the success type gets a confirm listener, and it just dismisses.
     */
    private void showAnimation(String msg, int type) {

        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismissWithAnimation();
        }
        sweetAlertDialog = new SweetAlertDialog(getActivity(), type);

        if (type == SweetAlertDialog.SUCCESS_TYPE) {
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();

                }
            });
        }
        sweetAlertDialog.setTitleText("  ");
        sweetAlertDialog.setContentText(msg);
        // Not cancelable, so a progress dialog closes only when it is replaced or when
        // onDestroyView dismisses it.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

    }

}
