/*
 * Declares two Retrofit GET calls, for tenant and tutorial lists, each filtered by the same
 * integer app_type query parameter.
 */
package lk.appslanka.dth.network;

import java.util.List;

import lk.appslanka.dth.entities.Tenant;
import lk.appslanka.dth.entities.Tutorial;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public  interface  AppService{

    @GET("apps")
    Call<List<Tenant>> apps(@Query("app_type") int appType);
    
    @GET("tutorials")
    Call<List<Tutorial>> tutorials(@Query("app_type") int appType);

}
