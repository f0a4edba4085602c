/*
 * Receives Firebase Cloud Messaging traffic: a data message whose type is payment_received raises
 * a high-priority notification that opens PaymentActivity with the message's payment_id, and a new
 * registration token is stored through TokenManager. onMessageReceived passes each message to
 * chooseNotification, which dispatches on the type value to showNotification; other types raise
 * nothing.
 */
package lk.appslanka.dth.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lk.appslanka.dth.R;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.payment.PaymentActivity;

public class FirebaseDTHMessagingService extends FirebaseMessagingService {
    private static final String TAG = "EASYBIZ";

    public FirebaseDTHMessagingService() {
    }

    /**
     * Logs each incoming intent, then hands it to the Firebase base class, which routes it to the
     * callbacks below.
     */
    @Override
    public void handleIntent(Intent intent) {
        Log.d(TAG, "on handleded intente");

        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() == null) {
            return;
        }
        chooseNotification(remoteMessage);

    }

    @Override

    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        // Uses the same private prefs file name that the activities pass, so the token lands in
        // the store they read through TokenManager.
        TokenManager tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        tokenManager.saveFCMToken(token);
    }

    private void chooseNotification(RemoteMessage remoteMessage) {
        // A missing type becomes the empty string, which matches no case, so the message is
        // dropped.
        String type = remoteMessage.getData().getOrDefault("type", "");
        switch (type) {
            case "payment_received":
                showNotification(remoteMessage);
            break;
        }

    }

    private void showNotification(RemoteMessage remoteMessage) {
        Intent resultIntent = new Intent(this, PaymentActivity.class);
        // payment_id is copied as a string extra and is null when the message lacks it.
        resultIntent.putExtra("payment_id", remoteMessage.getData().getOrDefault("payment_id", null));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code comes from the current time cut to an int, so notifications get
        // separate PendingIntents; FLAG_CANCEL_CURRENT replaces one that shares a code. Android 12
        // and later require the intent's mutability to be stated.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel ID given to the builder must match the one created below, or Android 8 and
        // later will not show the notification.
        if (remoteMessage.getData().size() > 0) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Payment Notification")
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(soundUri)
                    .setContentIntent(resultPendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Channels exist only from Android 8; creating one with an existing ID does not reset
            // its settings, so this may run on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Payment Notification", "Delivery Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed ID 0 makes each new payment notification replace the previous one if it is
            // still shown.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }


}
