/*
 * Hosts a CustomerFragment in item_detail_container and passes along the intent's optional
 * "center" extra as a fragment argument.
 */
package lk.appslanka.dth.customer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Center;

public class CustomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        Center center = (Center) getIntent().getSerializableExtra("center");
        CustomerFragment fragment = new CustomerFragment();
        Bundle arguments = new Bundle();
        // Without a center the fragment still gets arguments, but as an empty Bundle.
        if (center != null) {
            arguments.putSerializable("center", center);
        }
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .commit();
    }
}
