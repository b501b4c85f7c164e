// Stand-in for the device's performance service feature factory: feature 3 is the thumbnail
// manager, 4 the thread pool size, any other id is missing.
package com.huawei.emui.hiexperience.hwperf;

import com.huawei.emui.hiexperience.hwperf.threadpool.HwPerfThreadPoolSize;
import com.huawei.emui.hiexperience.hwperf.thumbnailmanager.HwPerfThumbnailManager;

import android.content.Context;

public class HwPerfFactory {
    public static HwPerfFactory getInstance(Context context) {
        return context == null ? null : new HwPerfFactory();
    }

    public Object createFeature(int feature) {
        switch (feature) {
            case 3:
                return new HwPerfThumbnailManager();
            case 4:
                return new HwPerfThreadPoolSize();
            default:
                return null;
        }
    }
}
