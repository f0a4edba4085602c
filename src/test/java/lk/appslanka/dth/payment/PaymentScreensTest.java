/*
 * Exercises the payment screens end to end on Robolectric. This covers taking a payment from a
 * customer's detail screen or from the payment detail screen, the payments tile and its upload
 * sync, manager-only removal of same-day payments, receipt printing, and the daily collection
 * report. Shared screen helpers (detail, row, text, type, pickDate) come from CustomerScreensTest.
 * The private helpers below press through the pay flow, find a detail screen's payment list, and
 * store a payment row directly. Each SweetAlertDialog is confirmed in the order it appears, and
 * background results are awaited with waitFor before any assertion.
 */
package lk.appslanka.dth.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.Date;

import cn.pedant.SweetAlert.SweetAlertDialog;
import lk.appslanka.dth.AppTest;
import lk.appslanka.dth.R;
import lk.appslanka.dth.customer.CustomerDetailActivity;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.print.PrintFragment;
import lk.appslanka.dth.reports.CollectionPrintActvity;
import lk.appslanka.dth.utils.Constants;

import static lk.appslanka.dth.customer.CustomerScreensTest.detail;
import static lk.appslanka.dth.customer.CustomerScreensTest.pickDate;
import static lk.appslanka.dth.customer.CustomerScreensTest.row;
import static lk.appslanka.dth.customer.CustomerScreensTest.text;
import static lk.appslanka.dth.customer.CustomerScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add payment, payment detail, payments tile, receipt, collection. */
public class PaymentScreensTest extends AppTest {

