// Stand-in for the cn.eiibio dialog library's IListDialogListener, written from this app's calls.
package cn.eiibio.api.dialogs;

/** Implemented by the host (activity or target fragment) of a ListDialogFragment. */
public interface IListDialogListener {
    void onListItemSelected(String value, int number);

    void onCancelled();
}
