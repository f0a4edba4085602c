/*
 * Lists the payments recorded on a single calendar day, with their total in LKR and their count,
 * and lets any row reopen its receipt. The day Calendar is the shared state: the date picker
 * changes it and calls load, and onResume calls load too, so the list is rebuilt on every return
 * to this screen. load refills the same list the PaymentAdapter was built on and then notifies it.
 * Row taps come back through onEvent, which builds the receipt arguments and shows PrintFragment.
 */
package lk.appslanka.dth.reports;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.payment.PaymentAdapter;
import lk.appslanka.dth.print.PrintFragment;
import lk.appslanka.dth.utils.Constants;

/**
 * The payments taken on one day (today unless another is picked), with their total and count.
 * Each row can print its receipt again.
 */
public class CollectionPrintActvity extends AppCompatActivity implements PaymentAdapter.EventListener {

    /**
     * Starts at the current moment; load uses only its year, month and day.
     */
    private final Calendar day = Calendar.getInstance();
    private final List<Payment> payments = new ArrayList<>();
    private PaymentAdapter adapter;
    private TextView tvDate, tvAmount, tvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_print);
        setTitle(getString(R.string.collect));

        tvDate = findViewById(R.id.tvDate);
        tvAmount = findViewById(R.id.tvAmount);
        tvCount = findViewById(R.id.tvCount);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new PaymentAdapter(this, payments, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The picker opens on the day now chosen, and a new choice reloads the list right away.
        tvDate.setOnClickListener(view -> new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
            day.set(year, month, dayOfMonth);
            load();
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show());
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // The first ten characters of the MySQL format are the day, e.g. "2024-05-01".
        String date = Constants.dateFormatMySQL.format(day.getTime()).substring(0, 10);
        tvDate.setText(Constants.dateFormatForDisplay.format(day.getTime()));
        payments.clear();
        // Covers the whole chosen day, e.g. "2024-05-01 00:00:00" to "2024-05-01 23:59:59", and
        // replaces the previous day's rows.
        payments.addAll(Payment.getPayments(this, date + " 00:00:00", date + " 23:59:59", null));
        // The pattern groups thousands and keeps two decimals, so a total of 1234.5 shows as
        // "1,234.50 LKR" and an empty day shows "0.00 LKR".
        tvAmount.setText(new DecimalFormat("###,##0.00").format(sum(payments)) + " LKR");
        tvCount.setText(String.valueOf(payments.size()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the amounts as exact decimals parsed from their text; an empty list gives zero, and an
     * amount that is not a number throws NumberFormatException.
     */
    private static BigDecimal sum(List<Payment> list) {
        BigDecimal total = BigDecimal.ZERO;
        for (Payment payment : list) {
            total = total.add(new BigDecimal(payment.getAmount()));
        }
        return total;
    }

    /**
     * Opens the receipt as PaymentFragment does; total_paid is everything the customer has paid.
     */
    @Override
    public void onEvent(Customer customer, Payment payment) {
        // A payment whose customer cannot be found gets a short message and no receipt.
        if (customer == null) {
            Toast.makeText(this, getString(R.string.customer_missing), Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        bundle.putSerializable("payment", payment);
        // Passes no dates and the customer's id, so the total covers all of that customer's
        // payments, not only the chosen day's.
        bundle.putSerializable("total_paid", sum(Payment.getPayments(this, null, null, customer.getCustomerId())));

        PrintFragment fragment = PrintFragment.newInstance();
        fragment.setArguments(bundle);
        // Hides the dialog's title bar; the 0 keeps the default theme.
        fragment.setStyle(PrintFragment.STYLE_NO_TITLE, 0);
        fragment.show(getSupportFragmentManager(), "PRINT");
    }
}
