package com.selsatix.tallyapp.audioThread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.selsatix.tallyapp.serviceUtils.SavaEncoderData;

/**
 * 该类的主要功能是实现采集本地音频
 */
public class AudioDataCollection extends Thread {

    /**
     * AudioRecord对象用于对系统音频录制
     */
    private AudioRecord audioRecord = null;
    /**
     * 缓冲区的大小
     */
    private int bufferSizeInBytes = 0;
    /**
     * 音频输入设备
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;

    /**
     * 采样频率
     */
    private int sampleRateInHz = 44100;

    /**
     * 声道设置
     */
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    /**
     * 音频数据编码
     */
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * 停止采集标志位
     */
    public volatile boolean isRecord = true;
    private AudioEncoder audioEncoder = null;
    private SavaEncoderData savaEncoderData;

    private int channelcount;

    /**
     * Opens the microphone at 44100 Hz with 16-bit PCM and starts recording right away, so capture
     * is running before run() is called.
     */
    public AudioDataCollection(SavaEncoderData savaEncoderData) {
        this.savaEncoderData = savaEncoderData;
        // 获取缓冲区的大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        // A device without stereo capture refuses its buffer size in the constructor, so that
        // failure also leads to the mono fallback below.
        try {
            audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    AudioFormat.CHANNEL_IN_STEREO, audioFormat, bufferSizeInBytes);
        } catch (IllegalArgumentException e) {
            audioRecord = null;
        }

        //有的机型不支持双声道，如果初始化失败，需要尝试单声道
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, audioFormat);
            audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, audioFormat, bufferSizeInBytes);
            // channelConfig changes only on the mono fallback. The channelcount derived below is
            // therefore 2 for stereo and 1 for mono.
            channelConfig = AudioFormat.CHANNEL_IN_MONO;
        }
        channelcount = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        audioRecord.startRecording();
    }

    @Override
    public void run() {
        super.run();
        // One 4096-byte buffer is reused for every read. startEncoder copies it into a codec
        // buffer before the next read overwrites it.
        byte[] readData = new byte[4096];
        int readsize = 0;
        while (isRecord) {
            if (audioRecord != null) {
                readsize = audioRecord.read(readData, 0, readData.length);
            }

            // Error codes (below 0) are skipped. Any other result is handed to the encoder as the
            // size.
            if (readsize >= 0) {
                // The encoder is created on the first read that is not an error, using the channel
                // count settled in the constructor.
                if (audioEncoder == null) {
                    audioEncoder = new AudioEncoder(sampleRateInHz, channelcount,savaEncoderData);
                }
                AudioData audioData = new AudioData(readData, readsize);
                audioEncoder.startEncoder(audioData.getData(), readsize, System.nanoTime());
            }
        }
        // This runs on the capture thread after the loop ends, so the recorder is stopped and
        // released here rather than in stopCollected().
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }


    /**
     * 功能描述：停止采集
     **/
    public void stopCollected() {
        // This only clears the flag. The loop exits once the current read returns.
        isRecord = false;
    }
}
