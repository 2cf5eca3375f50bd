// Stand-in for the cn.eiibio dialog library's BaseDialogFragment, written from this app's calls
// (the six dialogs in activity/isc/view and the builders of this package). Not the library's code.
package cn.eiibio.api.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A DialogFragment whose dialog shows what build(Builder) puts in the Builder: a title, a view
 * and up to two buttons. Button listeners run as given; they close the dialog only by calling
 * dismiss() themselves, so a listener may keep the dialog open (e.g. on an input error).
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Request code reported when the dialog has no target fragment (the app sets none). */
    static final int DEFAULT_REQUEST_CODE = 0;

    protected abstract Builder build(Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(build(new Builder(getActivity())).create());
        return dialog;
    }

    /** Who hears the dialog's outcome: the target fragment if one is set, else the activity. */
    Object getListenerHost() {
        Fragment target = getTargetFragment();
        return target != null ? target : getActivity();
    }

    int getRequestCode() {
        return getTargetFragment() != null ? getTargetRequestCode() : DEFAULT_REQUEST_CODE;
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private View mView;
        private CharSequence mPositiveText, mNegativeText;
        private View.OnClickListener mPositiveListener, mNegativeListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        /** Lays out title, view and buttons (negative left of positive) in one column. */
        View create() {
            int pad = dp(16);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, dp(8));
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setPadding(0, 0, 0, pad);
                root.addView(title);
            }
            if (mView != null) {
                root.addView(mView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (mPositiveText != null || mNegativeText != null) {
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setGravity(Gravity.END);
                buttons.setPadding(0, dp(8), 0, 0);
                if (mNegativeText != null) {
                    buttons.addView(button(mNegativeText, mNegativeListener));
                }
                if (mPositiveText != null) {
                    buttons.addView(button(mPositiveText, mPositiveListener));
                }
                root.addView(buttons, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            return root;
        }

        private Button button(CharSequence text, View.OnClickListener listener) {
            Button b = new Button(mContext);
            b.setText(text);
            b.setOnClickListener(listener);
            return b;
        }

        private int dp(int value) {
            return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
