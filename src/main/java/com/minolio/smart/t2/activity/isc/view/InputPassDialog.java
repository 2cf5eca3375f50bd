/*
 * Asks for a new password for a device and passes it, with that device, to InputPassInterface.
 * show stores the listener and device in static fields that build and the confirm handler read
 * later, so each call to show replaces the values used by any dialog built afterwards. Only a
 * confirm button is set here, and input failing the length check keeps the dialog open with an
 * error on the field.
 */
package com.minolio.smart.t2.activity.isc.view;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.eiibio.api.dialogs.BaseDialogFragment;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.Device;

public class InputPassDialog extends BaseDialogFragment {
    private static Device host;
    private static InputPassInterface listener;
    private static final String tag = "InputPassDialog";

    public static void show(FragmentActivity activity, InputPassInterface l, Device host) {
        InputPassDialog.listener = l;
        InputPassDialog.host = host;
        InputPassDialog dialog = new InputPassDialog();
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    protected Builder build(Builder builder) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.isc_dialog_inputpass, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit);
        builder.setTitle(R.string.input_new_pass);

        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String _new = edit.getText().toString();
                        // Exactly four characters pass: "123" or "12345" shows the length error
                        // and returns, while "1234" goes on; which characters are typed is not
                        // checked.
                        if (TextUtils.isEmpty(_new) || _new.length() != 4) {
                            edit.setError(getString(R.string.input_pass_length_4));
                            return;
                        }
                        dismiss();
                        if (listener != null) {
                            // The device passed on comes from the static field, which holds the
                            // one given to the latest show call.
                            listener.inputNewPass(host, _new);
                        }
                    }
                });
        return builder;
    }

    public interface InputPassInterface {
        void inputNewPass(Device host, String pass);
    }
}
