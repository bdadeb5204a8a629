/*
 * Handles one camera connection on the server side. run takes raw byte chunks from the queue and
 * reassembles packets with the same olddata and nextlength framing as the client handler.
 * parsePack sends JSON requests to request and audio bodies to the decoder queue. request answers
 * each method with a framed JSON reply on the socket's output stream and updates the shared
 * position lists, socket list and per-socket thread list. The output stream is created in run, so
 * the sending methods depend on run having started; stopConnect ends the loop, after which the
 * stream is closed.
 */
package com.selsatix.tallyapp.socket;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.selsatix.tallyapp.JavaBean.RequestBean;
import com.selsatix.tallyapp.JavaBean.SocketBean;
import com.selsatix.tallyapp.JavaBean.ThreadBeen;
import com.selsatix.tallyapp.R;
import com.selsatix.tallyapp.activity.DirectorActivity;
import com.selsatix.tallyapp.audioThread.AudioData;
import com.selsatix.tallyapp.audioThread.DecoderData;
import com.selsatix.tallyapp.simplecache.ACache;
import com.selsatix.tallyapp.toolUtils.ByteManager;
import com.selsatix.tallyapp.toolUtils.ToJsonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @desc 切包粘包
 */
public class ServerPaketHandle extends Thread {

    private Socket socket;
    private ACache mCache;
    private LinkedBlockingQueue<AudioData> audioDataLinkedBlockingQueue;
    private LinkedBlockingQueue<DecoderData> queue;
    /**
     * Per-socket thread groups; closeSocket stops and removes every entry whose socket is this
     * one.
     */
    private List<ThreadBeen> threadBeenList;
    private List<SocketBean> socketList;
    /**
     * Positions offered to cameras; setCameraPosition takes an id out of it and closeSocket puts
     * it back.
     */
    private List<String> list;
    /**
     * Positions already claimed; an id found here makes setCameraPosition refuse the request.
     */
    private List<String> data;
    private ICameraListener iCameraListener;
    private Context context;

    private DataOutputStream dataOutputStream;
    /**
     * Scratch buffer rebuilt for each framed reply: five header bytes, then the UTF-8 body.
     */
    private byte[] cache;
    private byte[] received;
    private byte[] body;
    private String respond;
    private String content;
    private String id;
    private String TAG = "ServerPaketHandle";
    private volatile boolean isConnect = true;


    //用于保存不完整的包，以进行下一次拼接
    private byte[] olddata = new byte[1024];
    private int olddatalength = 0;

    private boolean havenext = false;
    /**
     * Bytes still missing from the packet kept in olddata, or 0 when not known; set from
     * readPacket's return value.
     */
    int nextlength = 0;

    public ServerPaketHandle(Context context, Socket socket, List<SocketBean> socketList, ACache mCache, LinkedBlockingQueue<AudioData> audioDataLinkedBlockingQueue, List<String> list, List<String> data, List<ThreadBeen> threadBeenList, ICameraListener iCameraListener, LinkedBlockingQueue<DecoderData> queue) {
        this.context = context;
        this.socket = socket;
        this.socketList = socketList;
        this.mCache = mCache;
        this.audioDataLinkedBlockingQueue = audioDataLinkedBlockingQueue;
        this.list = list;
        this.data = data;
        this.threadBeenList = threadBeenList;
        this.iCameraListener = iCameraListener;
        this.queue = queue;
    }


    @Override
    public void run() {

        try {
            dataOutputStream = new DataOutputStream(this.socket.getOutputStream());
            while (isConnect) {
                // Takes only when the queue is non-empty and otherwise sleeps 30 ms, so isConnect
                // is rechecked regularly instead of blocking in take.
                if (audioDataLinkedBlockingQueue.size() != 0) {
                    received = audioDataLinkedBlockingQueue.take().getData();
                    int len = received.length;
                    //数据不足，先追加到 olddata 中，等待下一次拼接
                    // While a packet's rest is known, a read that completes it is parsed at once.
                    if (nextlength > 0 ? len < nextlength : olddatalength + len <= 5) {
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
                }else{
                    sleep(30);
                }
            }
            // Reached only after stopConnect; an exception skips the close.
            dataOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the input from position 0, parsing each complete packet and advancing pos and
     * datalength by its size. It resets olddatalength, stores any trailing partial packet in
     * olddata and returns the bytes that packet still lacks. A leftover of five bytes or fewer is
     * kept with a return of 0, so the next chunk is judged by size rather than by a known rest.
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
            // A negative length, or one that would overflow when the five header bytes are added,
            // discards all kept bytes and stops parsing the rest of this input.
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

                // Example: 40 bytes holding a 15-byte packet and a 25-byte one leave datalength 25
                // and pos 15, so the loop parses the second packet next and ends at 0.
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
                odata = new byte[datalength];
                System.arraycopy(data, pos, odata, 0, datalength);
                olddata = odata;
                olddatalength = datalength;
                reading = false;

                // For example, a packet with a 100-byte body and 30 bytes present needs 105 - 30 =
                // 75 more.
                nextlength = packageLength + 5 - datalength;
            }
        }
        return nextlength;
    }

