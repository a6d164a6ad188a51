/*
 * Configures networking from an Application. An OkHttpClient with cookie jar a, kept in the
 * external cache folder RxHttpCookie, and 10-second connect, read and write timeouts is passed to
 * r.o. The RxHttpCache folder is then passed to e_2.h together with 100000 and
 * b.REQUEST_NETWORK_FAILED_READ_CACHE.
 */
package com.cysazo.guitar.tuner.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import k.e_2;
import k.f.b.b;
import k.f.e.a;
import k.f.i.r;

import okhttp3.OkHttpClient;

public class HttpConfig {
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder()
            .build();

    public static void init(Application application) {
        File cookieDir = new File(application.getExternalCacheDir(), "RxHttpCookie");
        r.o(new OkHttpClient.Builder()
                .cookieJar(new a(cookieDir))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build());
        r.r(true, true);

        File cacheDir = new File(application.getExternalCacheDir(),"RxHttpCache");
        e_2.h(cacheDir,100000,b.REQUEST_NETWORK_FAILED_READ_CACHE);

        e_2.j("time");
    }
}
