/*
 * A mutable width and height pair. equals compares both values, toString prints width*height (e.g.
 * 1280*720), and toSize converts to android.util.Size.
 */
package com.ss.android.ttvecamera;

import android.util.Size;

public class TEFrameSizei {
    public int width;
    public int height;

    public TEFrameSizei(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size toSize() {
        return new Size(width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TEFrameSizei)) {
            return false;
        }
        TEFrameSizei other = (TEFrameSizei) o;
        return width == other.width && height == other.height;
    }

    @Override
    public String toString() {
        return width + "*" + height;
    }
}
