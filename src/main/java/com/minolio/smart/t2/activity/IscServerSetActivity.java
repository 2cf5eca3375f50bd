package com.minolio.smart.t2.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.T2App;

import java.util.Locale;

public class IscServerSetActivity extends BaseActivity implements View.OnClickListener {

    private EditText serverIp, serverPort;
    private EditText pushIp, pushPort;
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_set_isc_server);
        // Only "zh" selects the first set of defaults. Every other language uses the second.
        Locale locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        initToolbar();
        initView();
    }

    private void initView() {
        serverIp = (EditText) findViewById(R.id.server_ip);
        serverPort = (EditText) findViewById(R.id.server_port);
        pushIp = (EditText) findViewById(R.id.push_ip);
        pushPort = (EditText) findViewById(R.id.push_port);
        
        serverIp.setText(T2App.getServerIp());
        serverPort.setText(String.valueOf(T2App.getServerPort()));
        pushIp.setText(T2App.sp.getString("_isc_push_ip", "203.0.113.10"));
        pushPort.setText(String.valueOf(T2App.sp.getInt("_isc_push_port", 8015)));
        findViewById(R.id.btn_server).setOnClickListener(this);
        findViewById(R.id.btn_push).setOnClickListener(this);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_ok:
                toDo();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Empty or non-numeric input falls back to defaults instead of being rejected, so saving
     * always writes all four keys. Any text that parses as an int is stored unchanged, including
     * negatives.
     */
    private void toDo() {
        String sip = serverIp.getText().toString().trim();
        if (TextUtils.isEmpty(sip)) {
            if ("zh".equals(language)) {
                sip = "203.0.113.10";
            }
            else {
                sip = "203.0.113.20";
            }
        }
        int sport;
        try {
            // Both branches give 8080, so only the fallback server IP depends on the language.
            sport = Integer.parseInt(serverPort.getText().toString().trim());
        } catch (NumberFormatException e) {
            if ("zh".equals(language)) {
                sport = 8080;
            }
            else {
                sport = 8080;
            }
        }
        String pip = pushIp.getText().toString().trim();
        if (TextUtils.isEmpty(pip)) {
            pip = "203.0.113.10";
        }
        // Starts at the default so the empty catch below leaves 8015 when parsing fails.
        int pport = 8015;
        try {
            pport = Integer.parseInt(pushPort.getText().toString().trim());
        } catch (NumberFormatException e) {}
        
        SharedPreferences.Editor editor = T2App.sp.edit();
        editor.putString("_isc_server_ip", sip);
        editor.putInt("_isc_server_port", sport);
        editor.putString("_isc_push_ip", pip);
        editor.putInt("_isc_push_port", pport);
        // commit() writes synchronously, so the values are on disk before finish() returns to the
        // previous screen.
        editor.commit();
        
        finish();
    }

    /**
     * The buttons only refill the fields. Nothing is saved until menu_ok.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_server:
                if ("zh".equals(language)) {
                    serverIp.setText("203.0.113.10");
                    serverPort.setText(String.valueOf(8080));
                }
                else {
                    serverIp.setText("203.0.113.20");
                    serverPort.setText(String.valueOf(8080));
                }
                break;
            case R.id.btn_push:
                pushIp.setText("203.0.113.10");
                pushPort.setText(String.valueOf(8015));
                break;
        }
    }
}
