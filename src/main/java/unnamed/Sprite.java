package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal frames cut from an image, numbered row by row from (x, y) within it.
 */
public final class Sprite {
    private Image image;
    private int x;
    private int y;
    private int columns;
    // 单帧尺寸
    public int width;
    public int height;

    /**
     * size holds the sheet width, sheet height, frame width and frame height.
     */
    public static Sprite create(Image image, int x, int y, int[] size) {
        return create(image, x, y, size[0], size[1], size[2], size[3]);
    }

    public static Sprite create(Image image, int x, int y, int sheetWidth, int sheetHeight,
            int frameWidth, int frameHeight) {
        Sprite sprite = new Sprite();
        sprite.image = image;
        sprite.x = x;
        sprite.y = y;
        sprite.columns = sheetWidth / frameWidth;
        sprite.width = frameWidth;
        sprite.height = frameHeight;
        return sprite;
    }

    /**
     * Draws one frame at (px, py). drawRegion keeps the caller's clip. Anchor 0 counts as
     * TOP|LEFT.
     */
    public final void draw(Graphics g, int frame, int px, int py, int anchor) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.drawRegion(image, x + frame % columns * width, y + frame / columns * height, width, height,
                0, px, py, anchor);
    }
}
