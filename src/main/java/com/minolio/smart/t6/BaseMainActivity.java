/*
 * Holds the same "L8ALARM" preferences as BaseLocaleActivity but applies the saved language in
 * onResume instead of onCreate. A language stored while another screen was on top therefore takes
 * effect when this screen comes back.
 */
package com.minolio.smart.t6;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.Locale;

public class BaseMainActivity extends FragmentActivity {

    protected SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getSharedPreferences("L8ALARM", MODE_PRIVATE);
    }

    /** 切换语言 **/
    @SuppressWarnings("deprecation")
    public void modLanguage() {
        String lang = mSharedPreferences.getString("language", null);
        Configuration configuration = getResources().getConfiguration();
        Locale locale = TextUtils.isEmpty(lang) ? Locale.getDefault() : new Locale(lang);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, since onCreate here does
        // not apply the language.
        modLanguage();
        super.onResume();
    }

}
