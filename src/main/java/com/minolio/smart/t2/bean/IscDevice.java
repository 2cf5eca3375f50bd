package com.minolio.smart.t2.bean;

/**
 * A host as found by a binary LAN search answer: MAC, IP address, netmask and port.
 */
public class IscDevice {

    public String mac;
    public String ip;
    public String mask;
    public int port;
}
