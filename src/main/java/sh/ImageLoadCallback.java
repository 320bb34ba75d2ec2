package sh;

import android.graphics.Bitmap;

/**
 * Result of MainActivity.loadImage, called on the main thread.
 */
public interface ImageLoadCallback {
    void onLoaded(Bitmap bmp);

    void onFailed();
}
