// Stand-in for Google Play Services' OssLicensesMenuActivity (not served): lists the libraries the
// app is built with and their licences.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {
    /**
     * Fixed here; the library lists the licences gathered from the app's dependencies at build
     * time.
     */
    private static final String[] LIBRARIES = {
            "AndroidX libraries - Apache License 2.0",
            "Material Components for Android - Apache License 2.0",
            "Retrofit - Apache License 2.0",
            "OkHttp, Okio - Apache License 2.0",
            "Gson - Apache License 2.0",
            "RxJava, Reactive Streams - Apache License 2.0",
            "EventBus - Apache License 2.0",
            "Glide - BSD, part MIT and Apache License 2.0",
            "ExoPlayer - Apache License 2.0",
            "MaterialDrawer, FastAdapter, Android-Iconics, Materialize - Apache License 2.0",
            "TapTargetView - Apache License 2.0",
            "MaterialSpinner - Apache License 2.0",
            "DotsIndicator - Apache License 2.0",
            "AndroidViewAnimations, AndroidEasingFunctions - MIT License",
            "Guava - Apache License 2.0",
            "Kotlin Standard Library - Apache License 2.0",
    };

    private static String activityTitle;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) setTitle(activityTitle);
        ListView list = new ListView(this);
        // Rows open nothing here; the library's open the licence text.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(list);
    }
}
