/*
 * Streams encoded audio to one socket. run opens the socket's output stream, blocks on the queue
 * for each chunk and writes its bytes unframed, skipping the write while DirectorActivity.isMute
 * is set.
 */
package com.selsatix.tallyapp.socket;

import com.selsatix.tallyapp.activity.DirectorActivity;
import com.selsatix.tallyapp.audioThread.EncoderData;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public class ServerSendAudio extends Thread{

    private Socket socket;
    private LinkedBlockingQueue<EncoderData> queue;
    private DataOutputStream dataOutputStream;
    private volatile boolean flag = true;
    private byte[] audioData;




    public ServerSendAudio(Socket socket, LinkedBlockingQueue<EncoderData> queue){
        this.socket = socket;
        this.queue = queue;
    }


    @Override
    public void run() {
        try {
            dataOutputStream = new DataOutputStream(socket.getOutputStream());

            while (flag) {
                // Chunks are still taken while muted, so they are dropped rather than piling up in
                // the queue.
                audioData = queue.take().getAudiodata();
                if (!DirectorActivity.isMute) {
                    if(audioData!=null){
                        dataOutputStream.write(audioData);
                    }
                }
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            // An interrupt from stopSend ends the thread here, without closing the stream.
            e.printStackTrace();
        }
    }


    public void stopSend(){
        flag = false;
        // Wakes the thread if it waits on an empty queue.
        interrupt();
    }
}
