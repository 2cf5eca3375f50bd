/*
 * Holds the app's custom permission name as a string constant.
 */
package com.minolio.smart.t2;

public final class Manifest {
    
    public static final class permission {
        public static final java.lang.String t2 = "getui.permission.GetuiService.com.ssg.smart.t2";
    }
}
