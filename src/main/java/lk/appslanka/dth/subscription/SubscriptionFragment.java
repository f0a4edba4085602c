/*
 * Shows one customer's subscriptions as a list, with the customer's total balance and total paid,
 * and lets the user filter by payment state, sort, or start a sync. The customer comes in as a
 * serialized argument from newInstance and is saved again across recreation; every reload queries
 * by that customer's id. loadSubscriptions refills the single list object the adapter holds and
 * then notifies it, so every filter, sort and reload goes through that shared list. A sync is a
 * confirm dialog, then Utils.performSync, then a progress dialog that a success dialog replaces
 * after a fixed delay; confirming the success dialog reloads the full list.
 */
package lk.appslanka.dth.subscription;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Subscription;
import lk.appslanka.dth.utils.LoanPaymentComparator;
import lk.appslanka.dth.utils.Utils;

public class SubscriptionFragment extends Fragment {

    /**
     * The adapter keeps a reference to this list, so after onActivityCreated it is only cleared,
     * refilled or sorted in place and never reassigned; a new list would leave the adapter showing
     * stale rows.
     */
    private List<Subscription> subscriptionList = new ArrayList<>();
    private SubscriptionAdapter mAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EditText etBalance, etPaid;
    private Customer customer = null;
    /**
     * Totals over every subscription of the customer, recomputed on each load whatever the filter.
     */
    BigDecimal paid = new BigDecimal("0.00");
    private BigDecimal balance = new BigDecimal(0);
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Set while the list is shown in comparator order; the filter menu item flips it.
     */
    private Boolean sorted = false;

    public SubscriptionFragment() {
    }

    /**
     * Use this factory rather than the empty constructor, because onActivityCreated reads the
     * customer back from these arguments.
     */
    public static SubscriptionFragment newInstance(final Customer customer) {
        SubscriptionFragment instance = new SubscriptionFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }

    /**
     * Wires the recycler to the adapter over a fresh subscriptionList, then reads the customer and
     * does an unfiltered load (action 1), which also fills the two total fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        etBalance = getView().findViewById(R.id.etBalance);
        etPaid = getView().findViewById(R.id.etPaid);
        recyclerView = getView().findViewById(R.id.recycler_view);
        progressBar = getView().findViewById(R.id.progressBar);

        subscriptionList = new ArrayList<>();
        mAdapter = new SubscriptionAdapter(getActivity(), subscriptionList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);

        progressBar.setVisibility(View.GONE);
        // The arguments must hold a customer; without them the load below cannot get an id.
        this.customer = (Customer) getArguments().getSerializable("customer");
        loadSubscriptions(1);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On recreation the customer saved by onSaveInstanceState replaces the field's value.
        if (savedInstanceState != null) {
            this.customer = (Customer) savedInstanceState.getSerializable("customer");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("customer", customer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sync's progress dialog cannot be cancelled; it goes with the view.
        if (sweetAlertDialog != null) {
            sweetAlertDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_loan_payment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu items map to loadSubscriptions codes: fully paid is 2, partly paid is 3, not paid
        // is 4.
        switch (item.getItemId()) {
            case R.id.all_paid: {
                loadSubscriptions(2);
            } break;
            case R.id.partial_paid: {
                loadSubscriptions(3);
            } break;
            case R.id.not_paid: {
                loadSubscriptions(4);
            } break;
            case R.id.action_filter: {
                // The sort only reorders what is currently shown, so after the partly-paid filter
                // it sorts just those rows; turning the sort off reloads the full unfiltered list.
                if (sorted) {
                    sorted = false;
                    loadSubscriptions(1);
                } else {
                    sorted = true;
                    Collections.sort(subscriptionList, new LoanPaymentComparator());
                }

                // loadSubscriptions already notifies the adapter; this call is what makes the
                // in-place sort visible.
                mAdapter.notifyDataSetChanged();
            } break;
            case R.id.action_sync: {
                getSubs();
            } break;
            default: {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Success is shown after the fixed delay below, not on any completion signal from
     * Utils.performSync.
     */
    private void getSubs() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setContentText(getString(R.string.are_you_sure_sync))
                .setCancelText(getString(R.string.no))
                .setTitleText(getString(R.string.sync))
                .setConfirmText(getString(R.string.save))
                .setCustomImage(R.drawable.sync)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Utils.performSync(customer.getCustomerId());
                        showAnimation("Sync in progress", SweetAlertDialog.PROGRESS_TYPE);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Delay in milliseconds, 8000 ms or eight seconds, before the
                                // success dialog replaces the progress one.
                                int DELAY = 8000;

