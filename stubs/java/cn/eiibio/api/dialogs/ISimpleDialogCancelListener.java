// Stand-in for the cn.eiibio dialog library's ISimpleDialogCancelListener, written from this app's calls.
package cn.eiibio.api.dialogs;

/** Told when a simple or progress dialog is cancelled (Back, or a touch outside when allowed). */
public interface ISimpleDialogCancelListener {
    void onCancelled(int requestCode);
}
