/*
 * Turns incoming push data bundles into either a JS event or a system notification, and manages
 * FCM topic subscriptions. The chosen handler is kept in SharedPreferences under "kind": readFrom
 * rebuilds either the DelegateToJs singleton or a ByBundleField holding a title and a bundle key,
 * and toBundleHandler gives the BundleHandler that processes each bundle. On the ByBundleField
 * path the message text is read from the bundle, then sendNotification builds the tap intent,
 * makes sure the channel exists, fetches an optional large image through Fresco, and
 * makeNotification posts the result. The static fields appChannelName and channelCreated are
 * shared by these steps. The topic helpers unsubscribe the tags stored under the previous key
 * before subscribing the default topic and the given ones.
 */
package com.cydara.reactnative.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.annimon.stream.Stream;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableArray;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class RNNotifications {
    /**
     * NOTIFICATION_EXTRA is the intent extra that carries the original bundle to the launched
     * activity; the two tag keys name string sets in SharedPreferences, and DEFAULT_TOPIC names a
     * stored topic string read by registerFCMTopic.
     */
    public static final String  NOTIFICATION_EXTRA = "NOTIFICATION_EXTRA",
                                SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS = "SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS",
                                PRE_SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS = "PRE_SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS",
                                DEFAULT_TOPIC = "DEFAULT_TOPIC";
    private static final String TAG = RNNotifications.class.getSimpleName();
    private static final String PREF_NAME = "com.cydara.reactnative.gcm.RNNotifications",
                                PUSH_SOUND_ENABLED_SHARED_PREF_KEY = "PUSH_SOUND_ENABLED_SHARED_PREF_KEY",
                        NOTIFICATION_CHANNEL_ID = "channel-id";
    /**
     * Set by every sendNotification call to the last segment of the package name and used as the
     * channel id; while it is null, "channel-id" is used instead.
     */
    private static String appChannelName = null;
    /**
     * Once true, checkOrCreateChannel returns early for the rest of the process, so the channel is
     * created at most once per process.
     */
    private static boolean channelCreated = false;

    static SharedPreferences prefFor(final Context _context) {
        return _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never returns null: a missing "kind" means DelegateToJs, any unknown kind string leaves
     * result null and also falls back to DelegateToJs, and so does a ByBundleField entry whose
     * title or field is missing.
     */
    @Nonnull
    static IsBundleHandler readFrom(final SharedPreferences _pref) {
        final String kind = _pref.getString("kind", DelegateToJs.KIND);
        IsBundleHandler result = null;
        if (ByBundleField.KIND.equals(kind)) {
            result = ByBundleField.readFrom(_pref);
        }

        if (DelegateToJs.KIND.equals(kind) || result == null) {
            result = DelegateToJs.INSTANCE;
        }

        return result;
    }

    /**
     * Stored form of a handler: writeTo adds its keys to an editor that the caller still has to
     * commit or apply, readFrom reads them back, and toBundleHandler gives the runtime handler.
     */
    interface IsBundleHandler {
        SharedPreferences.Editor writeTo(final SharedPreferences.Editor _ed);

        BundleHandler toBundleHandler();
    }

    /**
     * Stateless singleton that is both its stored form and its own handler, so writeTo only needs
     * to store "kind".
     */
    static class DelegateToJs implements IsBundleHandler, BundleHandler {
        static final String KIND = "DelegateToJs";

        static DelegateToJs INSTANCE = new DelegateToJs();

        private DelegateToJs() {}

        @Override
        public SharedPreferences.Editor writeTo(final SharedPreferences.Editor _ed) {
            return _ed.putString("kind", KIND);
        }

        @Override
        public void handleBundle(final Context _context, final Bundle _bundle) {
            // send notification message object to JS.
            final RNFCMModule rnfcmModule = RNFCMModule.getInstance();
            // Without a module instance the bundle is only logged and dropped; it is not queued
            // for later delivery.
            if (rnfcmModule != null) {
                rnfcmModule.onMessageReceived("RNNotificationMessage", _bundle);
            } else {
                Log.w(TAG, "Failed to deliver " + _bundle + " to JS since the React activity has been killed.");
            }
        }

        @Override
        public BundleHandler toBundleHandler() {
            return this;
        }
    }

    /**
     * Posts a notification whose title is fixed and whose text is read from the bundle key named
     * by bundleField.
     */
    static class ByBundleField implements IsBundleHandler {
        static final String KIND = "ByBundleField",
                            KEY_FIELD = "field",
                            KEY_TITLE = "title";
        final String title, bundleField;

        ByBundleField(final @Nonnull String title, final @Nonnull String bundleField) {
            this.title = title;
            this.bundleField = bundleField;
        }

        @Override
        public SharedPreferences.Editor writeTo(final SharedPreferences.Editor _ed) {
            // All three keys are written so that readFrom can rebuild this handler; "kind" is what
            // makes RNNotifications.readFrom take the ByBundleField branch.
            return _ed.putString(KEY_TITLE, this.title).putString(KEY_FIELD, this.bundleField).putString("kind", KIND);
        }

        @Nullable
        static ByBundleField readFrom(final SharedPreferences _pref) {
            // Both keys must be present; if either is missing the result is null, and the caller
            // then uses DelegateToJs.
            final String  title = _pref.getString(KEY_TITLE, null),
                        field = _pref.getString(KEY_FIELD, null);

            if (title != null && field != null) {
                return new ByBundleField(title, field);
            } else {
                return null;
            }
        }

        public BundleHandler toBundleHandler() {
            // A tap on the notification opens the app's launch activity.
            IntentBuilder builder = new IntentBuilder() {
                @Override
                public Intent makeIntent(Context context) {
                    return getLaunchIntent(context);
                }
            };
            return new BundleHandler() {
                @Override
                public void handleBundle(final Context context, final Bundle _bundle) {
                    final String msg = _bundle.getString(bundleField);

                    Log.d(TAG, "handleBundle: " + _bundle);
                    // A bundle that lacks the configured key, or holds a non-string value under
                    // it, yields null here and posts no notification.
                    if (msg == null) {
                        return;
                    }

                    sendNotification(context, msg, title, _bundle, builder);
                }

            };
        }

    }

    interface BundleHandler {
        void handleBundle(final Context _context, final Bundle _bundle);
    }

    /**
     * getIdentifier returns 0 when no mipmap resource with that name exists in the app package.
     */
    private static int getLauncherIcon(Context context, String drawable) {
        int id = context.getResources().getIdentifier(drawable, "mipmap", context.getPackageName());
        Log.e(TAG, "getLauncherIcon: identifier "+id);
        return id;
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity.
     */
    private static Intent getLaunchIntent(final Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    interface IntentBuilder {
        Intent makeIntent(final Context context);
    }

    private static void sendNotification(final Context ctx,
                                         final String msg,
                                         final String title,
                                         final Bundle notificationBundle,
                                         final IntentBuilder _intentBuilder) {

        // The work runs on a newly created cached thread pool, so the image download and decode do
        // not block the calling thread.
        Executors.newCachedThreadPool().execute(() -> {
            // the channel id is the last segment of the package name
            String channelName = null;
            // Example: a package name of "com.example.app" gives the channel name "app".
            String[] list = ctx.getPackageName().split("\\.");
            if (list != null && list.length > 0) {
                channelName = list[list.length -1];
            }
            appChannelName = channelName;
            Log.e(TAG, "sendNotification: msg=="+msg+"=titlt="+title+"=notificationBundle="+notificationBundle+"=appChannelName="+appChannelName);

            final Intent intent = _intentBuilder.makeIntent(ctx);
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are closed and it receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(NOTIFICATION_EXTRA, notificationBundle);
            final NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // This has to run after appChannelName is set, because the channel id is taken from
            // it.
            checkOrCreateChannel(mNotificationManager);

            // Using the clock as the request code gives each notification its own PendingIntent,
            // so one tap does not reuse another's extras. FLAG_ONE_SHOT lets it fire only once;
            // FLAG_IMMUTABLE, which Android 12 asks for, keeps the tap intent as it is made here.
            final PendingIntent contentIntent = PendingIntent.getActivity(
                    ctx,
                    (int) System.currentTimeMillis(),
                    intent,
                    PendingIntent.FLAG_ONE_SHOT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

            String imageUrl = null;
            if (notificationBundle != null) {
                imageUrl = notificationBundle.getString("imageUrl");
            }

            // Decoded before anything else so it can serve as the large icon when there is no
            // imageUrl or the download fails; decodeResource returns null when the id is 0 or the
            // resource cannot be decoded.
            final Bitmap defaultBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                    getLauncherIcon(ctx, "ic_launcher"));

            if (imageUrl != null) {
                final ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(imageUrl))
                        .setProgressiveRenderingEnabled(true)
                        .build();

                final ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, ctx);

                // A successful fetch posts with the downloaded bitmap, and a failed fetch posts
                // with the launcher bitmap, so a failed download does not drop the message.
                final BaseBitmapDataSubscriber bitmapSubscriber = new BaseBitmapDataSubscriber() {

                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {
                        makeNotification(ctx, msg, title, mNotificationManager, contentIntent, bitmap);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        makeNotification(ctx, msg, title, mNotificationManager, contentIntent, defaultBitmap);
                    }
                };

                // CallerThreadExecutor runs the callbacks on whichever thread delivers the result,
                // so makeNotification may run on a Fresco thread rather than on the pool thread.
                dataSource.subscribe(bitmapSubscriber, CallerThreadExecutor.getInstance());
            } else {
                makeNotification(ctx, msg, title, mNotificationManager, contentIntent, defaultBitmap);
            }
        });
    }

    /**
     * BigTextStyle lets a long message expand past one line, and setAutoCancel removes the
     * notification once it is tapped.
     */
    private static void makeNotification(final Context context,
                                         final String msg,
                                         final String _title,
                                         final NotificationManager _manager,
                                         final PendingIntent _intent,
                                         final Bitmap bitmap) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
                 appChannelName == null ? NOTIFICATION_CHANNEL_ID : appChannelName)
                .setSmallIcon(getLauncherIcon(context, "notification_icon"))
                .setLargeIcon(bitmap)
                .setContentTitle(_title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setAutoCancel(true)
                .setContentText(msg);

        // A missing preference counts as enabled, so sound plays unless the setting was turned
        // off.
        if (isPushSoundEnabled(context)) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        mBuilder.setContentIntent(_intent);
        // Using the clock as the id gives each notification its own slot, so a new one does not
        // replace an earlier one unless both are posted in the same millisecond; the int cast
        // keeps only the low 32 bits.
        _manager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    private static void checkOrCreateChannel(NotificationManager manager) {
        // A notification channel must exist before posting any notifications on Android 8.0 and higher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        } else if (channelCreated) {
            return;
        } else if (manager == null) {
            return;
        }

        Bundle bundle = new Bundle();
        String importance = bundle.getString("importance");
        int loadImportance = NotificationManager.IMPORTANCE_HIGH;

        // Maps a lower-cased importance name to the matching NotificationManager constant; an
        // unrecognized name keeps IMPORTANCE_HIGH.
        if (importance != null) {
            switch (importance.toLowerCase()) {
                case "default": loadImportance = NotificationManager.IMPORTANCE_DEFAULT; break;
                case "max": loadImportance = NotificationManager.IMPORTANCE_MAX; break;
                case "high": loadImportance = NotificationManager.IMPORTANCE_HIGH; break;
                case "low": loadImportance = NotificationManager.IMPORTANCE_LOW; break;
                case "min": loadImportance = NotificationManager.IMPORTANCE_MIN; break;
                case "none": loadImportance = NotificationManager.IMPORTANCE_NONE; break;
                case "unspecified": loadImportance = NotificationManager.IMPORTANCE_UNSPECIFIED; break;
                default:
            }
        }

        NotificationChannel channel = new NotificationChannel(appChannelName == null ? NOTIFICATION_CHANNEL_ID : appChannelName,
                "示例通知", loadImportance);

        channel.setDescription(appChannelName == null ? NOTIFICATION_CHANNEL_ID : appChannelName);
        channel.enableLights(true);
        channel.enableVibration(true);
        // Creating a channel whose id already exists does not add a second channel.
        manager.createNotificationChannel(channel);
        channelCreated = true;
    }

    /**
     * Reads the app's default preferences file, not the PREF_NAME file that prefFor opens; if the
     * key is absent, the result is true.
     */
    static boolean isPushSoundEnabled(final Context ctx) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        return prefs.getBoolean(PUSH_SOUND_ENABLED_SHARED_PREF_KEY, true);
    }

    /**
     * A missing key yields an empty array, so callers that loop over it do nothing.
     */
    private static String[] getPushTags(final SharedPreferences _reg, final String key) {
        final Set<String> notificationTagSet = _reg.getStringSet(key, new HashSet<>());
        return notificationTagSet.toArray(new String[notificationTagSet.size()]);
    }

    /**
     * The unsubscribe requests for the old topics are issued before the new subscriptions; the
     * Firebase calls complete asynchronously, so only the order in which they are requested is
     * fixed here.
     */
    public static void registerFCMTopic(String token, String[] _topics, final SharedPreferences _reg) {
        // unregister pre-topic
        unregisterPreTopic(_reg);
        // resolve and subscribe topics
        resolveTopics(token, _topics, _reg.getString(DEFAULT_TOPIC, null));
    }

    /**
     * _topics must not be null, because its length is read below; null entries are skipped. Only
     * the default-topic subscription logs its outcome, and the results of the other subscriptions
     * are not observed.
     */
    public static void resolveTopics(String token, String[] _topics, String defaultTopic) {
        if (defaultTopic != null) {
            FirebaseMessaging.getInstance().subscribeToTopic(defaultTopic)
                    .addOnCompleteListener(task -> {
                        Log.e(TAG, "registerHub: default TOPIC=========>"+task.isSuccessful());
                    });
        }

        // Only whether a token is present is logged, never the token itself.
        Log.e(TAG, "FCM Registration Token: " + (token != null ? "<redacted>" : null) + " TAGS: " + _topics.length);
        Stream.of(_topics).forEach(topic -> {
            if (topic != null) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
        });
    }

    /**
     * Reads the topic set stored under the PRE_ key, which holds the previous tags, and
     * unsubscribes each non-null entry.
     */
    public static void unregisterPreTopic(final SharedPreferences _reg) {
        final String[] topicTags = getPushTags(_reg, PRE_SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS);

        Stream.of(topicTags).forEach(topic -> {
            if (topic != null) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        });
    }

    /**
     * Copies the elements index by index into an array of the same size, keeping their order.
     */
    public static String[] asStringArray(final ReadableArray _a) {
        final String[] result = new String[_a.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = _a.getString(i);
        }
        return result;
    }

}
