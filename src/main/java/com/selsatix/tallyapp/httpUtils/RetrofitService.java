/*
 * Two string endpoints: a POST with a raw body to the host root, since the path starts with a
 * slash, and a GET of info relative to the base URL.
 */
package com.selsatix.tallyapp.httpUtils;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface RetrofitService {


    @POST("/")
    Observable<String> postWebService(@Body String post);
    @GET("info")
    Observable<String> getWebServicePort();
}
