package graphics;

import androidx.core.graphics.Insets;

/**
 * Left, top, right and bottom insets in pixels, copied from an androidx Insets.
 */
public final class InsetValues {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetValues(Insets insets) {
        this.left = insets.left;
        this.top = insets.top;
        this.right = insets.right;
        this.bottom = insets.bottom;
    }
}
