package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceLoaderTest {
    private static final String PAK = "/res/backgraund.pak";
    private final ResourceLoader loader = new ResourceLoader();

    private byte[] entry(int index) {
        return loader.readEntry(index, PAK, (byte) 41, ResourceLoader.class);
    }

    // readEntry finds a record by its index; next() reads them in order; skip(n) goes back to
    // record n, counted from the pak's start, as Actor.loadFrames needs.
    @Test
    public void recordsByIndexInOrderAndAfterSkippingBack() throws Exception {
        assertTrue(new String(entry(3), "UTF-8").startsWith("АБВ"));
        // Record 0 is a PNG whose header gives the 176-pixel menu width.
        assertEquals(0x89, entry(0)[0] & 0xff);
        assertEquals(176, entry(0)[19] & 0xff);

        loader.openPak(PAK, (byte) 41, ResourceLoader.class);
        for (int i = 0; i != 7; i++) {
            assertArrayEquals(entry(i), loader.next());
        }
        loader.skip(2);
        assertArrayEquals(entry(2), loader.next());
        assertArrayEquals(entry(3), loader.next());
    }
}
