// Stand-in for the Google and Facebook sign-in screens: answers at once, with no network, with
// RESULT_OK and the token "stub-<provider>:<email>" that the replacement server accepts. The email
// is the system property stub.signin.email (default listener@example.com).
package replacement.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ProviderSignInActivity extends Activity {
    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_TOKEN = "token";

    public static Intent intent(Context context, String provider) {
        return new Intent(context, ProviderSignInActivity.class).putExtra(EXTRA_PROVIDER, provider);
    }

    public static String email() {
        return System.getProperty("stub.signin.email", "listener@example.com");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "stub-" + provider + ":" + email()));
        finish();
    }
}
