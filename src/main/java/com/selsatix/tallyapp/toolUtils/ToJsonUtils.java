/*
 * Builds JSON message strings by filling a request or response bean and serializing it with Gson.
 * Each method creates a new Gson per call. The bean constructor chosen decides which fields are
 * set, and a default Gson leaves null fields out of the output.
 */
package com.selsatix.tallyapp.toolUtils;

import com.google.gson.Gson;
import com.selsatix.tallyapp.JavaBean.RequestBean;
import com.selsatix.tallyapp.JavaBean.RespondBean;
import com.selsatix.tallyapp.JavaBean.RespondCallBean;

import java.util.ArrayList;
import java.util.List;

public class ToJsonUtils {

    public static String request(String cmd, String cameraId) {
        RequestBean request = new RequestBean(cmd, cameraId);
        return new Gson().toJson(request);
    }

    public static String respond(String cmd, String result, String description, String cameraId) {
        RespondBean respond = new RespondBean(cmd, result, description, cameraId);
        return new Gson().toJson(respond);
    }

    public static String respondPosition(String cmd, List<String> list, String result, String description) {
        List<RespondBean.Position> respondposition =new ArrayList<RespondBean.Position>();
        // Each string becomes one Position, in the same order, so an empty list gives an empty
        // position list; a null list throws NullPointerException at list.size().
        for (int i=0;i<list.size();i++){
            respondposition.add(new RespondBean.Position(list.get(i)));
        }
        RespondBean respond = new RespondBean(cmd, respondposition, result, description);
        return new Gson().toJson(respond);
    }
    /**
     * Only cmd and result are passed, so any other field left null by this constructor is omitted
     * from the JSON.
     */
    public static String respondStatus(String cmd, String result) {
        RespondBean respond = new RespondBean(cmd, result);
        return new Gson().toJson(respond);
    }

    public static String respondCall(String cmd, String result) {
        RespondCallBean respond = new RespondCallBean(cmd, result);
        return new Gson().toJson(respond);
    }
    /**
     * Builds the same bean as respondCall, so the same arguments give identical JSON.
     */
    public static String respondSocket(String cmd, String result) {
        RespondCallBean respond = new RespondCallBean(cmd, result);
        return new Gson().toJson(respond);
    }

}
