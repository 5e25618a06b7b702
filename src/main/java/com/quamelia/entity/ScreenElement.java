package com.quamelia.entity;

import java.util.Map;

/**
 * One element dict from a screen file; each getter returns the value under its key, or null when
 * the element lacks it.
 */
public class ScreenElement {

    private final Map<String, String> values;

    ScreenElement(Map<String, String> values) {
        this.values = values;
    }

    public String getTitle() {
        return values.get("title");
    }

    public String getType() {
        return values.get("type");
    }

    public String getTypeExtra() {
        return values.get("typeExtra");
    }
}
