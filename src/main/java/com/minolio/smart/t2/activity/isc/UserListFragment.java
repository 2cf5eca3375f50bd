package com.minolio.smart.t2.activity.isc;

import android.support.v4.app.Fragment;

/**
 * users Fragment
 *
 */

public class UserListFragment extends Fragment {

}
