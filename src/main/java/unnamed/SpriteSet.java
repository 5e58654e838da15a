package unnamed;

import javax.microedition.lcdui.Image;

// One fighter's select-screen preview: spriteIndex picks the fighter pak, images holds its frames.
public class SpriteSet {
    public int spriteIndex;
    public Image[] images;
}
