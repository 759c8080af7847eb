/*
 * Shows a spinner ProgressDialog that can optionally be cancelled and reports cancellation to a
 * ProgressDialogListener. newInstance stores the title, message and cancel flag, and stores the
 * listener only when cancelable is true. onCreateDialog builds the dialog once per instance and
 * keeps it in a field that the overridden getDialog returns, adding a cancel button when the flag
 * is set. Both onCancel and that button call onCancelled, and onDestroy clears the field.
 */
package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.widget.ProgressDialogListener;

/**
 * Spinner progress dialog; each instance holds its own ProgressDialog.
 */
public class ProgressDialogFragment extends DialogFragment {


    /**
     * Set in onCreateDialog and cleared in onDestroy.
     */
    private ProgressDialog dialog;
    /**
     * Null unless the fragment was created with cancelable true; onCancel checks the flag and the
     * button exists only then, so both calls happen only when it is set.
     */
    private ProgressDialogListener listener;
    public static String TAG = "tag_progress";

    /**
     * Overriding this makes every getDialog caller, including onActivityCreated and the reuse
     * check, see this instance's own ProgressDialog, or null before creation and after destroy.
     */
    @Override
    public Dialog getDialog() {
        // The dialog built in onCreateDialog, kept until onDestroy.
        return dialog;
    }

    public static ProgressDialogFragment newInstance(String title, String message, Boolean cancelable, ProgressDialogListener listener) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // cancelable is a Boolean that is unboxed here and in the if below, so it must not be
        // null.
        args.putBoolean("cancel", cancelable);
        if(cancelable) {
            args.putSerializable("Cancel_Listener", listener);
        }
        frag.setArguments(args);
        return frag;
    }

    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
    }

    public void onCancel(DialogInterface dialog) {
        // Defaults to false, so a fragment whose arguments lack the flag ignores cancellation.
        boolean isCancel = getArguments().getBoolean("cancel", false);
        if(isCancel) {
            listener.onCancelled();
        }
    }


    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog this instance already built is reused.
        if(getDialog() != null) return getDialog();

        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        boolean isCancel = getArguments().getBoolean("cancel", false);
        listener = (ProgressDialogListener) getArguments().getSerializable("Cancel_Listener");

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        // ProgressBar 型 ProgressDialog の場合
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The fragment-level flag governs back-key cancellation, which arrives in onCancel; the
        // negative button calls onCancelled directly instead.
        setCancelable(isCancel);
        if(isCancel) {
            // テキスト
            String text = getString(R.string.string_cancel);
            // キャンセルボタン
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onCancelled();
                        }
            });

        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the reuse check in onCreateDialog cannot return a dialog built for an
        // activity that is going away.
        dialog = null;
    }


}
