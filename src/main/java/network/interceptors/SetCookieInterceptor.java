/*
 * Passes each request through unchanged and, after a 200 response that carries set-cookie headers,
 * hands that header's value to the session store before returning the response as received.
 */
package network.interceptors;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sellelor.podcast.studio.network.SessionStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SetCookieInterceptor implements Interceptor {
    private SessionStore cookieStore;

    public SetCookieInterceptor(Context context) {
        this.cookieStore = new SessionStore(context);
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        if (originalResponse.code() == 200 && !originalResponse.headers("set-cookie").isEmpty()){
            // Headers.get returns only the last value, so when there are several set-cookie
            // headers only the last one is saved.
            String cookies = originalResponse.headers().get("set-cookie");
            cookieStore.saveCookies(cookies);
        }

        return originalResponse;
    }
}
