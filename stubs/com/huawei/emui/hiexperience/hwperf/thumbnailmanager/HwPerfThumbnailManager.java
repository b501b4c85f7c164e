// Stand-in for the device's performance service thumbnail feature: makes an empty square bitmap
// of the asked resolution in the options' config.
package com.huawei.emui.hiexperience.hwperf.thumbnailmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HwPerfThumbnailManager {
    public Bitmap getThumbnail(int type, long id, int resolution, int imageType, BitmapFactory.Options options) {
        return Bitmap.createBitmap(resolution, resolution, options.inPreferredConfig);
    }
}
