/*
 * Receives raw bytes from one socket and queues each read as an AudioData chunk for the packet
 * handler to reassemble. A socket error, end of stream or other I/O failure reports the socket
 * through onClose.
 */
package com.selsatix.tallyapp.socket;

import com.selsatix.tallyapp.audioThread.AudioData;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @desc  socket接收线程
 */
public class ServerThread extends Thread {

    private Socket socket;
    private DataInputStream dataInputStream;
    private LinkedBlockingQueue<AudioData> queue;
    private volatile boolean flag = true;
    private ICameraListener iCameraListener;

    public ServerThread(Socket socket, LinkedBlockingQueue<AudioData> queue,ICameraListener iCameraListener) {

        this.socket = socket;
        this.queue = queue;
        this.iCameraListener = iCameraListener;

    }

    @Override
    public void run() {

        try {
            dataInputStream = new DataInputStream(socket.getInputStream());
            // One 4096-byte buffer is reused for every read, so each read is copied into an array
            // of its exact length before queuing.
            byte[] data = new byte[4096];
            int len;
            while (flag) {
                try {
                    len = dataInputStream.read(data);
                }catch (SocketException e){
                    iCameraListener.onClose(socket);
                    break;
                }

                if(len == -1){
                    iCameraListener.onClose(socket);
                    break;
                }
                byte[] pack = new byte[len];
                System.arraycopy(data, 0, pack, 0, len);
                // The result of offer is ignored, so a chunk is dropped if the queue is full.
                queue.offer(new AudioData(pack, 0));
            }
            dataInputStream.close();
        } catch (IOException e) {
            iCameraListener.onClose(socket);
            e.printStackTrace();
        }
    }

    /**
     * The flag is only checked between reads, so a read that is blocking finishes first.
     */
    public void stopReceive(){
        flag = false;
    }
}
