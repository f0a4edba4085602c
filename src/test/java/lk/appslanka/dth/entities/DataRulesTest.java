/*
 * Checks the data layer's rules against the rows a test sign-in and its sync leave in the local
 * store. The rules covered are payment queries by period and customer, role and setting lookups,
 * the unsent-row checks that decide whether local data may be removed, and the decimal filter on
 * amount fields. Expected ids, names and flags follow from the test server's fixture data. Tests
 * that never call signIn see no signed-in user.
 */
package lk.appslanka.dth.entities;

import android.widget.EditText;

import com.google.gson.Gson;
import com.orm.SugarRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.AppTest;
import lk.appslanka.dth.utils.DecimalDigitsInputFilter;
import lk.appslanka.dth.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer's rules, on the rows a sign-in and a complete sync store. */
public class DataRulesTest extends AppTest {

    /**
     * Every expected list runs newest first and is compared in order, so both the filtering and
     * the sort are checked. The third argument restricts the query to one customer.
     */
    @Test
    public void paymentsOfAPeriodOrCustomerLeaveOutRemovedOnes() throws Exception {
        signIn("manager");
        assertEquals("[p5, p3, p2, p1]", ids(Payment.getPayments(context, null, null, null)));
        assertEquals("[p3, p2]", ids(Payment.getPayments(context, "2025-10-12 11:30:00", "2025-11-05 09:45:00", null)));
        List<Payment> ofCu1 = Payment.getPayments(context, null, null, "cu1");
        assertEquals("[p2, p1]", ids(ofCu1));
        // Each payment comes back with its customer, center and receiver already resolved, so
        // callers need no further lookups.
        assertEquals("Kamal Perera", ofCu1.get(0).getCustomer().getName());
        assertEquals("Kandy Town", ofCu1.get(0).getCenter().getName());
        // The manager is signed in, yet this payment names the collector, so the receiver is read
        // from the payment itself rather than from the current user.
        assertEquals("Colin Collector", ofCu1.get(0).get_receivedBy());
        assertEquals("Mona Manager", Payment.getPayments(context, "2025-11-05 00:00:00", "2025-11-06 00:00:00", null)
                .get(0).get_receivedBy());
    }

    @Test
    public void rolesSettingsAndNics() throws Exception {
        // Before any sign-in there is no user, and the role lookup returns null rather than
        // failing.
        assertNull(User.getRoleOfUser(context));
        // The setting is placed on the server before signIn so that the sign-in sync brings it
        // into the local store.
        server.setSetting("demo", "settings.flag", "true");
        signIn("collector");
        User user = User.getRoleOfUser(context);
        assertEquals("Colin Collector", user.getName());
        assertFalse(user.isManager() || user.isAdmin());
        // Saving an Admin role together with its pivot row, which links user 1 to role 9, is
        // enough to make the signed-in collector an admin. This shows the role check reads the
        // local role and pivot tables, and both rows must be saved.
        Role admin = new Gson().fromJson("{\"id\": 9, \"name\": \"Admin\", \"pivot\": {\"user_id\": 1, \"role_id\": 9}}",
                Role.class);
        SugarRecord.save(admin);
        SugarRecord.save(admin.getPivot());
        assertTrue(User.getRoleOfUser(context).isAdmin());

        signIn("manager");
        assertTrue(User.getRoleOfUser(context).isManager());
        assertFalse(User.getRoleOfUser(context).isAdmin());

        // Setting.isEnabled accepts the string "true" from the server. It is false for a setting
        // stored as off and for a key that does not exist, so an unknown key never throws.
        assertTrue(Setting.isEnabled("settings.payment_required"));
        assertTrue(Setting.isEnabled("settings.flag"));
        assertFalse(Setting.isEnabled("settings.location_management"));
        assertFalse(Setting.isEnabled("settings.unknown"));

        // The lookup matches the stored number exactly, so a number that differs only in its last
        // character is not found.
        assertTrue(Customer.isExist("901234567v"));
        assertFalse(Customer.isExist("901234567X"));
    }

    /**
     * No one signs in here, so removal starts out allowed. A single customer with sent 0 is enough
     * to block it.
     */
    @Test
    public void unsentRowsBlockRemovalOfData() {
        assertTrue(Utils.canRemoveData());
        Customer customer = new Customer();
        customer.setSent(0);
        SugarRecord.save(customer);
        assertFalse(Utils.canRemoveData());
        customer.setSent(1);
        SugarRecord.save(customer);
        // A new Payment is saved without calling setSent, yet it counts as offline data, so a
        // fresh payment defaults to unsent.
        Payment payment = new Payment();
        payment.setPaymentId("offline");
        SugarRecord.save(payment);
        assertFalse(Utils.isNotAvailableOfflineData());
        payment.setSent(1);
        SugarRecord.save(payment);
        assertTrue(Utils.isNotAvailableOfflineData());
    }

    /**
     * With limits (6, 2), "123456" fills the integer part. The next "7" is refused as a seventh
     * integer digit. "." is accepted, then "7" and "8", and "9" is refused as a third decimal
     * digit, which leaves 123456.78.
     */
    @Test
    public void amountsKeepSixDigitsBeforeAndTwoAfterThePoint() {
        EditText amount = new EditText(context);
        amount.setFilters(new DecimalDigitsInputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        for (String typed : new String[]{"123456", "7", ".", "7", "8", "9"}) {
            amount.append(typed);
        }
        assertEquals("123456.78", amount.getText().toString());
        // Inserting a digit at the front would make seven integer digits, so the filter refuses
        // the insert and the text stays the same.
        amount.getText().insert(0, "1");
        assertEquals("123456.78", amount.getText().toString());
    }

    /**
     * Builds "[id, id, …]" with List.toString, so the assertions compare both membership and
     * order.
     */
    private static String ids(List<Payment> payments) {
        List<String> ids = new ArrayList<>();
        for (Payment payment : payments) {
            ids.add(payment.getPaymentId());
        }
        return ids.toString();
    }
}
