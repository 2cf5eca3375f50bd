/*
 * Public-field holder for a list of Macs, a ClientId and MobileVersion.
 */
package com.minolio.smart.t2.bean;

import java.util.List;

public class GeTuiParams {
    public List<String> Macs;
    public String ClientId;
    public String MobileVersion;
}
