/*
 * Decides whether an image load for a Context should go ahead. It returns false when the context
 * is, or directly wraps, an Activity that is finishing or destroyed, and true for every other
 * context.
 */
package com.lordero.bus.engine;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !ImageLoaderUtils.isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            // Only one level of getBaseContext is unwrapped; a deeper wrapper chain falls through
            // to true.
            if (contextWrapper.getBaseContext() instanceof Activity) {
                return !ImageLoaderUtils.isDestroy((Activity) contextWrapper.getBaseContext());
            }
        }
        return true;
    }

    private static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
