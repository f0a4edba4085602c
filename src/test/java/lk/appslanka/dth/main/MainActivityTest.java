/*
 * Drives MainActivity through Robolectric after a test sign-in. It covers the suspension dialog
 * for an unpaid company, the role-based tile grid and drawer header, the drawer's refusal to log
 * out while rows are unsent, the forced sync, and the automatic date/time check. Tests that need
 * the screen usable first set settings.payment_required to "0" on the server before signing in, so
 * the synced setting lifts the suspension. Activities the screen starts are read back with
 * nextStarted.
 */
package lk.appslanka.dth.main;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import lk.appslanka.dth.AppTest;
import lk.appslanka.dth.R;
import lk.appslanka.dth.customer.CustomerActivity;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.network.AppService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.sync.SyncActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen's tiles and dialogs, its drawer, and the date/time check. */
public class MainActivityTest extends AppTest {

    /**
     * payment_required keeps its fixture value, which DataRulesTest shows is enabled. Setup
     * therefore raises the suspension dialog, and confirming it finishes the activity.
     */
    @Test
    public void unpaidCompanyIsSuspended() throws Exception {
        signIn("manager");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.account_suspended_lack_of_payment), dialog().getContentText());
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidCompanyShowsTilesByRole() throws Exception {
        server.setSetting("demo", "settings.payment_required", "0");
        signIn("collector");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(dialog());
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header shows the user's name and role on two lines.
        assertEquals("Colin Collector\ncollector", ((TextView) header.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals("Software solutions 1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        RecyclerView tiles = activity.findViewById(R.id.gv_items);
        // A collector gets exactly these four tiles in this order. Index 2 is Search, and clicking
        // its container opens CustomerActivity.
        assertEquals("[New customer, Collect, Search, Tutorials]", texts(tiles, R.id.tv_title).toString());
        tiles.getChildAt(2).findViewById(R.id.ll_menu_container).performClick();
        assertEquals(CustomerActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // A fresh activity built after the manager signs in shows nine tiles starting with
        // Customers, so the grid is chosen by role when the screen is created.
        signIn("manager");
        tiles = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.gv_items);
        assertEquals(9, tiles.getAdapter().getItemCount());
        assertEquals("Customers", texts(tiles, R.id.tv_title).get(0));
    }

    @Test
    public void drawerRefusesLogoutWithUnsentRowsAndForcesSync() throws Exception {
        server.setSetting("demo", "settings.payment_required", "0");
        signIn("collector");
        // The unsent payment is saved before setup so that the offline marker is visible from the
        // start.
        Payment payment = new Payment();
        payment.setPaymentId("offline");
        SugarRecord.save(payment);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvOffline).getVisibility());
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        // Logout is refused with the "Offline Data exist" dialog, and the count shows the unsent
        // row was neither sent nor deleted.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals("Offline Data exist", dialog().getTitleText());
        assertEquals(1, SugarRecord.count(Payment.class, "sent = 0", null));

        drawer.getMenu().performIdentifierAction(R.id.nav_sync, 0);
        assertEquals(activity.getString(R.string.are_you_sure_sync), dialog().getContentText());
        confirm();
        // Confirming the sync question starts SyncActivity with SYNC_FORCE set to true.
        Intent sync = nextStarted(activity);
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra("SYNC_FORCE", false));
    }

    @Test
    public void everyResumeWarnsWhileAutomaticTimeIsOff() throws Exception {
        // No one signs in here. The tenant is picked directly from the apps endpoint, which is
        // enough for MainActivity to start.
        Tenant.select(RetrofitBuilder.createService(AppService.class, server.url() + "api/").apps(2).execute().body().get(0));
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(dialog());

        // Automatic time is turned off only after the first start, and the warning appears on the
        // next pause and resume. So the check runs on every resume, not only when the screen is
        // created. Confirming the warning opens the system date settings.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        controller.pause().resume();
        assertEquals(context.getString(R.string.date_time_title), dialog().getTitleText());
        confirm();
        assertEquals(Settings.ACTION_DATE_SETTINGS, nextStarted(controller.get()).getAction());
    }
}
