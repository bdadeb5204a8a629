/*
 * Reply from the director to a camera, built in one of three shapes: a result about one camera, a
 * result with a list of free positions, or a tally status alone. It has only getters, so each
 * reply keeps the fields its constructor set, and fields a constructor leaves out stay null.
 */
package com.selsatix.tallyapp.JavaBean;

import java.util.List;

/**
 * 导播台回复摄像机  实体类
 */
public class RespondBean {
    private String method;
    private String result;
    private String description;
    private String cameraId;
    private String tallystatus;
    private List<Position> datas;

    /**
     * For a result about one camera; datas and tallystatus stay null.
     */
    public RespondBean(String method, String result, String description, String cameraId) {
        this.method = method;
        this.result = result;
        this.description = description;
        this.cameraId = cameraId;
    }

    /**
     * For a reply that lists free positions; cameraId and tallystatus stay null.
     */
    public RespondBean(String method, List<Position> datas, String result, String description) {
        this.method = method;
        this.datas = datas;
        this.result = result;
        this.description = description;
    }

    /**
     * For a tally status push; result, description, cameraId and datas stay null.
     */
    public RespondBean(String method, String tallystatus) {
        this.method = method;
        this.tallystatus = tallystatus;
    }

    public String getMethod() {
        return method;
    }

    public String getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getTallystatus() {
        return tallystatus;
    }

    public List<Position> getDatas() {
        return datas;
    }

    /**
     * 空闲点位
     */
    public static class Position {
        private String id;

        public Position(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
