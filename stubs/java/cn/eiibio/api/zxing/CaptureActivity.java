// Stand-in for the cn.eiibio QR scanner screen (CaptureActivity), written from this app's calls
// (IscAddActivity, IscAddPartsActivity and IpcAddActivity start it for result with request 8).
// Not the library's code: there is no camera here, so the text a scan would read is typed in.
package cn.eiibio.api.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain screen built in code (no resources): a field for the code's text and a confirm button.
 * Confirm returns RESULT_SCANNED with the text in the String extra EXTRA_RESULT; Back returns
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    public static final int RESULT_SCANNED = 8;
    public static final String EXTRA_RESULT = "_isc4ipc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView label = new TextView(this);
        label.setText("Text of the QR code");
        root.addView(label);

        final EditText edit = new EditText(this);
        edit.setSingleLine(true);
        edit.setHint("Scanned text");
        root.addView(edit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    edit.setError("Enter the code's text");
                    return;
                }
                setResult(RESULT_SCANNED, new Intent().putExtra(EXTRA_RESULT, text));
                finish();
            }
        });
        root.addView(confirm);

        setContentView(root);
    }
}
