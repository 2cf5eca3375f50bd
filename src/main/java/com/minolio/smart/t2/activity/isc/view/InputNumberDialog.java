/*
 * Asks for a number, prefilled when one is given, and hands the entered text back through
 * NumberChangeInterface. The static show method stores the listener and starting value in static
 * fields before creating the fragment, and build reads them when the dialog's content is created,
 * so show must run first. Confirm refuses empty input with an error on the field and keeps the
 * dialog open. Cancel closes both the dialog and the hosting activity, and setCancelable(false)
 * stops back presses and outside taps from dismissing it.
 */
package com.minolio.smart.t2.activity.isc.view;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.eiibio.api.dialogs.BaseDialogFragment;

import com.minolio.smart.t2.R;

public class InputNumberDialog extends BaseDialogFragment {
    private static NumberChangeInterface listener;
    private static String number;
    private static final String tag = "InputNumberDialog";

    public static void show(FragmentActivity activity, NumberChangeInterface l, String number) {
        InputNumberDialog.listener = l;
        InputNumberDialog.number = number;
        InputNumberDialog dialog = new InputNumberDialog();
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    protected Builder build(Builder builder) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.isc_dialog_modparts, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit);
        // A non-empty starting value gives the "modify" title and puts the cursor after the last
        // character, so "138" places it at index 3; an empty or null value gives the "input" title
        // with a blank field.
        if (!TextUtils.isEmpty(number)) {
            edit.setText(number);
            edit.setSelection(number.length());
            builder.setTitle(R.string.mod_sim);
        } else {
            builder.setTitle(R.string.input_sim);
        }

        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String _new = edit.getText().toString();
                        if (TextUtils.isEmpty(_new)) {
                            edit.setError(getString(R.string.input_sim));
                            return;
                        }
                        // The dialog is dismissed before the callback runs, and the listener hears
                        // only about non-empty text, and only if one was passed to show.
                        dismiss();
                        if (listener != null) {
                            listener.modNumber(_new);
                        }
                    }
                });
        builder.setNegativeButton(R.string.channel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        getActivity().finish();
                    }
                });
        setCancelable(false);
        return builder;
    }

    public interface NumberChangeInterface {
        void modNumber(String number);
    }
}
