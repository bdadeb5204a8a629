/*
 * Drains a caller-owned queue of AudioData and writes each item's bytes to the socket in queue
 * order, sleeping 500 ms whenever the queue is empty. stopSend only sets a flag, so the thread
 * ends after its current write or sleep, and a write error is reported as "socketClose".
 */
package com.selsatix.tallyapp.socket;

import com.selsatix.tallyapp.audioThread.AudioData;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/*
* 发送数据队列
*
*
* */

public class SocketClientSendThread extends Thread {


    private DataOutputStream dataOutputStream;


    private Socket socket;
    private volatile boolean flag = true;
    private IRespondListener iRespondListener;
    private AudioData audioData;
    private LinkedBlockingQueue<AudioData> queue;

    public SocketClientSendThread(Socket socket, IRespondListener iRespondListener, LinkedBlockingQueue<AudioData> linkedBlockingQueue) {
        this.socket = socket;
        this.iRespondListener = iRespondListener;
        this.queue = linkedBlockingQueue;
    }

    @Override
    public void run() {

        try {
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            while (flag){

                // poll can still return null if the queue is emptied elsewhere between this size
                // check and the poll, which is why the null test below is kept.
                if (queue.size()!= 0){
                    audioData = queue.poll();
                        if (audioData!= null){
                            dataOutputStream.write(audioData.getData());
                        }
                }
                else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Closing a socket's output stream also closes the socket itself.
            dataOutputStream.close();
        } catch (IOException e) {
            iRespondListener.onFailed("socketClose");
            e.printStackTrace();
        }
    }

    public void stopSend() {
        flag = false;
    }
}
