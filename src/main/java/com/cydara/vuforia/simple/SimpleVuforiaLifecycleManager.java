/*
 * Sets up and tears down Vuforia on background tasks and reports the outcome to one Listener.
 * initCore builds the core guard. initCloudReco then builds the tracker, cloud data, camera and
 * tracker-start guards in that order, and tearDown releases them in reverse before the core.
 * Surface callbacks from the renderer record the size and rebuild the camera and tracker start, so
 * the video background is sized for the new surface. Every Vuforia update polls the cloud finder
 * and posts errors or results to the main thread. setListener must be called before any init,
 * because results are delivered to the listener without a null check.
 */
package com.cydara.vuforia.simple;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

/** Manages lifecycle of Vuforia calling into {@link VuforiaInitGuards}. */
public class SimpleVuforiaLifecycleManager implements Vuforia.UpdateCallbackInterface {
  private static final String TAG = SimpleVuforiaLifecycleManager.class.getName();

  /**
   * Passed to every Camera guard built here, so the video background is always sized as portrait.
   */
  private static final boolean kCameraIsPortrait = true;
  private static final SimpleVuforiaLifecycleManager kInstance = new SimpleVuforiaLifecycleManager();
  /**
   * Vuforia_onUpdate posts through this main-looper handler so that cloudRecoGotResults reaches
   * the listener on the main thread, as Listener states.
   */
  private static final Handler kMainHandler = new Handler(Looper.getMainLooper());

  /**
   * Atomic so that the GL thread's per-frame coreInitialized check and the background init and
   * teardown tasks agree on a single value; null means there is no core.
   */
  private final AtomicReference<VuforiaInitGuards.Core> core = new AtomicReference<>();
  private Listener listener;

  private VuforiaInitGuards.TrackersInit trackersInit;
  private VuforiaInitGuards.TrackersData trackersData;
  @Nullable private VuforiaInitGuards.Camera camera;
  @Nullable private VuforiaInitGuards.TrackersStart trackersStart;

  /**
   * Holds the last surface size. It stays 200x200 until the first onSurfaceChanged, and
   * initCloudReco uses it to size the camera's video background.
   */
  private int currentSurfaceWidth = 200;
  private int currentSurfaceHeight = 200;

  public static SimpleVuforiaLifecycleManager getInstance() {
    return kInstance;
  }

  private SimpleVuforiaLifecycleManager() {}

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * The cloud reco guards are released before the core, the reverse of setup order.
   */
  public void tearDown() {
    AsyncTask.execute(
        new Runnable() {
          @Override
          public void run() {
            Log.i(TAG, "Tearing down cloudReco and Vuforia core.");
            tearDownCloudReco();
            tearDownCore();
          }
        });
  }

