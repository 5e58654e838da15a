package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads records from a pak: records one after another, each a 4-byte big-endian length and then
 * that many bytes. The key every caller passes is the paks' key; the paks are stored plain, so
 * nothing is decoded with it. A missing pak or a short record ends in a RuntimeException.
 */
public class ResourceLoader {
    private String pakPath;
    private Class pakClass;
    private DataInputStream pak;

    /**
     * The bytes of record index of the pak at path. It reads its own stream, so the pak open for
     * next() keeps its place.
     */
    public byte[] readEntry(int index, String path, byte key, Class c) {
        DataInputStream in = open(path, c);
        try {
            for (int i = 0; i != index; i++) {
                read(in);
            }
            return read(in);
        } finally {
            close(in);
        }
    }

    /**
     * Opens the pak for reading in order, from record 0.
     */
    public void openPak(String path, byte key, Class c) {
        pakPath = path;
        pakClass = c;
        skip(0);
    }

    public byte[] next() {
        return read(pak);
    }

    /**
     * Positions the open pak so that next() returns record n, counted from the pak's start. Going
     * back needs a fresh stream, so the pak is opened again.
     */
    public void skip(int n) {
        close(pak);
        pak = open(pakPath, pakClass);
        for (int i = 0; i != n; i++) {
            read(pak);
        }
    }

    private static DataInputStream open(String path, Class c) {
        return new DataInputStream(c.getResourceAsStream(path));
    }

    private static byte[] read(DataInputStream in) {
        try {
            byte[] record = new byte[in.readInt()];
            in.readFully(record);
            return record;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static void close(DataInputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }
}
