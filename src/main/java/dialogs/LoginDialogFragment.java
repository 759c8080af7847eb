/*
 * Shows a modal sign-in dialog with user name and password fields and passes what the user typed
 * to a SigninDialogListener. newInstance packs the title, message and listener into the fragment
 * arguments, and onCreateDialog reads them back, inflates the login layout and wires two buttons.
 * Each button calls its listener method, then onDismiss, then dismisses the fragment.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.widget.SigninDialogListener;

public class LoginDialogFragment extends DialogFragment {
    /**
     * Static, so it is shared by every instance; onCreateDialog returns it instead of building a
     * new dialog whenever it is non-null.
     */
    private static AlertDialog dialog;

    public static String TAG = "tag_login";
    /**
     * Filled from the arguments in onCreateDialog; both button handlers use it, so they rely on
     * that having run.
     */
    private SigninDialogListener listener = null;

    public static LoginDialogFragment newInstance(String title, String message, SigninDialogListener listener) {
        LoginDialogFragment frag = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // The listener must be Serializable to go into the Bundle; onCreateDialog casts it back to
        // SigninDialogListener.
        args.putSerializable("listener", listener);
        frag.setArguments(args);
        return frag;
    }

    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // Touches outside the dialog no longer close it; the back key is still governed by the
        // fragment's cancelable setting.
        getDialog().setCanceledOnTouchOutside(false);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(dialog != null) return dialog;

        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        listener = (SigninDialogListener) getArguments().getSerializable("listener");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // タイトル
        builder.setTitle(title);
        // メッセージ
        builder.setMessage(message);

        // Inflated with a null parent because the AlertDialog supplies its own container; the
        // final local lets the OK handler find the fields later.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
        // レイアウト
        builder.setView(view);
        // OKボタン
        builder.setPositiveButton(2131755114, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                EditText editUserName = (EditText) view.findViewById(R.id.loginDialog_UserNameEditText);
                EditText editPassword = (EditText) view.findViewById(R.id.loginDialog_PasswordEditText);

                // Text is read at click time, so it reflects the fields' contents when OK is
                // pressed; empty fields give empty strings.
                String strUserID = editUserName.getText().toString();
                String strPassword = editPassword.getText().toString();

                // The listener gets the credentials before onDismiss, and only then does the
                // fragment remove itself.
                listener.onClickPositiveButton(strUserID, strPassword);
                listener.onDismiss();

                dismiss();
            } });
        // キャンセルボタン
        builder.setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onClickNegativeButton();
                listener.onDismiss();

                dismiss();
            } });
        return builder.create();
    }
}
