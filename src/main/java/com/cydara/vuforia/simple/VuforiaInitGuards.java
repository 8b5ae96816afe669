/*
 * Wraps each Vuforia setup step as an object. The constructor performs the step and throws
 * SetupFailure with a code if it fails, and tearDown undoes the step at most once per object. Core
 * initializes the engine, TrackersInit the object tracker, TrackersData the cloud target finder,
 * Camera the camera device and video background, and TrackersStart starts tracking and cloud
 * recognition. TrackersData and TrackersStart look up the tracker that TrackersInit created, so it
 * must exist first. Failure codes are either the constants here or values passed through from
 * Vuforia.
 */
package com.cydara.vuforia.simple;

import android.app.Activity;
import android.util.Log;

import com.vuforia.CameraDevice;
import com.vuforia.ObjectTracker;
import com.vuforia.Renderer;
import com.vuforia.TargetFinder;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vec2I;
import com.vuforia.VideoBackgroundConfig;
import com.vuforia.VideoMode;
import com.vuforia.Vuforia;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Guards that set up Vuforia resources and tear each of them down once.
 */
public class VuforiaInitGuards {
    private static final String TAG = VuforiaInitGuards.class.getName();

    /**
     * Failure codes raised by these guards themselves. Core and TrackersData can instead pass
     * Vuforia's own codes through, so a listener may see either kind.
     */
    public static final int CORE_ACT_NPE = -912085;
    public static final int CAMERA_FAILURE = -912084;
    public static final int TRACKER_START_FAILURE = -912082;
    public static final int TRACKER_INIT_FAILURE = -912081;
    public static final int TRACKER_DATA_FAILURE = -912083;

    interface Guard {
        void tearDown();
    }

    private static abstract class GuardBase implements Guard {
        /**
         * True until tearDown has run.
         */
        private final AtomicBoolean mValid = new AtomicBoolean(true);

        /**
         * Runs tearDownInternal at most once.
         */
        @Override
        public final void tearDown() {
            // getAndSet flips the flag and returns the old value atomically, so repeated or
            // concurrent calls run tearDownInternal only once.
            if (mValid.getAndSet(false))
                tearDownInternal();
        }

        /**
         * Clean up the guarded resource.
         */
        protected abstract void tearDownInternal();
    }

    /**
     * Carries only an int code. The constructor is private, so only these guards create it.
     */
    public static class SetupFailure extends Exception {
        private final int mCode;

        private SetupFailure(int code) {
            this.mCode = code;
        }

        public int code() {
            return this.mCode;
        }
    }

    public static class Core extends GuardBase {
        public Core(Activity activity, int vbType, String licKey,
                    Vuforia.UpdateCallbackInterface updateCallback)
                throws SetupFailure {
            if (activity == null) {
                throw new SetupFailure(CORE_ACT_NPE);
            }

            Vuforia.setInitParameters(activity, vbType, licKey);
            Log.i(TAG, "core.init setup");

            // Async, so set up to block until done.
            final AtomicInteger result = new AtomicInteger(0);
            final Semaphore done = new Semaphore(0);

            // Non-UI-blocking.
            new Thread() {
                @Override
                public void run() {
                    Log.i(TAG, "core.init start in thread");
                    try {
                        int progress;
                        // Vuforia.init is called again while it returns progress 0 to 99. A return
                        // of 100 ends the loop and is stored; a negative return ends it and later
                        // becomes SetupFailure with that value.
                        do {
                            progress = Vuforia.init();
                        } while (0 <= progress && progress < 100);

                        result.set(progress);
                    } finally {
                        // Released in finally so the waiting constructor wakes up even if init
                        // throws.
                        done.release();
                    }
                }
            }.start();

            try {
                // Blocks the constructing thread until the init thread releases the semaphore.
                done.acquire();
                Log.i(TAG, "core.init done");
            } catch (InterruptedException e) {
                Log.e(TAG, "Acquiring", e);
                // Init has not been seen to end, so it counts as failed.
                throw new SetupFailure(Vuforia.INIT_ERROR);
            }


            // Only negative results fail. The update callback is registered only after a
            // successful init.
            if (result.get() < 0) {
                throw  new SetupFailure(result.get());
            }
            Vuforia.registerCallback(updateCallback);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void tearDownInternal() {
            // The lifecycle manager tears down all cloud reco guards before reaching this.
            Vuforia.deinit();
        }
    }

    public static class TrackersInit extends GuardBase {

        public TrackersInit() throws  SetupFailure{
            // initTracker returns null when it cannot initialize, for instance when the tracker is
            // already initialized; that is why the manager tears down before initializing again.
            Tracker tracker = TrackerManager.getInstance().initTracker(ObjectTracker.getClassType());
            if(tracker == null) {
                Log.e(TAG, "Tracker not initialized. Tracker already initialized or the camera is already started");
                throw new SetupFailure(TRACKER_INIT_FAILURE);
            } else
                Log.v(TAG, "Tracker successfully initialized");
        }

        @Override
        protected void tearDownInternal() {
            TrackerManager.getInstance().deinitTracker(ObjectTracker.getClassType());
        }
    }

    public static class TrackersData extends GuardBase {
        public TrackersData(String accessKey, String secretKey) throws SetupFailure {
            // Relies on TrackersInit having created the object tracker first.
            final ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
            TargetFinder finder = tracker.getTargetFinder();

            // startInit only begins initialization. A false return fails at once with
            // TRACKER_DATA_FAILURE; otherwise waitUntilInitFinished blocks until the finder
            // settles.
            if(!finder.startInit(accessKey, secretKey))
                throw new SetupFailure(TRACKER_DATA_FAILURE);

            finder.waitUntilInitFinished();

            // Any state other than INIT_SUCCESS is reported as the failure code.
            final int resultCode = finder.getInitState();
            if (resultCode != TargetFinder.INIT_SUCCESS)
                throw new SetupFailure(resultCode);
        }

