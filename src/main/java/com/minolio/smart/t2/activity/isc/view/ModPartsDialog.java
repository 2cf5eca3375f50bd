/*
 * Renames a part: the field starts with the part's alias, the title shows its pId, and confirm
 * passes the part and the entered text to PartsModInterface. show keeps the listener and part in
 * static fields that build and the click handler read. Confirm runs no check on the text, so an
 * empty string is passed on as the new alias; cancel just dismisses.
 */
package com.minolio.smart.t2.activity.isc.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import cn.eiibio.api.dialogs.BaseDialogFragment;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.bean.Parts;

public class ModPartsDialog extends BaseDialogFragment {

    public interface PartsModInterface {
        void dialogModParts(Parts parts, String alias);
    }

    private static final String tag = "ModPartsDialog";
    private static PartsModInterface listener;
    private static Parts mParts;

    public static void show(FragmentActivity activity, PartsModInterface l, Parts parts) {
        listener = l;
        mParts = parts;
        ModPartsDialog dialog = new ModPartsDialog();
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    protected Builder build(Builder builder) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.isc_dialog_modparts, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit);
        edit.setText(mParts.getAlias());
        // A null alias leaves the field empty with the cursor at 0; otherwise the cursor goes
        // after the last character, e.g. index 4 for "door".
        edit.setSelection(mParts.getAlias() == null ? 0 : mParts.getAlias().length());
        builder.setTitle(mParts.getpId());
        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            // The listener gets the same Parts object handed to show, unchanged,
                            // together with the new text, and applying the alias is left to it.
                            listener.dialogModParts(mParts, edit.getText().toString());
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

}