    /**
     * Dispatches one whole packet by its type byte: 0x01 carries a UTF-8 JSON request and 0x02 an
     * audio body for the decoder queue. Other types are only logged.
     */
    public void parsePack(byte[] packet) {
        try {
            if (packet[0] == 0x01) {
                //body
                body = new byte[packet.length - 5];
                System.arraycopy(packet, 5, body, 0, packet.length - 5);

                String request = new String(body, "UTF-8");
                request(request);
            } else if (packet[0] == 0x02) {
                body = new byte[packet.length - 5];
                System.arraycopy(packet, 5, body, 0, packet.length - 5);
                DecoderData decoderData = new DecoderData(body);
                // offer returns false when the queue is at capacity; the oldest chunk is then
                // dropped and the new one offered again.
                boolean full = queue.offer(decoderData);
                if (!full) {
                    Log.e(TAG, "audioQueue full.....");
                    queue.poll();
                    queue.offer(decoderData);
                }
            } else {
                Log.e(TAG, "解析不正确");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one JSON request from the camera by its method and camera id. It writes a framed
     * reply (a header from ByteManager.addHead with the body length, then the UTF-8 body) and
     * updates shared state. Unknown methods get no reply.
     */
    public void request(String request) {

        content = new Gson().fromJson(request, RequestBean.class).getMethod();
        id = new Gson().fromJson(request, RequestBean.class).getCameraId();
        switch (content) {
            case "getValidPosition":
                try {
                    // Replies with the positions still free in list, with result "1" and a success
                    // message.
                    respond = ToJsonUtils.respondPosition("getValidPosition", list, "1", "成功");
                    byte[] bytes = respond.getBytes("UTF-8");
                    cache = new byte[bytes.length + 5];
                    ByteManager.addHead(cache, bytes.length);

                    System.arraycopy(bytes, 0, cache, 5, bytes.length);
                    dataOutputStream.write(cache);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "setCameraPosition":
                try {
                    // A claimed id is refused with result "0" and a resource message. Otherwise it
                    // is answered "1", moved from list to data, registered with this socket in
                    // socketList and reported through onAdd.
                    if (data.contains(id)) {
                        respond = ToJsonUtils.respond("setCameraPosition", "0", context.getString(R.string.positionStatus), id);
                    } else {
                        respond = ToJsonUtils.respond("setCameraPosition", "1", "成功", id);
                        data.add(id);
                        list.remove(id);
                        socketList.add(new SocketBean(socket, id));
                        iCameraListener.onAdd(id);
                    }
                    byte[] bytes = respond.getBytes("UTF-8");
                    cache = new byte[bytes.length + 5];
                    ByteManager.addHead(cache, bytes.length);
                    System.arraycopy(bytes, 0, cache, 5, bytes.length);
                    dataOutputStream.write(cache);
                    dataOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "getCameraStatus":
                try {
                    // The tally status comes from the cached pgm and pvw ids: "0" if the camera is
                    // pgm, "1" if pvw, "2" otherwise. pgm is tested first, so an id cached as both
                    // reports "0".
                    String pgm = mCache.getAsString("pgm");
                    String pvw = mCache.getAsString("pvw");
                    if (id.equals(pgm)) {
                        respond = ToJsonUtils.respondStatus("getCameraStatus", "0");
                    } else if (id.equals(pvw)) {
                        respond = ToJsonUtils.respondStatus("getCameraStatus", "1");
                    } else {
                        respond = ToJsonUtils.respondStatus("getCameraStatus", "2");
                    }
                    byte[] bytes = respond.getBytes("UTF-8");
                    cache = new byte[bytes.length + 5];
                    ByteManager.addHead(cache, bytes.length);
                    System.arraycopy(bytes, 0, cache, 5, bytes.length);
                    dataOutputStream.write(cache);
                    dataOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "requestCall":
                try {
                    // The call, cancel and end requests each write and flush their "1"
                    // acknowledgement before the listener is notified.
                    respond = ToJsonUtils.respondCall("requestCall", "1");
                    byte[] bytes = respond.getBytes("UTF-8");
                    cache = new byte[bytes.length + 5];
                    ByteManager.addHead(cache, bytes.length);
                    System.arraycopy(bytes, 0, cache, 5, bytes.length);
                    dataOutputStream.write(cache);
                    dataOutputStream.flush();
                    iCameraListener.onCall(id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "cancelCall":
                try {
                    respond = ToJsonUtils.respondCall("cancelCall", "1");
                    byte[] bytes = respond.getBytes("UTF-8");
                    cache = new byte[bytes.length + 5];
                    ByteManager.addHead(cache, bytes.length);
                    System.arraycopy(bytes, 0, cache, 5, bytes.length);
                    dataOutputStream.write(cache);
                    dataOutputStream.flush();
                    iCameraListener.onCancelCall(id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "endCall":
                try {
                    respond = ToJsonUtils.respondCall("endCall", "1");
                    byte[] bytes = respond.getBytes("UTF-8");
                    cache = new byte[bytes.length + 5];
                    ByteManager.addHead(cache, bytes.length);
                    System.arraycopy(bytes, 0, cache, 5, bytes.length);
                    dataOutputStream.write(cache);
                    dataOutputStream.flush();
                    iCameraListener.onEndCall(id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "closeSocket":
                try {
                    // The reply is written and flushed before the socket is closed below, so it
                    // goes out first.
                    respond = ToJsonUtils.respondSocket("closeSocket", "1");
                    byte[] bytes = respond.getBytes("UTF-8");
                    cache = new byte[bytes.length + 5];
                    ByteManager.addHead(cache, bytes.length);
                    System.arraycopy(bytes, 0, cache, 5, bytes.length);

                    dataOutputStream.write(cache);
                    dataOutputStream.flush();

                    // With a known id, the position moves from data back to list, and the
                    // socketList entry equal to a new SocketBean of this socket and id is removed.
                    if (id != null) {
                        data.remove(id);
                        list.add(id);
                        iCameraListener.onRemove(id);
                        socketList.remove(new SocketBean(socket, id));
                    }
                    // Each thread group bound to this socket (compared by reference) has playback,
                    // decoding, this handler's loop and receiving stopped, its socket closed and
                    // its entry removed. stopConnect here ends this thread's run loop once request
                    // returns.
                    for (int i = 0; i < threadBeenList.size(); i++) {
                        if (threadBeenList.get(i).getSocket() == socket) {

                            threadBeenList.get(i).getAudioTrackThread().stopPlay();
                            threadBeenList.get(i).getAudioDecoderThread().stopDecode();
                            threadBeenList.get(i).getServerPaketHandle().stopConnect();
                            threadBeenList.get(i).getServerThread().stopReceive();

                            threadBeenList.get(i).getSocket().close();
                            threadBeenList.remove(threadBeenList.get(i));
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
        }
    }

    /**
     * Writes the bytes as given, with no framing added, unless DirectorActivity.isMute is set. It
     * uses the stream created in run.
     */
    public void SendingAudioData(byte[] data) {
        try {
            if (!DirectorActivity.isMute) {
                //数据无需进行编码
                dataOutputStream.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a framed JSON request built from method and camera id. It does nothing if the handler
     * is stopped, run has not created the stream yet, or either argument is null.
     */
    public void sendMsgToCameraClient(String method, String cameraId) {
        if (isConnect) {
            if (dataOutputStream != null) {
                if (method != null) {
                    if (cameraId != null) {
                        try {
                            respond = ToJsonUtils.request(method, cameraId);
                            byte[] bytes = respond.getBytes("UTF-8");
                            cache = new byte[bytes.length + 5];
                            ByteManager.addHead(cache, bytes.length);
                            System.arraycopy(bytes, 0, cache, 5, bytes.length);
                            dataOutputStream.write(cache);
                            dataOutputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only clears the flag; run notices it after its current chunk or 30 ms sleep.
     */
    public void stopConnect() {
        isConnect = false;
    }
}
