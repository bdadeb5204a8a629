/*
 * Carries the DeviceType and WebServicesPort text read from an NRCP reply by ParseGetConnectPort;
 * both stay strings, so the port is never checked as a number.
 */
package com.selsatix.tallyapp.JavaBean;

public class ConnectPortServiceInfo {
    private String DeviceType;        //設備名稱
    private String WebServicesPort;  //服務端口號

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getWebServicesPort() {
        return WebServicesPort;
    }

    public void setWebServicesPort(String webServicesPort) {
        WebServicesPort = webServicesPort;
    }
}
