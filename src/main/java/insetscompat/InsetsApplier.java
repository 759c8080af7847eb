/*
 * Makes a view absorb the system-bar and display-cutout insets by growing its margins, its padding
 * and optionally its height on chosen sides. Each public entry returns at once below API level
 * VANILLA_ICE_CREAM. Otherwise applyInsets snapshots the view's current padding, margins and, when
 * asked, its unconstrained measured size, then installs a listener that reruns an InsetsAction
 * with those snapshots on every insets dispatch. Because the snapshots are taken only once,
 * repeated dispatches add insets to the original values rather than stacking them. Insets are
 * requested at once if the view is attached, or otherwise on its first attach.
 */
package insetscompat;

import viewcompat.ViewHelper;
import viewcompat.WindowInsetsWrapper;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;

public abstract class InsetsApplier {

    // Bits of the side mask passed to the apply methods
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;

    /**
     * insetTypes is an OR of the side bits, and unselected sides keep their current margin;
     * insetTypes 10 (TOP|BOTTOM) with a top inset of 24 and an original top margin of 8 gives
     * topMargin 32. The layout params must be MarginLayoutParams, because both readMargins and the
     * action cast to that type.
     */
    public static void applyMargins(final View view, final int insetTypes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        applyInsets(view, false, (view1, insets, padding, size, margins) -> {
            // Null margins mean the view had no layout params when applyMargins ran, so nothing is
            // changed.
            if (margins == null) {
                return;
            }

            final Insets insetValue = insets.getInsets(WindowInsetsWrapper.InsetType.systemBars() | WindowInsetsWrapper.InsetType.displayCutout());
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view1.getLayoutParams();

            if ((insetTypes & LEFT) != 0) {
                layoutParams.leftMargin = margins.left + insetValue.left;
            }
            if ((insetTypes & TOP) != 0) {
                layoutParams.topMargin = margins.top + insetValue.top;
            }
            if ((insetTypes & RIGHT) != 0) {
                layoutParams.rightMargin = margins.right + insetValue.right;
            }
            if ((insetTypes & BOTTOM) != 0) {
                layoutParams.bottomMargin = margins.bottom + insetValue.bottom;
            }

            // The params are set again so the view picks up the changed margins on its next
            // layout.
            view1.setLayoutParams(layoutParams);
        });
    }

    public static void applyPadding(final View view, final int insetTypes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        applyPaddingAndHeight(view, insetTypes, false);
    }

    /**
     * Padding on the chosen sides becomes the original padding plus the inset. With adjustHeight
     * the layout height becomes the measured height plus the top and bottom insets actually
     * applied: measured 56 with top 24 and bottom unselected gives 80.
     */
    public static void applyPaddingAndHeight(final View view, final int insetTypes, final boolean adjustHeight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }

        applyInsets(view, adjustHeight, (view1, insets, padding, size, margins) -> {
            final Insets insetValue = insets.getInsets(WindowInsetsWrapper.InsetType.systemBars() | WindowInsetsWrapper.InsetType.displayCutout());
            // Unselected sides add zero, so their padding goes back to the snapshot value on each
            // dispatch.
            int left = 0, top = 0, right = 0, bottom = 0;

            if ((insetTypes & LEFT) != 0) {
                left = insetValue.left;
            }
            if ((insetTypes & TOP) != 0) {
                top = insetValue.top;
            }
            if ((insetTypes & RIGHT) != 0) {
                right = insetValue.right;
            }
            if ((insetTypes & BOTTOM) != 0) {
                bottom = insetValue.bottom;
            }

            view1.setPadding(padding.left + left, padding.top + top,
                    padding.right + right, padding.bottom + bottom);

            // size is measured only when adjustHeight is true, so it is null in every other case.
            if (adjustHeight && size != null) {
                final ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
                layoutParams.height = top + bottom + size.height;
                view1.setLayoutParams(layoutParams);
            }
        });
    }

    private static void applyInsets(final View view, final boolean measure, final InsetsAction action) {
        final Padding padding = readPadding(view);
        // Measuring sets the view's measured size ahead of layout, so it is done only when the
        // height will be adjusted.
        final Size size = measure ? measureView(view) : null;
        final Margins margins = readMargins(view);

        // The insets are returned unchanged, so nothing is consumed here.
        ViewHelper.setOnApplyWindowInsetsListener(view, (view1, insets) -> {
            action.apply(view1, insets, padding, size, margins);
            return insets;
        });

        requestInsetsWhenAttached(view);
    }

    private static Margins readMargins(final View view) {
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // A view not yet added to a parent has no layout params, and callers then get null
        // margins.
        if (layoutParams == null) {
            return null;
        }
        return new Margins(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    private static Padding readPadding(final View view) {
        return new Padding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static Size measureView(final View view) {
        // UNSPECIFIED specs of size 0 let the view report its own preferred size, with no limit
        // from a parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The Size constructor takes the height first and the width second.
        return new Size(view.getMeasuredHeight(), view.getMeasuredWidth());
    }

    private static void requestInsetsWhenAttached(final View view) {
        // An attached view can be asked at once; otherwise the request waits for the first attach,
        // and the listener removes itself so later reattaches do not repeat it.
        if (view.isAttachedToWindow()) {
            view.requestApplyInsets();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    v.removeOnAttachStateChangeListener(this);
                    v.requestApplyInsets();
                }

                @Override
                public void onViewDetachedFromWindow(final View v) {
                }
            });
        }
    }

    private interface InsetsAction {
        void apply(View view, WindowInsetsWrapper insets, Padding padding, Size size, Margins margins);
    }

    private static class Padding {
        final int left, top, right, bottom;

        Padding(final int left, final int top, final int right, final int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    private static class Size {
        final int height, width;

        Size(final int height, final int width) {
            this.height = height;
            this.width = width;
        }
    }

    private static class Margins {
        final int left, top, right, bottom;

        Margins(final int left, final int top, final int right, final int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Ready-made side masks: getDefaultInsetTypes is LEFT|RIGHT|BOTTOM (13) and getDefaultFlags is
     * LEFT|TOP|RIGHT (7).
     */
    public abstract static class Defaults {
        public static int getDefaultInsetTypes() {
            return LEFT | RIGHT | BOTTOM;
        }

        public static int getDefaultFlags() {
            return LEFT | TOP | RIGHT;
        }
    }
}
