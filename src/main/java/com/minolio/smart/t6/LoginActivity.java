package com.minolio.smart.t6;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.minolio.smart.t2.R;

/**
 * Sign-in to a panel: its name and id are entered and MainActivity opens it with the extras
 * "alias" and "mac" (MainActivity adds the host when the id is new). Stays under MainActivity,
 * whose exit() finishes it.
 */
public class LoginActivity extends BaseLocaleActivity {

    private static LoginActivity instance;

    public static LoginActivity getInstance() {
        return instance;
    }

    private EditText etName, etId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_login);
        etName = (EditText) findViewById(R.id.edit1);
        etId = (EditText) findViewById(R.id.edit2);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    public void leftClick(View v) {
        finish();
    }

    public void rightClick(View v) {
        String name = etName.getText().toString();
        String id = etId.getText().toString();
        if (TextUtils.isEmpty(name)) {
            etName.setError(getString(R.string.input_host_name));
        } else if (TextUtils.isEmpty(id)) {
            etId.setError(getString(R.string.t6_input_host_id));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("alias", name);
            intent.putExtra("mac", id);
            startActivity(intent);
        }
    }

    public void registerClick(View v) {
        startActivityForResult(new Intent(this, RegisterActivity.class), 9);
    }
}
