/*
 * Encodes raw PCM into AAC-LC at 128 kbps with an Android MediaCodec and passes each encoded
 * frame, prefixed with a 12-byte header, to SavaEncoderData.WriteAudio. The constructor starts the
 * codec. Each startEncoder call queues one PCM chunk, waiting for a free input buffer, and then
 * drains the frames that become ready, allowing 100 microseconds per dequeue. The header carries a
 * running frame counter and the payload length. stopMediaCodec flushes and closes any open output
 * streams, then stops and releases the codec.
 */
package com.selsatix.tallyapp.audioThread;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.selsatix.tallyapp.serviceUtils.SavaEncoderData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioEncoder {

    private MediaCodec mediaCodec = null;
    private final static String mediaType = "audio/mp4a-latm";
    private BufferedOutputStream outputStream = null;
    private BufferedOutputStream aacoutputStream = null;
    private FileOutputStream fileOutputStream;
    private File file;
    private byte[] aacData = null;
    private int samplerateInHz;
    private int channelcount;
    private SavaEncoderData savaEncoderData;
    /**
     * Starts at 1 and rises once for each drained output buffer. Flags are not checked, so a
     * codec-config output also gets a header and a count, and the first packet carries 1.
     */
    private long frameCount = 1;
    private int i = 0;
    private byte[] data = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x07, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x20, (byte) 0x66, (byte) 0x00, (byte) 0x01, (byte) 0x98, (byte) 0x00, (byte) 0x0e};

    public AudioEncoder(int samplerateInHz, int channelcount, SavaEncoderData savaEncoderData) {
        this.samplerateInHz = samplerateInHz;
        this.channelcount = channelcount;
        this.savaEncoderData = savaEncoderData;
        startMediaCodec();
    }

    /**
     * 方法描述：启动编码器
     **/
    public void startMediaCodec() {
        try {
            MediaFormat mediaFormat;
            mediaCodec = MediaCodec.createEncoderByType(mediaType);
            // The channel count given here must match the layout of the PCM later passed to
            // startEncoder.
            mediaFormat = MediaFormat.createAudioFormat(mediaType, samplerateInHz, channelcount);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * pts arrives in nanoseconds and is divided by 1000 to give the codec microseconds, so
     * 2,000,000,000 ns becomes 2,000,000. The first size bytes of input are copied, so size must
     * not exceed the input length or the buffer capacity; otherwise the put throws and the chunk
     * is dropped in the catch. Because the method is synchronized, one caller's queue-and-drain
     * cannot interleave with another's.
     */
    public synchronized void startEncoder(byte[] input, int size, long pts) {
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            // A timeout of -1 waits for an input buffer with no time limit.
            int inputBufferidx = mediaCodec.dequeueInputBuffer(-1);
            if (inputBufferidx >= 0) {
                ByteBuffer inbuffer = inputBuffers[inputBufferidx];
                ((Buffer) inbuffer).clear();
                inbuffer.put(input, 0, size);
                mediaCodec.queueInputBuffer(inputBufferidx, 0, size, pts / 1000, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 100);
            while (outIndex >= 0) {
                ByteBuffer outBuffer = outputBuffers[outIndex];
                int outBitSize = bufferInfo.size;
                ((Buffer) outBuffer).position(bufferInfo.offset);
                ((Buffer) outBuffer).limit(bufferInfo.offset + outBitSize);
                // The header fills bytes 0 to 11 and the payload starts at byte 12, so a 371-byte
                // frame yields a 383-byte packet.
                aacData = new byte[outBitSize + 12];

                //添加数据头

                addPacketHead(aacData, outBitSize, frameCount);

                // The relative get reads from offset up to the limit set just above.
                outBuffer.get(aacData, 12, outBitSize);
                ((Buffer) outBuffer).position(bufferInfo.offset);

                if (savaEncoderData != null) {
                    // A new array is built for every frame, so the receiver gets its own packet
                    // each time.
                    savaEncoderData.WriteAudio(aacData);
                }
                mediaCodec.releaseOutputBuffer(outIndex, false);
                outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 100);
                frameCount++;
            }
        } catch (Exception e) {
            // Errors are printed and swallowed; that chunk is dropped and the caller carries on.
            e.printStackTrace();
        }
    }

    /**
     * Writes frameCount little-endian into bytes 0..7 and packetLen little-endian into bytes
     * 8..11, which is the layout AudioDecoderThread parses. packet must hold at least 12 bytes.
     */
    public void addPacketHead(byte[] packet, int packetLen, long frameCount) {
        packet[0] = (byte) ((frameCount >>> 0) & 0xFF);
        packet[1] = (byte) ((frameCount >>> 8) & 0xFF);
        packet[2] = (byte) ((frameCount >>> 16) & 0xFF);
        packet[3] = (byte) ((frameCount >>> 24) & 0xFF);
        packet[4] = (byte) ((frameCount >>> 32) & 0xFF);
        packet[5] = (byte) ((frameCount >>> 40) & 0xFF);
        packet[6] = (byte) ((frameCount >>> 48) & 0xFF);
        packet[7] = (byte) ((frameCount >>> 56) & 0xFF);
        // For example, a packetLen of 371 (0x173) is written as bytes 73 01 00 00.
        packet[8] = (byte) ((packetLen >>> 0) & 0xFF);
        packet[9] = (byte) ((packetLen >>> 8) & 0xFF);
        packet[10] = (byte) ((packetLen >>> 16) & 0xFF);
        packet[11] = (byte) ((packetLen >>> 24) & 0xFF);
    }

    /**
     * Afterwards mediaCodec is null, so any later startEncoder call ends in its catch block.
     */
    public void stopMediaCodec() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (aacoutputStream != null) {
            try {
                aacoutputStream.flush();
                aacoutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }


    /**
     * Scans the device's codec list and returns the name of the first encoder whose supported
     * types match mime, ignoring case, or null if none matches.
     */
    private String selectEncoder(String mime) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (String s : types)
                if (s.equalsIgnoreCase(mime)) {
                    return info.getName();
                }
        }
        return null;
    }
}
