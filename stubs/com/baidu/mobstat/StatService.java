// Stand-in for Baidu Mobile Statistics' StatService (the real SDK is not served here).
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Sends nothing; keeps what it is handed for a test to read. */
public class StatService {
    public static final List<String> pageStarts = new ArrayList<>();
    public static final List<String> pageEnds = new ArrayList<>();
    /** Each entry is {eventId, label}. */
    public static final List<String[]> events = new ArrayList<>();

    public static void onPageStart(Context context, String pageName) {
        pageStarts.add(pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        pageEnds.add(pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new String[] {eventId, label});
    }
}
