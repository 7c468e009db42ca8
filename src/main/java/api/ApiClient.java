package api;

import android.os.Handler;
import android.os.Looper;

import config.UrlConfig;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app's server at {@link UrlConfig#getApiBaseUrl()}. It is rebuilt when
 * that base changes. Callbacks arrive on the main thread.
 */
public class ApiClient {

    private static ApiClient instance;

    private final String baseUrl;
    private final ApiService service;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }

    public static synchronized ApiClient getInstance() {
        String url = UrlConfig.getApiBaseUrl();
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ApiClient(url);
        }
        return instance;
    }

    public ApiService getService() {
        return service;
    }
}
