package com.selsatix.tallyapp.httpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the HTTP client that sends the SOAP headers with every request.
 */
public class RetrofitHeaderManager {

    /**
     * The headers are set by a network interceptor, after OkHttp has added its own, so the given
     * Content-Type is the one sent.
     */
    public static OkHttpClient genericClient(final String contentType, final String soapAction, final String connection, final String contentLength) {
        return new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Content-Type", contentType)
                                .header("SOAPAction", soapAction)
                                .header("Connection", connection)
                                .header("Content-Length", contentLength)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
    }
}
