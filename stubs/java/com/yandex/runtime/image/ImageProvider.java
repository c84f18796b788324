// Stand-in (stubs/) for Yandex MapKit 3, which is native and not served: only what the app calls.
package com.yandex.runtime.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

// An icon for a placemark, loaded from a drawable resource.
public class ImageProvider {
    private final Drawable drawable;

    private ImageProvider(Drawable drawable) {
        this.drawable = drawable;
    }

    public static ImageProvider fromResource(Context context, int resourceId) {
        return new ImageProvider(context.getResources().getDrawable(resourceId, context.getTheme()));
    }
}
