// Stand-in for the cn.eiibio dialog library's shared builder part, written from this app's calls
// (createBuilder(...) chains on SimpleDialogFragment, ProgressDialogFragment, ListDialogFragment).
package cn.eiibio.api.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Keeps a dialog's settings in a Bundle. Each show() makes a new fragment from a copy of them, so
 * the app can keep a builder, change its message and show it again.
 */
abstract class DialogBuilder<T extends DialogBuilder<T>> {
    final Context mContext;
    private final FragmentManager mFragmentManager;
    final Bundle mArgs = new Bundle();
    private boolean mCancelable = true;

    DialogBuilder(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    abstract DialogFragment newFragment();

    abstract String tag();

    @SuppressWarnings("unchecked")
    T self() {
        return (T) this;
    }

    /** false: neither Back nor a touch outside closes the dialog. */
    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    private DialogFragment prepare() {
        DialogFragment fragment = newFragment();
        fragment.setArguments(new Bundle(mArgs));
        fragment.setCancelable(mCancelable);
        return fragment;
    }

    public DialogFragment show() {
        DialogFragment fragment = prepare();
        fragment.show(mFragmentManager, tag());
        return fragment;
    }

    /** As show(), but also after the activity has saved its state. */
    public DialogFragment showAllowingStateLoss() {
        DialogFragment fragment = prepare();
        mFragmentManager.beginTransaction().add(fragment, tag()).commitAllowingStateLoss();
        return fragment;
    }
}
