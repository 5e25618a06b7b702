/*
 * Shows one screen file's elements as a list. onCreate draws the saved copy when it parses, and
 * otherwise fetches the file and draws it once the fetch lands. Taps go back through handleEvent,
 * so landings can open further landings.
 */
package com.quamelia;

import android.os.Bundle;
import android.widget.ListView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.storage.FileHandler;

/** A landing screen: the elements of the screen file that the tapped element names. */
public class LandingActivity extends BasicActivity {

    private String screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before hasData and setupData read it.
        screen = getIntent().getStringExtra("screen");
        setTitle(getIntent().getStringExtra("title"));
        if (hasData()) {
            setupData(screen);
        } else {
            // update is true so the list appears as soon as the fetch completes.
            setupInitialData(screen, true);
        }
    }

    @Override
    protected boolean hasData() {
        return new FileHandler(this).getScreen(screen) != null;
    }

    @Override
    protected void setupData(String screen) {
        ListView listView = new ListView(this);
        ScreenAdapter adapter = new ScreenAdapter(this, new FileHandler(this).getScreen(screen).getScreenElements());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> handleEvent(adapter.getItem(position)));
        setContentView(listView);
        setupBackground(listView);
    }

    @Override
    protected String getBackgroundFileName() {
        // No background image, so setupBackground leaves the list as it is.
        return null;
    }
}
