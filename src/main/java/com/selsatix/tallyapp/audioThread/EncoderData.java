/*
 * Holds one audio byte array by reference, with a getter and a setter and no other logic.
 */
package com.selsatix.tallyapp.audioThread;

public class EncoderData {
    private byte[] audiodata;

    public EncoderData(byte[] audiodata) {
        this.audiodata = audiodata;
    }

    public byte[] getAudiodata() {
        return audiodata;
    }

    public void setAudiodata(byte[] audiodata) {
        this.audiodata = audiodata;
    }
}
