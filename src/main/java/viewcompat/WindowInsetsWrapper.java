/*
 * Extends the compat insets with a per-type getInsets that asks the platform insets, plus the two
 * platform type masks that callers need.
 */
package viewcompat;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * WindowInsetsCompat with the per-type lookup of the platform WindowInsets (API 30 and above).
 */
public class WindowInsetsWrapper extends WindowInsetsCompat {

    /**
     * Package-private, so ViewHelper is what creates these.
     */
    WindowInsetsWrapper(WindowInsetsCompat insets) {
        super(insets);
    }

    public Insets getInsets(int typeMask) {
        // Converts to platform WindowInsets, reads the mask there, and converts the result back to
        // compat Insets.
        return Insets.toCompatInsets(toWindowInsets().getInsets(typeMask));
    }

    /**
     * Type masks of the platform WindowInsets.Type.
     */
    public abstract static class InsetType {
        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }

        public static int displayCutout() {
            return WindowInsets.Type.displayCutout();
        }
    }
}
