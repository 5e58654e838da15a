/*
 * Checks TextRenderer's placement on an off-screen 176 by 220 black image, pixel by pixel. The
 * font is loaded by building a FightCanvas with no MIDlet, and the cell width, height and ink
 * colour come from the same pak records, so the expected pixels follow the real font.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {
    private static int cell;
    private static int height;
    private static int ink;

    // FightCanvas's constructor loads font 0 from the pak, as the game does.
    @BeforeClass
    public static void loadFont() throws Exception {
        device();
        new FightCanvas(null);
        // Record 2 is the font image and record 3 its table; width over table length gives the
        // cell, as initFont does.
        byte[] png = FightCanvas.resourceLoader.readEntry(2, "/res/backgraund.pak", (byte) 41, FightCanvas.class);
        byte[] table = FightCanvas.resourceLoader.readEntry(3, "/res/backgraund.pak", (byte) 41, FightCanvas.class);
        Image font = Image.createImage(png, 0, png.length);
        cell = font.getWidth() / new String(table, "UTF-8").length();
        height = font.getHeight();
        ink = fontColour();
    }

    /**
     * setGraphics must come before drawString, which draws on the last Graphics set; the black
     * fill makes any pixel not in the ink colour count as blank.
     */
    private static Image draw(String s, int x, int y, int anchor) {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 220);
        TextRenderer.selectFont(0);
        TextRenderer.setGraphics(g);
        TextRenderer.drawString(s, x, y, anchor);
        return image;
    }

    private static void assertInk(Image image, int x, int y) {
        assertEquals("ink at " + x + ", " + y, ink, pixel(image, x, y));
    }

    private static void assertBlank(Image image, int x, int y) {
        assertNotEquals("blank at " + x + ", " + y, ink, pixel(image, x, y));
    }

    // Anchor 0 (TOP|LEFT) starts the text at (x, y); 24 (TOP|RIGHT) ends it at x; 33
    // (BOTTOM|HCENTER) centres it on x, its top at y too.
    @Test
    public void anchorsPlaceTheText() {
        Image left = draw("АБ", 10, 20, 0);
        assertInk(left, 10, 20);
        assertInk(left, 10 + cell, 20 + height - 1);
        assertBlank(left, 9, 20);
        assertBlank(left, 10, 19);
        assertBlank(left, 10, 20 + height);

        // Anchor 24 for two characters moves x back two cells, so the text starts at 100 - 2 *
        // cell and ends just before 100.
        Image right = draw("АБ", 100, 20, 24);
        assertInk(right, 100 - 2 * cell, 20);
        assertInk(right, 100 - cell, 20);
        assertBlank(right, 100 - 2 * cell - 1, 20);
        assertBlank(right, 100, 20);

        // Anchor 33 has HCENTER, so x moves back 2 * cell / 2 = cell; its BOTTOM part is ignored,
        // so the top stays at 60.
        Image centre = draw("АБ", 50, 60, 33);
        assertInk(centre, 50 - cell, 60);
        assertInk(centre, 50, 60 + height - 1);
        assertBlank(centre, 50 - cell - 1, 60);
        assertBlank(centre, 50 - cell, 59);
        assertBlank(centre, 50, 60 + height);
    }

    // A character the table lacks, such as the space, takes one cell and draws nothing.
    @Test
    public void missingCharacterLeavesOneEmptyCell() {
        Image image = draw("А А", 10, 100, 0);
        assertInk(image, 10, 100);
        assertBlank(image, 10 + cell, 100);
        assertInk(image, 10 + 2 * cell, 100);
    }
}
