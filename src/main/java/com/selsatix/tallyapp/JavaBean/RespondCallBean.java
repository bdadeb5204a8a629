/*
 * Call and hang-up reply that holds only a method and a result, both set once by the constructor;
 * it has no getters.
 */
package com.selsatix.tallyapp.JavaBean;

/**
 * 通话与断开回复  实体类，摄像机端按 RespondBean 读取
 */
public class RespondCallBean {
    private String method;
    private String result;

    public RespondCallBean(String method, String result) {
        this.method = method;
        this.result = result;
    }
}
