/*
 * Form that checks that a host name and then a number have been entered, showing an error on the
 * first empty field. When both are filled, it returns result code 9 and closes.
 */
package com.minolio.smart.t6;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.db.AppDB;

public class RegisterActivity extends BaseLocaleActivity {

    private EditText etName, etNum;
    private AppDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_register);
        etName = (EditText) findViewById(R.id.edit1);
        etNum = (EditText) findViewById(R.id.edit2);
        db = new AppDB(this);
    }

    public void leftClick(View v) {
        finish();
    }

    public void rightClick(View v) {
        String name = etName.getText().toString();
        // The name is checked first, so when both fields are empty only the name field shows an
        // error.
        if (TextUtils.isEmpty(name)) {
            etName.setError(getString(R.string.input_host_name));
        } else {
            String num = etNum.getText().toString();
            if (TextUtils.isEmpty(num)) {
                etNum.setError(getString(R.string.input_host_number));
            } else {
                // Only the code 9 is returned, with no Intent data attached.
                setResult(9);
                finish();
            }
        }
    }
}
