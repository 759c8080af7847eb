/*
 * Checks ContextCompatHelper against the Robolectric application. A colour resource comes back as
 * the packed ARGB int, both directly and as a ColorStateList's default colour. The launcher
 * drawable loads, and a service fetched by class is the same instance that
 * Context.getSystemService returns by name.
 */
package contextcompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.net.ConnectivityManager;

import jp.belviren.DrWiFi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextCompatHelperTest {

    @Test
    public void returnsAppColourDrawableAndSystemService() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(0xFF3F51B5, ContextCompatHelper.getColor(context, R.color.colorPrimary));
        assertEquals(0xFF3F51B5, ContextCompatHelper.getColorStateList(context, R.color.colorPrimary).getDefaultColor());
        assertNotNull(ContextCompatHelper.getDrawable(context, R.drawable.ic_launcher));
        assertSame(context.getSystemService(Context.CONNECTIVITY_SERVICE),
                ContextCompatHelper.getSystemService(context, ConnectivityManager.class));
    }
}
