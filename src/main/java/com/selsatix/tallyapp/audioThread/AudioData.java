/*
 * Pairs an audio byte array with its valid length and a capture timestamp, the unit that the
 * capture, encoder and decoder threads pass around.
 */
package com.selsatix.tallyapp.audioThread;

/**
 * 该类描述的是实时采集音频数据状态量
 */
public class AudioData {


    /**
     * 音频数据源
     */
    private byte[] data = null;
    /**
     * 采集的pts
     */
    private long pts = 0;
    /**
     * 数据包大小
     */
    private int size;

    /**
     * The caller's array itself is kept, not a copy, so later writes to that array show through
     * here.
     */
    public AudioData(byte[] data, int size) {
        setData(data);
        this.size = size;
    }

    public void setPTS(long pts) {
        this.pts = pts;
    }

    public long getPTS() {
        return pts;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public synchronized void setData(byte[] data) {
        this.data = data;
    }
}
