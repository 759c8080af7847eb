package res;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

public abstract class ResourcesHelper {
    public static ColorStateList getColorStateList(Resources res, int id, Resources.Theme theme) {
        return ResourcesCompat.getColorStateList(res, id, theme);
    }
}
