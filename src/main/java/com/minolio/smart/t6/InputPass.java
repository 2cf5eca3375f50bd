/*
 * Four-digit PIN keypad. Digits fill four slots, and when the fourth is filled input locks and a
 * check is posted to run 300 ms later. If no "sys_pass" is stored in the "l8" preferences, the
 * first code becomes the reference and must be typed again to confirm it. On a match, the "type"
 * extra decides the outcome: 1 stores the code, 2 stores null, and any other value opens
 * LoginActivity. After that, SysPassSet (if open) and this screen close.
 */
package com.minolio.smart.t6;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minolio.smart.t2.R;

public class InputPass extends BaseLocaleActivity implements View.OnClickListener {

    private TextView tvPassTitle, tvHint;
    private TextView[] texts;
    /**
     * Index of the last filled slot: -1 means none are filled, and 3 means all four are.
     */
    private int pos = -1;
    private SharedPreferences sp;
    private String oldPass, newPass;
    /**
     * Set while the delayed check is queued, so onClick ignores any further digits.
     */
    private boolean isCheckPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_input_pass);
        ((TextView) findViewById(R.id.title)).setText(R.string.app_name);
        findViewById(R.id.sub).setVisibility(View.GONE);
        findViewById(R.id.right).setVisibility(View.INVISIBLE);
        tvPassTitle = (TextView) findViewById(R.id.tv_pass_title);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        buttons = new Button[] { (Button) findViewById(R.id.n0), (Button) findViewById(R.id.n1),
                (Button) findViewById(R.id.n2), (Button) findViewById(R.id.n3), (Button) findViewById(R.id.n4),
                (Button) findViewById(R.id.n5), (Button) findViewById(R.id.n6), (Button) findViewById(R.id.n7),
                (Button) findViewById(R.id.n8), (Button) findViewById(R.id.n9) };
        texts = new TextView[] { (TextView) findViewById(R.id.text1), (TextView) findViewById(R.id.text2),
                (TextView) findViewById(R.id.text3), (TextView) findViewById(R.id.text4) };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(this);
        }
        type = getIntent().getIntExtra("type", 0);
        sp = getSharedPreferences("l8", MODE_PRIVATE);
        oldPass = sp.getString("sys_pass", null);
        newPass = null;
    }

    public void leftClick(View v) {
        // Drops a queued check so it does not run once the screen is closing.
        if (handler != null) handler.removeMessages(0);
        finish();
    }

    public void rightClick(View v) {
    }

    private int type;// 0 login, 1 modPass, 2 delPass
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Joins the four slot texts in order; slots holding 1, 2, 3 and 4 give "1234".
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (; i < texts.length; i++) {
                sb.append(texts[i].getText());
            }
            pos = -1;
            isCheckPending = false;
            if (oldPass == null) {
                // With no stored code, the first entry becomes the reference. The slots clear, the
                // title asks for confirmation, and the next four digits are compared against this
                // entry.
                oldPass = sb.toString();
                for (i = 0; i < texts.length; i++) {
                    texts[i].setText("");
                }
                tvPassTitle.setText(R.string.confirm_pass);
            } else {
                newPass = sb.toString();
                // A mismatch shows the error and clears the slots but keeps oldPass, so the user
                // retries against the same reference.
                if (!newPass.equals(oldPass)) {
                    tvHint.setText(R.string.pass_err);
                    tvHint.setVisibility(View.VISIBLE);
                    for (i = 0; i < texts.length; i++) {
                        texts[i].setText("");
                    }
                } else {
                    if (type == 1) // modpass
                    {
                        sp.edit().putString("sys_pass", newPass).commit();
                    } else if (type == 2) // delpass
                    {
                        sp.edit().putString("sys_pass", null).commit();
                    } else // login
                    {
                        InputPass.this.startActivity(new Intent(InputPass.this, LoginActivity.class));
                    }
                    if (SysPassSet.getInstance() != null) {
                        SysPassSet.getInstance().finish();
                    }
                    finish();
                }
            }
        }
    };

    private Button[] buttons;

    @Override
    public void onClick(View v) {
        if (isCheckPending) {
            return;
        }
        tvHint.setVisibility(View.INVISIBLE);
        // Keypad digits are Buttons, which are TextViews, so the pressed button's own label
        // becomes the slot text.
        if (v instanceof TextView) {
            try {
                // Pre-increments, so the first press fills slot 0.
                TextView textView = texts[++pos];
                textView.setText(((TextView) v).getText());
                if (pos == 3) {
                    isCheckPending = true;
                    handler.sendEmptyMessageDelayed(0, 300L);
                }
            } catch (Exception e) {
            }
        }
    }

    public void delClick(View v) {
        if (pos >= 0) {
            // Clears the current slot and then steps back, so pos again names the last filled
            // slot; at -1 nothing happens.
            TextView textView = texts[pos--];
            textView.setText("");
        }
    }
}
