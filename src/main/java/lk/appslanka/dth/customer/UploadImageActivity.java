/*
 * Shows the customer's current photo, lets the user pick one new picture with the Pix picker, and
 * uploads it as a multipart request with the stored auth token. The picker opens as soon as the
 * screen is created and again from the choose button. onActivityResult stores the picked path in
 * filePath, which the upload button then reads. Each step reports through showDialog, which
 * replaces any dialog already on screen. Confirming the success dialog returns the customer to the
 * caller with RESULT_OK and closes the screen.
 */
package lk.appslanka.dth.customer;

import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fxn.pix.Options;
import com.fxn.pix.Pix;

import java.io.File;
import java.util.ArrayList;

import lk.appslanka.dth.R;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.network.ApiService;
import lk.appslanka.dth.network.RetrofitBuilder;
import lk.appslanka.dth.network.TokenManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadImageActivity extends AppCompatActivity {

    Button btnChoose, btnUpload;
    AvatarView ivImage;

    /**
     * Passed to Pix as the request code and checked again in onActivityResult, so both places must
     * use this same value.
     */
    private int PICK_IMAGE_REQUEST = 1;

    /**
     * Decoded only to preview the picked picture; the upload reads the file from filePath instead.
     */
    private Bitmap bitmap;

    /**
     * Null until a picture is picked, and the upload button refuses to send while it is null.
     */
    private String filePath;
    private Customer customer;
    private SweetAlertDialog sweetAlertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        setTitle(getString(R.string.upload));




        btnChoose = findViewById(R.id.btnChoose);
        btnUpload = findViewById(R.id.btnUpload);
        ivImage = findViewById(R.id.ivImage);


        // The starting intent must carry a "customer" extra, because its NIC, name and id are read
        // right away and again during the upload.
        customer = (Customer) getIntent().getSerializableExtra("customer");




        PicassoLoader imageLoader = new PicassoLoader();
        // The photo URL is the tenant image base followed by the customer's NIC, and the
        // customer's name goes to the loader with it.
        imageLoader.loadImage(ivImage, Tenant.imageBaseUrl() + customer.getNic(), customer.getName());

        // Opens the picker at once, without waiting for the choose button.
        chooseImage();

        //Setting clicklistener
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImage();
            }
        });


        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filePath != null) {
                    uploadToServer(filePath);
                } else {
                    Toast.makeText(UploadImageActivity.this, "Select Image", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the intent extra, so onRestoreInstanceState can replace the
        // customer that onCreate read from the intent.
        outState.putSerializable("customer", customer);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            customer = (Customer) savedInstanceState.getSerializable("customer");

        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result for request code 9921 is handled here; any other code is ignored.
        if (requestCode != 9921) {
            return;
        }
        // The picker reopens only when the first requested permission was granted; an empty or
        // denied result shows a toast instead.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseImage();
        } else {
            Toast.makeText(this, "Approve permissions to open ImagePicker", Toast.LENGTH_LONG).show();
        }
    }

    private void chooseImage() {
        // Allows one picture only, starts on the rear camera and locks the picker to portrait.
        Options options = Options.init()
                .setRequestCode(PICK_IMAGE_REQUEST)                                           //Request code for activity results
                .setCount(1)                                                         //Number of images to restict selection count
                .setFrontfacing(false)                                        //Front Facing camera on start
                .setMode(Options.Mode.Picture)                                    //Option to select only pictures or videos or both
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Pix.start(UploadImageActivity.this, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves filePath unchanged, so any picture chosen earlier is still the
        // one uploaded.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE_REQUEST) {
            ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            // The count is limited to one, so the first path is the only picked picture.
            filePath = returnValue.get(0);
            try {
                // If decoding fails, only the stack trace is printed. filePath is already set, so
                // the upload still sends the file without a preview.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(returnValue.get(0))));
                ivImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    private void uploadToServer(String filePath) {
        // This progress dialog stays up until the response or failure callback replaces it through
        // showDialog.
        showDialog("Uploading..", "Please wait to finish upload", SweetAlertDialog.PROGRESS_TYPE);


        // The service carries the token kept in the private "prefs" preferences.
        ApiService service = RetrofitBuilder.createServiceWithAuth(ApiService.class, TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE)));

        File file = new File(filePath);

        RequestBody imageFileBody = RequestBody.create(MediaType.parse("image/*"), file);

        // Sends three parts in the order uploadImage takes them: the file as "thumbnail" with the
        // customer's name as its file name, the literal text "image-type", and the customer id as
        // plain text.
        Call<ResponseBody> call = service.uploadImage(MultipartBody.Part.createFormData("thumbnail", customer.getName(), imageFileBody),
                RequestBody.create(MediaType.parse("text/plain"), "image-type"),
                RequestBody.create(MediaType.parse("text/plain"), customer.getCustomerId()));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any response outside the success range gets a generic error dialog. A network or
                // conversion failure goes to onFailure, which shows the exception message.
                if (response.isSuccessful()) {
                    showDialog("Success", "Image Uploaded successfully", SweetAlertDialog.SUCCESS_TYPE);
                } else {
                    showDialog("Oopss", " Please try again later", SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showDialog("Oopss", " " + t.getMessage(), SweetAlertDialog.ERROR_TYPE);
            }
        });
    }

    private void showDialog(String title, String message, int type) {

        // Dismisses the dialog still on screen before building the next one, so only one dialog
        // shows at a time.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismissWithAnimation();
        }
        sweetAlertDialog = new SweetAlertDialog(this, type);
        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // Only the success dialog gets its own confirm handler. It sends the customer back and
        // finishes the screen; the other dialog types get no handler here.
        if (type == SweetAlertDialog.SUCCESS_TYPE) {
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    Intent intent = new Intent();
                    intent.putExtra("customer", customer);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(message);
        // Back presses cannot dismiss the dialog, so the user stays on it until it is replaced or
        // its button is used.
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

    }

}
