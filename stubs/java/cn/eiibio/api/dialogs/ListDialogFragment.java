// Stand-in for the cn.eiibio dialog library's ListDialogFragment, written from this app's calls
// (device search results and the parts menus). Not the library's code.
package cn.eiibio.api.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A titled list. A pick closes the dialog and is reported to the host's IListDialogListener with
 * the item's text and position; a cancel (Back, or the default Cancel button unless hidden) as
 * onCancelled().
 */
public class ListDialogFragment extends BaseDialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_HIDE_DEFAULT_BUTTON = "hide_default_button";

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ListDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        CharSequence title = getArguments().getCharSequence(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        final String[] items = getArguments().getStringArray(ARG_ITEMS);
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                items != null ? items : new String[0]));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object host = getListenerHost();
                dismiss();
                if (host instanceof IListDialogListener) {
                    ((IListDialogListener) host).onListItemSelected(items[position], position);
                }
            }
        });
        builder.setView(list);
        if (!getArguments().getBoolean(ARG_HIDE_DEFAULT_BUTTON)) {
            builder.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().cancel();
                }
            });
        }
        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Object host = getListenerHost();
        if (host instanceof IListDialogListener) {
            ((IListDialogListener) host).onCancelled();
        }
    }

    public static class ListDialogBuilder extends DialogBuilder<ListDialogBuilder> {

        ListDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        public ListDialogBuilder setTitle(int titleId) {
            mArgs.putCharSequence(ARG_TITLE, mContext.getText(titleId));
            return this;
        }

        public ListDialogBuilder setTitle(CharSequence title) {
            mArgs.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public ListDialogBuilder setItems(String[] items) {
            mArgs.putStringArray(ARG_ITEMS, items);
            return this;
        }

        public ListDialogBuilder hideDefaultButton(boolean hide) {
            mArgs.putBoolean(ARG_HIDE_DEFAULT_BUTTON, hide);
            return this;
        }

        @Override
        DialogFragment newFragment() {
            return new ListDialogFragment();
        }

        @Override
        String tag() {
            return "list_dialog";
        }
    }
}
