/*
 * Serializable callback interface for a sign-in dialog: the positive button passes username and
 * password, plus negative-button and dismiss hooks.
 */
package jp.belviren.DrWiFi.widget;

import java.io.Serializable;

public interface SigninDialogListener extends Serializable {
	public void onClickPositiveButton(String username,String password);
	public void onClickNegativeButton();
	public void onDismiss();
}
