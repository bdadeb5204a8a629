/*
 * Shared constants: string command names for call control, camera position and status, and socket
 * closing, plus two integer codes for refreshing the light and for a connection timeout.
 */
package com.selsatix.tallyapp.toolUtils;

public class StaticInfo {
    /**
     * Each string constant's value is exactly its field name.
     */
    public static final String  requestCall = "requestCall";
    public static final String  accessCall = "accessCall";
    public static final String cancelCall = "cancelCall";
    public static final String rejectCall = "rejectCall";
    public static final String  endCall = "endCall";
    public static final String getValidPosition = "getValidPosition";
    public static final String setCameraPosition = "setCameraPosition";
    public static final String getCameraStatus = "getCameraStatus";
    public static final String closeSocket = "closeSocket";
    public static final int LIGHT_REFRESH = 1;// 刷新灯
    public static final int CONNECT_TIMEOUT = 2;// 超时

}
