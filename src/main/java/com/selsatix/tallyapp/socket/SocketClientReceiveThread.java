/*
 * Reads whatever bytes arrive on the socket, up to 4096 at a time, and queues each chunk as its
 * own AudioData with a second argument of 0, so one queued item need not match one sender packet.
 */
package com.selsatix.tallyapp.socket;

import com.selsatix.tallyapp.audioThread.AudioData;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/*
* 接收数据队列
*
*
* */

public class SocketClientReceiveThread extends Thread {



    private DataInputStream dataInputStream;

    private Socket socket;
    /**
     * The flag is checked only after a read returns, so stopReceive takes effect on the next data,
     * timeout or socket close.
     */
    private volatile boolean flag = true;
    private LinkedBlockingQueue<AudioData> queue;
    private IRespondListener iRespondListener;

    public SocketClientReceiveThread(Socket socket,LinkedBlockingQueue<AudioData> queue, IRespondListener iRespondListener) {
        this.socket = socket;
        this.queue = queue;
        this.iRespondListener = iRespondListener;
    }


    @Override
    public void run() {

        try {
            dataInputStream = new DataInputStream(socket.getInputStream());
            byte[] data = new byte[4096];
            while (flag){
                int len = dataInputStream.read(data);

                if (len!=-1){
                    // The buffer is reused on every read, so the chunk is copied out at its exact
                    // length before it is queued; a read of 100 bytes queues a 100-byte array.
                    byte[] pack = new byte[len];
                    System.arraycopy(data,0,pack,0,len);
                    queue.offer(new AudioData(pack,0));

                }
                else {
                    // The server closed the connection.
                    iRespondListener.onFailed("socketClose");
                    break;
                }
            }
            dataInputStream.close();

        } catch (IOException e) {
            // A read timeout or a network error ends the connection too.
            iRespondListener.onFailed("socketClose");
        }

    }


    public void stopReceive() {
        flag = false;
    }
}
