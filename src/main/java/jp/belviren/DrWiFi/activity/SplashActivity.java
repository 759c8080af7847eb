/*
 * Shows a splash layout with the action bar hidden, sets Logger's debug flag from the build, then
 * after 1.5 seconds opens CheckWiFiConnectionActivity as the root screen through run().
 */
package jp.belviren.DrWiFi.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import app.helper.Logger;
import jp.belviren.DrWiFi.R;

public class SplashActivity extends BaseActivity implements Runnable {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// デバッグビルド?
        if (Logger.checkDebuggable(getApplicationContext())) {
            // Both branches assign, so the flag is reset on every launch.
            Logger.debuggable = true;
        }
        else {
            Logger.debuggable = false;
        }

        setContentView(R.layout.a_splash);

        // アクションバーを非表示にする
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // A 1500 ms delay; run() executes once unless removeCallbacks cancels it first.
        handler.postDelayed(this, 1500L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Removing the pending run keeps the top screen from opening after the user backs
                // out.
                handler.removeCallbacks(this);
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUserLeaveHint () {
        handler.removeCallbacks(this);
        finish();
    }

    @Override
    public void run() {

        // トップ画面を開く
        startRootActivity(CheckWiFiConnectionActivity.class);
    }
}
