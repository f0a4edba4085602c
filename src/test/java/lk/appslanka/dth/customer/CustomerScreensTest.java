/*
 * Exercises the center list, customer list, customer detail, the create and edit customer screen
 * and the photo upload against a signed-in session whose data comes from the test server. Each
 * test signs in, which runs a full sync, then builds screens with Robolectric. It checks both the
 * local Sugar rows and what the server returns through serverCustomer. The static helpers bind
 * adapter rows directly, type into fields and pick dates, idling the main looper after each step
 * so that posted UI work has run.
 */
package lk.appslanka.dth.customer;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.SyncResult;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.fxn.pix.Pix;
import lk.appslanka.dth.AppTest;
import lk.appslanka.dth.R;
import lk.appslanka.dth.balance.SubscriptionBalanceAcitivity;
import lk.appslanka.dth.center.CenterActivity;
import lk.appslanka.dth.center.CenterBottomSheetFragment;
import lk.appslanka.dth.entities.Center;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.payment.AddPaymentActivity;
import lk.appslanka.dth.payment.PaymentFragment;
import lk.appslanka.dth.subscription.SubscriptionFragment;
import lk.appslanka.dth.sync.SyncAdapter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Centers, customers, customer detail, new / edit customer, customer photo. */
public class CustomerScreensTest extends AppTest {

    @Test
    public void centersTileListsCountsAndOpensCustomersAndBalance() throws Exception {
        // After sign-in the synced data holds three centers; the first, KANDY TOWN, has two
        // customers, and the third shows no count.
        signIn("collector");
        CenterActivity activity = Robolectric.buildActivity(CenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("KANDY TOWN", text(row, R.id.tvName));
        assertEquals("2", text(row, R.id.tvTotal));
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.tvTotal).getVisibility());

        // The row's background opens the center's customers and its balance text opens the balance
        // screen, both passing the same Center as the center extra.
        row.findViewById(R.id.ll_bg).performClick();
        Intent customers = nextStarted(activity);
        assertEquals(CustomerActivity.class.getName(), customers.getComponent().getClassName());
        assertEquals("c1", ((Center) customers.getSerializableExtra("center")).getCenterId());
        row.findViewById(R.id.tvBalance).performClick();
        Intent balance = nextStarted(activity);
        assertEquals(SubscriptionBalanceAcitivity.class.getName(), balance.getComponent().getClassName());
        assertEquals("c1", ((Center) balance.getSerializableExtra("center")).getCenterId());

        // Searching c002 matches a center code and leaves only PERADENIYA.
        type(activity, R.id.etSearch, "c002");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("PERADENIYA", text(row(list, 0), R.id.tvName));

