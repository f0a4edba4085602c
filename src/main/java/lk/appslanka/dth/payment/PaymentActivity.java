/*
 * Shows a Payments screen by placing a new PaymentFragment into item_detail_container, handing it
 * a customer argument that is explicitly null.
 */
package lk.appslanka.dth.payment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lk.appslanka.dth.R;

public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setTitle("Payments");

        PaymentFragment fragment = new PaymentFragment();
        Bundle arguments = new Bundle();
        // The customer key is set with a null value rather than left out.
        arguments.putSerializable("customer", null);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.item_detail_container, fragment).commit();
    }
}
