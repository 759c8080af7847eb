/*
 * Serializable callback interface with one method, onCancelled, for a progress dialog.
 */
package jp.belviren.DrWiFi.widget;

import java.io.Serializable;

public interface ProgressDialogListener extends Serializable {
	public void onCancelled();
}
