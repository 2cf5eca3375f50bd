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
import com.minolio.smart.t2.core.IscHelper;

import java.util.Locale;

public class IscServerSetActivity extends BaseActivity implements View.OnClickListener {

    private EditText serverIp, serverPort;
    private EditText pushIp, pushPort;
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_set_isc_server);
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
        pushIp.setText(T2App.sp.getString("_isc_push_ip", IscHelper.PUSH_IP));
        pushPort.setText(String.valueOf(T2App.sp.getInt("_isc_push_port", IscHelper.PUSH_PORT)));
        // Both reset buttons are handled by onClick in this class.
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
    
    private void toDo() {
        // A blank server IP falls back to the default for the device language, e.g. an empty field
        // with language "zh" stores CH_SERVER_IP.
        String sip = serverIp.getText().toString().trim();
        if (TextUtils.isEmpty(sip)) {
            if ("zh".equals(language)) {
                sip = IscHelper.CH_SERVER_IP;
            }
            else {
                sip = IscHelper.EN_SERVER_IP;
            }
        }
        int sport;
        // Empty or non-numeric text such as "" or "80a" makes parseInt throw, which selects the
        // language default port. Only parseability is checked, so "99999" is stored as typed.
        try {
            sport = Integer.parseInt(serverPort.getText().toString().trim());
        } catch (NumberFormatException e) {
            if ("zh".equals(language)) {
                sport = IscHelper.CH_SERVER_PORT;
            }
            else {
                sport = IscHelper.EN_SERVER_PORT;
            }
        }
        String pip = pushIp.getText().toString().trim();
        if (TextUtils.isEmpty(pip)) {
            pip = IscHelper.PUSH_IP;
        }
        // The push port starts at its default, so a failed parse in the empty catch keeps it;
        // unlike the server port, this default does not depend on language.
        int pport = IscHelper.PUSH_PORT;
        try {
            pport = Integer.parseInt(pushPort.getText().toString().trim());
        } catch (NumberFormatException e) {}
        
        // All four keys go through one editor, and commit writes them synchronously before the
        // screen finishes.
        SharedPreferences.Editor editor = T2App.sp.edit();
        editor.putString("_isc_server_ip", sip);
        editor.putInt("_isc_server_port", sport);
        editor.putString("_isc_push_ip", pip);
        editor.putInt("_isc_push_port", pport);
        editor.commit();
        
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_server:
                if ("zh".equals(language)) {
                    serverIp.setText(IscHelper.CH_SERVER_IP);
                    serverPort.setText(String.valueOf(IscHelper.CH_SERVER_PORT));
                }
                else {
                    serverIp.setText(IscHelper.EN_SERVER_IP);
                    serverPort.setText(String.valueOf(IscHelper.EN_SERVER_PORT));
                }
                break;
            case R.id.btn_push:
                pushIp.setText(IscHelper.PUSH_IP);
                pushPort.setText(String.valueOf(IscHelper.PUSH_PORT));
                break;
        }
    }
}
