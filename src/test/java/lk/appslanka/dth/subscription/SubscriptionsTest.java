/*
 * Covers the subscription screens: a customer's subscriptions tab with its totals, sort and
 * paid-state filters and the partial sync it requests; the Subscription tile, which generates
 * monthly rows from a chosen start; and the Balance tile, which shows balances loaded from the
 * server, overall or for one center. subscriptionsOf opens a detail screen on tab 1 and waits for
 * that tab's views. months reads the shown month labels in order so the assertions can compare
 * both filtering and sorting.
 */
package lk.appslanka.dth.subscription;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import cn.pedant.SweetAlert.SweetAlertDialog;
import lk.appslanka.dth.AppTest;
import lk.appslanka.dth.R;
import lk.appslanka.dth.balance.SubscriptionBalanceAcitivity;
import lk.appslanka.dth.customer.CustomerDetailActivity;
import lk.appslanka.dth.entities.Center;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Subscription;
import lk.appslanka.dth.sync.SyncAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer's subscriptions, the Subscription tile and the Balance tile. */
public class SubscriptionsTest extends AppTest {

    @Test
    public void customersSubscriptionsShowTotalsFiltersSortAndSync() throws Exception {
        signIn("collector");
        ActivityController<CustomerDetailActivity> controller = subscriptionsOf("cu1");
        CustomerDetailActivity activity = controller.get();

        // cu1 has three months: September paid in full, October paid in part, November unpaid. It
        // has 600.00 outstanding and 750.00 paid.
        assertEquals("600.00", ((EditText) activity.findViewById(R.id.etBalance)).getText().toString());
        assertEquals("750.00", ((EditText) activity.findViewById(R.id.etPaid)).getText().toString());
        assertEquals("[Sep 2025, Oct 2025, Nov 2025]", months(activity));
        // Each press of the filter item reverses the month order, so two presses restore it.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        assertEquals("[Nov 2025, Oct 2025, Sep 2025]", months(activity));
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        assertEquals("[Sep 2025, Oct 2025, Nov 2025]", months(activity));
        shadowOf(activity).clickMenuItem(R.id.all_paid);
        assertEquals("[Sep 2025]", months(activity));
        shadowOf(activity).clickMenuItem(R.id.partial_paid);
        assertEquals("[Oct 2025]", months(activity));
        shadowOf(activity).clickMenuItem(R.id.not_paid);
        assertEquals("[Nov 2025]", months(activity));
        // Filtering to the unpaid month leaves the balance at 600.00, so the totals cover all of
        // the customer's subscriptions, not just the rows shown.
        assertEquals("600.00", ((EditText) activity.findViewById(R.id.etBalance)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        confirm();
        // Robolectric records the requested sync without running it. The status shows one request
        // for the dth account and provider, with SYNC_PARTIAL and the customer's id as extras.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(
                new Account("dth", "lk.appslanka.dth"), "lk.appslanka.dth.provider");
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean("SYNC_PARTIAL"));
        assertEquals("cu1", status.syncExtras.getString("customer_id"));
        // Run as the system would, the requested sync fetches that customer's subscriptions again.
        SugarRecord.deleteAll(Subscription.class, "customer_id = ?", "cu1");
        new SyncAdapter(context, true).onPerformSync(new Account("dth", "lk.appslanka.dth"), status.syncExtras,
                "lk.appslanka.dth.provider", null, new SyncResult());
        waitFor(() -> SugarRecord.count(Subscription.class, "customer_id = ?", new String[]{"cu1"}) == 3);

        // Another customer's subscriptions over this stopped screen, then this one closes
        // before its sync's answer is due.
        controller.pause().stop();
        CustomerDetailActivity other = subscriptionsOf("cu3").get();
        // cu3 has a single unpaid November with 450.00 outstanding and nothing paid.
        assertEquals("450.00", ((EditText) other.findViewById(R.id.etBalance)).getText().toString());
        assertEquals("0.00", ((EditText) other.findViewById(R.id.etPaid)).getText().toString());
        assertEquals("[Nov 2025]", months(other));
        controller.destroy();
        // Idling eight seconds lets anything still queued for the destroyed first screen arrive.
        // The test passes only if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    @Test
    public void subscriptionTileGeneratesOnePerMonthAndCustomerOnce() throws Exception {
        signIn("manager");
        // The count is taken before generating, so the later checks measure only the rows this
        // screen adds.
        long before = SugarRecord.count(Subscription.class);
        SubscriptionAcitivity activity = Robolectric.buildActivity(SubscriptionAcitivity.class).setup().get();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -2);
        activity.findViewById(R.id.tvDate).performClick();
        // The date field opens an Android DatePickerDialog. Setting the first of the month two
        // months back and pressing its positive button picks a start three months before the end
        // of the current month, counting the current month.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        activity.findViewById(R.id.btnGenerate).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Generation makes one row per month and customer: three months times four customers gives
        // twelve rows, all stored locally.
        assertEquals(3 * 4, list.getAdapter().getItemCount());
        assertEquals(before + 12, SugarRecord.count(Subscription.class));

        activity.findViewById(R.id.btnGenerate).performClick();
        // A second generate for the same start adds no rows and empties the list, so existing
        // month and customer pairs are skipped rather than duplicated.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(before + 12, SugarRecord.count(Subscription.class));

        // With the server stopped, generating ends in an error dialog instead of rows.
        server.stop();
        activity.findViewById(R.id.btnGenerate).performClick();
        waitFor(() -> dialog() != null);
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog().getAlerType());
    }

    @Test
    public void balanceTileShowsTheServersBalancesForAllAndForOneCenter() throws Exception {
        signIn("manager");
        SubscriptionBalanceAcitivity all = Robolectric.buildActivity(SubscriptionBalanceAcitivity.class).setup().get();
        TextView total = all.findViewById(R.id.tvAmount);
        // The total arrives asynchronously and is shown with a thousands separator, so the test
        // waits for the exact text. Four balance rows cover all centers.
        waitFor(() -> "1,400.00".equals(total.getText().toString()));
        assertEquals(4, ((RecyclerView) all.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        Center c1 = Center.getCenter("c1");
        // Passing a center as the "center" extra limits both the total and the rows to that
        // center, here 600.00 over two rows.
        SubscriptionBalanceAcitivity one = Robolectric.buildActivity(SubscriptionBalanceAcitivity.class,
                new Intent(context, SubscriptionBalanceAcitivity.class).putExtra("center", c1)).setup().get();
        TextView centerTotal = one.findViewById(R.id.tvAmount);
        waitFor(() -> "600.00".equals(centerTotal.getText().toString()));
        assertEquals(2, ((RecyclerView) one.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** Opens the customer's detail screen on its subscriptions tab. */
    private ActivityController<CustomerDetailActivity> subscriptionsOf(String customerId) {
        Customer customer = SugarRecord.find(Customer.class, "customer_id = ?", customerId).get(0);
        ActivityController<CustomerDetailActivity> controller = Robolectric.buildActivity(CustomerDetailActivity.class,
                new Intent(context, CustomerDetailActivity.class).putExtra("customer", customer)).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> controller.get().findViewById(R.id.etBalance) != null);
        return controller;
    }

    /** The months of the rows the subscriptions list shows, in order. */
    private static String months(CustomerDetailActivity activity) {
        return texts(activity.findViewById(R.id.recycler_view), R.id.tvMonth).toString();
    }
}
