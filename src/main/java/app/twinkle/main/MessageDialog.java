/*
 * Shows a one-button alert whose title, message and button text travel in the fragment's
 * arguments. newInstance packs them, onCreate copies them into the fields, and onCreateDialog
 * builds the AlertDialog from those fields, so onCreate must run first.
 */
package app.twinkle.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class MessageDialog extends DialogFragment {

    public String title;
    public String message;
    public String buttonText;

    /**
     * Use this instead of the constructor: the arguments Bundle is restored with the fragment when
     * it is recreated, so the text survives, whereas fields set directly would not.
     */
    public static MessageDialog newInstance(String title, String message, String buttonText) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MSG", message);
        args.putString("BUTTON", buttonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 引数の取得
        if(getArguments() != null) {
            title = getArguments().getString("TITLE");
            message = getArguments().getString("MSG");
            buttonText = getArguments().getString("BUTTON");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        Log.d("PoffX twinkle", "onCreateDialog" + title + message);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        // A null listener still closes the dialog, since AlertDialog dismisses itself when a
        // button is pressed.
        alertBuilder.setPositiveButton(buttonText, null);
        // Create the AlertDialog object and return it
        return alertBuilder.create();
    }
}
