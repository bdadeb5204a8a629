/*
 * Pairs a request method name with a camera id. The constructor sets both and the setters can
 * replace either. Neither value is checked, so null is kept.
 */
package com.selsatix.tallyapp.JavaBean;

/**
 * 询问摄像机  实体类
 */
public class RequestBean {

    /**
     * 请求方法
     */
    private String method;

    /**
     * 摄像机ID
     */
    private String cameraId;

    public RequestBean(String method,String cameraId){
        this.method = method;
        this.cameraId = cameraId;
    }
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

}