        @Override
        protected void tearDownInternal() {
            final ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
            TargetFinder finder = tracker.getTargetFinder();

            // In the manager, TrackersStart's teardown, which stops recognition, runs before this.
            finder.deinit();
        }
    }

    public static class TrackersStart extends GuardBase {
        public TrackersStart() throws SetupFailure {
            final ObjectTracker tracker =
                    (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
            // A null tracker means TrackersInit has not run or was torn down.
            if (tracker == null)
                throw new SetupFailure(TRACKER_START_FAILURE);

            // The tracker starts before recognition. A failure here needs no undo, since nothing
            // else has started yet.
            if (!tracker.start())
                throw new SetupFailure(TRACKER_START_FAILURE);

            TargetFinder finder = tracker.getTargetFinder();
            if (!finder.startRecognition()) {
                // No guard is returned, so the tracker that did start is stopped here.
                tearDownInternal();
                throw new SetupFailure(TRACKER_START_FAILURE);
            }
        }

        @Override
        protected void tearDownInternal() {
            // Looks the tracker up again and skips everything if it is gone. Stopping the tracker,
            // stopping the finder, then clearing trackables undoes both the start and recognition.
            ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
            if (tracker != null) {
                tracker.stop();

                TargetFinder finder = tracker.getTargetFinder();
                finder.stop();
                finder.clearTrackables();
            }
        }
    }

    public static class Camera extends GuardBase {
        public Camera(int camIdx, boolean isPortrait, int width, int height) throws SetupFailure {
            // The camera index is passed straight through. On init failure nothing is open, so no
            // teardown runs.
            if (!CameraDevice.getInstance().init(camIdx)) {
                throw new SetupFailure(CAMERA_FAILURE);
            }

            // Past init no guard is returned on failure, so the camera is closed here first.
            if (!CameraDevice.getInstance().selectVideoMode(CameraDevice.MODE.MODE_DEFAULT)) {
                tearDownInternal();
                throw new SetupFailure(CAMERA_FAILURE);
            }

            // The video background is sized from the default mode's resolution before the camera
            // starts.
            configureVideoBackground(isPortrait, width, height);

            if (!CameraDevice.getInstance().start()) {
                tearDownInternal();
                throw new SetupFailure(CAMERA_FAILURE);
            }

            // Focus falls back from continuous auto, to trigger auto, to normal. The last
            // attempt's result is ignored, so the constructor succeeds either way.
            if (!CameraDevice.getInstance().setFocusMode(
                    CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO)) {
                if(!CameraDevice.getInstance().setFocusMode(
                        CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO)) {
                    CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
                }
            }
        }

        /**
         * Scales the default video mode to cover the surface at the mode's aspect ratio, anchored
         * at (0,0). One side matches the surface and the other may extend past it.
         */
        private void configureVideoBackground(boolean isPortrait, int width, int height) {
            final VideoMode vm = CameraDevice.getInstance().getVideoMode(CameraDevice.MODE.MODE_DEFAULT);

            VideoBackgroundConfig config = new VideoBackgroundConfig();
            config.setEnabled(true);
            config.setPosition(new Vec2I(0, 0));

            if (isPortrait) {
                float newVidHeight = height;
                // In portrait, camera width maps to surface height and camera height to surface
                // width. For example, a 1280x720 mode on a 1080x1920 surface gives width
                // 720*(1920/1280)=1080, which is not below 1080, so the size is 1080x1920.
                float newVidWidth = vm.getHeight() * (newVidHeight / vm.getWidth());

                int newVidWidthI = (int) newVidWidth;
                int newVidHeightI = (int) newVidHeight;
                // If the scaled width falls short, width is pinned to the surface and height grows
                // instead. For example, 1280x720 on 1200x1920 gives 1080 < 1200, so height becomes
                // 1200*(1280/720), truncated to 2133.
                if (newVidWidthI < width)
                {
                    newVidWidth = width;
                    newVidHeight = newVidWidth * ((float) vm.getWidth() / vm.getHeight());
                    newVidHeightI = (int) newVidHeight;
                    newVidWidthI = width;
                }

                config.setSize(new Vec2I(newVidWidthI, newVidHeightI));
            } else {
                float newVidWidth = width;
                // For example, 1280x720 on a 1920x1080 surface gives height 720*(1920/1280)=1080,
                // which is not below 1080, so the size is 1920x1080.
                float newVidHeight = vm.getHeight() * (newVidWidth / vm.getWidth());

                int newVidWidthI = (int) newVidWidth;
                int newVidHeightI = (int) newVidHeight;
                // If the scaled height falls short, height is pinned and width grows instead. For
                // example, on 1920x1200 the height 1080 is below 1200, so width becomes
                // 1200*(1280/720), truncated to 2133.
                if (newVidHeightI < height)
                {
                    newVidHeight = height;
                    newVidWidth = newVidHeight * ((float) vm.getWidth() / vm.getHeight());
                    newVidHeightI = height;
                    newVidWidthI = (int) newVidWidth;
                }

                config.setSize(new Vec2I(newVidWidthI, newVidHeightI));
            }

            // Sets the config on the Renderer that SimpleCameraRenderer draws the background with
            // each frame.
            Renderer.getInstance().setVideoBackgroundConfig(config);
        }

        @Override
        protected void tearDownInternal() {
            // Stops, then deinitializes the device. The constructor also calls this after a
            // failure that comes after a successful init.
            CameraDevice.getInstance().stop();
            CameraDevice.getInstance().deinit();
        }
    }
}
