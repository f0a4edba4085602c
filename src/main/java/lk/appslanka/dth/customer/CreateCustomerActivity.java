/*
 * Form screen that creates a new customer or edits one passed in the intent, stores it locally,
 * then uploads it. onCreate binds the views and attaches text watchers that copy input into the
 * shared customer object. It also sets up date pickers that fill the connectionFrom and
 * disconnectAt strings, and a GPS switch that writes coordinates. Save runs isValidated, then
 * saveCustomer, which copies every field onto the customer, saves it through SugarRecord with sent
 * 0, and calls postCustomer to send all unsent rows. Results appear in a SweetAlertDialog whose
 * success confirm syncs and closes the screen.
 */
package lk.appslanka.dth.customer;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.orm.SugarRecord;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lk.appslanka.dth.R;
import lk.appslanka.dth.authentication.LoginActivity;
import lk.appslanka.dth.center.CenterAdapter;
import lk.appslanka.dth.center.CenterBottomSheetFragment;
import lk.appslanka.dth.entities.Center;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Setting;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.utils.Constants;
import lk.appslanka.dth.utils.DecimalDigitsInputFilter;
import lk.appslanka.dth.utils.GPSTracker;
import lk.appslanka.dth.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the center adapter's listener so that onSelected can receive a chosen Center and
 * attach it to the customer being edited.
 */
public class CreateCustomerActivity extends AppCompatActivity implements CenterAdapter.OnCenterSelectedListener {
    private EditText etName;
    private EditText etAddress;
    private EditText etCenter;
    private EditText etPhone;
    private EditText etEmail;
    private EditText etNote;
    private EditText etNic;
    private EditText etBf;
    private EditText etMobile;
    private EditText etSubscription;
    private EditText etConnectionFees;
    private TextView tvConnectionFrom;
    private TextView tvDisconnectAt;
    private LinearLayout llFrom;
    private LinearLayout llUntil;
    private Button btnSave;
    private SwitchMaterial swGetLocation;
    /**
     * The one record that the text watchers, date pickers, GPS switch and saveCustomer all write
     * to; onCreate replaces this initial instance with the intent extra or a fresh Customer.
     */
    private Customer customer = new Customer();
    public String TAG = "CreateCustomerActivity";
    /**
     * Holds the disconnect date chosen in the picker and seeds that picker; it starts at the
     * current time, even in edit mode.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Same role as myCalendar, but for the connection start date behind llFrom.
     */
    final Calendar myCalendarConnetionFrom = Calendar.getInstance();
    /**
     * Dates kept as strings in Constants.dateFormatMySQL form; they are empty until a picker sets
     * them or edit mode copies them from the record, and saveCustomer writes them to the customer
     * as they stand.
     */
    private String disconnectAt = "";
    private String connectionFrom = "";
    /**
     * True in edit mode; it turns off both NIC duplicate checks so a customer keeps its own NIC.
     */
    private boolean update = false;
    private DatePickerDialog.OnDateSetListener connectionFromListner;
    private DatePickerDialog.OnDateSetListener date;
    private SweetAlertDialog sweetAlertDialog;

