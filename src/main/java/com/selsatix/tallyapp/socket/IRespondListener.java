/*
 * Callbacks through which a client packet handler hands parsed server replies to the app.
 */
package com.selsatix.tallyapp.socket;

import com.selsatix.tallyapp.JavaBean.RespondBean;

import java.util.List;

public interface IRespondListener {

    void onSuccess(String method, String result, String description, String id, List<RespondBean.Position> list);

    void onFailed(String result);

}
