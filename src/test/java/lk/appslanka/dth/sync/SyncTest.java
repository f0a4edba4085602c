/*
 * Two Robolectric tests drive the app's sync against the test server set up by AppTest, which also
 * supplies context, tokenManager, waitFor, nextStarted, signIn and sync. The first test walks the
 * first launch: with no token SyncActivity sends the user to login, and once a tenant is picked
 * and a token saved it requests one sync. That request is then run through SyncService's binder,
 * after which the app opens MainActivity and fills the local tables. The second test saves rows
 * locally, syncs, and checks which rows the server accepted and which stay unsent.
 */
package lk.appslanka.dth.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import lk.appslanka.dth.AppTest;
import lk.appslanka.dth.authentication.LoginActivity;
import lk.appslanka.dth.entities.Center;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.Subscription;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.main.MainActivity;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.AppService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first sync, run as the system runs it, through the sync service's adapter. */
public class SyncTest extends AppTest {

    /**
     * Sync status is looked up by account and authority, so this must equal the authority the app
     * requests syncs for, or every status read here comes back empty.
     */
    private static final String AUTHORITY = "lk.appslanka.dth.provider";

    @Test
    public void firstSyncFillsTheTablesThenOpensTheHomeScreen() throws Exception {
        SyncActivity signedOut = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // With no saved token SyncActivity goes to login, and no sync account exists yet.
        assertEquals(LoginActivity.class.getName(), nextStarted(signedOut).getComponent().getClassName());
        assertEquals(0, AccountManager.get(context).getAccounts().length);
        // Selects the first tenant the server lists, so the login and sync below go to that
        // tenant's API.
        Tenant.select(RetrofitBuilder.createService(AppService.class, server.url() + "api/").apps(2).execute().body().get(0));
        // Saving a token is what makes the next SyncActivity request a sync instead of opening
        // login.
        tokenManager.saveToken(RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager)
                .login("collector", "secret").execute().body());
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // The one-request assertion holds only if the app requested its sync for an account with
        // this exact name and type.
        Account account = new Account("dth", "lk.appslanka.dth");
        ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(account, AUTHORITY);
        assertEquals(1, requested.syncRequests);

        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Makes the binder call look as if it came from the system, as a real sync would.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Passes the extras the activity put on its request, so the adapter sees the same bundle
        // as in a real sync.
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(null, AUTHORITY, account, requested.syncExtras);
        // The adapter does its work off the test thread, so poll until the activity has started
        // its next screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("0", tokenManager.getFirstTime());
        // Rows may still be arriving after MainActivity opens, so wait for every table to reach
        // its count.
        waitFor(() -> Customer.count() == 4 && SugarRecord.count(Payment.class) == 5
                && SugarRecord.count(Center.class) == 3 && SugarRecord.count(Subscription.class) == 7);

        SyncActivity later = Robolectric.buildActivity(SyncActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        // Still one request: an activity opened after the first sync goes straight to MainActivity
        // without asking for another sync.
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
    }

    @Test
    public void completeSyncUploadsRowsTakenOffline() throws Exception {
        signIn("collector");
        // The payment belongs to an existing customer and the new customer to an existing center,
        // so both are saved locally as unsent.
        Payment payment = new Payment();
        payment.setPaymentId("offline-p");
        payment.setCustomerId("cu2");
        payment.setAmount("50.00");
        payment.setPaymentAt("2025-12-01 10:00:00");
        SugarRecord.save(payment);
        Customer customer = new Customer();
        customer.setCustomerId("offline-cu");
        customer.setName("Offline Customer");
        customer.setNic("990000000V");
        customer.setCenterId("c3");
        SugarRecord.save(customer);

        sync();
        // Five customers means the four from the server plus the offline one.
        waitFor(() -> Customer.count() == 5);
        List<Payment> uploaded = SugarRecord.find(Payment.class, "payment_id = ?", "offline-p");
        assertEquals(1, uploaded.get(0).getSent());
        assertEquals("50.00", uploaded.get(0).getAmount());
        // Six payments means the server's five plus the offline one, now marked sent.
        assertEquals(6, SugarRecord.count(Payment.class));
        // This returns true only once no unsent local rows remain after the upload.
        assertTrue(Utils.isNotAvailableOfflineData());

        // A customer the server refuses (its NIC is taken) stays on the device, still unsent.
        Customer refused = new Customer();
        refused.setCustomerId("refused-cu");
        refused.setName("Refused Customer");
        refused.setNic("912345678V");
        refused.setCenterId("c2");
        SugarRecord.save(refused);
        // Runs the adapter directly instead of through SyncService, so no binder or system uid is
        // needed.
        new SyncAdapter(context, true).onPerformSync(new Account("dth", "lk.appslanka.dth"), new Bundle(), AUTHORITY, null, new SyncResult());
        // Six customers means the refused row is still stored locally next to the five synced
        // ones.
        waitFor(() -> Customer.count() == 6);
        assertEquals(0, SugarRecord.find(Customer.class, "customer_id = ?", "refused-cu").get(0).getSent());
    }
}
