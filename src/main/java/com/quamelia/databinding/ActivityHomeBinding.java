/*
 * Inflates activity_home and finds its views once, so the home screen and its tests reach them as
 * fields.
 */
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamelia.R;

/** What view binding would generate for activity_home, written by hand. */
public final class ActivityHomeBinding {

    public final RelativeLayout mainLayout;
    public final ImageView bgImage;
    public final WebView bannerWebView;
    public final ListView listView;
    public final TextView txtVersion;

    /**
     * Each lookup starts from the root, and a field is null if the layout has no view with that
     * id.
     */
    private ActivityHomeBinding(RelativeLayout root) {
        mainLayout = root;
        bgImage = root.findViewById(R.id.bgImage);
        bannerWebView = root.findViewById(R.id.bannerWebView);
        listView = root.findViewById(R.id.listView);
        txtVersion = root.findViewById(R.id.txtVersion);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the caller attaches the root itself, for example through
        // setContentView(getRoot()); the layout's root must be a RelativeLayout for the cast to
        // work.
        return new ActivityHomeBinding((RelativeLayout) inflater.inflate(R.layout.activity_home, null, false));
    }

    public RelativeLayout getRoot() {
        return mainLayout;
    }
}
