/*
 * Parses a plist with a pull parser and uses tag depth to tell settings from elements. Values at
 * depth 3 belong to the root dict, while a dict at depth 4, inside the root's array, gathers its
 * values into one ScreenElement until it closes. The settings map is static and is replaced only
 * when a file named home.plist is parsed. The getters therefore report the last home.plist parsed,
 * or nothing before any has been parsed.
 */
package com.quamelia.entity;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A screen file: an XML property list whose root dict holds the app's settings and an array of elements. */
public class Screen {

    private static Map<String, String> home = new HashMap<>();

    private final List<ScreenElement> screenElements = new ArrayList<>();

    /** Parses a screen file; home.plist's settings are kept for the static getters. */
    public Screen(String name, String plist) throws XmlPullParserException, IOException {
        Map<String, String> root = new HashMap<>();
        Map<String, String> element = null;
        String key = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(plist));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // On an END_TAG, getDepth() equals that of its start tag, so depth 4 here closes an
            // element dict.
            if (event == XmlPullParser.END_TAG && parser.getDepth() == 4 && element != null) {
                screenElements.add(new ScreenElement(element));
                element = null;
            } else if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("dict") && parser.getDepth() == 4) {
                    element = new HashMap<>();
                } else if (tag.equals("key")) {
                    // The key waits for the next value tag; an array or dict after a key is
                    // skipped and the key stays pending, so in key items then array, items is
                    // never stored.
                    key = parser.nextText();
                } else if (!tag.equals("plist") && !tag.equals("dict") && !tag.equals("array")) {
                    // nextText() leaves the parser on the value's end tag, and that depth picks
                    // the map: for <key>title</key><string>News</string> inside an element, the
                    // string is at depth 5 and goes to element, while a root setting at depth 3
                    // goes to root.
                    String value = parser.nextText();
                    (parser.getDepth() == 3 ? root : element).put(key, value);
                }
            }
        }
        // Chosen by file name, not content: parsing events.plist after home.plist leaves loginPage
        // as home.plist set it.
        if (name.equals("home.plist")) {
            home = root;
        }
    }

    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }

    public static String getLoginPage() {
        return home.get("loginPage");
    }

    public static String getAppType() {
        return home.get("appType");
    }

    public static String getAppVersion() {
        return home.get("appVersion");
    }

    public static String getLoginUrl() {
        return home.get("loginUrl");
    }

    public static String getIncorrectText() {
        String text = home.get("incorrectText");
        // Empty rather than null when home.plist has no incorrectText.
        return text == null ? "" : text;
    }
}
