/*
 * Registers the cloud-reco view with React Native under the name RNVuforiaCloudRecoView, maps its
 * three key props onto the view's setters and declares its two direct events. It also exports
 * Vuforia and TargetFinder error codes to JS by reading static int fields through reflection.
 * These are grouped under the same prefix strings the view puts into its error events.
 */
package com.cydara.reactnative.rnvuforia;

import android.util.Log;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.cydara.vuforia.simple.VuforiaInitGuards;
import com.vuforia.TargetFinder;
import com.vuforia.VuforiaBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class RNCloudRecoViewManager extends SimpleViewManager<RNCloudRecoView> {

    private static final String TAG = RNCloudRecoViewManager.class.getName();

    /**
     * Each name maps to {registrationName: name}, so the JS prop receiving an event has the same
     * name as the native event the view emits.
     */
    public Map<String,Object> buildEventMap(String... eventNames) {
        MapBuilder.Builder<String,Object> builder = MapBuilder.builder();

        for (String eventName : eventNames) {
            builder.put(eventName, MapBuilder.of("registrationName", eventName));
        }

        return builder.build();
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return buildEventMap(RNCloudRecoView.kOnVuforiaCloudRecoNative, RNCloudRecoView.kOnVuforiaInitDoneNative);
    }

    /**
     * Only static int fields declared on the class itself are read; getInt(null) works because
     * they are static. A field is kept if its name starts with any prefix, e.g. a static int named
     * INIT_X with prefixes INIT_ and UPDATE_ is stored as INIT_X mapped to its value; break stops
     * at the first matching prefix.
     */
    public static Map<String, Integer> buildStaticConstantMap(Class<?> clazz, String... prefix) throws IllegalAccessException {
        Field[] fields = clazz.getDeclaredFields();
        Map<String, Integer> result = new HashMap<>();
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            if (field.getType()!=int.class) continue;
            String name = field.getName();
            for (String p : prefix) {
                if (name.startsWith(p)) {
                    result.put(name, field.getInt(null));
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Map<String, Object> getExportedViewConstants() {

        try {
            String[] prefix = {"INIT_", "UPDATE_"};
            // TargetFinder codes are merged with the guard codes, so codes from both sources
            // appear under the Vuforia::TargetFinder key.
            Map<String,Integer> targetfinder_errcodes = buildStaticConstantMap(TargetFinder.class, prefix);
            targetfinder_errcodes.put("CAMERA_FAILURE", VuforiaInitGuards.CAMERA_FAILURE);
            targetfinder_errcodes.put("TRACKER_DATA_FAILURE", VuforiaInitGuards.TRACKER_DATA_FAILURE);
            targetfinder_errcodes.put("TRACKER_INIT_FAILURE", VuforiaInitGuards.TRACKER_INIT_FAILURE);
            targetfinder_errcodes.put("TRACKER_START_FAILURE", VuforiaInitGuards.TRACKER_START_FAILURE);
            targetfinder_errcodes.put("CORE_ACT_NPE", VuforiaInitGuards.CORE_ACT_NPE);

            prefix = new String[]{"INIT_"};
            Map<String,Integer> vuforia_errcodes = buildStaticConstantMap(VuforiaBase.class, prefix);

            // The outer keys equal the prefix field the view sends in its error events, so JS can
            // pick the matching code table.
            return MapBuilder.of("ErrorCodes", MapBuilder.of(
                    RNCloudRecoView.kVuforia, vuforia_errcodes,
                    RNCloudRecoView.kVuforiaTargetFinder, targetfinder_errcodes
            ));
        }
        catch (IllegalAccessException e) {
            Log.w(TAG, "Cannot build Vuforia constants, returning null instead.", e);
            // On reflection failure no constants are exported at all rather than a partial map.
            return null;
        }
    }

    @Override
    protected RNCloudRecoView createViewInstance(ThemedReactContext reactContext) {
        return new RNCloudRecoView(reactContext, this);
    }

    @ReactProp(name="licenseKey")
    public void setLicenseKey(RNCloudRecoView view, String licenseKey) {
        view.setLicenseKey(licenseKey);
    }

    @ReactProp(name="targetAccessKey")
    public void setAccessKey(RNCloudRecoView view, String accessKey) {
        view.setAccessKey(accessKey);
    }

    @ReactProp(name="targetSecretKey")
    public void setSecretKey(RNCloudRecoView view, String secretKey) {
        view.setSecretKey(secretKey);
    }

    @Override
    public String getName() {
        return "RNVuforiaCloudRecoView";
    }
}
