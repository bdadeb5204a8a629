/*
 * Wraps one framed audio packet, the item AudioDecoderThread takes from its input queue and
 * parses.
 */
package com.selsatix.tallyapp.audioThread;

public class DecoderData {
    private byte[] audiodata;

    public DecoderData(byte[] audiodata) {
        this.audiodata = audiodata;
    }

    public byte[] getAudiodata() {
        return audiodata;
    }

    public void setAudiodata(byte[] audiodata) {
        this.audiodata = audiodata;
    }
}
