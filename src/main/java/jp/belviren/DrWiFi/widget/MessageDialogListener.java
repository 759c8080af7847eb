/*
 * Serializable callback interface with one method, onClickOK, for a message dialog.
 */
package jp.belviren.DrWiFi.widget;

import java.io.Serializable;

public interface MessageDialogListener extends Serializable {
	public void onClickOK();
}
