package com.selsatix.tallyapp;

import static org.junit.Assert.assertEquals;

import com.selsatix.tallyapp.JavaBean.RespondBean;
import com.selsatix.tallyapp.audioThread.AudioData;
import com.selsatix.tallyapp.audioThread.DecoderData;
import com.selsatix.tallyapp.audioThread.EncoderData;
import com.selsatix.tallyapp.serviceUtils.SavaEncoderData;
import com.selsatix.tallyapp.socket.ClientPaketHandle;
import com.selsatix.tallyapp.socket.IRespondListener;
import com.selsatix.tallyapp.toolUtils.ByteManager;
import com.selsatix.tallyapp.toolUtils.ToJsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The camera's packet parser on a stream that arrives in reads of any size.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void framesSplitAcrossShortReadsAreAllParsed() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String reply = ToJsonUtils.respond("setCameraPosition", "1", "ok", "2");
        byte[] frame = new byte[reply.length() + 5];
        ByteManager.addHead(frame, reply.length());
        System.arraycopy(reply.getBytes("ISO-8859-1"), 0, frame, 5, reply.length());
        LinkedBlockingQueue<EncoderData> encoded = new LinkedBlockingQueue<>();
        byte[] audio = new byte[9000];
        Arrays.fill(audio, (byte) 9);
        new SavaEncoderData(encoded).WriteAudio(audio);
        stream.write(frame);
        stream.write(encoded.take().getAudiodata());
        stream.write(frame);
        byte[] all = stream.toByteArray();

        LinkedBlockingQueue<AudioData> reads = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<DecoderData> decoded = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
        int[] sizes = {3, 1000};
        for (int pos = 0, i = 0; pos < all.length; i++) {
            int size = Math.min(sizes[Math.min(i, 1)], all.length - pos);
            reads.add(new AudioData(Arrays.copyOfRange(all, pos, pos + size), 0));
            pos += size;
        }
        try (ServerSocket server = new ServerSocket(0); Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
            new ClientPaketHandle(socket, new IRespondListener() {
                @Override
                public void onSucess(String method, String result, String description, String id, List<RespondBean.Position> list) {
                    replies.add(method + " " + result + " " + id);
                }

                @Override
                public void onFailed(String result) {
                }
            }, decoded, reads).start();

            assertEquals("setCameraPosition 1 2", replies.poll(10, TimeUnit.SECONDS));
            assertEquals(9000, decoded.poll(10, TimeUnit.SECONDS).getAudiodata().length);
            assertEquals("setCameraPosition 1 2", replies.poll(10, TimeUnit.SECONDS));
        }
    }
}
