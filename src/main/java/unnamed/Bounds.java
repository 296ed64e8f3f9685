/*
 * Holds a rectangle as two corners, (x1, y1) and (x2, y2), in final ints.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Four edges of a rectangle in pixels.
 */
public class Bounds {
    public final int x1;
    public final int y1;
    public final int x2;
    public final int y2;

    public Bounds(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * The whole screen.
     */
    public Bounds(Context context) {
        // Takes the display metrics' pixel size once, so a 1080 by 2340 screen gives 0, 0, 1080,
        // 2340; later rotation doesn't change the stored values.
        this(0, 0, context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }
}
