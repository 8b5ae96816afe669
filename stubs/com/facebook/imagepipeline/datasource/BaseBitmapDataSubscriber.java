// Stand-in for Fresco (its served poms don't resolve): a subscriber that hands over the bitmap.
package com.facebook.imagepipeline.datasource;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import javax.annotation.Nullable;

public abstract class BaseBitmapDataSubscriber
        implements DataSubscriber<CloseableReference<CloseableImage>> {

    @Override
    public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // Fresco's version also checks that the source has finished and that the image is a bitmap
        // image; this stub takes any result's bitmap.
        CloseableReference<CloseableImage> ref = dataSource.getResult();
        try {
            CloseableImage image = ref != null ? ref.get() : null;
            onNewResultImpl(image != null ? image.getBitmap() : null);
        } finally {
            if (ref != null) {
                ref.close();
            }
        }
    }

    @Override
    public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
        onFailureImpl(dataSource);
    }

    protected abstract void onNewResultImpl(@Nullable Bitmap bitmap);

    protected abstract void onFailureImpl(
            DataSource<CloseableReference<CloseableImage>> dataSource);
}
