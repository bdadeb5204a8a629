/*
 * Checks the camera-side ClientPaketHandle against data that arrives in chunks of chosen sizes. A
 * loopback socket pair gives the handler a socket, but the test writes nothing to it: all data
 * goes in through the reads queue. Parsed replies reach the listener, which records each as a
 * "method result id" line, and parsed audio lands in decoded. Each assertion polls one queue with
 * a timeout, because the handler runs on its own thread.
 */
package com.selsatix.tallyapp;

import static org.junit.Assert.assertEquals;

import com.selsatix.tallyapp.JavaBean.RespondBean;
import com.selsatix.tallyapp.audioThread.AudioData;
import com.selsatix.tallyapp.audioThread.DecoderData;
import com.selsatix.tallyapp.audioThread.EncoderData;
import com.selsatix.tallyapp.serviceUtils.SavaEncoderData;
import com.selsatix.tallyapp.socket.ClientPaketHandle;
import com.selsatix.tallyapp.socket.IRespondListener;
import com.selsatix.tallyapp.toolUtils.ToJsonUtils;

import org.junit.After;
import org.junit.Before;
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
    private ServerSocket server;
    private Socket socket;
    /**
     * Chunks the handler takes as arriving data.
     */
    private final LinkedBlockingQueue<AudioData> reads = new LinkedBlockingQueue<>();
    /**
     * Audio the handler has parsed out.
     */
    private final LinkedBlockingQueue<DecoderData> decoded = new LinkedBlockingQueue<>();
    /**
     * One "method result id" line per reply heard.
     */
    private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and the client socket connects to it.
        server = new ServerSocket(0);
        socket = new Socket("127.0.0.1", server.getLocalPort());
        // Started in setUp, so a running handler reads every test's chunks.
        new ClientPaketHandle(socket, new IRespondListener() {
            @Override
            public void onSuccess(String method, String result, String description, String id, List<RespondBean.Position> list) {
                replies.add(method + " " + result + " " + id);
            }

            @Override
            public void onFailed(String result) {
            }
        }, decoded, reads).start();
    }

    @After
    public void tearDown() throws Exception {
        socket.close();
        server.close();
    }

    /**
     * A framed setCameraPosition reply with result 1, description ok and the given id.
     */
    private static byte[] reply(String id) throws Exception {
        return TestHost.frame(ToJsonUtils.respond("setCameraPosition", "1", "ok", id));
    }

    /**
     * Copies the range [from, to), so chunks don't share the source array.
     */
    private void read(byte[] data, int from, int to) {
        reads.add(new AudioData(Arrays.copyOfRange(data, from, to), 0));
    }

    @Test
    public void framesSplitAcrossShortReadsAreAllParsed() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] frame = reply("2");
        LinkedBlockingQueue<EncoderData> encoded = new LinkedBlockingQueue<>();
        // 9000 bytes of value 9 are encoded through SavaEncoderData, and the encoded frame taken
        // from its queue goes between two reply frames.
        byte[] audio = new byte[9000];
        Arrays.fill(audio, (byte) 9);
        new SavaEncoderData(encoded).WriteAudio(audio);
        stream.write(frame);
        stream.write(encoded.take().getAudiodata());
        stream.write(frame);
        byte[] all = stream.toByteArray();

        // The first read is 3 bytes and each later one at most 1000: i=0 reads all[0..3), i=1
        // reads all[3..1003), and the last read takes whatever is left.
        int[] sizes = {3, 1000};
        for (int pos = 0, i = 0; pos < all.length; i++) {
            int size = Math.min(sizes[Math.min(i, 1)], all.length - pos);
            read(all, pos, pos + size);
            pos += size;
        }
        assertEquals("setCameraPosition 1 2", replies.poll(10, TimeUnit.SECONDS));
        // The audio comes out as 9000 decoded bytes, as many as went in.
        assertEquals(9000, decoded.poll(10, TimeUnit.SECONDS).getAudiodata().length);
        assertEquals("setCameraPosition 1 2", replies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aFrameWhoseLastBytesComeAloneIsParsedAtOnceAndKept() throws Exception {
        byte[] frame = reply("2");
        // Three chunks: 10 bytes, the middle, then the last 3 alone; the reply must come once
        // those 3 arrive.
        read(frame, 0, 10);
        read(frame, 10, frame.length - 3);
        read(frame, frame.length - 3, frame.length);
        assertEquals("setCameraPosition 1 2", replies.poll(5, TimeUnit.SECONDS));
        byte[] next = reply("3");
        // A whole second frame then parses to id 3, so nothing left from the first frame disturbs
        // it.
        read(next, 0, next.length);
        assertEquals("setCameraPosition 1 3", replies.poll(5, TimeUnit.SECONDS));
    }
}
