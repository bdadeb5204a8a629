/*
 * Builds Retrofit services for RetrofitService that send and receive raw strings and return RxJava
 * Observables. The instance path uses all five constructor values: the base URL, plus four header
 * values handed to RetrofitHeaderManager to build the HTTP client. The static path takes only a
 * base URL and uses Retrofit's default client.
 */
package com.selsatix.tallyapp.httpUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetroFactory {
    private String baseUrl;
    private String contentType;
    private String soapAction;
    private String connection;
    private String contentLength;

    public RetroFactory(String baseUrl,String contentType,String soapAction,String connection,String contentLength) {
        this.baseUrl = baseUrl;
        this.contentType=contentType;
        this.soapAction=soapAction;
        this.connection=connection;
        this.contentLength=contentLength;
    }

    /**
     * A new Retrofit is built on every call and nothing is cached, so reuse means keeping the
     * returned service.
     */
    public RetrofitService retrofitService() {
        Retrofit stringRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(RetrofitHeaderManager.genericClient(this.contentType,this.soapAction,this.connection,this.contentLength))
                .build();
        return stringRetrofit.create(RetrofitService.class);
    }
    /**
     * Uses the same scalar converter and RxJava adapter as retrofitService, but without the client
     * from RetrofitHeaderManager.
     */
    public static RetrofitService getRetrofitService(String baseUrl) {
        Retrofit stringRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return stringRetrofit.create(RetrofitService.class);
    }
}
