/*
 * Empty abstract base for click listeners within this package.
 */
package jp.belviren.DrWiFi.activity;

import android.view.View;

abstract class BaseClickListener implements View.OnClickListener {}
