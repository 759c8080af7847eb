/*
 * Checks that InsetsApplier adds system bar insets to a view's padding or margins on the sides its
 * default masks select, and leaves the other sides as they were. INSETS puts 10, 20, 30 and 40 on
 * left, top, right and bottom, so every asserted number shows which side it came from.
 */
package insetscompat;

import static org.junit.Assert.assertEquals;

import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsetsApplierTest {

    private static final WindowInsets INSETS = new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.systemBars(), Insets.of(10, 20, 30, 40)).build();

    @Test
    public void applyPaddingAddsInsetsOnMaskedSidesOnce() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setPadding(1, 2, 3, 4);

        // left, right and bottom
        InsetsApplier.applyPadding(view, InsetsApplier.Defaults.getDefaultInsetTypes());
        view.dispatchApplyWindowInsets(INSETS);
        // Even after a second dispatch, left stays at 1 + 10 = 11, not 21. The insets are added to
        // the padding held before the first dispatch, not to the current padding.
        view.dispatchApplyWindowInsets(INSETS);

        assertEquals(11, view.getPaddingLeft());
        assertEquals(2, view.getPaddingTop());
        assertEquals(33, view.getPaddingRight());
        assertEquals(44, view.getPaddingBottom());
    }

    @Test
    public void applyMarginsAddsInsetsToMarginsOnMaskedSides() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(100, 100);
        params.setMargins(1, 2, 3, 4);
        view.setLayoutParams(params);

        // left, top and right
        InsetsApplier.applyMargins(view, InsetsApplier.Defaults.getDefaultFlags());
        view.dispatchApplyWindowInsets(INSETS);

        ViewGroup.MarginLayoutParams applied = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(11, applied.leftMargin);
        assertEquals(22, applied.topMargin);
        assertEquals(33, applied.rightMargin);
        // Bottom is outside the mask, so its margin of 4 stays, while top becomes 2 + 20 = 22.
        assertEquals(4, applied.bottomMargin);
    }
}
