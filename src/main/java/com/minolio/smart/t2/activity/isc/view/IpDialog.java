/*
 * Lets the user complete a host IP address whose prefix comes from the phone's Wi-Fi address, and
 * reports the full address through CheckIpInterface. show keeps the listener and Wi-Fi address in
 * static fields, marks the dialog non-cancelable and shows it. build turns the address into a
 * fixed prefix label plus an edit field for the last part. Confirm checks that last part before
 * dismissing and calling back; cancel only dismisses.
 */
package com.minolio.smart.t2.activity.isc.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.eiibio.api.dialogs.BaseDialogFragment;

import com.minolio.smart.t2.R;

public class IpDialog extends BaseDialogFragment {
    private static CheckIpInterface listener;
    private static String mWifiIp;
    private static final String tag = "IpDialog";

    public static void show(FragmentActivity activity, CheckIpInterface l, String wifiIp) {
        listener = l;
        mWifiIp = wifiIp;
        IpDialog dialog = new IpDialog();
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    protected Builder build(final Builder builder) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.isc_dialog_ip, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit);
        final TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(mWifiIp.substring(0, mWifiIp.lastIndexOf(".") + 1));
        builder.setTitle(R.string.config_host_ip);
        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = edit.getText().toString();
                        // Text that parseInt rejects, empty text included, gets the same error as
                        // an out-of-range number. Accepted values run from 2 to 255, so "1" and
                        // "256" are refused and "100" passes.
                        try {
                            int i = Integer.parseInt(str);
                            if (i < 2 || i > 255) {
                                edit.requestFocus();
                                edit.setError(getString(R.string.input_ip_hint));
                                return;
                            }
                        } catch (NumberFormatException e) {
                            edit.requestFocus();
                            edit.setError(getString(R.string.input_ip_hint));
                            return;
                        }

                        dismiss();
                        if (listener != null) {
                            listener.checkIp(text.getText().toString() + edit.getText().toString());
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

    public interface CheckIpInterface {
        void checkIp(String hostIp);
    }
}
