package lk.appslanka.dth.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.Executor;

import lk.appslanka.dth.entities.Tenant;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services. Only @Expose fields go to and from JSON, every request asks for JSON,
 * and callbacks run on the main thread.
 */
public class RetrofitBuilder {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * A service on the current company's API address that sends the stored access token, when
     * there is one, as a Bearer token.
     */
    public static <T> T createServiceWithAuth(Class<T> service, TokenManager tokenManager) {
        return create(service, Tenant.currentTenant().getApiUrl(), tokenManager);
    }

    /**
     * A service on the given address (ending with "/") that sends no token.
     */
    public static <T> T createService(Class<T> service, String baseUrl) {
        return create(service, baseUrl, null);
    }

    private static <T> T create(Class<T> service, String baseUrl, final TokenManager tokenManager) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder()
                                .header("Accept", "application/json");
                        String token = tokenManager != null ? tokenManager.getToken().getAccessToken() : null;
                        if (token != null) {
                            builder.header("Authorization", "Bearer " + token);
                        }
                        return chain.proceed(builder.build());
                    }
                }).build();
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(service);
    }
}
