/*
 * Opens LicenseActivity as AboutActivity would and checks that its body shows the bundled
 * open-source licence file exactly, and that selecting any menu item, here R.id.about, finishes
 * the screen.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import jp.belviren.DrWiFi.R;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void showsTheLicenceTextAndAnyMenuItemCloses() throws Exception {
        // Opened as AboutActivity opens it, one screen deeper.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LicenseActivity.class)
                .putExtra("stackedActivityNum", 2);
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();

        StringBuilder expected = new StringBuilder();
        // The path is relative, so the test expects the module directory as its working directory.
        for (String line : Files.readAllLines(Paths.get("src/main/assets/open_source_license.txt"))) {
            // Every line gets a trailing '\n', the last one included, so the screen's text must
            // end with a newline for the two to match.
            expected.append(line).append('\n');
        }
        assertEquals(expected.toString(), ((TextView) activity.findViewById(R.id.bodyInfo)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        assertTrue(activity.isFinishing());
    }
}