                                // Built inside runOnUiThread, so it posts to the main thread's
                                // looper and the delayed code may touch dialogs.
                                Handler timer = new Handler();
                                timer.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A screen left meanwhile shows nothing.
                                        if (isAdded()) {
                                            showAnimation("Successfully synced", SweetAlertDialog.SUCCESS_TYPE);
                                        }
                                    }


                                }, DELAY);
                            }
                        });

                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Keeps at most one status dialog in sweetAlertDialog by dismissing any showing one before
     * creating the next; only the success type gets a confirm action, and it reloads the full list
     * so synced data appears.
     */
    private void showAnimation(String title, int type) {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismissWithAnimation();
        }
        sweetAlertDialog = new SweetAlertDialog(getActivity(), type);
        if (type == SweetAlertDialog.SUCCESS_TYPE) {
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    loadSubscriptions(1);
                }
            });
        }

        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }


    /**
     * ACTION 1 shows all and writes the totals to the fields, 2 shows rows with zero balance, 3
     * rows with paid above zero but below amount, 4 rows with zero paid; any other value shows all
     * without updating the fields. For paid/amount/balance of 0/500/500, 200/500/300 and
     * 500/500/0, action 3 shows only the second row, and the totals are balance 800 and paid 700.
     */
    private void loadSubscriptions(final int ACTION) {
        // The fixed date bounds are wide enough to fetch all of the customer's subscriptions.
        List<Subscription> subscriptions = Subscription.getSubscriptionsByCustomer(getContext(),
                customer.getCustomerId(), "1900-01-01", "3900-01-01");
        subscriptionList.clear();
        balance = new BigDecimal("0.00");
        paid = new BigDecimal("0.00");
        for (Subscription s : subscriptions) {
             balance = balance.add(s.getBalance());
             paid = paid.add(new BigDecimal(s.getPaid()));

            if (ACTION == 2) {
                // compareTo is used rather than equals, so zero written with any scale, such as
                // 0.00, still counts as zero.
                if (s.getBalance().compareTo(BigDecimal.ZERO) == 0) {
                    subscriptionList.add(s);
                }
            } else if (ACTION == 3) {
                BigDecimal p = new BigDecimal(s.getPaid());
                if (p.compareTo(BigDecimal.ZERO) > 0 && p.compareTo(new BigDecimal(s.getAmount())) < 0) {
                    subscriptionList.add(s);
                }
            } else if (ACTION == 4) {
                BigDecimal p = new BigDecimal(s.getPaid());
                if (p.compareTo(BigDecimal.ZERO) ==  0) {
                    subscriptionList.add(s);
                }
            } else {
                subscriptionList.add(s);
            }
        }

        if (ACTION == 1) {
            etBalance.setText(String.valueOf(balance));
            etPaid.setText(String.valueOf(paid));
        }

        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Sums paid over only the rows currently shown, so after a filter it differs from the all-rows
     * total loadSubscriptions computes.
     */
    private void calculatedPaid() {
        paid = new BigDecimal(0.0);
        etPaid.setText(String.valueOf(paid));
        for (Subscription s : subscriptionList) {
            paid = paid.add(new BigDecimal(s.getPaid()));
        }
        etPaid.setText(String.valueOf(paid));
        mAdapter.notifyDataSetChanged();
    }

}
