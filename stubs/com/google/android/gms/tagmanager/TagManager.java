// Stand-in for Google Tag Manager (not served on Maven Central): loads containers with ids of
// the form GTM-XXXX and logs dispatched data layer pushes.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TagManager {
    private static final String TAG = "TagManager";
    private static final Pattern CONTAINER_ID = Pattern.compile("GTM-[A-Z0-9]+");
    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();
    private Context context;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        // Only the id's form sets the status; the default container resource is ignored, though
        // Tag Manager falls back to it.
        boolean valid = containerId != null && CONTAINER_ID.matcher(containerId).matches();
        Status status = new Status(valid ? Status.SUCCESS : Status.INTERNAL_ERROR);
        return new PendingResult<>(new ContainerHolder(status, context));
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void dispatch() {
        List<Map<String, Object>> pushes = dataLayer.drain();
        Log.i(TAG, "dispatched " + pushes.size() + " pushes: " + pushes);
    }
}
