// Stand-in for the cn.eiibio dialog library's ProgressDialogFragment, written from this app's calls
// (the "loading"/"saving" dialogs kept as builders by many screens). Not the library's code.
package cn.eiibio.api.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning progress bar beside a message. Cancelable unless the builder says otherwise; a
 * cancel (Back, or a touch outside when allowed) is reported to the host's
 * ISimpleDialogCancelListener.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ProgressDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(new ProgressBar(getActivity()));
        TextView message = new TextView(getActivity());
        message.setText(getArguments().getCharSequence(ARG_MESSAGE));
        message.setPadding((int) (16 * getResources().getDisplayMetrics().density), 0, 0, 0);
        row.addView(message);
        builder.setView(row);
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (!getArguments().getBoolean(ARG_TOUCH_OUTSIDE, true)) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Object host = getListenerHost();
        if (host instanceof ISimpleDialogCancelListener) {
            ((ISimpleDialogCancelListener) host).onCancelled(getRequestCode());
        }
    }

    public static class ProgressDialogBuilder extends DialogBuilder<ProgressDialogBuilder> {

        ProgressDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        public ProgressDialogBuilder setMessage(int messageId) {
            mArgs.putCharSequence(ARG_MESSAGE, mContext.getText(messageId));
            return this;
        }

        public ProgressDialogBuilder setMessage(CharSequence message) {
            mArgs.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public ProgressDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
            mArgs.putBoolean(ARG_TOUCH_OUTSIDE, cancelable);
            return this;
        }

        @Override
        DialogFragment newFragment() {
            return new ProgressDialogFragment();
        }

        @Override
        String tag() {
            return "progress_dialog";
        }
    }
}
