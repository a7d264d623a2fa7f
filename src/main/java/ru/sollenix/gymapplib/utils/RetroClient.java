package ru.sollenix.gymapplib.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.sollenix.gymapplib.service.ShopService;

/** Retrofit client of the cloud backup API. */
public class RetroClient {

    /** Set this system property to use another cloud backup server (e.g. a local one). */
    public static final String URL_PROPERTY = "gymapp.cloud.url";
    private static final String BASE_URL = ShopService.DEV_GYM_APP + "/";

    public static BackupApiService getApiService() {
        String url = System.getProperty(URL_PROPERTY, BASE_URL);
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .addConverterFactory(GsonConverterFactory.create())
                // CloudApiUtils updates the screen from the callbacks: they run on the main thread
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(BackupApiService.class);
    }
}
