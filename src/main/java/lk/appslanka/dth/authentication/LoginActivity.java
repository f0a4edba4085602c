package lk.appslanka.dth.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Setting;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.network.AccessToken;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.AppService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;
import lk.appslanka.dth.sync.SyncActivity;
import lk.appslanka.dth.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. With a stored access token it goes straight on to SyncActivity. Otherwise the user
 * picks a company from the central service's list and signs in to that company's API.
 */
public class LoginActivity extends AppCompatActivity {

    private Spinner spCompany;
    private EditText etUsername, etPassword;
    private Button btnLogin;
    private TokenManager tokenManager;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Same order as the names in the spinner, so the selected position picks the company.
     */
    private List<Tenant> tenants = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE));
        if (tokenManager.getToken().getAccessToken() != null) {
            openSync();
            return;
        }
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.login));
        spCompany = findViewById(R.id.spCompany);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        loadCompanies();
    }

    private void loadCompanies() {
        RetrofitBuilder.createService(AppService.class, tokenManager.getServiceUrl() + "api/").apps(2)
                .enqueue(new Callback<List<Tenant>>() {
                    @Override
                    public void onResponse(Call<List<Tenant>> call, Response<List<Tenant>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            tenants.clear();
                            tenants.addAll(response.body());
                            List<String> names = new ArrayList<>();
                            for (Tenant tenant : tenants) {
                                names.add(tenant.getName());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(LoginActivity.this, android.R.layout.simple_spinner_item, names);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spCompany.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Tenant>> call, Throwable t) {
                        showDialog(t.getMessage(), SweetAlertDialog.ERROR_TYPE);
                    }
                });
    }

    /**
     * Empty fields are marked and nothing is sent. The chosen company is stored first, because
     * the authenticated service is built on its API address.
     */
    private void login() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        boolean valid = true;
        if (username.isEmpty()) {
            etUsername.setError(getString(R.string.required));
            valid = false;
        }
        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.required));
            valid = false;
        }
        if (!valid || spCompany.getSelectedItemPosition() < 0) {
            return;
        }
        Tenant.select(tenants.get(spCompany.getSelectedItemPosition()));
        showDialog(getString(R.string.signing_in), SweetAlertDialog.PROGRESS_TYPE);
        RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager).login(username, password)
                .enqueue(new Callback<AccessToken>() {
                    @Override
                    public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            tokenManager.saveToken(response.body());
                            getSettings();
                        } else {
                            showDialog(Utils.errorMessage(response), SweetAlertDialog.ERROR_TYPE);
                        }
                    }

                    @Override
                    public void onFailure(Call<AccessToken> call, Throwable t) {
                        showDialog(t.getMessage(), SweetAlertDialog.ERROR_TYPE);
                    }
                });
    }

    /**
     * Replaces the stored settings with the company's. Sign-in completes only with them, so on
     * an error the token is dropped again and the user stays here.
     */
    private void getSettings() {
        RetrofitBuilder.createServiceWithAuth(ApiService.class, tokenManager).getAllSettings()
                .enqueue(new Callback<List<Setting>>() {
                    @Override
                    public void onResponse(Call<List<Setting>> call, Response<List<Setting>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SugarRecord.deleteAll(Setting.class);
                            SugarRecord.saveInTx(response.body());
                            openSync();
                        } else {
                            tokenManager.deleteToken();
                            showDialog(Utils.errorMessage(response), SweetAlertDialog.ERROR_TYPE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Setting>> call, Throwable t) {
                        tokenManager.deleteToken();
                        showDialog(t.getMessage(), SweetAlertDialog.ERROR_TYPE);
                    }
                });
    }

    private void openSync() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
        startActivity(new Intent(this, SyncActivity.class));
        finish();
    }

    /**
     * Keeps one dialog at a time. It cannot be cancelled, so taps wait while a request runs; an
     * error dialog closes on its confirm button.
     */
    private void showDialog(String message, int type) {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismissWithAnimation();
        }
        sweetAlertDialog = new SweetAlertDialog(this, type);
        sweetAlertDialog.setTitleText(getString(type == SweetAlertDialog.ERROR_TYPE ? R.string.sign_in_failed : R.string.login));
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }
}
