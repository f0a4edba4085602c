package lk.appslanka.dth;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import lk.appslanka.dth.entities.Role;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.entities.User;
import lk.appslanka.dth.network.AccessToken;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.AppService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.sync.SyncActivity;
import lk.appslanka.dth.sync.SyncAdapter;
import lk.appslanka.dth.sync.SyncService;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the service-address setting pointed
 * at it, and the process-wide singletons of the app cleared, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    protected Application context;
    protected TokenManager tokenManager;

    @Before
    public void startServer() throws Exception {
        for (Class<?> type : new Class<?>[]{TokenManager.class, SyncService.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type || field.getType() == SyncAdapter.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        tokenManager = TokenManager.getInstance(context.getSharedPreferences("prefs", Context.MODE_PRIVATE));
        tokenManager.saveServiceUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the sign-in screen and the home screen do, then runs a complete sync. */
    protected void signIn(String username) throws Exception {
        List<Tenant> companies = RetrofitBuilder.createService(AppService.class, server.url() + "api/")
                .apps(2).execute().body();
        Tenant.select(companies.get(0));
        ApiService service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);
        AccessToken token = service.login(username, "secret").execute().body();
        tokenManager.saveToken(token);
        SugarRecord.saveInTx(service.getAllSettings().execute().body());
        User user = service.user().execute().body();
        tokenManager.saveUser(user);
        SugarRecord.save(user);
        SugarRecord.saveInTx(user.getRoles());
        for (Role role : user.getRoles()) {
            SugarRecord.save(role.getPivot());
        }
        sync();
    }

    /** Plays the system's part in a complete sync: runs it through the app's adapter, to the last step. */
    protected void sync() {
        int before = syncBroadcasts();
        new SyncAdapter(context, true).onPerformSync(new Account("dth", "lk.appslanka.dth"), new Bundle(),
                "lk.appslanka.dth.provider", null, new SyncResult());
        waitFor(() -> syncBroadcasts() >= before + 8);
    }

    private int syncBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (SyncActivity.ACTION_RUNNING_SYNC.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until the condition holds, while the server answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The SweetAlert dialog on screen now, or null. */
    protected static SweetAlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (SweetAlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Presses the confirm button of the SweetAlert dialog on screen. */
    protected static void confirm() {
        View button = dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view id in each row the list shows, once laid out. */
    protected static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
