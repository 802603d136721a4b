package com.widget;

/**
 * Small helpers for texts read from resources.
 */
public class ResourceUtil {

    /**
     * The plain text of a resource string (styling dropped); null gives "".
     */
    public static String textOf(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
