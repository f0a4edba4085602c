/*
 * Hosts the center list: each onCreate places a new CenterFragment into the detail container,
 * replacing any fragment already there.
 */
package lk.appslanka.dth.center;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lk.appslanka.dth.R;

public class CenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);

        CenterFragment fragment = new CenterFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .commit();
    }
}
