/*
 * Integer codes used by camera-control code: parameter set and get commands, an image request,
 * network types, connection events, pan-tilt movement commands and an audio flag. Values repeat
 * across groups; 1 is PTZ_UP_STOP, PTZ_STOP, NetType_P2p and AudioOpen. So a code means something
 * only together with the call or callback that carries it.
 */
package com.minolio.smart.t2.core;

public class IpcParams {
 	//////////////////////////////////////////////////////////////set
	public static final int SET_PARAM_USERINFO = 8194;
	/**
	 * Each set code has a get code one apart, but not always in the same direction: USERINFO is
	 * 8194/8195 while RECORDSCH is 8226/8225, so a get code cannot be worked out from its set
	 * code.
	 */
	public static final int SET_PARAM_DDNS = 8196;
	public static final int SET_PARAM_FTP = 8198;
	public static final int SET_PARAM_MAIL = 8200;
	public static final int SET_PARAM_WIFI = 8210;
	public static final int SET_PARAM_DATETIME = 8213;
	public static final int SET_PARAM_ALARM = 8215;
	public static final int SET_PARAM_RECORDSCH = 8226;
	public static final int SET_PARAM_SDFORMAT = 8228;
	public static final int SET_PARAM_CAMERA = 8230;
	public static final int SET_PARAM_ALIAS = 9986;
	public static final int SET_PARAM_APWIFI = 9988;


	public static final int GET_IMAGE = 9998;
	//////////////////////////////////////////////////////////////get
	public static final int GET_PARAM_USERINFO = 8195;
	public static final int GET_PARAM_DDNS = 8197;
	public static final int GET_PARAM_FTP = 8199;
	public static final int GET_PARAM_MAIL = 8201;
	public static final int GET_PARAM_WIFI = 8211;
	public static final int GET_WIFI_LIST = 8212;
	public static final int GET_PARAM_DATETIME = 8214;
	public static final int GET_PARAM_ALARM = 8216;
	public static final int GET_PARAM_RECORDSCH = 8225;
	public static final int GET_PARAM_CAMERA = 8229;
	public static final int GET_PARAM_APWIFI = 9987;
	
	
	
	public static final int NetType_Tcp = 0;
	public static final int NetType_P2p = 1;
	
	
	////////////////////////////////////////////////////////////////event
	public static final int EVENT_CONNECTING = 0;
	/**
	 * Event codes are not contiguous: 1, 7 and 8 have no name here, and the connected states jump
	 * to 100 and 101.
	 */
	public static final int EVENT_ERR_USER_PWD = 2;
	public static final int EVENT_ERROR_MAX_USER = 3;
	public static final int EVENT_ERROR_STREAM_ID = 4;
	public static final int EVENT_ERROR_VIDEO_LOST = 5;
	public static final int EVENT_ERROR_INVALID_ID = 6;
	public static final int EVENT_P2P_NOT_ON_LINE = 9;
	public static final int EVENT_CONNECT_TIMEOUT = 10;
	public static final int EVENT_DISCONNECT = 11;
	public static final int EVENT_CONNECTED = 100;
	public static final int EVENT_CONNECTED_ERR = 101;
	public static final int EVENT_CHECK_ACCOUNT = 12;
	
	
	////云台协议
    public static final int PTZ_UP = 0;
	/**
	 * The basic moves pair an even start code with the next odd stop code, 0/1 through 6/7, and
	 * the patrols follow the same pattern at 26/27 and 28/29.
	 */
	public static final int PTZ_UP_STOP = 1;
	/**
	 * PTZ_STOP equals PTZ_UP_STOP, so the two cannot both be case labels in one switch.
	 */
	public static final int PTZ_STOP = 1;
	public static final int PTZ_DOWN = 2;
	public static final int PTZ_DOWN_STOP = 3;
	public static final int PTZ_LEFT = 4;
	public static final int PTZ_LEFT_STOP = 5;
	public static final int PTZ_RIGHT = 6;
	public static final int PTZ_RIGHT_STOP = 7;
    /**
     * The diagonal moves use 90 to 93 and have no stop codes of their own here.
     */
    public static final int PTZ_LEFT_UP=90;
	public static final int PTZ_CENTER = 25;
	public static final int PTZ_VPATROL = 26;
	public static final int PTZ_VPATROL_STOP = 27;
	public static final int PTZ_HPATROL = 28;
	public static final int PTZ_HPATROL_STOP = 29;
	public static final int PTZ_PREFAB_BIT_SET0 = 30;
	public static final int AudioOpen = 1; 
	
    public static final int  PTZ_RIGHT_UP = 91;
    public static final int  PTZ_LEFT_DOWN = 92;
    public static final int  PTZ_RIGHT_DOWN = 93;

}
