/*
 * Retrofit interface for the portal: registerDevice posts its four fields form-encoded to the
 * client's register path and reports the result asynchronously through the callback.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The portal's API. */
public interface ApiService {

    @FormUrlEncoded
    @POST("/clients/local1468/register")
    void registerDevice(@Field("regId") String regId, @Field("packageName") String packageName,
                        @Field("version") String version, @Field("deviceId") String deviceId,
                        Callback<Response> callback);
}
