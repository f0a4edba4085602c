/*
 * Decides at start-up whether to run the initial data sync before opening the main screen. Users
 * without an access token go to LoginActivity; otherwise the sync account is registered, and if
 * the first-time flag is "1" or the SYNC_FORCE extra is set an immediate sync is requested and
 * this screen waits, else MainActivity opens at once. While resumed, a non-exported receiver reads
 * ACTION_RUNNING_SYNC broadcasts carrying COUNT and MESSAGE, shows each message, and when COUNT
 * reaches TABLES_COUNT records that the first sync is done and moves on to MainActivity.
 */
package lk.appslanka.dth.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import lk.appslanka.dth.R;
import lk.appslanka.dth.authentication.LoginActivity;
import lk.appslanka.dth.main.MainActivity;
import lk.appslanka.dth.network.TokenManager;

public class SyncActivity extends AppCompatActivity {
    private final String TAG = SyncActivity.class.getSimpleName();
    // Number of sync progress broadcasts that mark a completed initial sync
    private int TABLES_COUNT = 7;

    public static final String ACTION_RUNNING_SYNC = "lk.appslanka.dth.ACTION_RUNNING_SYNC";
    private static IntentFilter syncIntentFilter = new IntentFilter(ACTION_RUNNING_SYNC);


    /**
     * COUNT defaults to 0 when absent, so a broadcast without it only updates the progress text;
     * the count test comes first, so the finishing broadcast leaves even without the action check.
     */
    private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra("COUNT", 0);
            String message = intent.getStringExtra("MESSAGE");
            String action = intent.getAction();
            tvMessage.setText(message);
            Log.d("QD", " ***************** count: "+count+" Message: " + message + " action: " + action);
            if (count == TABLES_COUNT) {
                tokenManager.saveFirstTime();
                progressBar.setVisibility(View.GONE);
                tvUsername.setVisibility(View.GONE);
                Intent i = new Intent(SyncActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else if (action.equals(ACTION_RUNNING_SYNC)) {
                progressBar.setVisibility(View.VISIBLE);
                tvUsername.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            }

        }
    };

    /**
     * Registering here and unregistering in onPause means progress is handled only while the
     * screen is in front; broadcasts sent while it is paused are not received.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(this, syncBroadcastReceiver, syncIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(syncBroadcastReceiver);
        super.onPause();
    }

    private TextView tvUsername, tvMessage;
    private ProgressBar progressBar;
    TokenManager tokenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        tvUsername = findViewById(R.id.tvUsername);
        progressBar = findViewById(R.id.progressBar);
        tvMessage = findViewById(R.id.tvMessage);

        // TokenManager is a singleton read from this preferences file, holding the token, user and
        // first-time flag.
        String PREF_FILE_NAME = "prefs";
        SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        tokenManager = TokenManager.getInstance(preferences);

        // Without a stored access token the user signs in first.
        if (tokenManager.getToken().getAccessToken() == null) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
            return;
        }

        // The account must be registered and marked syncable before performSync can request a sync
        // for it.
        initilizeSyncAccount();

        if (tokenManager.getFirstTime().equals("1") || getIntent().getBooleanExtra("SYNC_FORCE", false)) {
            performSync();
            // Greets the signed-in user by name while the sync runs.
            tvUsername.setText(getString(R.string.hello)+"\n"+tokenManager.getUser().getName());
        } else {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Requests a manual, expedited sync unless one is already active, then turns on the
     * device-wide master auto-sync and this account's auto-sync if either is off, so periodic
     * syncs can run later.
     */
    private void performSync() {
        Account a = new Account("dth", "lk.appslanka.dth");
        if (!ContentResolver.isSyncActive(a, "lk.appslanka.dth.provider")) {
            Bundle b = new Bundle();
            b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(a, "lk.appslanka.dth.provider", b);
            Log.d(TAG, "******************* Force Sync");
        } else {
            Log.d(TAG, "******************* Sync is pending");
        }

        boolean isSync = ContentResolver.getSyncAutomatically(a, "lk.appslanka.dth.provider");
        if (!ContentResolver.getMasterSyncAutomatically()) {
            ContentResolver.setMasterSyncAutomatically(true);
        }

        if (!isSync) {
            ContentResolver.setSyncAutomatically(a, "lk.appslanka.dth.provider", true);
        }
    }

    /**
     * Adds the sync account with no password or extras; if it already exists the add has no effect
     * and its result is ignored. It is then marked syncable, set to sync automatically, and given
     * a periodic sync every 3600 seconds, one hour.
     */
    private void initilizeSyncAccount() {
        Account a = new Account("dth", "lk.appslanka.dth");
        AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);

        accountManager.addAccountExplicitly(a, null, null);

        ContentResolver.setIsSyncable(a, "lk.appslanka.dth.provider", 1);
        ContentResolver.setSyncAutomatically(a, "lk.appslanka.dth.provider", true);

        ContentResolver.addPeriodicSync(a, "lk.appslanka.dth.provider", Bundle.EMPTY, 3600);
    }
}
