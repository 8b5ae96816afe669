// Stand-in for Fresco (its served poms don't resolve): opens the request's URL and decodes the image
// with BitmapFactory on a background thread.
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImagePipeline {
    private final Executor mBackground = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ImagePipeline");
        t.setDaemon(true);
        return t;
    });

    /**
     * Unlike Fresco, this stub has no cache: every call opens the URL again on a background
     * thread, and callerContext is ignored.
     */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(
            ImageRequest request, Object callerContext) {
        final ImageDataSource dataSource = new ImageDataSource();
        final String uri = String.valueOf(request.getSourceUri());
        mBackground.execute(() -> {
            try (InputStream in = new URL(uri).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Cannot decode image: " + uri);
                }
                dataSource.finish(new CloseableImage(bitmap), null);
            } catch (IOException | RuntimeException e) {
                dataSource.finish(null, e);
            }
        });
        return dataSource;
    }

    /** Finishes once; subscribers get the outcome on their executor, at once if already done. */
    private static final class ImageDataSource
            implements DataSource<CloseableReference<CloseableImage>> {
        private final List<Runnable> mPending = new ArrayList<>();
        private boolean mFinished;
        private CloseableImage mImage;
        private Throwable mFailure;

        @Override
        public synchronized CloseableReference<CloseableImage> getResult() {
            return mImage != null ? CloseableReference.of(mImage) : null;
        }

        @Override
        public synchronized Throwable getFailureCause() {
            return mFailure;
        }

        @Override
        public void subscribe(
                DataSubscriber<CloseableReference<CloseableImage>> subscriber, Executor executor) {
            Runnable delivery = () -> {
                if (getFailureCause() != null) {
                    subscriber.onFailure(this);
                } else {
                    subscriber.onNewResult(this);
                }
            };
            Runnable deliverOnExecutor = () -> executor.execute(delivery);
            synchronized (this) {
                if (!mFinished) {
                    mPending.add(deliverOnExecutor);
                    return;
                }
            }
            deliverOnExecutor.run();
        }

        void finish(CloseableImage image, Throwable failure) {
            List<Runnable> pending;
            synchronized (this) {
                mImage = image;
                mFailure = failure;
                mFinished = true;
                pending = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Runnable r : pending) {
                r.run();
            }
        }
    }
}
