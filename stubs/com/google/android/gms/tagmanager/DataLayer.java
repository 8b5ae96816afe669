// Stand-in for Google Tag Manager (not served on Maven Central): keeps pushed values until
// TagManager.dispatch logs them.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    private final List<Map<String, Object>> pending = new ArrayList<>();

    DataLayer() {
    }

    public synchronized void push(Map<String, Object> update) {
        pending.add(new LinkedHashMap<>(update));
    }

    /** Returns everything pushed so far and forgets it. */
    synchronized List<Map<String, Object>> drain() {
        List<Map<String, Object>> out = new ArrayList<>(pending);
        pending.clear();
        return out;
    }
}
