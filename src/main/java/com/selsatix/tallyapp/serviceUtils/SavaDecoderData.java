/*
 * Keeps the caller's queue of DecoderData items given at construction; the reference is stored,
 * not copied.
 */
package com.selsatix.tallyapp.serviceUtils;

import com.selsatix.tallyapp.audioThread.DecoderData;

import java.util.concurrent.LinkedBlockingQueue;

public class SavaDecoderData {
    private LinkedBlockingQueue<DecoderData> packageAudioQueue = null;

    public SavaDecoderData(LinkedBlockingQueue<DecoderData> audioqueue){
        packageAudioQueue = audioqueue;
    }
}
