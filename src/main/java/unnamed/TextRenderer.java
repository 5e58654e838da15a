package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bitmap font. A font is an image of equal cells, as high as the image, and a table: the UTF-8
 * text of the characters in the order of their cells. FightCanvas loads only font 0.
 */
public class TextRenderer {
    private static String[] tables = new String[1];
    private static Image[] images = new Image[1];
    private static int[] cellWidths = new int[1];

    private static int font = 0;
    private static Graphics graphics = null;

    public static void loadFont(byte[] table, Image image, int font, Class c)
            throws UnsupportedEncodingException {
        tables[font] = new String(table, "UTF-8");
        images[font] = image;
    }

    public static void initFont(int font) {
        cellWidths[font] = images[font].getWidth() / tables[font].length();
    }

    public static void selectFont(int font) {
        TextRenderer.font = font;
    }

    /**
     * paint sets it in the menu only; the round, the loading line and the exit prompt draw with the
     * last one set.
     */
    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Only the horizontal part of the anchor counts: LEFT or none, RIGHT or HCENTER. The text's top
     * is at y for every anchor, as the callers place their boxes around it. A character missing
     * from the table, such as the space, advances one cell and draws nothing. A null string draws
     * nothing: a fighter's name is still unset while its frames load.
     */
    public static void drawString(String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        int cell = cellWidths[font];
        int height = images[font].getHeight();
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= s.length() * cell;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= s.length() * cell / 2;
        }
        for (int i = 0; i != s.length(); i++) {
            int index = tables[font].indexOf(s.charAt(i));
            if (index != -1) {
                graphics.drawRegion(images[font], index * cell, 0, cell, height, 0, x + i * cell, y, 0);
            }
        }
    }
}
