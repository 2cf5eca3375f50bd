/*
 * Declares an empty public class with no members.
 */
package com.minolio.smart.t2.util;

public class Base64Utils {

}
