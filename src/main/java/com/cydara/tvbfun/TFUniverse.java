/*
 * Builds a process-wide object holding the template server on a background thread and hands it to
 * listeners on the main thread. loadLazily starts construction and completes a static future with
 * the instance or the IOException. waitForInstance attaches listeners to that future, so they may
 * be added before or after loading finishes.
 */
package com.cydara.tvbfun;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.google.common.util.concurrent.SettableFuture;
import com.cydara.tvbfun.legacytemplates.TemplateBundle;
import com.cydara.tvbfun.legacytemplates.TemplateBundleServer;
import com.cydara.tvbfun.legacytemplates.TemplateLoader;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class TFUniverse {
  private static final String TAG = TFUniverse.class.getName();
  /**
   * Completed once; a second loadLazily call builds another instance but the future keeps the
   * first value.
   */
  private static SettableFuture<TFUniverse> instanceFuture = SettableFuture.create();
  static UiThreadExecutor uiThreadExecutor = new UiThreadExecutor();

  public interface Listener {
    void onUniverseInitialized(TFUniverse universe);
  }

  public final TemplateBundleServer templateServer;

  private TFUniverse(Context appContext) throws IOException {
    TemplateBundle templates = TemplateLoader.loadAll(appContext);
    templateServer = new TemplateBundleServer(templates);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TFApplication.isInPreproductionEnvironment()) {
      // WebView debugging is switched on from the main thread by posting through the UI executor.
      uiThreadExecutor.execute(() -> {
        WebView.setWebContentsDebuggingEnabled(true);
      });
    }
  }

  public static void waitForInstance(Listener listener) {
    // A listener added after completion still runs, posted to the main thread; on failure it is
    // not called and the error is only logged.
    instanceFuture.addListener(()->{
      try {
        listener.onUniverseInitialized(instanceFuture.get());
      } catch (InterruptedException e) {
        Log.e(TAG, "XXX", e);
      } catch (ExecutionException e) {
        Log.e(TAG, "XXX", e.getCause());
      }
    }, uiThreadExecutor);
  }

  public static void loadLazily(Context context) {
    Log.i(TAG, "Starting to load");
    AsyncTask.execute(() -> {
      try {
        instanceFuture.set(new TFUniverse(context));
        Log.i(TAG, "Finished loading");
      } catch (IOException e) {
        instanceFuture.setException(e);
      }
    });
  }

  static class UiThreadExecutor implements Executor {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public void execute(Runnable runnable) {
      mHandler.post(runnable);
    }
  }
}
