package com.selsatix.tallyapp.simplecache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * String cache kept as one file per key in the app's cache folder, so a value put through one
 * instance is read through every other.
 */
public class ACache {
    private static final Object LOCK = new Object();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        synchronized (LOCK) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return the value last put under key, or null when there is none
     */
    public String getAsString(String key) {
        synchronized (LOCK) {
            File file = new File(dir, key);
            if (!file.exists()) {
                return null;
            }
            byte[] data = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(data);
                return new String(data, StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
