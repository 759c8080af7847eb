/*
 * Drives DeviceNotFoundActivity and the HowtoCheckSsidActivity it opens through BaseActivity's
 * stack rules, calling lifecycle steps, key events and results by hand. Result 1 from a child
 * unwinds the chain: the child passes it on and closes, and the root starts
 * CheckWiFiConnectionActivity as a new root and finishes, unless requestExit() was called, in
 * which case the root only finishes. Back on a child returns 0 and leaves the root as it is. Back
 * on the root moves the task back, and the root restarts the flow when it is stopped and resumed
 * later. Clearing exitRequested after each test keeps one test's requestExit() from changing the
 * next test's outcome.
 */
package jp.belviren.DrWiFi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.troubleshooting.DeviceNotFoundActivity;
import jp.belviren.DrWiFi.activity.troubleshooting.HowtoCheckSsidActivity;

/** BaseActivity's stack rules on real screens: DeviceNotFoundActivity and the how-to it opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest {

    /**
     * One ACTION_DOWN back event, reused by every test that presses back.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /** requestExit() sets a static flag the app never clears. */
    @After
    public void clearExitRequest() throws Exception {
        // The static flag is reached by reflection; setBoolean(null, false) works because the
        // field belongs to the class, not an instance.
        Field exitRequested = BaseActivity.class.getDeclaredField("exitRequested");
        exitRequested.setAccessible(true);
        exitRequested.setBoolean(null, false);
    }

    private static ActivityController<DeviceNotFoundActivity> root() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceNotFoundActivity.class)
                .putExtra("isRootActivity", true);
        return Robolectric.buildActivity(DeviceNotFoundActivity.class, intent).setup();
    }

    /** Taps the page's "check SSID" button and returns the intent of the how-to it starts. */
    private static Intent openHowto(DeviceNotFoundActivity parent) {
        WebView webView = parent.findViewById(R.id.webView1);
        // The button URL goes straight to the client, which starts the how-to; the started intent
        // is only recorded, so the test builds the child itself from it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "button.press://check_ssid");
        return shadowOf(parent).getNextStartedActivity();
    }

    @Test
    public void childIsOneDeeperAndResultOneUnwindsToARestartAtTheRoot() {
        DeviceNotFoundActivity parent = root().get();
        Intent childIntent = openHowto(parent);
        assertEquals(HowtoCheckSsidActivity.class.getName(), childIntent.getComponent().getClassName());
        // The root's child is opened at depth 1; the default of 0 would show the extra missing.
        assertEquals(1, childIntent.getIntExtra("stackedActivityNum", 0));

        HowtoCheckSsidActivity child = Robolectric.buildActivity(HowtoCheckSsidActivity.class, childIntent).setup().get();
        // Its own child reports result 1: it passes 1 on and closes.
        child.onActivityResult(0, 1, null);
        assertEquals(1, shadowOf(child).getResultCode());
        assertTrue(child.isFinishing());

        // The root gets that 1 and restarts the flow.
        shadowOf(parent).receiveResult(childIntent, 1, null);
        Intent next = shadowOf(parent).getNextStartedActivity();
        assertEquals(CheckWiFiConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRootActivity", false));
        assertTrue(parent.isFinishing());
    }

    @Test
    public void aScreenStartedWithoutExtrasAsByTheLauncherOpensItsChildOneDeeper() {
        DeviceNotFoundActivity parent = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        // With no extras at all the parent behaves as a root here, and its child still gets depth
        // 1.
        assertEquals(1, openHowto(parent).getIntExtra("stackedActivityNum", 0));
    }

    @Test
    public void afterRequestExitResultOneClosesTheRoot() {
        DeviceNotFoundActivity parent = root().get();
        Intent childIntent = openHowto(parent);
        // requestExit() sets the static flag before the result arrives, which turns the restart
        // into a plain finish.
        parent.requestExit();

        shadowOf(parent).receiveResult(childIntent, 1, null);
        assertNull(shadowOf(parent).getNextStartedActivity());
        assertTrue(parent.isFinishing());
    }

    @Test
    public void backMovesTheRootAwayAndItRestartsWhenResumedLater() {
        ActivityController<DeviceNotFoundActivity> controller = root();
        DeviceNotFoundActivity parent = controller.get();
        ShadowActivity shadow = shadowOf(parent);
        Intent childIntent = openHowto(parent);

        // Back on the child closes it with result 0; the root then comes back without a restart.
        HowtoCheckSsidActivity child = Robolectric.buildActivity(HowtoCheckSsidActivity.class, childIntent).setup().get();
        child.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(child.isFinishing());
        assertEquals(0, shadowOf(child).getResultCode());
        // The root is paused while the child is shown and gets the result before resuming, in the
        // order Android delivers onActivityResult ahead of onResume.
        controller.pause();
        shadow.receiveResult(childIntent, 0, null);
        controller.resume();
        // Result 0 brings no restart on resume.
        assertNull(shadow.getNextStartedActivity());

        // Back on the root keeps it and moves the task back.
        parent.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // Back on the root does not finish it; it moves the task to the background instead.
        assertTrue(shadow.isTaskMovedToBack());
        assertFalse(parent.isFinishing());

        // Coming back later restarts the flow.
        controller.pause().stop().restart().start().resume();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(CheckWiFiConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(parent.isFinishing());
    }
}
