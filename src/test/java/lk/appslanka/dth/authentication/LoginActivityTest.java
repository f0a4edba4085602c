/*
 * Runs the sign-in screen through a successful login, an empty field and a wrong password. Each
 * goes through signInAs, which waits for the server's company list before typing and pressing the
 * login button.
 */
package lk.appslanka.dth.authentication;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.pedant.SweetAlert.SweetAlertDialog;
import lk.appslanka.dth.AppTest;
import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Setting;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.sync.SyncActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher signs in to the chosen company, or goes straight on with a stored token. */
public class LoginActivityTest extends AppTest {

    @Test
    public void signInStoresTokenCompanyAndSettingsThenSyncs() {
        LoginActivity activity = signInAs("collector", "secret");
        // Login and the requests after it run over the network, so the test waits until the screen
        // has started its next activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SyncActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNotNull(tokenManager.getToken().getAccessToken());
        assertEquals("demo", Tenant.currentTenant().getCode());
        assertTrue(Setting.isEnabled("settings.payment_required"));

        // A second launcher finds the stored token and moves to the sync screen during setup
        // itself, with no wait needed.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = nextStarted(again);
        assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void emptyFieldIsMarkedAndWrongPasswordStays() {
        // An empty password is caught before any request: the password field shows an error, the
        // username field none, no dialog opens and no company is selected yet.
        LoginActivity activity = signInAs("collector", "");
        EditText password = activity.findViewById(R.id.etPassword);
        assertNotNull(password.getError());
        assertNull(((EditText) activity.findViewById(R.id.etUsername)).getError());
        assertNull(dialog());
        assertNull(Tenant.currentTenant());

        password.setText("wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        // A wrong password reaches the server. Its error message is shown in an error dialog,
        // while the token stays unset and the screen stays open.
        waitFor(() -> dialog() != null && dialog().getAlerType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals("These credentials do not match our records.", dialog().getContentText());
        assertNull(tokenManager.getToken().getAccessToken());
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));
    }

    private LoginActivity signInAs(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner companies = activity.findViewById(R.id.spCompany);
        // The company list comes from the server, so the spinner is waited on before the fields
        // are filled.
        waitFor(() -> companies.getCount() > 0);
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }
}