    TokenManager tokenManager;
    ApiService service;
    /**
     * Holds the most recent upload request made by postCustomer.
     */
    Call<Customer> call;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("customer", customer);
        outState.putSerializable("center", center);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the restored customer and center replace the ones set
        // there. The watchers read the field, so they then write into the restored object.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            customer = (Customer) savedInstanceState.getSerializable("customer");
            center = (Center) savedInstanceState.getSerializable("center");

        }

    }

    private Center center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_customer);
        etName = findViewById(R.id.etName);
        etAddress = findViewById(R.id.etAddress);
        etCenter = findViewById(R.id.etCenter);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);
        etNote = findViewById(R.id.etNote);
        etNic = findViewById(R.id.etNic);
        etMobile = findViewById(R.id.etMobile);
        etConnectionFees = findViewById(R.id.etConnectionFees);
        tvConnectionFrom = findViewById(R.id.tvConnectionFrom);
        tvDisconnectAt = findViewById(R.id.tvDisconnectAt);
        etSubscription = findViewById(R.id.etSubscription);
        etBf = findViewById(R.id.etBf);
        btnSave = findViewById(R.id.btnSave);
        llFrom = findViewById(R.id.llFrom);
        llUntil = findViewById(R.id.llUntil);
        swGetLocation = findViewById(R.id.swGetLocation);
        // The token is read from the private "prefs" preferences file and is checked below before
        // any network service is built.
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        InputFilter[] FilterArray = new InputFilter[1];
        // A single filter instance is shared by the three amount fields below.
        FilterArray[0] = new DecimalDigitsInputFilter(7, 2);

        etBf.setFilters(FilterArray);
        etSubscription.setFilters(FilterArray);
        etConnectionFees.setFilters(FilterArray);
        swGetLocation.setVisibility(View.GONE);
        if (Setting.isEnabled("settings.location_management")) {
            swGetLocation.setVisibility(View.VISIBLE);
        } else {
            swGetLocation.setVisibility(View.GONE);
        }

        // Without a stored access token the user signs in first.
        if (tokenManager.getToken().getAccessToken() == null) {
            // The return stops onCreate before service is created or any listener is attached, so
            // nothing else on this screen runs after the redirect.
            startActivity(new Intent(CreateCustomerActivity.this, LoginActivity.class));
            finish();
            return;
        }
        service = RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager);

        // A "customer" extra means edit mode. Without it this yields null, and the else branch
        // builds a new record.
        customer = (Customer) getIntent().getSerializableExtra("customer");
        // Default balance, overwritten by setCustomerDetails when the record already has a cf
        // value.
        etBf.setText("0.00");
        if (customer != null) {
            setTitle(getString(R.string.modify_customer));
            // This runs before the text watchers are attached further down, so filling the fields
            // here neither triggers their error messages nor writes back into customer.
            setCustomerDetails();
            update = true;
            // Copying the stored dates means a save without touching the pickers keeps the
            // existing values, which may be null if the record has none.
            connectionFrom = customer.getConnectionFrom();
            disconnectAt = customer.getDisconnectAt();
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            // If the id matches no local Center, etCenter stays empty, and isValidated will later
            // open the center picker instead of saving.
            if (customer.getCenterId() != null) {
                center = Center.getCenter(customer.getCenterId());
                if (center != null) {
                    etCenter.setText(center.getName());
                }
            }

        } else {
            setTitle(getString(R.string.new_customer));
            update = false;
            customer = new Customer();
            // A new customer gets a random UUID as its id on the client side before it is ever
            // uploaded.
            customer.setCustomerId(UUID.randomUUID().toString());
            // Prefilled amounts apply only to new customers; an edited customer shows its own
            // values from setCustomerDetails.
            etSubscription.setText("450.00");
            etConnectionFees.setText("2800.00");
        }
        if (Setting.isEnabled("settings.location_management")) {
            swGetLocation.setVisibility(View.VISIBLE);

            // One tracker serves the listener. Coordinates are taken at the moment the switch
            // turns on, and turning it off leaves the last values on the customer.
            GPSTracker gpsTracker = new GPSTracker(CreateCustomerActivity.this);
            // Coordinates are read when the user turns the switch on.
            swGetLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        customer.setLongtitute(gpsTracker.getLongitude());
                        customer.setLat(gpsTracker.getLatitude());
                    }
                }
            });
        } else {
            swGetLocation.setVisibility(View.GONE);
        }

        // With no center yet, which is always the case for a new customer, the picker sheet opens
        // right away.
        if (customer.getCenterId() == null) {
            showCenters();

        }

        // Each watcher below follows one pattern: non-empty text is copied into customer, and
        // empty text may show an error. saveCustomer re-reads these fields anyway, so the watchers
        // mainly give instant feedback.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    customer.setName(editable.toString());
                    etName.setError(null);
                } else {
                    etName.setError(getString(R.string.name_is_required));
                }
            }
        });
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    customer.setMobile(editable.toString());
                    etMobile.setError(null);
                } else {
                    etMobile.setError(getString(R.string.required));
                }
            }
        });

        // Clearing this field shows no error and keeps the previous fee on customer; isValidated
        // still rejects an empty value.
        etConnectionFees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    customer.setConnectionFees(editable.toString());
                    etConnectionFees.setError(null);
                }
            }
        });


        // Empty text shows the address error; non-empty text only updates customer.
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    customer.setAddress(editable.toString());
                } else {
                    etAddress.setError(getString(R.string.address_is_required));
                }
            }
        });
        // Works like the address watcher, with the phone error message.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    customer.setPhone(editable.toString());
                } else {
                    etPhone.setError(getString(R.string.phone_is_required));
                }
            }
        });


        etSubscription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Non-empty text is copied to customer; empty text is ignored here and rejected by
            // isValidated.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    if (!editable.toString().isEmpty()) {
                        customer.setSubscription(editable.toString());
                    } else {
                        etSubscription.setError(getString(R.string.not_a_valid_amount));
                    }

                }
            }
        });

        connectionFromListner = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendarConnetionFrom.set(Calendar.YEAR, year);
                myCalendarConnetionFrom.set(Calendar.MONTH, monthOfYear);
                myCalendarConnetionFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The record gets the MySQL-format string, while the label shows display format.
                // isValidated tests this label, so a new customer cannot be saved until a date is
                // picked.
                connectionFrom = Constants.dateFormatMySQL.format(myCalendarConnetionFrom.getTime());
                tvConnectionFrom.setText(Constants.dateFormatForDisplay.format(myCalendarConnetionFrom.getTime()));

            }

        };

        llFrom.setOnClickListener(new View.OnClickListener() {

            // when llFrom is clicked
            @Override
            public void onClick(View arg0) {
                // The dialog opens on the last date picked, or on today the first time.
                new DatePickerDialog(CreateCustomerActivity.this, connectionFromListner, myCalendarConnetionFrom
                        .get(Calendar.YEAR), myCalendarConnetionFrom.get(Calendar.MONTH),
                        myCalendarConnetionFrom.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Same flow as the connection date, except that isValidated does not require this
                // date.
                disconnectAt = Constants.dateFormatMySQL.format(myCalendar.getTime());
                tvDisconnectAt.setText(Constants.dateFormatForDisplay.format(myCalendar.getTime()));

            }

        };

        llUntil.setOnClickListener(new View.OnClickListener() {

            // when llUntil is clicked
            @Override
            public void onClick(View arg0) {
                new DatePickerDialog(CreateCustomerActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only non-empty notes are copied here; saveCustomer reads the field directly, so
                // a cleared note is still saved as empty.
                if (!editable.toString().isEmpty()) {
                    customer.setNote(editable.toString());
                }
            }
        });

        // The NIC is checked against local records only for new customers. The check uses the
        // trimmed text, while the stored value is the upper-cased text without trimming.
        etNic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    if (!update && Customer.isExist(etNic.getText().toString().trim())) {
                        etNic.setError("This NIC is already exist");
                    } else {
                        customer.setNic(editable.toString().toUpperCase());
                    }

                } else {
                    etNic.setError(getString(R.string.required));
                }
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {

            // when the button is clicked
            @Override
            public void onClick(View arg0) {
                // An invalid form has already marked its first problem field in isValidated, so
                // the toast only adds a general hint.
                if (isValidated()) {
                    saveCustomer();
                } else {
                    Toast.makeText(CreateCustomerActivity.this, "Fill or Select all the fields", Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, marking only that
     * field. For example, with name and phone both empty, only name gets an error. Mobile, email
     * and the disconnect date are never required. The duplicate-NIC check that follows runs
     * whatever the earlier result was, and it can turn a passing form invalid.
     */
    public boolean isValidated() {
        boolean valid = false;
        if (etName.getText().toString().trim().isEmpty()) {
            etName.setError(getString(R.string.name_is_required));
        } else if (etNic.getText().toString().trim().isEmpty()) {
            etNic.setError(getString(R.string.nic_is_required));
        } else if (etPhone.getText().toString().trim().isEmpty()) {
            etPhone.setError(getString(R.string.phone_is_required));
        } else if (etAddress.getText().toString().trim().isEmpty()) {
            etAddress.setError(getString(R.string.address_is_required));
        } else if (etSubscription.getText().toString().trim().isEmpty()) {
            etSubscription.setError(getString(R.string.subscription_is_required));
        } else if (etConnectionFees.getText().toString().trim().isEmpty()) {
            etConnectionFees.setError(getString(R.string.connection_fees_is_required));
        } else if (tvConnectionFrom.getText().toString().isEmpty()) {
            // The date label can be filled only by the picker or by edit mode, so it is flagged by
            // colouring its row rather than by setting an error.
            llFrom.setBackgroundColor(ContextCompat.getColor(this, R.color.red_btn_bg_color));
        } else if (etCenter.getText().toString().isEmpty()) {
            // A missing center opens the picker sheet instead of showing an error message.
            showCenters();
        } else {
            valid = true;
        }
        // Checked separately so that a duplicate NIC is flagged even when an earlier field has
        // already failed.
        if (!update && Customer.isExist(etNic.getText().toString().trim())) {
            etNic.setError(getString(R.string.nic_is_already_exist));
            valid = false;
        }
        return valid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_customer, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.show_centers) {
            // The menu item lets the user change the center at any time, not only when none is
            // set.
            showCenters();

        }

        return super.onOptionsItemSelected(item);
    }

    private void showCenters() {
        // A new sheet instance is made on each call and shown through the support fragment
        // manager.
        CenterBottomSheetFragment centerBottomSheetFragment = new CenterBottomSheetFragment();
        if (!centerBottomSheetFragment.isVisible()) {
            centerBottomSheetFragment.show(getSupportFragmentManager(), centerBottomSheetFragment.getTag());
        }
    }


    /**
     * Posts all customers not yet sent to the server.
     */

    void postCustomer() {

        // The progress dialog stays up until showAnimation replaces it with the result.
        showAnimation("Saving", SweetAlertDialog.PROGRESS_TYPE);

        // Picks up every local row with sent = 0. This includes the customer just saved and any
        // earlier ones that were not uploaded, and the whole list goes in one request.
        List<Customer> customers = SugarRecord.findWithQuery(Customer.class, "SELECT * FROM  customer where sent = 0");
        call = service.postCustomer(customers);

        call.enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                // The success dialog appears only when a body comes back.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        showAnimation(getString(R.string.successfully_saved), SweetAlertDialog.SUCCESS_TYPE);
                    }
                } else if (response.code() == 422) {
                    showAnimation(getString(R.string.nic_is_already_exist), SweetAlertDialog.ERROR_TYPE);
                } else {
                    // Any other error status is shown with the text that Utils.errorMessage
                    // extracts from the response.
                    showAnimation("Error" + Utils.errorMessage(response), SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t) {
                // On a network failure this screen leaves the local row at sent = 0, so a later
                // postCustomer query selects it again.
                showAnimation("Error" + t.getMessage(), SweetAlertDialog.ERROR_TYPE);
            }
        });
    }


    /**
     * Copies every form value onto customer, overwriting what the watchers wrote. It then saves
     * locally before calling postCustomer, because postCustomer selects unsent rows from the
     * database and would miss a customer not yet saved.
     */
    private void saveCustomer() {


        customer.setName(etName.getText().toString());
        customer.setAddress(etAddress.getText().toString());
        customer.setMobile(etMobile.getText().toString());
        customer.setPhone(etPhone.getText().toString());
        customer.setEmail(etEmail.getText().toString());
        // Setting sent to 0 marks the row as not uploaded, which is exactly what the query in
        // postCustomer selects.
        customer.setSent(0);
        customer.setCustomerTypeId(1);
        customer.setNic(etNic.getText().toString().toUpperCase());
        customer.setNote(etNote.getText().toString());
        customer.setSubscription(etSubscription.getText().toString());
        customer.setConnectionFrom(connectionFrom);
        customer.setDisconnectAt(disconnectAt);
        customer.setConnectionFees(etConnectionFees.getText().toString());
        // The value of the etBf field is stored in the customer's cf property.
        customer.setCf(etBf.getText().toString());
        SugarRecord.save(customer);
        postCustomer();

    }


    /**
     * Does nothing once the activity is finishing. Otherwise it closes any dialog already showing
     * and opens a new, non-cancelable one. Only the success type gets a confirm handler, so error
     * dialogs just close and leave the form open for another try.
     */
    private void showAnimation(String message, int outcome) {
        if (!isFinishing()) {
            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                sweetAlertDialog.dismissWithAnimation();
            }
            sweetAlertDialog = new SweetAlertDialog(this, outcome);
            if (outcome == SweetAlertDialog.SUCCESS_TYPE) {
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Confirming a success runs Utils.performSync and then closes the screen.
                        Utils.performSync();
                        finish();

                    }
                });
            }
            sweetAlertDialog.setTitleText(getString(R.string.customer));
            sweetAlertDialog.setContentText(message);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();

        }
    }

    /**
     * Fills the form from an existing customer and leaves any null property at its layout or
     * default text. Stored dates are parsed from MySQL format and shown in display format; if a
     * date cannot be parsed, its label shows a placeholder instead.
     */
    private void setCustomerDetails() {


        if (customer != null) {
            if (customer.getName() != null) {
                etName.setText(customer.getName());
            }
            if (customer.getAddress() != null) {
                etAddress.setText(customer.getAddress());
            }
            if (customer.getEmail() != null) {
                etEmail.setText(customer.getEmail());
            }
            if (customer.getPhone() != null) {
                etPhone.setText(customer.getPhone());
            }
            if (customer.getNote() != null) {
                etNote.setText(customer.getNote());
            }
            if (customer.getMobile() != null) {
                etMobile.setText(customer.getMobile());
            }
            if (customer.getNic() != null) {
                etNic.setText(customer.getNic());
            }
            if (customer.getCf() != null) {
                etBf.setText(customer.getCf());
            }
            if (customer.getConnectionFrom() != null) {
                try {
                    Date date = Constants.dateFormatMySQL.parse(customer.getConnectionFrom());
                    tvConnectionFrom.setText(Constants.dateFormatForDisplay.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    tvConnectionFrom.setText("-- / -- / ----");
                }

            }

            if (customer.getDisconnectAt() != null) {
                try {
                    Date date = Constants.dateFormatMySQL.parse(customer.getDisconnectAt());
                    tvDisconnectAt.setText(Constants.dateFormatForDisplay.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    tvDisconnectAt.setText("-- / -- / ----");
                }

            }
            if (customer.getSubscription() != null) {
                etSubscription.setText(customer.getSubscription());
            }
            if (customer.getConnectionFees() != null) {
                etConnectionFees.setText(customer.getConnectionFees());

            }
            // The button label becomes the update text to show edit mode.
            btnSave.setText(getString(R.string.update));
        }

    }

    /**
     * Stores the selected center's id on customer and shows its name, which lets isValidated's
     * center check pass.
     */
    @Override
    public void onSelected(Center center) {
        customer.setCenterId(center.getCenterId());
        etCenter.setText(center.getName());
    }
}
