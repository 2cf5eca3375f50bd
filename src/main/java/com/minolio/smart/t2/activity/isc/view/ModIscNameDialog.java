/*
 * Edits a device's alias: the field starts with the current alias, the title shows the device's
 * id, and the confirmed name is reported with that id through ModAliasInterface. show stores the
 * listener and device in static fields, which build and the click handler read later. Empty input
 * gets an error and keeps the dialog open, and no cancel button is set here.
 */
package com.minolio.smart.t2.activity.isc.view;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.eiibio.api.dialogs.BaseDialogFragment;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.Device;

public class ModIscNameDialog extends BaseDialogFragment {

    public interface ModAliasInterface {
        void modAlias(String did, String alias);
    }

    private static final String tag = "ModIscNameDialog";
    private static ModAliasInterface listener;
    private static Device host;

    public static void show(FragmentActivity activity, ModAliasInterface l, Device h) {
        listener = l;
        host = h;
        ModIscNameDialog dialog = new ModIscNameDialog();
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    protected Builder build(Builder builder) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.isc_dialog_modparts, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit);
        edit.setText(host.getAlias());
        // Puts the cursor after the existing alias, so typing adds to the end of it.
        edit.setSelection(host.getAlias().length());
        builder.setTitle(host.getDid());
        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String _new = edit.getText().toString();
                        if (TextUtils.isEmpty(_new)) {
                            edit.setError(getString(R.string.input_dname));
                            return;
                        }
                        dismiss();
                        if (listener != null) {
                            // The id comes from the stored device, not from the dialog's title
                            // text.
                            listener.modAlias(host.getDid(), _new);
                        }
                    }
                });
        return builder;
    }
}
