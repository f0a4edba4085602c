/*
 * Home screen that shows the signed-in user in the navigation drawer header and a one-column grid
 * of tiles, each opening another screen. onCreate first shows the user kept on the device, then
 * fetchUser loads the server copy, stores it with its roles and runs setUserDetails again, which
 * rebuilds the tiles through loadItems and may block the app with a dialog. The items list is
 * shared with MainItemAdapter, and the customers tile is registered with the Event publisher until
 * onPause clears it. The drawer handles sync, logout and settings, and both sync and logout ask
 * for confirmation first.
 */
package lk.appslanka.dth.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.balance.SubscriptionBalanceAcitivity;
import lk.appslanka.dth.center.CenterActivity;
import lk.appslanka.dth.customer.CreateCustomerActivity;
import lk.appslanka.dth.customer.CustomerActivity;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Role;
import lk.appslanka.dth.entities.Setting;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.entities.User;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.payment.PaymentActivity;
import lk.appslanka.dth.reports.CollectionPrintActvity;
import lk.appslanka.dth.settings.SettingsActivity;
import lk.appslanka.dth.subscription.SubscriptionAcitivity;
import lk.appslanka.dth.sync.SyncActivity;
import lk.appslanka.dth.tutorial.TutorialAcitivity;
import lk.appslanka.dth.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Backing list shared with mAdapter; loadItems edits it in place and notifies the adapter, so
     * replacing it with a new list would leave the adapter showing the old one.
     */
    private ArrayList<MenuItemMain> items = new ArrayList<>();
    private RecyclerView lv_items;
    private MainItemAdapter mAdapter;
    private TokenManager tokenManager;
    private User user;
    /**
     * Routes badge and count updates to tiles by event name; loadItems registers the customers
     * tile under CUSTOMERS.
     */
    Event publisher = new Event();


    private TextView tvUsername;
    private TextView tvEmail;
    private ImageView ivUser;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The title comes from the current tenant, so Tenant.currentTenant() has to return a
        // tenant before this screen opens.
        setTitle(Tenant.currentTenant().getName());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        lv_items = findViewById(R.id.gv_items);
        mAdapter = new MainItemAdapter(this, items);
        lv_items.setAdapter(mAdapter);
        // A grid with a span count of 1 lays the tiles out as a single column.
        lv_items.setLayoutManager(new GridLayoutManager(this, 1));
        // Nested scrolling is turned off so the list does not take part in a scrolling parent's
        // nested scroll.
        lv_items.setNestedScrollingEnabled(false);
        // Get Access Token from SharedPreferences
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));

        // The locally stored user is shown first. fetchUser answers later and refreshes the header
        // and tiles with the server's copy.
        user = User.getRoleOfUser(this);

        fetchUser();

        // When no stored user is found, the header and tiles stay empty until fetchUser succeeds.
        if (user != null) {
            setUserDetails(user);
        }

        try {
            tvVersion = findViewById(R.id.tvVersion);
            // versionName comes from the installed package info; if the lookup throws
            // NameNotFoundException the version text is left unset.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText("Software solutions " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Fills the drawer header from user, rebuilds the tiles and then checks whether the account
     * may keep using the app. It runs once for the stored user and again after fetchUser, so each
     * check and its dialog can run on both calls.
     */
    private void setUserDetails(User user) {
        if (user != null) {
            NavigationView navigationView = findViewById(R.id.nav_view);
            // The drawer has a single header, at index 0.
            View header = navigationView.getHeaderView(0);
            tvUsername = header.findViewById(R.id.tvUsername);
            tvEmail = header.findViewById(R.id.tvEmail);
            ivUser = header.findViewById(R.id.ivUser);

            // With roles, the first role's name goes on a second line under the user's name;
            // without roles only the name is shown.
            if (user.getRoles() != null && !user.getRoles().isEmpty()) {
                tvUsername.setText(user.getName() + "\n" + user.getRoles().get(0).getName());
            } else {
                tvUsername.setText(user.getName());
            }
            tvEmail.setText(user.getEmail());
            // The avatar URL is the tenant's image base URL with the stored avatar path appended;
            // the customer drawable shows while it loads.
            Picasso.with(getApplicationContext()).load(Tenant.imageBaseUrl() + user.getAvatar()).placeholder(R.drawable.customer).into(ivUser);
            loadItems();

            // A tenant suspended for lack of payment takes priority: while this setting is on, the
            // inactive-user check is skipped. Neither dialog can be cancelled, and its OK button
            // closes this activity.
            if (Setting.isEnabled("settings.payment_required")) {
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.in_active))
                        .setContentText(getString(R.string.account_suspended_lack_of_payment))
                        .setConfirmText(getString(R.string.dialog_ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                finish();
                            }
                        });
                pDialog.setCancelable(false);
                pDialog.show();


            } else {
                // An active value of 0 marks a disabled user; any other value lets the user
                // continue.
                if (user.getActive() == 0) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.in_active))
                            .setContentText(getString(R.string.in_active_explained))
                            .setConfirmText(getString(R.string.dialog_ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    finish();
                                }
                            });
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }

        }
    }

    /**
     * Rebuilds the tile list from scratch in a fixed order, showing customers, centers, payments,
     * balance and subscription only to managers and admins. Everyone gets new customer, collect,
     * search and tutorials, so a plain user sees four tiles and a manager or admin sees nine.
     */
    private void loadItems() {
        items.clear();
        // Notifying before the null check empties the grid even when there is no user.
        mAdapter.notifyDataSetChanged();
        if (user == null) {
            return;
        }
        Runnable customerAction = new Runnable() {
            @Override
            public void run() {
                startActivity(CustomerActivity.class);

            }
        };
        // This tile carries badge 0 and the current number of saved Customer rows as its count,
        // cast from long to int.
        MenuItemMain customerItem = new MenuItemMain(getString(R.string.customer), R.drawable.customer, customerAction, 0, (int) Customer.count());
        // Registered even when the user cannot see the tile, so CUSTOMERS events still update it;
        // onPause drops the registration.
        publisher.addEventListener("CUSTOMERS", customerItem);

        if (user.isManager() || user.isAdmin()) {
            items.add(customerItem);
        }

        Runnable createCustomerAction = new Runnable() {
            @Override
            public void run() {
                startActivity(CreateCustomerActivity.class);

            }
        };
        MenuItemMain newCustomerItem = new MenuItemMain(getString(R.string.new_customer), R.drawable.customer_new, createCustomerAction);
        items.add(newCustomerItem);

        Runnable collectAction = new Runnable() {
            @Override
            public void run() {
                startActivity(CollectionPrintActvity.class);

            }
        };
        MenuItemMain collectItem = new MenuItemMain(getString(R.string.collect), R.drawable.printer_setting, collectAction);
        items.add(collectItem);

        Runnable centersAction = new Runnable() {
            @Override
            public void run() {
                startActivity(CenterActivity.class);
            }
        };
        MenuItemMain centersItem = new MenuItemMain(getString(R.string.centers), R.drawable.center, centersAction);

        if (user.isManager() || user.isAdmin()) {
            items.add(centersItem);
        }

        Runnable paymentsAction = new Runnable() {
            @Override
            public void run() {
                startActivity(PaymentActivity.class);
            }
        };
        MenuItemMain paymentsItem = new MenuItemMain(getString(R.string.payments), R.drawable.payments, paymentsAction);
        if (user.isManager() || user.isAdmin()) {
            items.add(paymentsItem);
        }

        Runnable balanceAction = new Runnable() {
            @Override
            public void run() {
                startActivity(SubscriptionBalanceAcitivity.class);

            }
        };
        MenuItemMain balanceItem = new MenuItemMain(getString(R.string.total_balance), R.drawable.balance, balanceAction);

        if (user.isManager() || user.isAdmin()) {
            items.add(balanceItem);
        }

        // Search opens the same CustomerActivity as the customers tile.
        Runnable searchAction = new Runnable() {
            @Override
            public void run() {
                startActivity(CustomerActivity.class);

            }
        };
        MenuItemMain searchItem = new MenuItemMain(getString(R.string.search), R.drawable.customersearch, searchAction);
        items.add(searchItem);

        Runnable subscriptionAction = new Runnable() {
            @Override
            public void run() {
                startActivity(SubscriptionAcitivity.class);
            }
        };
        MenuItemMain subscriptionItem = new MenuItemMain(getString(R.string.subscription), R.drawable.subscription, subscriptionAction);

        if (user.isManager() || user.isAdmin()) {
            items.add(subscriptionItem);
        }

        Runnable tutorialAction = new Runnable() {
            @Override
            public void run() {
                startActivity(TutorialAcitivity.class);

            }
        };
        MenuItemMain tutorialItem = new MenuItemMain(getString(R.string.tutorials), R.drawable.tutorial, tutorialAction);
        items.add(tutorialItem);

        // One notify after all the adds lets the grid redraw with the finished list.
        mAdapter.notifyDataSetChanged();

    }


    /**
     * Back closes an open drawer first; only with the drawer shut does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Clears every registration, including the customers tile, so doEvent reaches no tile
        // until loadItems registers it again.
        publisher.removeAllEventListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on each resume so the offline banner is updated every time the screen comes
        // back.
        checkOfflineData();
        Utils.checkDateTimeAutomaticEnable(this);
    }

    /**
     * Shows the offline banner only when Utils reports offline data, and makes tapping it ask to
     * sync. The click listener is set on every call, replacing the one set before.
     */
    private void checkOfflineData() {

        TextView tvOffline = findViewById(R.id.tvOffline);
        if (Utils.isNotAvailableOfflineData()) {
            tvOffline.setVisibility(View.GONE);
        } else {

            tvOffline.setVisibility(View.VISIBLE);
        }


        tvOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sync();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the drawer choices, then always closes the drawer; returning true marks the chosen
     * item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_sync) {
            sync();
        } else if (id == R.id.nav_logout) {
            // Logout goes ahead only when Utils allows the data to be removed; otherwise a warning
            // tells the user to sync to the cloud first.
            if (Utils.canRemoveData()) {
                deleteAppData();
            } else {

                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Offline Data exist")
                        .setContentText("You can not remove the application data before sync the data to cloud")
                        .show();
            }

        } else if (id == R.id.nav_settings) {
            startActivity(SettingsActivity.class);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Asks for confirmation, then runs the pm clear command for this package, which erases all
     * data the app has stored, including the saved token. Errors starting the command are only
     * printed.
     */
    private void deleteAppData() {
        new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setContentText(getString(R.string.are_you_sure_logout))
                .setCancelText(getString(R.string.no))
                .setTitleText(getString(R.string.logout))
                .setConfirmText(getString(R.string.save))
                .setCustomImage(R.drawable.logout)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        try {
                            Context context = getApplicationContext();
                            String packageName = context.getPackageName();
                            Runtime runtime = Runtime.getRuntime();
                            runtime.exec("pm clear "+packageName);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();


    }

    /**
     * Asks before opening SyncActivity and passes SYNC_FORCE as true for that screen to read.
     */
    private void sync() {

        new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setContentText(getString(R.string.are_you_sure_sync))
                .setCancelText(getString(R.string.no))
                .setTitleText(getString(R.string.sync))
                .setConfirmText(getString(R.string.save))
                .setCustomImage(R.drawable.sync)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                        Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
                        intent.putExtra("SYNC_FORCE", true);
                        startActivity(intent);
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Overload that starts a screen by its class using the application context; every tile and the
     * settings entry go through it.
     */
    private void startActivity(Class c) {
        Intent i = new Intent(getApplicationContext(), c);
        startActivity(i);
    }


    /**
     * Loads the signed-in user from the server with the saved token. enqueue returns at once and
     * Retrofit calls back later on the main thread, so the UI updates in onResponse happen after
     * onCreate has finished.
     */
    void fetchUser() {

        Call<User> call = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager)
                .user();
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.w("PASS", "onResponse: " + response);

                // Non-success responses are dropped without a message; only a network failure
                // shows the error toast.
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (user == null) {
                        return;
                    }
                    // A body without a name is treated as unusable and leaves the stored user
                    // untouched.
                    if (user.getName() == null) {
                        return;
                    }
                    tokenManager.saveUser(user);
                    SugarRecord.save(user);

                    List<Role> roles = user.getRoles();
                    // Roles are replaced as a whole only when the server sends at least one; a
                    // null or empty list keeps the roles already stored. Each role's pivot row is
                    // saved separately after the roles.
                    if (roles != null && !roles.isEmpty()) {
                        SugarRecord.deleteAll(Role.class);
                        SugarRecord.saveInTx(roles);
                        for (Role role : roles) {
                            SugarRecord.save(role.getPivot());
                        }
                    }

                    // The user is read back from local storage instead of taken from the response,
                    // so the header uses the same lookup as onCreate.
                    MainActivity.this.user = User.getRoleOfUser(MainActivity.this);
                    setUserDetails(MainActivity.this.user);

                    sendRegistrationToServer(MainActivity.this.user);

                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(MainActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        });

    }

    private void sendRegistrationToServer(User user) {
        // Skips the call when no FCM token is saved or there is no user; the token is checked
        // first, so getFCMToken has to return a non-null value.
        if (tokenManager.getFCMToken().isEmpty() || user == null) {
            return;
        }
        user.setFcmt(tokenManager.getFCMToken());
        Call<User> call = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager)
                .saveFCMToken(user);
        // The reply is ignored either way; the token is sent again after the next successful
        // fetchUser.
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });


    }
}
