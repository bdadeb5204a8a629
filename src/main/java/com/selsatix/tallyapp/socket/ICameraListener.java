package com.selsatix.tallyapp.socket;

import java.net.Socket;

public interface ICameraListener {

    /**
     * @param id 镜头id
     */
    void onAdd(String id);

    /**
     * @param id 镜头id
     */
    void onRemove(String id);

    /**
     * @param id 摄像机镜头id
     */
    void onCall(String id);

    /**
     * @param id 摄像机镜头id
     */
    void onCancelCall(String id);

    /**
     * @param id 摄像机镜头id
     */
    void onEndCall(String id);

    void onClose(Socket socket);
}