  // Start the Vuforia core.
  public void initCore(final Activity activity, final String licenseKey) {
    // Any earlier cloud reco and core are torn down first, so a second initCore replaces the core
    // instead of running another init on top of it.
    new AsyncTask<Void, Void, VuforiaInitGuards.SetupFailure>() {
      @Override
      protected VuforiaInitGuards.SetupFailure doInBackground(Void... params) {
        tearDownCloudReco();
        tearDownCore();
        try {
          // The Core constructor blocks this background thread until Vuforia.init reaches 100 or
          // fails. The value 1 is passed as the core's vbType argument.
          core.set(
              new VuforiaInitGuards.Core(
                  activity,
                  1, // Vuforia init flags
                  licenseKey,
                  SimpleVuforiaLifecycleManager.this));
        } catch (VuforiaInitGuards.SetupFailure e) {
          return e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(VuforiaInitGuards.SetupFailure error) {
        // onPostExecute runs on the main thread. Success reports code 0; failure reports the
        // SetupFailure code.
        if (error == null) {
          listener.vuforiaInitialized(true, 0);
        } else {
          listener.vuforiaInitialized(false, error.code());
        }
      }
    }.execute();
  }

  private void tearDownCore() {
    // getAndSet reads and clears the field in one step, so a core is torn down at most once even
    // when two teardowns overlap.
    final VuforiaInitGuards.Core oldCore = core.getAndSet(null);
    if (oldCore != null) {
      oldCore.tearDown();
    }
  }

  /**
   * Releases guards in reverse of setup: stop tracking, close the camera, deinit the cloud finder,
   * then deinit the tracker. Null fields are skipped, so a setup that failed partway is unwound
   * only as far as it got.
   */
  private void tearDownCloudReco() {
    if (trackersStart != null) {
      trackersStart.tearDown();
      trackersStart = null;
    }
    if (camera != null) {
      camera.tearDown();
      camera = null;
    }
    if (trackersData != null) {
      trackersData.tearDown();
      trackersData = null;
    }
    if (trackersInit != null) {
      trackersInit.tearDown();
      trackersInit = null;
    }
  }

  // Start cloudReco.
  public void initCloudReco(final String accessKey, final String secretKey) {
    new AsyncTask<Void, Void, VuforiaInitGuards.SetupFailure>() {
      @Override
      protected VuforiaInitGuards.SetupFailure doInBackground(Void... v) {
        // Clears any previous cloud reco first, because TrackersInit fails while the tracker is
        // still initialized.
        tearDownCloudReco();

        try {
          // Each guard is stored as soon as it is built. If a later step throws, the earlier
          // guards stay in their fields for tearDownCloudReco to release.
          trackersInit = new VuforiaInitGuards.TrackersInit();
          Log.i(TAG, "manager: trackers init ok");
          trackersData = new VuforiaInitGuards.TrackersData(accessKey, secretKey);
          Log.i(TAG, "manager: trackers data ok");
          // Uses camera index 0 and the last size seen by onSurfaceChanged, or 200x200 if no size
          // has been seen yet.
          camera = new VuforiaInitGuards.Camera(
                  0, kCameraIsPortrait, currentSurfaceWidth, currentSurfaceHeight);
          Log.i(TAG, "manager: camera ok");

          trackersStart = new VuforiaInitGuards.TrackersStart();
          Log.i(TAG, "manager: tracker start ok");

          return null;
        } catch (VuforiaInitGuards.SetupFailure setupFailure) {
          return setupFailure;
        }
      }

      @Override
      protected void onPostExecute(VuforiaInitGuards.SetupFailure result) {
        if (result == null) {
          listener.cloudRecoInitialized(true, 0);
        } else {
          listener.cloudRecoInitialized(false, result.code());
        }
      }
    }.execute();
  }

  public void onSurfaceCreated() {
    Log.i(TAG, "manager: onSurfaceCreated");
    Vuforia.onSurfaceCreated();
  }

  /**
   * The size is stored even before the core exists, so a later initCloudReco picks it up.
   */
  public void onSurfaceChanged(final int width, final int height) {
    AsyncTask.execute(
        new Runnable() {
          @Override
          public void run() {
            currentSurfaceWidth = width;
            currentSurfaceHeight = height;
            if (!coreInitialized()) {
              return;
            }

            // Reset the camera to use updated settings
            if (trackersStart != null) {
              trackersStart.tearDown();
              trackersStart = null;
            }

            if (camera != null) {
              camera.tearDown();
              camera = null;
            }

            // Builds the camera first, then the tracker start, matching initCloudReco. If the
            // camera fails, both fields stay null and recognition stays off until the next size
            // change or initCloudReco.
            try {
              camera = new VuforiaInitGuards.Camera(
                      0, kCameraIsPortrait, width, height);
              trackersStart = new VuforiaInitGuards.TrackersStart();
            } catch (VuforiaInitGuards.SetupFailure error) {
              Log.e(TAG, "Cannot change camera size: " + error.code());
            }

            // Vuforia is told the new size whether or not the camera restart succeeded.
            Vuforia.onSurfaceChanged(width, height);
            Log.i(TAG, "manager: onSurfaceChanged to " + width + ", " + height);
          }
        });
  }

  /**
   * True from the end of a successful initCore until a teardown clears the core; the renderer
   * checks it every frame.
   */
  public boolean coreInitialized() {
    return core.get() != null;
  }

  @Override
  public void Vuforia_onUpdate(final State s) {
    // Nothing is polled until an object tracker exists.
    ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
    if(tracker == null)
      return;

    TargetFinder finder = tracker.getTargetFinder();
    final int statusCode = finder.updateSearchResults();

    // A bad frame quality code is ignored and not reported to the listener.
    if (statusCode == TargetFinder.UPDATE_ERROR_BAD_FRAME_QUALITY) { return; }
    // Any other negative status is posted as a failure with null results.
    if (statusCode < 0) {
      kMainHandler.post(
              new Runnable() {
                @Override
                public void run() {
                  listener.cloudRecoGotResults(false, statusCode, null);
                }
              });
    } else if (statusCode == TargetFinder.UPDATE_RESULTS_AVAILABLE && finder.getResultCount() > 0) {
      // Results are copied into an array on this thread, and only the array is handed to the
      // main-thread runnable. A status of results-available with zero results, or any other
      // non-negative status, posts nothing.
      final TargetSearchResult[] results = new TargetSearchResult[finder.getResultCount()];
      for (int i = 0; i < finder.getResultCount(); ++i) {
        results[i] = finder.getResult(i);
      }
      kMainHandler.post(
              new Runnable() {
                @Override
                public void run() {
                  listener.cloudRecoGotResults(true, statusCode, results);
                }
              });
    }
  }

  /** Called back by {@link SimpleVuforiaLifecycleManager} on the application's main thread. */
  public interface Listener {
    /** A {@link SimpleVuforiaLifecycleManager#initCore} result. */
    void vuforiaInitialized(boolean success, int errorCode);

    /** A {@link SimpleVuforiaLifecycleManager#initCloudReco} result. */
    void cloudRecoInitialized(boolean success, int errorCode);

    /** A cloud based search result. Expected multiple times. */
    void cloudRecoGotResults(boolean success, int errorCode, @Nullable TargetSearchResult[] results);
  }
}
