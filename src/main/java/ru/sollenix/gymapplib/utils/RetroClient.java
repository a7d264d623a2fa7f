package ru.sollenix.gymapplib.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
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
                .addConverterFactory(new JsonObjectConverterFactory())
                .build()
                .create(BackupApiService.class);
    }

    /** Reads JSON answers as Gson JsonObjects. */
    private static class JsonObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JsonObject.class) {
                return null;
            }
            return new Converter<ResponseBody, JsonObject>() {
                @Override
                public JsonObject convert(ResponseBody body) {
                    try {
                        return new JsonParser().parse(body.charStream()).getAsJsonObject();
                    } finally {
                        body.close();
                    }
                }
            };
        }
    }
}