        // A center without a code does not stop the search.
        Center noCode = new Center();
        noCode.setCenterId("c4");
        noCode.setName("Gampola");
        SugarRecord.save(noCode);
        // A fresh screen is needed so its list is loaded again from storage with the codeless
        // center included; filtering waits on the looper until the one match is left.
        CenterActivity again = Robolectric.buildActivity(CenterActivity.class).setup().get();
        type(again, R.id.etSearch, "c002");
        RecyclerView.Adapter filtered = ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter();
        waitFor(() -> filtered.getItemCount() == 1);
    }

    @Test
    public void customersOfACenterOrAllFilteredByNicOpenTheDetail() throws Exception {
        signIn("collector");
        // Passing a Center limits the list to that center's customers, two for c2; without it, all
        // four stored customers are listed.
        CustomerActivity ofCenter = Robolectric.buildActivity(CustomerActivity.class,
                new Intent(context, CustomerActivity.class).putExtra("center", Center.getCenter("c2"))).setup().get();
        assertEquals(2, ((RecyclerView) ofCenter.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        // Searching by NIC narrows the list to the one matching customer, cu2, which the row click
        // then passes to the detail screen.
        type(activity, R.id.etSearch, "912345678v");
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("cu2", ((Customer) detail.getSerializableExtra("customer")).getCustomerId());
    }

    @Test
    public void customerDetailShowsPaymentsAndSubscriptionsAndStartsItsActions() throws Exception {
        signIn("collector");
        // Another customer's detail, stopped below this one, keeps its own fragments.
        Robolectric.buildActivity(CustomerDetailActivity.class, new Intent(context, CustomerDetailActivity.class)
                .putExtra("customer", SugarRecord.find(Customer.class, "customer_id = ?", "cu2").get(0))).setup().pause().stop();
        // The detail opens on the payments tab, showing two payments and a paid total of 750.00
        // LKR for cu1.
        CustomerDetailActivity activity = detail("cu1");
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof PaymentFragment);
        assertEquals(2, ((RecyclerView) shown.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("750.00 LKR", ((EditText) shown.getView().findViewById(R.id.etPaid)).getText().toString());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Selecting the second tab swaps the fragment in the container, which completes only when
        // the main looper runs, hence the wait.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SubscriptionFragment);
        Fragment subscriptions = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(3, ((RecyclerView) subscriptions.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        ShadowActivity shadow = shadowOf(activity);
        // Adding a payment is started for a result and editing as a plain start, both with cu1 as
        // the customer extra; the photo item opens the upload screen.
        shadow.clickMenuItem(R.id.action_add_payment);
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals(AddPaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("cu1", ((Customer) pay.intent.getSerializableExtra("customer")).getCustomerId());
        shadow.clickMenuItem(R.id.action_edit);
        Intent edit = nextStarted(activity);
        assertEquals(CreateCustomerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("cu1", ((Customer) edit.getSerializableExtra("customer")).getCustomerId());
        shadow.clickMenuItem(R.id.action_photo);
        assertEquals(UploadImageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void newCustomerIsStoredAndReachesTheServer() throws Exception {
        // The server setting is changed before sign-in, so that sign-in stores location management
        // as enabled for the new-customer screen.
        server.setSetting("demo", "settings.location_management", "1");
        signIn("collector");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(7.25);
        here.setLongitude(80.5);
        // Location permission is granted and a GPS fix at 7.25, 80.5 is simulated, so turning on
        // the location switch can read these coordinates.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        CreateCustomerActivity activity = Robolectric.buildActivity(CreateCustomerActivity.class).setup().get();
        // Position 1 in the center sheet is center c2, as the stored row's check confirms.
        chooseCenter(activity, 1);
        fill(activity, "Anura Bandara", "921112223V");
        ((CompoundButton) activity.findViewById(R.id.swGetLocation)).setChecked(true);
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> dialog() != null && dialog().getAlerType() == SweetAlertDialog.SUCCESS_TYPE);

        Customer stored = SugarRecord.find(Customer.class, "nic = ?", "921112223V").get(0);
        assertEquals("c2", stored.getCenterId());
        // The date picked in fill is stored as server-format date-time text; the picker month 11
        // is zero-based, giving month 12 in the text.
        assertTrue(stored.getConnectionFrom().startsWith("2025-12-01 "));
        Customer posted = serverCustomer("921112223V");
        assertEquals("Anura Bandara", posted.getName());
        assertEquals("anura@mail.example", posted.getEmail());
        // The coordinates are checked through a query on the stored row, using the column names
        // lat and longtitute as the table has them.
        assertEquals(1, SugarRecord.count(Customer.class, "nic = ? AND lat = 7.25 AND longtitute = 80.5", new String[]{"921112223V"}));
        // The server keeps the customer id made on the device, so the local and posted rows share
        // it.
        assertEquals(stored.getCustomerId(), posted.getCustomerId());
        confirm();
        assertTrue(activity.isFinishing());
        Account account = new Account("dth", "lk.appslanka.dth");
        // The last sync request recorded for the account is read back and run through a new
        // adapter, doing the system's part, until the row is flagged sent = 1.
        Bundle requested = ShadowContentResolver.getStatus(account, "lk.appslanka.dth.provider").syncExtras;
        new SyncAdapter(context, true).onPerformSync(account, requested, "lk.appslanka.dth.provider", null, new SyncResult());
        waitFor(() -> SugarRecord.find(Customer.class, "nic = ? AND sent = 1", "921112223V").size() == 1);
    }

    @Test
    public void takenNicOrNoNameIsRefusedAndAnEditKeepsItsOwnNic() throws Exception {
        signIn("collector");
        CreateCustomerActivity activity = Robolectric.buildActivity(CreateCustomerActivity.class).setup().get();
        chooseCenter(activity, 0);
        // cu2's NIC with a lower-case v is refused as taken by the screen's own check: the field
        // shows an error and nothing is saved or posted.
        fill(activity, "Anura Bandara", "912345678v");
        activity.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.etNic)).getError());
        type(activity, R.id.etNic, "921112223V");
        // With a free NIC but an empty name, the name field shows the error instead, and still no
        // dialog opens.
        type(activity, R.id.etName, "");
        activity.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.etName)).getError());
        assertNull(dialog());
        assertEquals(4, SugarRecord.count(Customer.class));
        assertNull(serverCustomer("921112223V"));

        Customer cu1 = SugarRecord.find(Customer.class, "customer_id = ?", "cu1").get(0);
        // Editing cu1 keeps its own NIC, which must not count as taken; the new address reaches
        // the server under that NIC and the local count stays 4.
        CreateCustomerActivity edit = Robolectric.buildActivity(CreateCustomerActivity.class,
                new Intent(context, CreateCustomerActivity.class).putExtra("customer", cu1)).setup().get();
        type(edit, R.id.etAddress, "1 Hill Street, Kandy");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(() -> dialog() != null && dialog().getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("1 Hill Street, Kandy", serverCustomer("901234567V").getAddress());
        assertEquals(4, SugarRecord.count(Customer.class));

        // A NIC that only the server holds is refused there (422), and the screen says so.
        SugarRecord.deleteAll(Customer.class, "customer_id = ?", "cu2");
        // The first screen is reused, so its name field, cleared earlier, is filled again before
        // saving.
        type(activity, R.id.etName, "Anura Bandara");
        type(activity, R.id.etNic, "912345678V");
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> dialog() != null && activity.getString(R.string.nic_is_already_exist).equals(dialog().getContentText()));
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog().getAlerType());
    }

    @Test
    public void customerPhotoIsPickedUploadedAndServedBack() throws Exception {
        signIn("collector");
        Customer cu1 = SugarRecord.find(Customer.class, "customer_id = ?", "cu1").get(0);
        UploadImageActivity activity = Robolectric.buildActivity(UploadImageActivity.class,
                new Intent(context, UploadImageActivity.class).putExtra("customer", cu1)).setup().get();
        // The upload screen opens the Pix picker for a result as soon as it starts.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Pix.class.getName(), picker.intent.getComponent().getClassName());

        File image = File.createTempFile("photo", ".png");
        // A 4 by 4 RGB PNG written through ImageIO gives a real image file, whose path is returned
        // as the picker's single result.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(picture, "png", image);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Collections.singletonList(image.getPath()))));
        activity.findViewById(R.id.btnUpload).performClick();
        waitFor(() -> dialog() != null && dialog().getAlerType() == SweetAlertDialog.SUCCESS_TYPE);

        // The server serves the upload at the image base URL plus the customer's NIC, and the
        // bytes must match the file unchanged.
        try (Response served = new OkHttpClient().newCall(new Request.Builder()
                .url(Tenant.imageBaseUrl() + cu1.getNic()).build()).execute()) {
            assertEquals(200, served.code());
            assertArrayEquals(Files.readAllBytes(image.toPath()), served.body().bytes());
        }
        confirm();
        // After confirming, the screen finishes with RESULT_OK and hands cu1 back in the customer
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("cu1", ((Customer) shadowOf(activity).getResultIntent().getSerializableExtra("customer")).getCustomerId());
    }

    /**
     * Finds the stored customer by id and opens its detail screen with it as the customer extra;
     * get(0) throws when none matches.
     */
    public static CustomerDetailActivity detail(String customerId) {
        Customer customer = SugarRecord.find(Customer.class, "customer_id = ?", customerId).get(0);
        return Robolectric.buildActivity(CustomerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("customer", customer)).setup().get();
    }

    /** Binds the adapter's row at position as the list would. */
    public static View row(RecyclerView list, int position) {
        // Creating and binding a holder directly gives a row for any position without laying out
        // the list; the returned view is not a child of the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text, then idles the main looper once, because waitFor's always-true condition
     * returns after a single pass; work posted by text watchers has therefore run.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        waitFor(() -> true);
    }

    /** Picks the center at position in the sheet the new-customer screen opens on its start. */
    private static void chooseCenter(FragmentActivity activity, int position) {
        // The last CenterBottomSheetFragment among the fragments is used; if none is present, the
        // call below throws a NullPointerException.
        CenterBottomSheetFragment sheet = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CenterBottomSheetFragment) {
                sheet = (CenterBottomSheetFragment) fragment;
            }
        }
        // Presses the background of the bound row, then idles the looper so the choice is applied.
        row(sheet.getView().findViewById(R.id.recycler_view), position).findViewById(R.id.ll_bg).performClick();
        waitFor(() -> true);
    }

    private static void fill(Activity activity, String name, String nic) {
        // Every field but the name and NIC gets a fixed value, and the from date is set by opening
        // its picker through llFrom.
        type(activity, R.id.etName, name);
        type(activity, R.id.etNic, nic);
        type(activity, R.id.etAddress, "3 Hill Street, Kandy");
        type(activity, R.id.etPhone, "0813334444");
        type(activity, R.id.etMobile, "0779998888");
        type(activity, R.id.etEmail, "anura@mail.example");
        type(activity, R.id.etNote, "new");
        activity.findViewById(R.id.llFrom).performClick();
        pickDate(2025, 11, 1);
    }

    /** Sets the date picker on screen and presses its OK. */
    public static void pickDate(int year, int month, int day) {
        // The latest dialog must be a date picker or the cast throws; the month is zero-based, as
        // DatePicker expects.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Fetches every customer from the server with the signed-in token and returns the first whose
     * NIC equals the given text exactly, or null.
     */
    private Customer serverCustomer(String nic) throws Exception {
        List<Customer> customers = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager)
                .customers().execute().body().getCustomers();
        for (Customer customer : customers) {
            if (nic.equals(customer.getNic())) {
                return customer;
            }
        }
        return null;
    }
}
