package vip.qufenqian.crayfish.util;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback base: every HTTP response goes to {@link #onRawResponse}, a successful one
 * then to {@link #onSuccess}. Failures are logged; callers show their own message.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onRawResponse(response);
        if (response.isSuccessful()) {
            onSuccess(response);
        }
    }

    protected void onRawResponse(Response<T> response) {
    }

    protected abstract void onSuccess(Response<T> response);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.w("ApiCallback", "request failed: " + call.request().url(), t);
    }
}
