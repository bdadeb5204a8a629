/*
 * Reassembles framed packets from raw byte chunks on the client side and dispatches them. run
 * takes chunks while the socket is open, keeps partial data in olddata and olddatalength with the
 * count of still missing bytes in nextlength, and hands complete packets to parsePack. A packet is
 * a five-byte header (a type byte, then the body length) followed by the body. Type 0x01 carries
 * JSON that request turns into IRespondListener calls; type 0x02 carries audio for the decoder
 * queue.
 */
package com.selsatix.tallyapp.socket;

import android.util.Log;

import com.google.gson.Gson;
import com.selsatix.tallyapp.JavaBean.RespondBean;
import com.selsatix.tallyapp.audioThread.AudioData;
import com.selsatix.tallyapp.audioThread.DecoderData;
import com.selsatix.tallyapp.toolUtils.ByteManager;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @desc 切包粘包
 */
public class ClientPaketHandle extends Thread {
    private Socket socket;
    private LinkedBlockingQueue<AudioData> audioDataLinkedBlockingQueue;
    private LinkedBlockingQueue<DecoderData> queue;
    private IRespondListener iRespondListener;
    private byte[] body;
    private byte[] received;


    //用于保存不完整的包，以进行下一次拼接
    private byte[] olddata = new byte[1024];
    private int olddatalength = 0;

    private boolean havenext = false;
    /**
     * Bytes still missing from the packet kept in olddata, or 0 when that is not known (nothing
     * kept, or five bytes or fewer kept).
     */
    int nextlength = 0;
    private String TAG = "ClientPaketHandle";


    public ClientPaketHandle(Socket socket, IRespondListener iRespondListener, LinkedBlockingQueue<DecoderData> queue, LinkedBlockingQueue<AudioData> audioDataLinkedBlockingQueue) {
        this.socket = socket;
        this.iRespondListener = iRespondListener;
        this.audioDataLinkedBlockingQueue = audioDataLinkedBlockingQueue;
        this.queue = queue;
    }

