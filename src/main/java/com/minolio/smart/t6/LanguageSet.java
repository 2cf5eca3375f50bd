/*
 * Lists the languages from R.array.language. The right button asks for confirmation in a
 * two-button dialog, and then onDo stores the choice, updates the host, sends a language code by
 * SMS and restarts the app from Welcome.
 */
package com.minolio.smart.t6;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.core.SmsDispatcher;

public class LanguageSet extends BaseOtherActivity {

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_set_language);
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new ArrayAdapter<String>(this, R.layout.t6_list_item_language, R.id.text,
                getResources().getStringArray(R.array.language));
        mListView.setAdapter(mAdapter);
        mProgressDialog.setOnCancelListener(cancelListener);
    }

    @Override
    public void rightClick() {
        hint();
    }

    private void hint() {
        View convertView = getLayoutInflater().inflate(R.layout.t6_dialog_exit, null);
        ((TextView) convertView.findViewById(R.id.text)).setText(R.string.mod_language_hint);
        // The buttons come from the custom layout rather than the builder, so they are wired by
        // hand below.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(convertView).create();

        // button1 only closes the dialog, while button2 closes it and applies the choice.
        convertView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        convertView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onDo();
            }
        });
        dialog.show();
    }

    /**
     * Indexed by list position, so this order must match R.array.language.
     */
    private final String[] languageKeys = new String[] { "zh", "en", "fr", "da", "it", "sv",
            "de", "es", "fi", "nb" };

    public void onDo() {
        int pos = mListView.getCheckedItemPosition();
        // Nothing happens when no row is checked, since the position is then -1.
        if (pos >= 0) {
            // Saved under "language" so BaseLocaleActivity and BaseMainActivity can turn it into a
            // Locale.
            mSharedPreferences.edit().putString("language", languageKeys[pos]).commit();
            // The host receives the plain list position, because the shift for the SMS code
            // happens afterwards.
            MainActivity.mHost.setLanguage(pos);
            StringBuilder sb = new StringBuilder("00");
            // Positions 0 to 2 keep their number, 3 becomes 4, and 4 to 9 gain 2; for example,
            // position 9 becomes 11.
            if (pos >= 4) {
                pos += 2;
            } else if (pos >= 3) {
                pos += 1;
            }
            // Two digits follow "00": position 0 gives "0014", position 1 gives "0001", position 3
            // gives "0004", and position 9 gives "0011".
            String number = pos == 0 ? "14" : pos < 10 ? "0" + pos : String.valueOf(pos);
            sb.append(number);
            Log.i("l8alarm", sb.toString());
            MainActivity.mDb.modHost(MainActivity.mHost);
            SmsDispatcher.sendSms4Handle(LanguageSet.this, sb.toString());
            // After saving and sending, MainActivity and this screen close and the panel relaunches
            // from Welcome, so screens are created again under the new locale.
            MainActivity.getInstance().exit(); // 退出程序
            finish();
            Intent intent = new Intent(this, Welcome.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
