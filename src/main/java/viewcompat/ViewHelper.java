/*
 * Adapts ViewCompat's insets listener so that callers receive a WindowInsetsWrapper instead of
 * plain compat insets.
 */
package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * ViewCompat's insets listener, handing the listener a WindowInsetsWrapper.
 */
public abstract class ViewHelper {

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        // Each dispatch wraps the insets anew, and whatever the listener returns is passed back to
        // ViewCompat.
        ViewCompat.setOnApplyWindowInsetsListener(view,
                (view1, insets) -> listener.onApplyWindowInsets(view1, new WindowInsetsWrapper(insets)));
    }

    public interface OnApplyWindowInsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsWrapper insets);
    }
}
