/*
 * Shows a modal message dialog with a title, the message text in an inflated TextView and a single
 * button that reports to a MessageDialogListener and closes the fragment. newInstance stores the
 * title, message, an int type and the listener in the arguments, so they survive fragment
 * recreation. onCreateDialog reads them back each time it builds the dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.widget.MessageDialogListener;

public class MessageDialogFragment extends DialogFragment {
    public static String TAG = "tag_message";
    private MessageDialogListener listener = null;

    public static MessageDialogFragment newInstance(String title, String message, int type, MessageDialogListener listener) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("type", type);
        // The listener travels in the arguments as a Serializable and is cast back in
        // onCreateDialog.
        args.putSerializable("listener", listener);
        frag.setArguments(args);
        return frag;
    }

    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // Only outside touches are blocked; the back key follows the fragment's cancelable
        // setting.
        getDialog().setCanceledOnTouchOutside(false);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        int type = getArguments().getInt("type");
        listener = (MessageDialogListener) getArguments().getSerializable("listener");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // タイトル
        builder.setTitle(title);
        // メッセージ＋OKボタン
        View view = getActivity().getLayoutInflater().inflate(R.layout.common_dialog_message, null);
        TextView textMessage = (TextView) view.findViewById(R.id.messageTextView);
        textMessage.setText(message);
        builder.setView(view);
        // The only button is the negative slot, labelled with the OK string, and it reports
        // onClickOK before dismissing.
        builder.setNegativeButton(R.string.string_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onClickOK();
                dismiss();
        } });

        return builder.create();
    }



}
