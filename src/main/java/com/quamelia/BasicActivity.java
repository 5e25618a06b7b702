/*
 * Base for activities that draw a screen file: setupInitialData fetches it from the portal on a
 * worker thread, parses it, saves it through FileHandler and, when asked, calls the subclass's
 * setupData back on the UI thread. Subclasses say whether a saved copy exists, how to draw a
 * screen and which saved image is their background. handleEvent turns a tapped ScreenElement into
 * either a nested LandingActivity or a web page.
 */
package com.quamelia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;
import java.io.IOException;

/** An activity showing screens that it fetches from the client's folder on the portal. */
public abstract class BasicActivity extends AppCompatActivity {

    /**
     * Whether a usable copy is already saved; after a failed fetch it decides whether the user is
     * told.
     */
    protected abstract boolean hasData();

    protected abstract void setupData(String screen);

    protected abstract String getBackgroundFileName();

    /** Fetches the screen off the main thread and saves it; shows it when update is true. */
    protected void setupInitialData(final String screen, final boolean update) {
        // Network calls must stay off the main thread on Android, so all the work runs here and
        // only view updates are posted back.
        new Thread(() -> {
            try {
                String data = NetUtils.executeGetRequest(NetUtils.getPortal() + "/clients/local1468/" + screen);
                if (data == null) {
                    throw new IOException("Could not fetch " + screen);
                }
                // The parse comes before the save, so a body that is not a valid plist throws and
                // never overwrites the saved copy.
                new Screen(screen, data); // checks the file and keeps home.plist's settings for Screen's getters
                new FileHandler(this).saveScreen(screen, data);
                if (screen.equals("home.plist")) {
                    // Reads the appVersion that the parse just above stored for home.plist.
                    new AppPreferences(this).setSetupDone(Screen.getAppVersion());
                }
                if (update) {
                    runOnUiThread(() -> setupData(screen));
                }
            } catch (Exception e) {
                Log.w("BasicActivity", "No data for " + screen, e);
                runOnUiThread(() -> {
                    // A null body, a parse error and a write error all end here; when a saved copy
                    // exists, the failure stays silent.
                    if (!hasData()) {
                        Toast.makeText(this, "The data could not be loaded. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    protected void setupBackground(View view) {
        String fileName = getBackgroundFileName();
        if (fileName != null) {
            // If the file is missing or can't be decoded, createFromPath gives null and the view's
            // background is cleared.
            view.setBackground(Drawable.createFromPath(new File(getFilesDir(), fileName).getPath()));
        }
    }

    protected void handleEvent(ScreenElement element) {
        // Only the type landing opens a nested list, with typeExtra as its screen file name; every
        // other type treats typeExtra as an address for the in-app web view.
        if (element.getType().equals("landing")) {
            startActivity(new Intent(this, LandingActivity.class)
                    .putExtra("screen", element.getTypeExtra()).putExtra("title", element.getTitle()));
        } else {
            launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), false);
        }
    }

    /** Opens the address in the app's web view, or in the system browser when external is true. */
    protected void launchWebViewWithUrl(String url, String title, boolean external) {
        if (external) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url).putExtra("title", title));
        }
    }

    protected boolean isCredentialAvailable() {
        AppPreferences appPreferences = new AppPreferences(this);
        return appPreferences.getUsername() != null && appPreferences.getPassword() != null;
    }
}
