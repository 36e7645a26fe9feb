package fenrelia.locker;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of the prepared wallpapers, keyed by their file path. It keeps at most an
 * eighth of the heap; the least recently used bitmaps go first.
 */
public class BitmapCache {
    private final LruCache<String, Bitmap> mCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public Bitmap getBitmap(String key) {
        return mCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }
}
