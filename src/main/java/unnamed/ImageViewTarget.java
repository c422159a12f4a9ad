/*
 * Picks a target dimension for an ImageView from its arguments. For wrap-content views with no
 * layout pending, it falls back to the screen's longer side, which is cached statically across all
 * instances.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Preconditions;

import java.util.ArrayList;

public final class ImageViewTarget {
    /**
     * Computed once from the default display, then reused by every instance.
     */
    public static Integer screenMaxSize;
    public final ImageView view;
    public final ArrayList callbacks = new ArrayList();
    public Request request;

    public ImageViewTarget(ImageView imageView) {
        this.view = imageView;
    }

    /**
     * Returns paramSize - paddingSize if positive, else viewSize - paddingSize if positive. With
     * viewSize = 100, paramSize = -2 and paddingSize = 10, the first difference is -12, so 90 is
     * returned.
     */
    public final int getDimension(int viewSize, int paramSize, int paddingSize) {
        int adjustedParamSize = paramSize - paddingSize;
        if (adjustedParamSize > 0) {
            return adjustedParamSize;
        }
        int adjustedViewSize = viewSize - paddingSize;
        if (adjustedViewSize > 0) {
            return adjustedViewSize;
        }
        ImageView imageView = this.view;
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. It maps to the screen size only while no
        // layout is requested; otherwise the result is 0.
        if (!imageView.isLayoutRequested() && paramSize == -2) {
            Log.isLoggable("CustomViewTarget", 4);
            Context context = imageView.getContext();
            if (screenMaxSize == null) {
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                Preconditions.checkNotNull(windowManager, "Argument must not be null");
                Display defaultDisplay = windowManager.getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getSize(point);
                // Taking the larger side makes the value independent of orientation; a 1080 x 1920
                // display gives 1920.
                screenMaxSize = Integer.valueOf(Math.max(point.x, point.y));
            }
            return screenMaxSize.intValue();
        }
        return 0;
    }
}
