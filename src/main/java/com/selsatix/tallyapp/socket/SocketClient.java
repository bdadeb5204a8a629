/*
 * Opens a TCP client connection on a background thread and wires three workers to it: a send
 * thread that writes AudioData from the caller's queue, a receive thread that reads raw chunks
 * into this object's own receiveQueue, and a ClientPaketHandle that is given that same
 * receiveQueue along with the caller's decoder queue. startClient returns at once, and the socket
 * and worker fields are filled in only after the connect succeeds. A connect failure is reported
 * through the listener as "socketClose". stopSocket tells the two threads to stop and then closes
 * the socket.
 */
package com.selsatix.tallyapp.socket;

import com.selsatix.tallyapp.audioThread.AudioData;
import com.selsatix.tallyapp.audioThread.DecoderData;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/*
* 连接客户端
*
* */
public class SocketClient {

    private SocketClientReceiveThread socketClientReceiveThread;
    private SocketClientSendThread socketClientSendThread;
    private Socket socket;
    private ClientPaketHandle clientPaketHandle;
    /**
     * One queue per client object, handed both to the receive thread, which fills it, and to the
     * packet handler, so a second startClient on the same object gives the new workers this same
     * queue.
     */
    private LinkedBlockingQueue<AudioData> receiveQueue = new LinkedBlockingQueue<>();




    public void startClient(String ipAddress, int port, LinkedBlockingQueue<AudioData> linkedBlockingQueue,  LinkedBlockingQueue<DecoderData> decoderDatasQueue, IRespondListener iRespondListener) {

        new StartClientThread(ipAddress, port, linkedBlockingQueue,decoderDatasQueue,iRespondListener).start();

    }

    /**
     * Returns null until the background thread has connected and assigned the socket.
     */
    public Socket getSocket() {
        return socket;
    }


    /**
     * Closing the socket also wakes a receive thread blocked in read, which then leaves through
     * its IOException path and reports "socketClose" to the listener.
     */
    public void stopSocket() {

        if (socketClientSendThread != null) {
            socketClientSendThread.stopSend();
        }
        if (socketClientReceiveThread != null) {
            socketClientReceiveThread.stopReceive();
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    class StartClientThread extends Thread {

        private String ipAddress;
        private int port;
        private LinkedBlockingQueue<AudioData> linkedBlockingQueue;
        private IRespondListener iRespondListener;

        private LinkedBlockingQueue<DecoderData> decoderDatasQueue;

        public StartClientThread(String ipAddress, int port, LinkedBlockingQueue<AudioData> linkedBlockingQueue,LinkedBlockingQueue<DecoderData> decoderDatasQueue, IRespondListener iRespondListener) {
            this.ipAddress = ipAddress;
            this.port = port;
            this.linkedBlockingQueue = linkedBlockingQueue;
            this.decoderDatasQueue = decoderDatasQueue;
            this.iRespondListener = iRespondListener;
        }

        @Override
        public void run() {
            super.run();


            try {
                socket = new Socket(ipAddress, port);
                // Reads on this socket give up after 30 000 ms with no data, and the receive
                // thread treats that as a lost connection.
                socket.setSoTimeout(30000);
                socketClientSendThread = new SocketClientSendThread(socket,iRespondListener,linkedBlockingQueue);
                socketClientReceiveThread = new SocketClientReceiveThread(socket,receiveQueue,iRespondListener);
                clientPaketHandle = new ClientPaketHandle(socket,iRespondListener,decoderDatasQueue,receiveQueue);

                socketClientSendThread.start();
                socketClientReceiveThread.start();
                clientPaketHandle.start();


            } catch (IOException e) {
                iRespondListener.onFailed("socketClose");
                e.printStackTrace();
            }


        }
    }




}
