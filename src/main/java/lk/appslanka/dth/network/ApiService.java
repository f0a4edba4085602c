/*
 * Declares the Retrofit endpoints of the main service; each method returns a Call that sends the
 * described request when executed or enqueued, with paths resolved against the base URL of the
 * Retrofit instance that builds it. Four form-encoded calls, login, register, refresh and auth,
 * yield an AccessToken, while the rest exchange entity objects, lists of them or raw bodies. The
 * customers and payments paths are each reached by more than one method, told apart by HTTP
 * method, body shape or query parameters.
 */
package lk.appslanka.dth.network;

import java.util.List;

import lk.appslanka.dth.entities.ApiResponse;
import lk.appslanka.dth.entities.CenterResponse;
import lk.appslanka.dth.entities.Customer;
import lk.appslanka.dth.entities.CustomerResponse;
import lk.appslanka.dth.entities.Payment;
import lk.appslanka.dth.entities.PaymentResponse;
import lk.appslanka.dth.entities.Setting;
import lk.appslanka.dth.entities.SubscriptionBalance;
import lk.appslanka.dth.entities.SubscriptionResponse;
import lk.appslanka.dth.entities.User;
import lk.appslanka.dth.entities.UsersResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public  interface  ApiService{

    /**
     * Fields are sent form-encoded as username and password; register below sends name, email and
     * password the same way.
     */
    @POST("login")
    @FormUrlEncoded
    Call<AccessToken> login(@Field("username") String username,
                            @Field("password") String password);


 @POST("register")
    @FormUrlEncoded
    Call<AccessToken> register(@Field("name") String name,
                            @Field("email") String email,
                            @Field("password") String password);

    @POST("refresh")
    @FormUrlEncoded
    Call<AccessToken> refresh(@Field("refresh_token") String token);

    @GET("user")
    Call<User> user();

    @POST("users")
    Call<User> saveFCMToken(@Body User user);

    @GET("users")
    Call<UsersResponse> getUsers(@Query("from") String from);

    /**
     * Posts a whole list of customers in one body yet expects a single Customer back; saveCustomer
     * below uses the same path with one object.
     */
    @POST("customers")
    Call<Customer>postCustomer(@Body List<Customer> customers);

    @POST("customers/location")
    Call<ApiResponse>postLocation(@Body List<Customer> customers);

    @POST("customers")
    Call<Customer>saveCustomer(@Body Customer customer);


    @PUT("customers/{id}")
    Call<Customer>updateCustomer(@Path("id") int id,@Body Customer customer);

    @POST("payments")
    Call<Payment>postPayments(@Body List<Payment> payments);

    @GET("payments")
    Call<PaymentResponse> payments(@Query("from") String from);

    /**
     * Overload of payments that adds a customer filter; Retrofit leaves out a query parameter
     * whose value is null, so a null customer sends only from.
     */
    @GET("payments")
    Call<PaymentResponse> payments(@Query("customer") String customer,
                                   @Query("from") String from);

    /**
     * A POST whose only input is the center_id query parameter; no request body is sent.
     */
    @POST("remains/subscriptions")
    Call<List<SubscriptionBalance>> getBalanceSubscriptions(@Query("center_id") String center_id);

    @GET("payments")
    Call<PaymentResponse> getAllPaymentForDate(@Query("payment_at") String date);

    /**
     * Same Java name as the call above but a separate versioned path with no parameters, returning
     * a bare list rather than a PaymentResponse.
     */
    @GET("V1/payments")
    Call<List<Payment>> getAllPaymentForDate();

    @GET("loan_payments")
    Call<SubscriptionResponse> loanPayments(@Query("from") String from);

    //setting
    @GET("settings")
    Call<List<Setting>> getAllSettings();

    @GET("customers")
    Call<CustomerResponse> customers();

    /**
     * Returns the raw body, so the caller gets no parsed entity and must read or close it itself.
     */
    @DELETE("customers/{id}")
    Call<ResponseBody> deleteCustomer(@Path("id") String id);

    @GET("centers")
    Call<CenterResponse> centers(@Query("from") String from);


    @GET("subscriptions")
    Call<SubscriptionResponse> subscriptions(@Query("from") String from);

    @GET("subscriptions")
    Call<SubscriptionResponse> subscriptionsOfCustomer(@Query("from") String from,
                                                       @Query("customer") String customer);

    /**
     * All three inputs travel as query parameters on a POST; renew is written as true or false in
     * the URL.
     */
    @POST("subscriptions/generate")
    Call<SubscriptionResponse> subscriptionsGenerate(@Query("connection_from") String dateFrom,
                                                     @Query("customer_id") String customerId,
                                                     @Query("renew") boolean renew);


    /**
     * Multipart upload: the file part carries its own headers, while name and customer_id go as
     * separate text parts that the caller builds as RequestBody values.
     */
    @Multipart
    @POST("upload")
    Call<ResponseBody> uploadImage(@Part MultipartBody.Part file, @Part("name") RequestBody requestBody, @Part("customer_id") RequestBody customerId );

    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessToken> auth(@Field("grant_type") String grantType,
                           @Field("client_id") String clientId,
                           @Field("client_secret") String clientSecret,
                           @Field("scope") String scope);


}
