package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as MicroEmulator's Headless does, in this JVM, and steps its screens by hand.
 */
final class Play {
    static Image image;
    static Graphics screen;
    static WarriorCanvas last;

    /**
     * A fresh game: the statics as a new process has them, sample.MIDlet_Main started by the
     * emulator, and its canvas taken from the Display. With stop, the canvas's own loop is ended.
     */
    static WarriorCanvas start(boolean stop) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // WarriorCanvas's fonts want the emulator, so a first start leaves its statics be.
        if (last != null) {
            last.thread.interrupt();
            last.thread.join();
            WarriorCanvas.screenState = -98;
            WarriorCanvas.subState = 0;
            WarriorCanvas.menuFlag = 0;
            WarriorCanvas.battleTile = 0;
            WarriorCanvas.battleLevel = 0;
            WarriorCanvas.shopKind = 0;
            WarriorCanvas.tickCount = 0;
            GameScreen.state = 0;
            GameScreen.lastRoll = 1;
            GameScreen.pause_count = 0;
        }
        Headless.main(new String[] { "--quit", "--rms", "memory", "--appclassloader", "system",
                "sample.MIDlet_Main" });
        WarriorCanvas canvas = null;
        while (canvas == null || canvas == last) {
            Thread.sleep(5);
            canvas = (WarriorCanvas) Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        last = canvas;
        WarriorCanvas.random = new Random(1);
        if (stop) {
            canvas.thread.interrupt();
            canvas.thread.join();
        }
        WarriorCanvas.paused = false;
        image = Image.createImage(176, 208);
        screen = image.getGraphics();
        return canvas;
    }

    /** The title, as the loop opens it after the splashes. */
    static WarriorCanvas title() throws Exception {
        WarriorCanvas canvas = start(true);
        canvas.setScreen((byte) 0);
        return canvas;
    }

    /** 开始游戏 from the title, with the curtain skipped: the dice menu, hero at the start. */
    static WarriorCanvas board() throws Exception {
        WarriorCanvas canvas = title();
        canvas.keyPressed(-5);
        canvas.keyPressed(-5);
        return canvas;
    }

    static void keys(WarriorCanvas canvas, int... codes) {
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
        }
    }

    static void paint(WarriorCanvas canvas, int times) {
        for (int i = 0; i < times; i++) {
            canvas.paint(screen);
        }
    }

    /** Ticks the board until the dice and the walk are done. */
    static void walk(WarriorCanvas canvas) {
        for (int i = 0; i < 500 && GameScreen.state >= 11 && GameScreen.state <= 20; i++) {
            canvas.gameScreen.run(++WarriorCanvas.tickCount);
        }
    }

    /** Puts the hero on cell (row, col) facing that way and walks a roll of steps. */
    static void walk(WarriorCanvas canvas, int row, int col, int facing, int steps) {
        canvas.gameData.placeAt((byte) facing, col * 16, row * 16);
        GameScreen.lastRoll = steps;
        GameScreen.state = 20;
        walk(canvas);
    }

    /** Walks from the start onto cell [6][3], made of the given type. */
    static void land(WarriorCanvas canvas, int type) {
        canvas.map.tiles[6][3] = (byte) type;
        walk(canvas, 5, 3, 1, 1);
    }

    /** Paints until the screen state is the given one, at most a thousand frames. */
    static void paintTo(WarriorCanvas canvas, int state) {
        for (int i = 0; i < 1000 && WarriorCanvas.screenState != state; i++) {
            canvas.paint(screen);
        }
    }

    /** A battle with that monster, opened as the board's fade opens it. */
    static BattleScreen battle(int monster) throws Exception {
        WarriorCanvas canvas = board();
        WarriorCanvas.battleLevel = (byte) monster;
        canvas.gameScreen.dispose();
        canvas.setScreen((byte) 15);
        return canvas.battleScreen;
    }

    /** Paints the battle until its command menu is up. */
    static void command(WarriorCanvas canvas) {
        for (int i = 0; i < 1000 && canvas.battleScreen.state != 22; i++) {
            canvas.paint(screen);
        }
    }

    /** Makes WarriorCanvas.random give these values, in order, from nextInt. */
    static void script(final int... values) {
        WarriorCanvas.random = new Random() {
            int next = 0;

            public int nextInt() {
                return values[next++];
            }
        };
    }

    /** How many pixels of the region are not black. */
    static int lit(int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0) {
                count++;
            }
        }
        return count;
    }
}
