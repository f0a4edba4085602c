/*
 * Drives four separate pieces against the test server: the settings screen picking up a changed
 * server value, the tutorial list loading and opening videos, the push-message service posting
 * payment notifications and passing its token on, and ItemAdapter's row. Where results arrive from
 * the network, the tests wait on the main looper.
 */
package lk.appslanka.dth;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.entities.Setting;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.main.Item;
import lk.appslanka.dth.main.ItemAdapter;
import lk.appslanka.dth.notification.FirebaseDTHMessagingService;
import lk.appslanka.dth.payment.PaymentActivity;
import lk.appslanka.dth.settings.SettingsActivity;
import lk.appslanka.dth.tutorial.TutorialAcitivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, tutorials, push messages and ItemAdapter. */
public class ScreensTest extends AppTest {

    @Test
    public void settingsListTheServersAndFollowAChangeOnTheServer() throws Exception {
        signIn("collector");
        assertTrue(Setting.isEnabled("settings.payment_required"));
        // The value changes on the server only after sign-in stored it as enabled, so the wait
        // below passes only once opening the settings screen has brought the new value into local
        // storage.
        server.setSetting("demo", "settings.payment_required", "0");
        ListView list = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.lvSettings);
        waitFor(() -> !Setting.isEnabled("settings.payment_required"));
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        assertEquals("[settings.payment_required: 0, settings.location_management: 0]", rows.toString());
    }

    @Test
    public void tutorialsListTheServersAndOpenTheirVideos() {
        ActivityController<TutorialAcitivity> controller = Robolectric.buildActivity(TutorialAcitivity.class).setup();
        // Pausing and resuming once more checks that coming back to the screen does not add a
        // second divider: the decoration count must stay 1.
        controller.pause().resume();
        TutorialAcitivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getItemDecorationCount());
        // The tutorials arrive from the server asynchronously: first the adapter must hold both,
        // then the list must have laid out both rows before a child can be clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2);

        assertEquals("Taking a payment", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        list.getChildAt(0).performClick();
        Intent video = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/dth/taking-a-payment", video.getDataString());
        list.getChildAt(1).performClick();
        // Clicking the second tutorial starts no activity, so nextStarted has nothing to return.
        assertNull(nextStarted(activity));
    }

    @Test
    public void pushMessagesNotifyPaymentsAndTheTokenIsSentWithTheUser() throws Exception {
        FirebaseDTHMessagingService service = Robolectric.buildService(FirebaseDTHMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a message whose type is payment_received raises a notification; any other type
        // leaves the manager empty.
        service.onMessageReceived(message("something_else"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        service.onMessageReceived(message("payment_received"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification's PendingIntent must aim at the payments screen and be immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        // A token arriving before sign-in is first kept in the token manager; once signIn has
        // stored a user, it must reach the server with that user.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", tokenManager.getFCMToken());
        signIn("collector");
        Request user = new Request.Builder().url(Tenant.currentTenant().getApiUrl() + "user")
                .header("Authorization", "Bearer " + tokenManager.getToken().getAccessToken()).build();
        // The upload runs in the background, so this polls the server's user record with the
        // session's bearer token until its JSON carries the token in fcmt.
        waitFor(() -> {
            try {
                return new OkHttpClient().newCall(user).execute().body().string().contains("\"fcmt\":\"fcm-token-1\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void itemAdapterShowsNameAndThumbnail() {
        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item("Payments", R.drawable.payments));
        // The row is inflated through a context carrying AppTheme, so that theme attributes the
        // layout refers to can resolve.
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        View row = new ItemAdapter(themed, R.layout.row_main_page, items).getView(0, null, new FrameLayout(themed));
        assertEquals("Payments", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.iv_thumbnail);
        // The thumbnail counts as right only when its drawable was created from the payments
        // resource itself.
        assertEquals(R.drawable.payments, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds a push message whose data holds the given type and a fixed payment id, p1.
     */
    private static RemoteMessage message(String type) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("payment_id", "p1");
        return new RemoteMessage(data);
    }
}
