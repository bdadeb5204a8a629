/*
 * Groups an audio sender, a blocking queue of encoded audio data and an int position. The
 * constructor sets all three, and each has its own getter and setter.
 */
package com.selsatix.tallyapp.JavaBean;

import com.selsatix.tallyapp.audioThread.EncoderData;
import com.selsatix.tallyapp.socket.ServerSendAudio;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 封装 线程信息类
 */
public class ThreadInfoBean {

    /**
     * 对应  Socket 发送音频数据线程类
     */
    private ServerSendAudio serverSendAudio;

    /**
     * 装有音频编码数据的 消息队列
     */
    private LinkedBlockingQueue<EncoderData> queue;

    /**
     * 数组位置
     */
    private int position;

    /**
     * The queue is kept by reference, so data that another holder of the same queue puts in is
     * seen through getQueue.
     */
    public ThreadInfoBean(ServerSendAudio serverSendAudio, LinkedBlockingQueue<EncoderData> queue, int position) {
        this.serverSendAudio = serverSendAudio;
        this.queue = queue;
        this.position = position;
    }

    public ServerSendAudio getServerSendAudio() {
        return serverSendAudio;
    }

    public void setServerSendAudio(ServerSendAudio serverSendAudio) {
        this.serverSendAudio = serverSendAudio;
    }

    public LinkedBlockingQueue<EncoderData> getQueue() {
        return queue;
    }

    public void setQueue(LinkedBlockingQueue<EncoderData> queue) {
        this.queue = queue;
    }

    public int getPosition() {
        return position;
    }

    /**
     * No range check is made; any int, including a negative one, is stored.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
