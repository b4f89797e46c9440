/*
 * Exercises the shops, the system menu, the character menu, clampGameData, saving and loading, and
 * the text and key helpers of WarriorCanvas. Most tests press keys through press, which paints one
 * frame after each key, so the menu's state and text are current before the next key arrives.
 * Expected gold, hp and bonuses are traced from the prices and effects the menus apply, and the
 * save tests rely on the RecordStore named WarriorIII.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {
    /** Presses the keys, painting after each as the screen would. */
    static void press(WarriorCanvas canvas, int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
            Play.paint(canvas, 1);
        }
    }

    @Test
    public void shopBuysAndRefusesWhatGoldCannotPay() throws Exception {
        WarriorCanvas canvas = Play.board();
        Play.land(canvas, 85);
        // With 150 gold, -5 -2 -5 reaches the buy list (state 400); three confirms buy one herb
        // for 100, leaving 50 gold and two herbs, and the message shows both sums.
        canvas.gameData.gold = 150;
        press(canvas, -5, -2, -5);
        assertEquals(400, canvas.shopMenu.state);
        press(canvas, -5, -5, -5);
        assertEquals(50, canvas.gameData.gold);
        assertEquals(2, canvas.gameData.items[0]);
        assertEquals("购买药草，花费100，剩余50G。", canvas.shopMenu.szText);
        // Leaving with -7 frees the shop menu and returns to screenState 10.
        press(canvas, -5, -7);
        assertEquals(10, WarriorCanvas.screenState);
        assertNull(canvas.shopMenu);
    }

    @Test
    public void shopSellsAtHalfPriceAndUnequips() throws Exception {
        WarriorCanvas canvas = Play.board();
        Play.land(canvas, 86);
        // Selling the equipped weapon in items[5] pays half its price, 50 gold, and also clears
        // equipped[0] and its attack bonus.
        press(canvas, -2, -5, -2, -2, -5);
        assertEquals(50, canvas.gameData.gold);
        assertEquals(0, canvas.gameData.items[5]);
        assertEquals(0, canvas.gameData.equipped[0]);
        assertEquals(0, canvas.gameData.attackBonus);

        Arrays.fill(canvas.gameData.items, 0);
        // With the bag emptied the sell branch shows state 500, and the keys after it leave the
        // shop.
        press(canvas, -5, -2, -5);
        assertEquals(500, canvas.shopMenu.state);
        press(canvas, -5, -2, -2, -5);
        assertEquals(10, WarriorCanvas.screenState);
    }

    @Test
    public void systemMenuSavesLoadsAndLeaves() throws Exception {
        WarriorCanvas canvas = Play.board();
        // Key -6 opens the system menu, whose first entry saves.
        press(canvas, -6, -5);
        assertEquals("存储游戏成功！", GameMenu.message);
        press(canvas, -5);
        assertEquals(10, WarriorCanvas.screenState);
        // Gold and the cell at [12][42], both changed after the save, are undone by loading, which
        // restores gold 0 and encounter 37 there.
        canvas.gameData.gold = 999;
        canvas.map.tiles[12][42] = 6;
        press(canvas, -6, -2, -5);
        assertEquals("读取游戏成功！", GameMenu.message);
        assertEquals(0, canvas.gameData.gold);
        assertEquals(37, canvas.map.tiles[12][42]);

        // Further entries lead to screenStates 2 and 1, each closed again with -7; the sound entry
        // turns soundOn off and rewrites its own label.
        press(canvas, -5, -6, -2, -2, -5);
        assertEquals(2, WarriorCanvas.screenState);
        press(canvas, -7, -2, -2, -2, -5);
        assertEquals(1, WarriorCanvas.screenState);
        press(canvas, -7, -2, -2, -2, -2, -5);
        assertFalse(canvas.soundOn);
        assertEquals("声音\u3000关", GameMenu.systemMenuItems[5]);
        press(canvas, -1, -5);
        assertEquals(10, WarriorCanvas.screenState);
        // Moving up twice wraps round to the entry that goes to screenState 0 and drops the board
        // screen.
        press(canvas, -6, -1, -1, -5);
        assertEquals(0, WarriorCanvas.screenState);
        assertNull(canvas.gameScreen);
    }

    @Test
    public void characterMenuShowsStatusAndUsesItems() throws Exception {
        WarriorCanvas canvas = Play.board();
        // -7 opens the character menu and -5 its status page, state 600.
        press(canvas, -7, -5);
        assertEquals(600, canvas.gameMenu.state);
        // The weapon's row must not leave its clip on the portrait and the button bar.
        assertEquals(208, Play.screen.getClipHeight());
        press(canvas, -7);
        assertEquals(500, canvas.gameMenu.state);

        // The herb heals 50 but stops at the 99 maximum.
        canvas.gameData.hp = 90;
        press(canvas, -2, -5, -5);
        assertEquals(99, canvas.gameData.hp);
        assertEquals("使用药草生命回复50点。", GameMenu.message);

        canvas.gameData.items[7] = 1;
        canvas.gameData.items[12] = 1;
        canvas.gameData.items[16] = 1;
        canvas.gameData.items[17] = 1;
        // The list is now 凤凰羽, 铜剑, 护手剑, 链子甲, 学知链, 火球术, 卢石.
        press(canvas, -5, -2, -5, -2, -2, -5);
        assertEquals(7, canvas.gameData.equipped[0]);
        assertEquals(20, canvas.gameData.attackBonus);
        press(canvas, -5, -2, -5, -2, -2, -2, -5);
        assertEquals(12, canvas.gameData.equipped[1]);
        assertEquals(10, canvas.gameData.defenseBonus);
        press(canvas, -5, -2, -5, -1, -1, -1, -5);
        assertEquals(16, canvas.gameData.equipped[2]);
        assertTrue(canvas.gameData.hasExpBonus);
        assertFalse(canvas.gameData.hasGoldBonus);
        // The fireball in items[17] is refused outside battle and kept.
        press(canvas, -5, -2, -5, -1, -1, -5);
        assertEquals("火球术只能在战斗时使用！", GameMenu.message);
        assertEquals(1, canvas.gameData.items[17]);
        assertEquals(16, WarriorCanvas.screenState);

        // From any position the stone in items[20] puts the player back at the camp, column 3
        // facing 3, and is used up.
        canvas.gameData.placeAt((byte) 0, 100, 100);
        press(canvas, -5, -2, -5, -1, -5);
        assertEquals("飞回到营地！", GameMenu.message);
        assertEquals(3 * 16, canvas.gameData.x);
        assertEquals(3, canvas.gameData.facing);
        assertEquals(0, canvas.gameData.items[20]);

        Arrays.fill(canvas.gameData.items, 0);
        press(canvas, -5, -2, -5);
        assertEquals("没有可以使用的物品。", GameMenu.message);
    }

    @Test
    public void clampKeepsCountsEquipmentAndHpInRange() throws Exception {
        // clampGameData lowers items[0] from 101 to 99, raises items[1] from -3 to 0, lowers
        // equipped[0] from 22 to 20, holds hp to 999 even though maxHp is 1500, and raises -4 hp
        // to 0.
        WarriorCanvas canvas = Play.board();
        PlayerStats stats = canvas.gameData;
        stats.items[0] = 101;
        stats.items[1] = -3;
        stats.items[2] = 100;
        stats.equipped[0] = 22;
        stats.maxHp = 1500;
        stats.hp = 2000;
        canvas.clampGameData();
        assertEquals(99, stats.items[0]);
        assertEquals(0, stats.items[1]);
        assertEquals(100, stats.items[2]);
        assertEquals(20, stats.equipped[0]);
        assertEquals(999, stats.hp);
        stats.hp = -4;
        canvas.clampGameData();
        assertEquals(0, stats.hp);
    }

    @Test
    public void saveRoundTripsAndAShortRecordFails() throws Exception {
        // Each field set here differs from a new game, so the round trip shows each one is written
        // and read back, including the cleared fight cell [23][53], while [10][12] keeps its fight
        // 22.
        WarriorCanvas canvas = Play.board();
        PlayerStats stats = canvas.gameData;
        stats.items[20] = 7;
        stats.equipped[2] = 15;
        stats.spawnTable[1] = 42;
        stats.level = 9;
        stats.expPrev = 120;
        stats.placeAt((byte) 2, 320, 192);
        stats.hasExpBonus = true;
        canvas.map.tiles[23][53] = 0;
        assertTrue(canvas.saveGame());
        canvas.resetGameState();
        assertTrue(canvas.loadGame());
        stats = canvas.gameData;
        assertEquals(7, stats.items[20]);
        assertEquals(15, stats.equipped[2]);
        assertEquals(42, stats.spawnTable[1]);
        assertEquals(9, stats.level);
        assertEquals(120, stats.expPrev);
        assertEquals(320, stats.x);
        assertEquals(192, stats.y);
        assertEquals(2, stats.facing);
        assertTrue(stats.hasExpBonus);
        assertEquals(0, canvas.map.tiles[23][53]);
        assertEquals(22, canvas.map.tiles[10][12]);

        // A 10-byte record in the WarriorIII store is too short to load: loadGameWithMessage
        // reports the failure and the stats keep their gold of 33.
        RecordStore.deleteRecordStore("WarriorIII");
        RecordStore store = RecordStore.openRecordStore("WarriorIII", true);
        store.addRecord(new byte[10], 0, 10);
        store.closeRecordStore();
        stats.gold = 33;
        assertEquals("读取游戏失败！", canvas.loadGameWithMessage());
        assertEquals(0, stats.items[0]);
        assertEquals(33, stats.gold);
    }

    @Test
    public void wrappedTextBreaksBeforeTheOverflowingCharacter() throws Exception {
        WarriorCanvas canvas = Play.board();
        final List<String> lines = new ArrayList<>();
        final List<Integer> tops = new ArrayList<>();
        // A Graphics that only records each drawn line and its top lets the wrap be checked
        // without a screen.
        Graphics recorder = new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                lines.add(text);
                tops.add(y);
            }
        };
        // Long enough to wrap whatever width the installed font gives a character.
        String text = "使用药草生命回复五十点，然后继续前进吧。";
        while (WarriorCanvas.font.stringWidth(text) <= 200) {
            text += text;
        }
        // Each line must fit in 100 pixels, tops step down by lineHeight from 80, the lines join
        // back into the text, and the first line breaks exactly where one more character would
        // pass 100.
        canvas.drawWrappedText(recorder, text, 8, 44, 80);
        assertTrue(lines.size() > 1);
        assertEquals(text, String.join("", lines));
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(WarriorCanvas.font.stringWidth(lines.get(i)) <= 100);
            assertEquals(80 + i * WarriorCanvas.lineHeight, (int) tops.get(i));
        }
        String first = lines.get(0);
        assertTrue(WarriorCanvas.font.stringWidth(text.substring(0, first.length() + 1)) > 100);
    }

    @Test
    public void wrapIndexAndKeyMatches() throws Exception {
        WarriorCanvas canvas = Play.board();
        // wrapIndex moves back on -1 and forward on -2, wrapping at both ends of 3 entries, and
        // leaves the index alone on -5.
        assertEquals(2, canvas.wrapIndex(-1, 0, 3));
        assertEquals(0, canvas.wrapIndex(-2, 2, 3));
        assertEquals(1, canvas.wrapIndex(-5, 1, 3));
        // keyMatches accepts a key code itself and a digit whose character code stands for it: '5'
        // (53) for -5 and '4' (52) for -3, but not '8' (56) for -1, nor -6 for -5.
        assertTrue(WarriorCanvas.keyMatches(53, -5));
        assertTrue(WarriorCanvas.keyMatches(-5, -5));
        assertTrue(WarriorCanvas.keyMatches(52, -3));
        assertFalse(WarriorCanvas.keyMatches(56, -1));
        assertFalse(WarriorCanvas.keyMatches(-6, -5));
        assertTrue(WarriorCanvas.keyMatches(-7, -7));
    }
}
