package perf.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * What a THUMB_FETCH request gives the caller.
 */
public interface ThumbnailSource {
    Bitmap getThumbnail(int type, long id, int resolution, int imageType, BitmapFactory.Options options);
}
