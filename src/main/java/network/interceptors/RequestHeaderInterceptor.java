/*
 * Rewrites each outgoing OkHttp request so it carries a fixed User-Agent and, when a session token
 * is stored, a Cookie header holding that token. The token is read on every request, so a newly
 * saved token applies to the next call.
 */
package network.interceptors;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sellelor.podcast.studio.network.SessionStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestHeaderInterceptor implements Interceptor {

    private SessionStore cookieStore;

    public RequestHeaderInterceptor(Context context) {
        cookieStore = new SessionStore(context);
    }

    /**
     * Computed once at class load from the app tag plus the device brand, device name and SDK
     * level.
     */
    public static final String USER_AGENT =
            "Android/AcmeRecorder/1.38" + "/" + Build.BRAND + "/" + Build.DEVICE + "/" + Build.VERSION.SDK_INT;

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String sessionCookie = cookieStore.getSessionToken();
        Request.Builder builder = originalRequest
                .newBuilder()
                .header("User-Agent", USER_AGENT)
                .method(originalRequest.method(), originalRequest.body());

        // TextUtils.isEmpty treats null as empty, so no Cookie header is sent before a token
        // exists.
        if (!TextUtils.isEmpty(sessionCookie))
            builder.header("Cookie", "_session_id=" + sessionCookie);

        return chain.proceed(builder.build());
    }
}