    @Test
    public void paymentAddedFromCustomerDetailIsStoredUnsentAndReturned() throws Exception {
        signIn("collector");
        CustomerDetailActivity detail = detail("cu1");
        shadowOf(detail).clickMenuItem(R.id.action_add_payment);
        // AddPaymentActivity is built from the very intent the detail menu started for a result,
        // so it receives the same customer extra.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        AddPaymentActivity activity = Robolectric.buildActivity(AddPaymentActivity.class, started.intent).setup().get();
        assertEquals("450.00", ((EditText) activity.findViewById(R.id.etPaynow)).getText().toString());
        type(activity, R.id.etPaynow, "500");
        type(activity, R.id.etNote, "Paid by cheque");
        pay(activity);

        // Rows written by the sign-in sync are all sent (the second test finds no unsent row after
        // sign-in), so the only unsent row is the one just paid. Its amount is kept as the typed
        // text "500", not reformatted.
        Payment payment = SugarRecord.find(Payment.class, "sent = 0").get(0);
        assertEquals("500", payment.getAmount());
        assertEquals("Paid by cheque", payment.getNote());
        assertEquals("cu1", payment.getCustomerId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("cu1", ((Customer) result.getSerializableExtra("customer")).getCustomerId());
        // Feeding the result back to the detail screen reloads its list, which grows from cu1's
        // two synced payments to three.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(3, payments(detail).getAdapter().getItemCount());
    }

    @Test
    public void emptyOrDotAmountIsRefusedAndPaymentDetailRecordsAPayment() throws Exception {
        signIn("collector");
        Customer cu2 = SugarRecord.find(Customer.class, "customer_id = ?", "cu2").get(0);
        AddPaymentActivity add = Robolectric.buildActivity(AddPaymentActivity.class,
                new Intent(context, AddPaymentActivity.class).putExtra("customer", cu2)).setup().get();
        // An empty amount and a lone "." are both refused. Each attempt raises a warning dialog
        // and sets an error on the field, and the warning must be confirmed before the next
        // attempt.
        for (String amount : new String[]{"", "."}) {
            type(add, R.id.etPaynow, amount);
            add.findViewById(R.id.btnPay).performClick();
            waitFor(() -> true);
            assertEquals(SweetAlertDialog.WARNING_TYPE, dialog().getAlerType());
            assertNotNull(((EditText) add.findViewById(R.id.etPaynow)).getError());
            confirm();
        }
        // Neither refused attempt stored a row.
        assertEquals(0, SugarRecord.count(Payment.class, "sent = 0", null));

        // The payment detail screen pays its prefilled amount unchanged, here 450.00 for cu2, and
        // sets RESULT_OK.
        PaymentDetailActivity activity = Robolectric.buildActivity(PaymentDetailActivity.class,
                new Intent(context, PaymentDetailActivity.class).putExtra("customer", cu2)).setup().get();
        pay(activity);
        Payment payment = SugarRecord.find(Payment.class, "sent = 0").get(0);
        assertEquals("450.00", payment.getAmount());
        assertEquals("cu2", payment.getCustomerId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void paymentsTileListsAllAndItsSyncUploadsTheUnsent() throws Exception {
        signIn("collector");
        // px is stored unsent for today. The list then shows five rows, the four synced payments
        // plus px, and the paid and times totals count all five.
        save("px", "cu2", "250.00", Constants.dateFormatMySQL.format(new Date()));
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class).setup();
        PaymentActivity activity = controller.get();
        View shown = activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
        assertEquals(5, ((RecyclerView) shown.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("2000.00 LKR", ((EditText) shown.findViewById(R.id.etPaid)).getText().toString());
        assertEquals("5 Times", ((EditText) shown.findViewById(R.id.etMonths)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        waitFor(() -> dialog() != null && dialog().getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        boolean posted = false;
        // The upload is checked against the server's own payment list, requested from a far-past
        // start time, so only a real upload satisfies the loop. The local row must also have
        // turned sent.
        for (Payment payment : RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager)
                .payments(null, "1900:01:01 00:00:00").execute().body().getPayments()) {
            posted |= payment.getPaymentId().equals("px") && payment.getAmount().equals("250.00");
        }
        assertTrue(posted);
        assertEquals(1, SugarRecord.find(Payment.class, "payment_id = ?", "px").get(0).getSent());

        // Back from another screen, the list shows a payment taken there.
        RecyclerView list = shown.findViewById(R.id.recycler_view);
        // The list is read once before py is saved. The later read can therefore only contain
        // 99.00 if pause and resume reloaded the list.
        texts(list, R.id.tvAmount);
        save("py", "cu3", "99.00", Constants.dateFormatMySQL.format(new Date()));
        controller.pause().resume();
        assertTrue(texts(list, R.id.tvAmount).contains("99.00"));

        // Leaving while a sync is under way closes the screen quietly.
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        controller.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAManagerRemovesAndOnlyTodaysPayments() throws Exception {
        // Even today's own payment has no remove control in the collector's payments list.
        signIn("collector");
        save("px", "cu1", "250.00", Constants.dateFormatMySQL.format(new Date()));
        PaymentActivity collector = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        RecyclerView all = collector.getSupportFragmentManager().findFragmentById(R.id.item_detail_container)
                .getView().findViewById(R.id.recycler_view);
        assertNotEquals(View.VISIBLE, row(all, 0).findViewById(R.id.tvRemove).getVisibility());

        signIn("manager");
        CustomerDetailActivity detail = detail("cu1");
        RecyclerView list = payments(detail);
        // On the manager's view of cu1, row 0 is today's px and row 2 is the oldest synced
        // payment. Only the same-day row offers removal.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tvRemove).getVisibility());
        View today = row(list, 0).findViewById(R.id.tvRemove);
        assertEquals(View.VISIBLE, today.getVisibility());
        today.performClick();
        waitFor(() -> true);
        confirm();
        // After confirming, the list drops back to two rows. px stays in the store, still unsent,
        // but getPayments leaves it out and returns only the four synced payments.
        assertEquals(2, payments(detail).getAdapter().getItemCount());
        Payment removed = SugarRecord.find(Payment.class, "payment_id = ?", "px").get(0);
        assertEquals(0, removed.getSent());
        assertEquals(4, Payment.getPayments(context, null, null, null).size());
    }

    @Test
    public void receiptShowsThePaymentAndGoesToThePrintFramework() throws Exception {
        signIn("collector");
        CustomerDetailActivity detail = detail("cu1");
        // Printing cu1's newest payment opens a fragment that adds a child PrintFragment tagged
        // "PRINT", which is why the test waits for that tag.
        row(payments(detail), 0).findViewById(R.id.btnPrint).performClick();
        Fragment shown = detail.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> shown.getChildFragmentManager().findFragmentByTag("PRINT") != null);
        PrintFragment print = (PrintFragment) shown.getChildFragmentManager().findFragmentByTag("PRINT");
        String receipt = text(print.getView(), R.id.tvReceipt);
        // The receipt carries the customer, the payment's amount and time, and the customer's
        // total paid of 750.00.
        for (String part : new String[]{"Kamal Perera", "300.00", "2025-10-12 11:30:00", "Total paid: 750.00"}) {
            assertTrue(receipt, receipt.contains(part));
        }
        // Robolectric has no print feature, so the PrintManager log line proves the button reached
        // the print framework.
        print.getView().findViewById(R.id.btnPrint).performClick();
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }

    @Test
    public void collectionTotalsTheDayAndItsDateCanBeChanged() throws Exception {
        signIn("collector");
        Calendar day = Calendar.getInstance();
        // %tF formats the calendar as yyyy-MM-dd, so the two rows fall on today at 08:00 and on
        // yesterday at 20:00.
        save("today", "cu2", "250.00", String.format("%tF 08:00:00", day));
        day.add(Calendar.DAY_OF_MONTH, -1);
        save("yesterday", "cu3", "120.00", String.format("%tF 20:00:00", day));
        CollectionPrintActvity activity = Robolectric.buildActivity(CollectionPrintActvity.class).setup().get();
        // By default the report covers today, so it totals and counts only the 250.00 row. None of
        // the synced payments fall on today.
        assertEquals("250.00 LKR", text(activity.getWindow().getDecorView(), R.id.tvAmount));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tvCount));

        activity.findViewById(R.id.tvDate).performClick();
        // After yesterday is picked, the 20:00 row is counted, so the day's range reaches into the
        // evening. Its receipt names cu3's customer with that day's total paid.
        pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals("120.00 LKR", text(activity.getWindow().getDecorView(), R.id.tvAmount));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.btnPrint).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PRINT") != null);
        String receipt = text(activity.getSupportFragmentManager().findFragmentByTag("PRINT").getView(), R.id.tvReceipt);
        assertTrue(receipt, receipt.contains("Sunil Fernando") && receipt.contains("Total paid: 120.00"));
    }

    /** Presses pay, confirms the amount and then the success that returns the result. */
    private static void pay(Activity activity) {
        // The first confirm accepts the amount question. The second, which follows the success
        // check, is the one after which the result is set.
        activity.findViewById(R.id.btnPay).performClick();
        waitFor(() -> true);
        confirm();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog().getAlerType());
        confirm();
    }

    /**
     * Returns the recycler view inside whichever fragment fills R.id.container. In these tests
     * that fragment holds the payment list.
     */
    private static RecyclerView payments(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Writes a payment row directly with one timestamp for its payment, created and updated times,
     * payment type 1 and receiver 1. Sent is never set, so the row is stored unsent.
     */
    private static void save(String id, String customerId, String amount, String at) {
        Payment payment = new Payment();
        payment.setPaymentId(id);
        payment.setCustomerId(customerId);
        payment.setAmount(amount);
        payment.setPaymentAt(at);
        payment.setCreatedAt(at);
        payment.setUpdatedAt(at);
        payment.setPaymentTypeId(1);
        payment.setReceivedBy(1);
        SugarRecord.save(payment);
    }
}
