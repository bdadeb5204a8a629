/*
 * Decodes AAC packets into raw audio with an Android MediaCodec and puts each decoded chunk on a
 * shared queue as an AudioData. The constructor configures and starts the codec once. Each
 * startDecoder call then fills one input buffer, waiting as long as needed for a free one, and
 * drains the output that becomes ready, allowing 100 microseconds per dequeue. AudioDecoderThread
 * feeds it, sending the two config bytes first and then the packet payloads.
 */
package com.selsatix.tallyapp.audioThread;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDecoder {
    private final String mediaType = "audio/mp4a-latm";
    private MediaCodec mediaDecode;
    private int sampleRateInHz;
    private int channelConfig;
    private LinkedBlockingQueue<AudioData> queue;
    private byte[] aacData = null;
    private int i = 0;

    public AudioDecoder(int samplerateInHz, int channelcount, LinkedBlockingQueue<AudioData> queue) {
        sampleRateInHz = samplerateInHz;
        channelConfig = channelcount;
        this.queue = queue;
        initMediaDecode();
    }

    private void initMediaDecode() {
        try {
            mediaDecode = MediaCodec.createDecoderByType(mediaType);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, mediaType);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRateInHz);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelConfig);
            // The format carries no codec-specific data, so the decoder gets its configuration
            // from the first input, the config bytes that AudioDecoderThread sends.
            mediaDecode.configure(mediaFormat, null, null, 0);
            mediaDecode.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("qwe", "create mediaDecode failed");
        }
        if (mediaDecode == null) {
            Log.e("qwe", "create mediaDecode failed");
        }
    }


    public synchronized void startDecoder(byte[] data) {
        try {
            ByteBuffer[] inputBuffers = mediaDecode.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaDecode.getOutputBuffers();
            // A timeout of -1 waits with no limit, so a stalled codec holds the calling thread
            // here.
            int inputBufferidx = mediaDecode.dequeueInputBuffer(-1);
            if (inputBufferidx >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferidx];
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(data, 0, data.length);
                long time = System.nanoTime();
                // The presentation time is the current clock in microseconds, not the frame count
                // from the packet header.
                mediaDecode.queueInputBuffer(inputBufferidx, 0, data.length, time / 1000, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outIndex = mediaDecode.dequeueOutputBuffer(bufferInfo, 100);
            while (outIndex >= 0) {
                ByteBuffer outBuffer = outputBuffers[outIndex];
                int outBitSize = bufferInfo.size;
                ((Buffer) outBuffer).position(bufferInfo.offset);
                ((Buffer) outBuffer).limit(bufferInfo.offset + outBitSize);
                // A fresh array is made for each output so that each queued AudioData owns its
                // bytes; its size is set to 0, so readers must use the array length.
                aacData = new byte[outBitSize];
                outBuffer.get(aacData, 0, outBitSize);
                ((Buffer) outBuffer).position(bufferInfo.offset);
                if (aacData != null) {
                    queue.offer(new AudioData(aacData, 0));
                }
                mediaDecode.releaseOutputBuffer(outIndex, false);
                // Any negative result, either a timeout or an info code, ends the drain until the
                // next call.
                outIndex = mediaDecode.dequeueOutputBuffer(bufferInfo, 100);
            }
        } catch (Exception e) {
            // Codec errors are printed and swallowed, so that packet is lost and the caller
            // carries on.
            e.printStackTrace();
        }
    }
}
