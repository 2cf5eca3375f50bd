// Stand-in for the cn.eiibio dialog library's ISimpleDialogListener, written from this app's calls.
package cn.eiibio.api.dialogs;

/** Implemented by the host (activity or target fragment) of a SimpleDialogFragment. */
public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
