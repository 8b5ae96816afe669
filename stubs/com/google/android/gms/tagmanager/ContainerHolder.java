// Stand-in for Google Tag Manager (not served on Maven Central): holds a loaded container and
// reports refreshed versions to its listener on the main thread; a refresh needs the network.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicInteger;

public class ContainerHolder {
    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Status status;
    private final Context context;
    private final AtomicInteger version = new AtomicInteger();
    private volatile ContainerAvailableListener listener;

    ContainerHolder(Status status, Context context) {
        this.status = status;
        this.context = context;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Posts to the main thread; the listener set by the time it runs (if any) gets this holder.
     * Offline the refresh brings nothing and the listener is not called.
     */
    @SuppressWarnings("deprecation")
    public void refresh() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            ContainerAvailableListener l = listener;
            if (l != null) {
                // Versions are a per-holder count, "1", "2" and on, not a published container
                // version.
                l.onContainerAvailable(this, String.valueOf(version.incrementAndGet()));
            }
        });
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }
}
