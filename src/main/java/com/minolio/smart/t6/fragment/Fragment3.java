package com.minolio.smart.t6.fragment;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.LanguageSet;
import com.minolio.smart.t6.SmsSet;
import com.minolio.smart.t6.SysPassSet;
import com.minolio.smart.t6.TelSet;

/**
 * Page 3 of the host screen: numbers the panel reports to, the app PIN and the language.
 */
public class Fragment3 extends Fragment2 {

    public Fragment3() {
        layout = R.layout.t6_page_3;
        screens = new Class<?>[]{SmsSet.class, TelSet.class, SysPassSet.class, LanguageSet.class};
    }
}
