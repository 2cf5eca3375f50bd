/*
 * Base for screens that apply the user's saved language once, in onCreate, reading the "language"
 * key of the "L8ALARM" preferences.
 */
package com.minolio.smart.t6;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

public class BaseLocaleActivity extends Activity {

    protected SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before modLanguage runs, because modLanguage reads it.
        mSharedPreferences = getSharedPreferences("L8ALARM", MODE_PRIVATE);
        modLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 切换语言 **/
    @SuppressWarnings("deprecation")
    public void modLanguage() {
        String lang = mSharedPreferences.getString("language", null);
        Configuration configuration = getResources().getConfiguration();
        // A missing or empty key falls back to the device default locale, while "fr" gives a
        // French locale.
        Locale locale = TextUtils.isEmpty(lang) ? Locale.getDefault() : new Locale(lang);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

}