    @Override
    public void run() {
        // isConnected stays true once connected, so a closed socket is checked apart.
        while (socket != null && socket.isConnected() && !socket.isClosed()) {
            try {
                // Polls instead of blocking and sleeps half a second when empty, so the socket
                // state is rechecked between chunks.
                AudioData audioData = audioDataLinkedBlockingQueue.poll();
                if (audioData != null) {
                    received = audioData.getData();
                    int len = received.length;
                    //数据不足，先追加到 olddata 中，等待下一次拼接
                    // While a packet's rest is known, a read that completes it is parsed at once.
                    if (nextlength > 0 ? len < nextlength : olddatalength + len <= 5) {
                        // Example: a 15-byte packet (10-byte body) arriving as 8, 4 and 3 bytes.
                        // readPacket keeps the 8 and returns 7; the 4 is appended here, leaving 3;
                        // the 3 is not less than 3, so all 15 bytes are joined and parsed.
                        byte[] odata = new byte[olddatalength + len];
                        System.arraycopy(olddata, 0, odata, 0, olddatalength);
                        System.arraycopy(received, 0, odata, olddatalength, len);
                        olddatalength = olddatalength + len;
                        olddata = odata;
                        // What is still missing shrinks by what came, so a packet is parsed once
                        // its last bytes arrive, even in reads shorter than the packet's rest.
                        nextlength = nextlength - len;
                    } else {
                        // Bytes kept from earlier reads come first.
                        if (olddatalength == 0) {
                            nextlength = readPacket(received, len);
                        } else {
                            byte[] newalldata = new byte[olddatalength + len];
                            System.arraycopy(olddata, 0, newalldata, 0, olddatalength);
                            System.arraycopy(received, 0, newalldata, olddatalength, len);
                            nextlength = readPacket(newalldata, olddatalength + len);
                        }
                    }
                } else {
                    sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses each complete packet in order and returns how many bytes the trailing partial packet
     * still needs, or 0. It resets olddatalength first and stores any leftover in olddata. A
     * leftover of five bytes or fewer returns 0. The loop continues while more than five bytes
     * remain after a packet.
     */
    private int readPacket(byte[] data, int len) {
        int nextlength = 0;             //下一个包的不完整的长度
        boolean reading = true;
        int datalength = len;
        int contentLength = 0;
        int pos = 0;
        int packageLength = 0;           //一个完整的包的长度
        olddatalength = 0;
        byte[] odata;

        while (reading) {
            contentLength = datalength;

            //拿到包内 body 长度
            packageLength = ByteManager.bytesToInt(data, pos + 1);
            // A negative length, or one whose +5 would overflow an int, drops all kept bytes and
            // stops parsing this input.
            if (packageLength < 0 || packageLength > Integer.MAX_VALUE - 5) {
                olddatalength = 0;
                havenext = false;
                nextlength = 0;
                break;
            }
            //包为完整包
            if (contentLength >= packageLength + 5) {
                byte[] packagedata = new byte[packageLength + 5];
                System.arraycopy(data, pos, packagedata, 0, packageLength + 5);

                //解析完整包
                parsePack(packagedata);

                datalength = datalength - packageLength - 5;
                pos = pos + packageLength + 5;

                //这个包长度完美解析
                if (datalength == 0) {
                    havenext = false;
                    nextlength = 0;
                    reading = false;
                } else if (datalength <= 5) {
                    //不完整的包
                    odata = new byte[datalength];
                    System.arraycopy(data, pos, odata, 0, datalength);
                    olddata = odata;
                    olddatalength = datalength;
                    havenext = true;
                    reading = false;
                }
            } else {
                // Partial packet: its bytes from pos are kept. The return value is header plus
                // body minus what is present; for example, a 10-byte body with 8 bytes present
                // gives 15 - 8 = 7.
                odata = new byte[datalength];
                System.arraycopy(data, pos, odata, 0, datalength);
                olddata = odata;
                olddatalength = datalength;
                reading = false;

                nextlength = packageLength + 5 - datalength;
            }
        }
        return nextlength;
    }

    /**
     * Dispatches one complete packet by its first byte; the body is the packet minus its five-byte
     * header. JSON text is decoded with the platform's default charset.
     */
    public void parsePack(byte[] packet) {
        if (packet[0] == 0x01) {
            //body
            body = new byte[packet.length - 5];
            System.arraycopy(packet, 5, body, 0, packet.length - 5);
            String request = new String(body);
            request(request);
        } else if (packet[0] == 0x02) {
            body = new byte[packet.length - 5];
            System.arraycopy(packet, 5, body, 0, packet.length - 5);
            DecoderData decoderData = new DecoderData(body);
            // When offer returns false the queue is at capacity, so the oldest chunk is dropped
            // and the new one offered again, favouring the newest audio.
            boolean full = queue.offer(decoderData);
            if (!full) {
                queue.poll();
                queue.offer(decoderData);
            }
        } else {
            Log.e(TAG, "解析不正确");
        }
    }

    /**
     * Parses the reply JSON into a RespondBean and reports known methods through onSuccess, each
     * filling different argument slots: positions in the list slot, result, description and id for
     * setCameraPosition, status in the result slot, and only the camera id for call events.
     * Unknown or missing methods are ignored.
     */
    private void request(String respond) {
        if (respond != null) {
            RespondBean respondBean = new Gson().fromJson(respond, RespondBean.class);
            String body = respondBean.getMethod();
            if (body != null) {
                switch (body) {
                    case "getValidPosition":
                        List<RespondBean.Position> list = respondBean.getDatas();
                        iRespondListener.onSuccess("getValidPosition", "", "", "", list);
                        break;
                    case "setCameraPosition":
                        String result = respondBean.getResult();
                        String description = respondBean.getDescription();
                        String id = respondBean.getCameraId();
                        iRespondListener.onSuccess("setCameraPosition", result, description, id, null);
                        break;
                    case "getCameraStatus":
                        String status = respondBean.getTallystatus();
                        iRespondListener.onSuccess("getCameraStatus", status, null, null, null);
                        break;
                    case "closeSocket":
                        String statu = respondBean.getResult();
                        iRespondListener.onSuccess("closeSocket", statu, null, null, null);
                        break;
                    case "accessCall":

                        iRespondListener.onSuccess("accessCall", null, null, respondBean.getCameraId(), null);
                        break;
                    case "rejectCall":
                        iRespondListener.onSuccess("rejectCall", null, null, respondBean.getCameraId(), null);
                        break;
                    case "endCall":
                        iRespondListener.onSuccess("endCall", null, null, respondBean.getCameraId(), null);
                        break;
                }
            }
        }
    }
}
