/*
 * Accepts TCP connections on a port read from the ACache entry "port" and builds a four-thread
 * pipeline for each accepted socket. ServerThread and ServerPaketHandle share one AudioData queue,
 * ServerPaketHandle feeds DecoderData to AudioDecoderThread, and the decoder fills a third queue
 * that AudioTrackThread is given. Each pipeline is stored as a ThreadBeen in the caller's list, so
 * it can later be found by its socket. stopServer clears the flag and closes the listening socket
 * to end the accept loop.
 */
package com.selsatix.tallyapp.socket;

import android.content.Context;

import com.selsatix.tallyapp.JavaBean.SocketBean;
import com.selsatix.tallyapp.JavaBean.ThreadBeen;
import com.selsatix.tallyapp.audioThread.AudioData;
import com.selsatix.tallyapp.audioThread.AudioDecoderThread;
import com.selsatix.tallyapp.audioThread.DecoderData;
import com.selsatix.tallyapp.simplecache.ACache;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/*
* 连接服务端
*
* */

public class SocketServer {


    private volatile boolean flag = true;
    private List<ThreadBeen> threadBeens;

    private ServerSocket serverSocket;
    private ACache mCache;
    private int port;

    /**
     * These four fields hold only the most recent connection's workers; the threadBeens list keeps
     * those of every connection.
     */
    private ServerThread serverThread;
    private ServerPaketHandle serverPaketHandle;
    private AudioDecoderThread audioDecoderThread;
    private AudioTrackThread audioTrackThread;

    public void startServer(final Context context, List<String> list, List<String> data, final List<ThreadBeen> threadBeens, final List<SocketBean> socketList, final ICameraListener iCameraListener) {



        mCache = ACache.get(context);
        // Integer.parseInt throws NumberFormatException if the cached value is missing or not a
        // number, so the port has to be saved before the server is started.
        port = Integer.parseInt(mCache.getAsString("port"));

        this.threadBeens = threadBeens;
        new Thread(new Runnable() {


            @Override
            public void run() {

                try {
                    serverSocket = new ServerSocket(port);
                    while (flag){
                        Socket socket = serverSocket.accept();
                        socket.setSoTimeout(30000);

                        // A connection accepted after stopServer has cleared the flag gets no
                        // worker threads.
                        if (flag){

                            //用于初始化线程
                            LinkedBlockingQueue<AudioData> linkedBlockingQueue = new LinkedBlockingQueue<>();
                            LinkedBlockingQueue<DecoderData> decoderDatasQueue = new LinkedBlockingQueue<>();
                            LinkedBlockingQueue<AudioData> queue = new LinkedBlockingQueue<>();


                            //接收到连接， 对线程进行初始化
                            serverThread = new ServerThread(socket, linkedBlockingQueue,iCameraListener);
                            serverPaketHandle = new ServerPaketHandle(context,socket,socketList,mCache,linkedBlockingQueue,list,data,threadBeens,iCameraListener,decoderDatasQueue);
                            audioDecoderThread = new AudioDecoderThread(decoderDatasQueue,queue);
                            audioTrackThread = new AudioTrackThread(queue);


                            //启动线程
                            serverThread.start();
                            serverPaketHandle.start();
                            audioDecoderThread.start();
                            audioTrackThread.start();



                            //储存线程， 以便于回收
                            threadBeens.add(new ThreadBeen(socket,serverThread,serverPaketHandle,audioDecoderThread,audioTrackThread));


                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Matches by reference equality, so only the exact Socket object returned by accept finds its
     * handler; with no match the data is not sent anywhere.
     */
    public void getwriteStreamSendData(Socket socket, byte[] data) {
        for (int i = 0; i < threadBeens.size(); i++) {
            if (threadBeens.get(i).getSocket() == socket){
                threadBeens.get(i).getServerPaketHandle().SendingAudioData(data);
            }
        }
    }

    public void stopServer() {

        flag = false;


        if (serverSocket != null){
            try {
                // Closing the listener makes a blocked accept throw, which leaves the loop through
                // the catch block.
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
