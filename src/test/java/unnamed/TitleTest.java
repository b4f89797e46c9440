/*
 * Works the title menu by key codes on a canvas from Play.title(): moving and choosing items,
 * flipping info pages, switching sound, and loading a save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
    @Test
    public void menuCyclesAndInfoPagesFlip() throws Exception {
        WarriorCanvas canvas = Play.title();
        // Up from item 0 wraps to 4, three downs then go 4, 0, 1, 2, and choosing item 2 opens
        // screen state 1.
        Play.keys(canvas, -1);
        assertEquals(4, canvas.menuIndex);
        Play.keys(canvas, -2, -2, -2);
        assertEquals(2, canvas.menuIndex);
        Play.keys(canvas, -5);
        assertEquals(1, WarriorCanvas.screenState);
        Play.paint(canvas, 1);
        Play.keys(canvas, -2, -2);
        assertEquals(2, canvas.menuCursor);
        Play.paint(canvas, 1);
        // A third down wraps the cursor from 2 back to 0, and -7 returns to the title.
        Play.keys(canvas, -2);
        assertEquals(0, canvas.menuCursor);
        Play.keys(canvas, -7);
        assertEquals(0, WarriorCanvas.screenState);
    }

    @Test
    public void soundSwitchesTheLabelAndTheMusic() throws Exception {
        WarriorCanvas canvas = Play.title();
        // Two ups reach item 3; the first choice turns sound off with no player and music -1, and
        // the second turns it back on with music 0.
        Play.keys(canvas, -1, -1, -5);
        Play.paint(canvas, 1);
        assertEquals("声音　关", canvas.menuItems[3]);
        assertNull(canvas.player);
        assertEquals(-1, canvas.currentMusic);
        Play.keys(canvas, -5);
        Play.paint(canvas, 1);
        assertEquals("声音　开", canvas.menuItems[3]);
        assertEquals(0, canvas.currentMusic);
    }

    @Test
    public void loadFromTheTitleRestoresASave() throws Exception {
        WarriorCanvas canvas = Play.title();
        Play.keys(canvas, -2, -5);
        assertEquals(10, WarriorCanvas.screenState);
        assertEquals(0, canvas.gameData.gold);

        canvas.gameData.gold = 777;
        canvas.map.tiles[16][8] = 0;
        assertTrue(canvas.saveGame());
        // Play starts the emulator with memory record stores, so the save outlives the first
        // canvas, and a second canvas, its loop interrupted, loads it into new game data.
        WarriorCanvas next = new WarriorCanvas();
        next.thread.interrupt();
        next.setScreen((byte) 0);
        Play.keys(next, -2, -5);
        assertNotSame(canvas.gameData, next.gameData);
        assertEquals(777, next.gameData.gold);
        assertEquals(0, next.map.tiles[16][8]);
        assertEquals(10, WarriorCanvas.screenState);
    }
}
