/*
 * Drives the game's start-up through Play: the splashes giving way to the title, the title's exit
 * item ending the program, and hiding the canvas freezing its loop. The exit check runs in a child
 * JVM, because ending the MIDlet ends the whole process.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartTest {
    /** In a child process: the title's 退出游戏, which should end the process. */
    public static void main(String[] args) throws Exception {
        WarriorCanvas canvas = Play.title();
        Play.keys(canvas, -1, -5);
        // If exit has not ended the process by the end of this wait, the exit code is 3 instead of
        // 0, and exitEndsTheMidlet fails.
        Thread.sleep(30000);
        System.exit(3);
    }

    @Test(timeout = 30000)
    public void splashesGiveWayToTheTitle() throws Exception {
        WarriorCanvas canvas = Play.start(false);
        // With sleepMillis at 5 the running loop passes the splashes within the timeout; the tick
        // counts check that they last at least 50 and 90 ticks.
        canvas.sleepMillis = 5;
        assertEquals(-98, WarriorCanvas.screenState);
        while (WarriorCanvas.screenState == -98) {
            Thread.sleep(1);
        }
        assertEquals(-97, WarriorCanvas.screenState);
        assertTrue(WarriorCanvas.tickCount >= 50);
        while (WarriorCanvas.screenState == -97) {
            Thread.sleep(1);
        }
        assertEquals(0, WarriorCanvas.screenState);
        assertTrue(WarriorCanvas.tickCount >= 90);
        canvas.thread.interrupt();
        canvas.thread.join();
        // With the loop stopped, one paint draws the title into Play's image, and lit pixels in
        // the bottom strip show that it drew.
        Play.paint(canvas, 1);
        assertTrue(Play.lit(40, 180, 96, 20) > 0);
    }

    @Test(timeout = 60000)
    public void exitEndsTheMidlet() throws Exception {
        Process child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "-cp", System.getProperty("java.class.path"),
                StartTest.class.getName()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, child.waitFor());
    }

    @Test(timeout = 30000)
    public void hidingPausesTheTicksAndTheBoard() throws Exception {
        WarriorCanvas canvas = Play.board();
        // board() stopped the canvas's own thread, so a new one runs it again.
        canvas.thread = new Thread(canvas);
        canvas.sleepMillis = 5;
        canvas.thread.start();
        Thread.sleep(100);
        canvas.hideNotify();
        // This wait lets a tick already under way finish before the counts are taken.
        Thread.sleep(50);
        long ticks = WarriorCanvas.tickCount;
        long frames = canvas.gameScreen.frame_count;
        Thread.sleep(200);
        assertEquals(ticks, WarriorCanvas.tickCount);
        assertEquals(frames, canvas.gameScreen.frame_count);
        canvas.showNotify();
        Thread.sleep(200);
        assertTrue(WarriorCanvas.tickCount > ticks);
        assertTrue(canvas.gameScreen.frame_count > frames);
    }
}
