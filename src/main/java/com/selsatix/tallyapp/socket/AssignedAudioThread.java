/*
 * Fans each encoded audio chunk out to every socket in a shared list. The thread polls the queue,
 * passes each SocketBean's socket with the chunk's bytes to the SocketServer's
 * getwriteStreamSendData, and sleeps a second whenever the queue is empty, until stopAssigned
 * clears the flag.
 */
package com.selsatix.tallyapp.socket;

import com.selsatix.tallyapp.JavaBean.SocketBean;
import com.selsatix.tallyapp.audioThread.EncoderData;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AssignedAudioThread extends Thread {

    private SocketServer socketServer;
    private LinkedBlockingQueue<EncoderData> queue;

    private List<SocketBean> infoList;

    private EncoderData data;
    private volatile boolean flag = true;

    public AssignedAudioThread(SocketServer socketServer, LinkedBlockingQueue<EncoderData> queue, List<SocketBean> infoList) {
        this.socketServer = socketServer;
        this.queue = queue;
        this.infoList = infoList;
    }

    @Override
    public void run() {

        while (flag) {
            data = queue.poll();
            if (data != null) {
                // The list is read by index for each chunk, so sockets added to it get audio from
                // the next chunk on.
                for (int i = 0; i < infoList.size(); i++) {
                    socketServer.getwriteStreamSendData(infoList.get(i).getSocket(), data.getAudiodata());
                }
            } else {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes effect at the next loop check, which can be up to a second later while the thread
     * sleeps on an empty queue.
     */
    public void stopAssigned() {
        flag = false;
    }
}
