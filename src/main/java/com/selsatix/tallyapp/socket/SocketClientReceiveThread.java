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
    private boolean flag = true;
    private LinkedBlockingQueue<AudioData> queue;

    public SocketClientReceiveThread(Socket socket,LinkedBlockingQueue<AudioData> queue) {
        this.socket = socket;
        this.queue = queue;
    }


    @Override
    public void run() {

        try {
            dataInputStream = new DataInputStream(socket.getInputStream());
            byte[] data = new byte[4096];
            while (flag){
                int len = dataInputStream.read(data);

                if (len!=-1){
                    byte[] pack = new byte[len];
                    System.arraycopy(data,0,pack,0,len);
                    queue.offer(new AudioData(pack,0));

                }
                else {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            dataInputStream.close();

        } catch (IOException e) {

        }

    }


    public void stopReceive() {
        flag = false;
    }
}
