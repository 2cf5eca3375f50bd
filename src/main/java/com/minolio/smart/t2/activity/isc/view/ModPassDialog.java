/*
 * Changes a device's password by collecting the old and new passwords and handing both, with the
 * device, to ModPassInterface. show stores the listener and device in static fields, which the
 * confirm handler reads when it fires. Both fields must hold exactly four characters. The old
 * field is checked first and only the first failing field gets an error, so a bad new password is
 * flagged only once the old one passes. The dialog stays open until both pass or cancel is
 * pressed.
 */
package com.minolio.smart.t2.activity.isc.view;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.eiibio.api.dialogs.BaseDialogFragment;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.Device;

public class ModPassDialog extends BaseDialogFragment {
    private static ModPassInterface listener;
    private static final String tag = "ModPassDialog";
    private static Device mHost;

    public static void show(FragmentActivity activity, ModPassInterface l, Device host) {
        listener = l;
        mHost = host;
        ModPassDialog dialog = new ModPassDialog();
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    protected Builder build(Builder builder) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.isc_dialog_modpass, null);
        final EditText etOld = (EditText) view.findViewById(R.id.et_old);
        final EditText etNew = (EditText) view.findViewById(R.id.et_new);

        builder.setTitle(R.string.mod_pass);
        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldPass = etOld.getText().toString();
                        String newPass = etNew.getText().toString();
                        // Example: old "12" with new "5" marks only the old field; old "1234" with
                        // new "5" then marks the new field; old "1234" with new "5678" dismisses
                        // and calls back. Equal old and new values are not refused.
                        if (TextUtils.isEmpty(oldPass) || oldPass.length() != 4) {
                            etOld.setError(getString(R.string.input_pass_length_4));
                        } else if (TextUtils.isEmpty(newPass) || newPass.length() != 4) {
                            etNew.setError(getString(R.string.input_pass_length_4));
                        } else {
                            dismiss();
                            if (listener != null) {
                                listener.dialogModPass(mHost, oldPass, newPass);
                            }
                        }
                    }
                });
        builder.setNegativeButton(R.string.channel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        return builder;
    }

    public interface ModPassInterface {
        void dialogModPass(Device host, String oldPass, String newPass);
    }
}
