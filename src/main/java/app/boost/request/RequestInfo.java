/*
 * Bundles integer min and max limit maps, a label and extras.
 */
package app.boost.request;

import android.os.Bundle;
import android.util.SparseIntArray;

public class RequestInfo {
    public SparseIntArray minLimits;
    public SparseIntArray maxLimits;
    public String label;
    public Bundle extras;
}
