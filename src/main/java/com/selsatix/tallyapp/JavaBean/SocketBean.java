package com.selsatix.tallyapp.JavaBean;

import java.net.Socket;

/**
 * 摄像机连接实体类：一个 socket 与它选定的点位 id
 */
public class SocketBean {
    private Socket socket;
    private String id;

    public SocketBean(Socket socket, String id) {
        this.socket = socket;
        this.id = id;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getId() {
        return id;
    }

    /**
     * Two beans are equal when they hold the same socket and the same id, so a new bean finds
     * the listed one.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SocketBean)) {
            return false;
        }
        SocketBean other = (SocketBean) o;
        return socket == other.socket && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(socket) * 31 + (id == null ? 0 : id.hashCode());
    }
}
