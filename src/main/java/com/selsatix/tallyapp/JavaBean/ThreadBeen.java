/*
 * Groups one socket with the objects tied to it: a server thread, a packet handler, an audio
 * decoder, an audio track and an audio sender. They can then be stored and fetched as a single
 * unit. The constructor takes the first five. The sender has no constructor parameter and is set
 * only through its setter.
 */
package com.selsatix.tallyapp.JavaBean;

import com.selsatix.tallyapp.audioThread.AudioDecoderThread;
import com.selsatix.tallyapp.socket.AudioTrackThread;
import com.selsatix.tallyapp.socket.ServerPaketHandle;
import com.selsatix.tallyapp.socket.ServerSendAudio;
import com.selsatix.tallyapp.socket.ServerThread;

import java.net.Socket;

/**
 * 封装线程实体类
 */
public class ThreadBeen {
    /**
     * Plain references with no synchronization; a holder shared between threads gives no
     * visibility guarantee for values changed through the setters.
     */
    private Socket socket;
    private ServerThread serverThread;
    private ServerPaketHandle serverPaketHandle;
    private AudioDecoderThread audioDecoderThread;
    private AudioTrackThread audioTrackThread;
    private ServerSendAudio serverSendAudio;

    /**
     * Only stores the references as given, with no null checks; none of the threads is started or
     * stopped here.
     */
    public ThreadBeen(Socket socket, ServerThread serverThread, ServerPaketHandle serverPaketHandle, AudioDecoderThread audioDecoderThread, AudioTrackThread audioTrackThread) {
        this.socket = socket;
        this.serverThread = serverThread;
        this.serverPaketHandle = serverPaketHandle;
        this.audioDecoderThread = audioDecoderThread;
        this.audioTrackThread = audioTrackThread;
        this.serverSendAudio = serverSendAudio;
    }

    /**
     * The getters hand back the same objects that were stored, so closing the socket or stopping a
     * thread through them affects every holder of that reference.
     */
    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public ServerThread getServerThread() {
        return serverThread;
    }

    public void setServerThread(ServerThread serverThread) {
        this.serverThread = serverThread;
    }

    public ServerPaketHandle getServerPaketHandle() {
        return serverPaketHandle;
    }

    public void setServerPaketHandle(ServerPaketHandle serverPaketHandle) {
        this.serverPaketHandle = serverPaketHandle;
    }

    public AudioDecoderThread getAudioDecoderThread() {
        return audioDecoderThread;
    }

    public void setAudioDecoderThread(AudioDecoderThread audioDecoderThread) {
        this.audioDecoderThread = audioDecoderThread;
    }

    public AudioTrackThread getAudioTrackThread() {
        return audioTrackThread;
    }

    public void setAudioTrackThread(AudioTrackThread audioTrackThread) {
        this.audioTrackThread = audioTrackThread;
    }

    /**
     * Returns null until setServerSendAudio has been called, because the constructor takes no
     * sender.
     */
    public ServerSendAudio getServerSendAudio() {
        return serverSendAudio;
    }

    public void setServerSendAudio(ServerSendAudio serverSendAudio) {
        this.serverSendAudio = serverSendAudio;
    }
}
