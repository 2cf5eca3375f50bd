// Stand-in for the cn.eiibio dialog library's SimpleDialogFragment, written from this app's calls
// (the load-error dialogs of the isc screens and EsptouchActivity's Wi-Fi hint). Not the library's code.
package cn.eiibio.api.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

/**
 * A title, a message and up to two buttons. A button closes the dialog and is reported to the
 * host's ISimpleDialogListener; a cancel (Back) to its ISimpleDialogCancelListener.
 */
public class SimpleDialogFragment extends BaseDialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        CharSequence title = getArguments().getCharSequence(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        TextView message = new TextView(getActivity());
        message.setText(getArguments().getCharSequence(ARG_MESSAGE));
        builder.setView(message);
        int positive = getArguments().getInt(ARG_POSITIVE);
        if (positive != 0) {
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object host = getListenerHost();
                    dismiss();
                    if (host instanceof ISimpleDialogListener) {
                        ((ISimpleDialogListener) host).onPositiveButtonClicked(getRequestCode());
                    }
                }
            });
        }
        int negative = getArguments().getInt(ARG_NEGATIVE);
        if (negative != 0) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object host = getListenerHost();
                    dismiss();
                    if (host instanceof ISimpleDialogListener) {
                        ((ISimpleDialogListener) host).onNegativeButtonClicked(getRequestCode());
                    }
                }
            });
        }
        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Object host = getListenerHost();
        if (host instanceof ISimpleDialogCancelListener) {
            ((ISimpleDialogCancelListener) host).onCancelled(getRequestCode());
        }
    }

    public static class SimpleDialogBuilder extends DialogBuilder<SimpleDialogBuilder> {

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        public SimpleDialogBuilder setTitle(int titleId) {
            mArgs.putCharSequence(ARG_TITLE, mContext.getText(titleId));
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            mArgs.putCharSequence(ARG_MESSAGE, mContext.getText(messageId));
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            mArgs.putInt(ARG_POSITIVE, textId);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            mArgs.putInt(ARG_NEGATIVE, textId);
            return this;
        }

        @Override
        DialogFragment newFragment() {
            return new SimpleDialogFragment();
        }

        @Override
        String tag() {
            return "simple_dialog";
        }
    }
}
