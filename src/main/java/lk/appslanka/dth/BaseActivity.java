package lk.appslanka.dth;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of some screens.
 */
public class BaseActivity extends AppCompatActivity {
}
