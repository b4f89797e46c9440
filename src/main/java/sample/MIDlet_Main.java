package sample;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.WarriorCanvas;

/**
 * The game's MIDlet: it shows the one WarriorCanvas, and exitGame ends it.
 */
public final class MIDlet_Main extends MIDlet {
    private static MIDlet_Main instance;

    private WarriorCanvas canvas;

    protected void startApp() {
        instance = this;
        // A second startApp, after a pause, shows the canvas already built.
        if (canvas == null) {
            canvas = new WarriorCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
