/*
 * Reads and writes screen files in the app's private files folder under the names used on the
 * portal. getScreen returns null both for a missing file and for one that can't be read or parsed,
 * so callers treat a broken copy like no copy.
 */
package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.quamelia.entity.Screen;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Screen files saved in the app's own folder under their portal names. */
public class FileHandler {

    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public Screen getScreen(String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try {
            // Because it parses under the file's name, loading home.plist from disk also refreshes
            // Screen's static settings.
            return new Screen(name, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("FileHandler", "Could not read " + name, e);
            return null;
        }
    }

    public void saveScreen(String name, String data) throws IOException {
        // Creates or fully overwrites the file; an IOException goes to the caller.
        Files.write(new File(context.getFilesDir(), name).toPath(), data.getBytes(StandardCharsets.UTF_8));
    }
}
