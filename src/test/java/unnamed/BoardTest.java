/*
 * Walks the board through the canvas and MapView: a new game, dice rolls, following the path,
 * junction choices, the event each cell type starts, the death menu, and nextFacing at corners,
 * dead ends and edges. Positions are in pixels, 16 per cell, so each expected cell is multiplied
 * by 16, while cells are named [row][col] as in MapView.tiles. Several tests write a cell type by
 * hand so that a short walk down column 3 from the start at [5][3] lands on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {
    @Test
    public void newGameOpensOnTheDiceMenu() throws Exception {
        WarriorCanvas canvas = Play.title();
        // Gold set on the old stats must not survive: key -5 on the title builds new PlayerStats
        // and a new MapView.
        PlayerStats before = canvas.gameData;
        MapView board = canvas.map;
        before.gold = 500;
        Play.keys(canvas, -5);
        assertNotSame(before, canvas.gameData);
        assertNotSame(board, canvas.map);
        assertEquals(0, canvas.gameData.gold);
        assertEquals(10, WarriorCanvas.screenState);
        assertEquals(9, GameScreen.state);
        // GameScreen.state 9 holds for 26 frames and moves to 10 on the next one.
        Play.paint(canvas, 26);
        assertEquals(9, GameScreen.state);
        Play.paint(canvas, 1);
        assertEquals(10, GameScreen.state);
    }

    @Test
    public void rollWalksAlongThePath() throws Exception {
        WarriorCanvas canvas = Play.board();
        Play.keys(canvas, -5);
        // While state is 11 the dice are still running; run is called with rising frame numbers
        // until they settle on dice_f, the walk's length.
        int roll = GameScreen.lastRoll;
        assertTrue(roll >= 1 && roll <= 6);
        assertEquals(11, GameScreen.state);
        for (int i = 0; GameScreen.state == 11; i++) {
            canvas.gameScreen.run(i);
        }
        assertEquals(12, GameScreen.state);
        assertEquals(roll, canvas.gameScreen.dice_f);
        // From the start at [5][3] the path runs straight down column 3, so a roll of r ends at
        // row 5 + r.
        Play.walk(canvas);
        assertEquals(3 * 16, canvas.gameData.x);
        assertEquals((5 + roll) * 16, canvas.gameData.y);

        // Down to the corner at [16][3], then right.
        Play.walk(canvas, 14, 3, 1, 3);
        assertEquals(4 * 16, canvas.gameData.x);
        assertEquals(16 * 16, canvas.gameData.y);
        assertEquals(3, canvas.gameData.facing);
        assertEquals(10, GameScreen.state);
    }

    @Test
    public void junctionTakesOnlyAWalkableWay() throws Exception {
        WarriorCanvas canvas = Play.board();
        // Two steps right from [12][29] stop on the junction at [12][30], where state 29 waits for
        // a way.
        Play.walk(canvas, 12, 29, 3, 2);
        assertEquals(29, GameScreen.state);
        Play.paint(canvas, 1);
        // Key -2 would lead into terrain at [13][30] and changes nothing; -1 leads to the path at
        // [11][30], where the walk goes on.
        Play.keys(canvas, -2);
        assertEquals(29, GameScreen.state);
        Play.keys(canvas, -1);
        assertEquals(20, GameScreen.state);
        Play.walk(canvas);
        assertEquals(30 * 16, canvas.gameData.x);
        assertEquals(11 * 16, canvas.gameData.y);
    }

    @Test
    public void landingStartsTheCellsEvent() throws Exception {
        WarriorCanvas canvas = Play.board();
        // Scripted 0 picks the first random event, which pays 50 gold and shows autoTalk[0].
        Play.script(0);
        Play.land(canvas, 2);
        assertEquals(30, GameScreen.state);
        assertEquals(50, canvas.gameData.gold);
        assertEquals(canvas.gameScreen.autoTalk[0], GameScreen.auto_msg);

        canvas.gameData.hp = 10;
        // The spring at 81 refills hp to maxHp; the equipment shop at 86 opens shop type 2, and -7
        // closes it.
        Play.land(canvas, 81);
        assertEquals(canvas.gameData.maxHp, canvas.gameData.hp);

        Play.land(canvas, 86);
        assertEquals(17, WarriorCanvas.screenState);
        assertEquals(2, canvas.shopMenu.shopType);
        Play.keys(canvas, -7);
        assertEquals(10, WarriorCanvas.screenState);

        // Fixed fight 24 sets state 37, then a battle with monster 5 that keeps 24 as battleTile
        // for its drop.
        Play.land(canvas, 24);
        assertEquals(37, GameScreen.state);
        Play.paintTo(canvas, 15);
        assertEquals(5, canvas.battleScreen.monsterType);
        assertEquals(24, WarriorCanvas.battleTile);
    }

    @Test
    public void monsterAndBossCellsStartTheirFights() throws Exception {
        WarriorCanvas canvas = Play.board();
        // Monster cell 57 starts monster 7 and leaves battleTile at 0, so no fixed-cell drop
        // follows.
        Play.land(canvas, 57);
        Play.paintTo(canvas, 15);
        assertEquals(7, canvas.battleScreen.monsterType);
        assertEquals(0, WarriorCanvas.battleTile);

        canvas = Play.board();
        // The boss cell placed at [7][3] stops a four-step walk there and starts monster 9.
        canvas.map.tiles[7][3] = 39;
        Play.walk(canvas, 5, 3, 1, 4);
        assertEquals(7 * 16, canvas.gameData.y);
        Play.paintTo(canvas, 15);
        assertEquals(9, canvas.battleScreen.monsterType);
    }

    @Test
    public void encounterOffersAFightOrWalksOn() throws Exception {
        WarriorCanvas canvas = Play.board();
        // Encounter 35 at [6][3] offers its monster by name; -2 then -5 declines, and the walk
        // goes on to row 7.
        canvas.map.tiles[6][3] = 35;
        Play.walk(canvas, 5, 3, 1, 2);
        assertEquals(36, GameScreen.state);
        assertEquals(BattleScreen.monsterNames[5], GameScreen.encount_selector[0]);
        Play.keys(canvas, -2, -5);
        Play.walk(canvas);
        assertEquals(7 * 16, canvas.gameData.y);

        Play.walk(canvas, 5, 3, 1, 2);
        // Accepting the offer instead records 35 as battleTile before the fight with monster 5
        // starts.
        Play.keys(canvas, -5);
        assertEquals(35, WarriorCanvas.battleTile);
        Play.keys(canvas, -5);
        Play.paintTo(canvas, 15);
        assertEquals(5, canvas.battleScreen.monsterType);
    }

    @Test
    public void deathMenuRevivesInPlaceOnlyWithTheWater() throws Exception {
        WarriorCanvas canvas = Play.board();
        // At death state 33, -5 spends items[4] to revive with 99 * 30 / 100 = 29 hp; with none
        // left the same key leaves hp 0 and the state unchanged.
        canvas.gameData.hp = 0;
        GameScreen.state = 33;
        Play.keys(canvas, -5);
        assertEquals(99 * 30 / 100, canvas.gameData.hp);
        assertEquals(0, canvas.gameData.items[4]);
        assertEquals(30, GameScreen.state);

        canvas.gameData.hp = 0;
        GameScreen.state = 33;
        Play.keys(canvas, -5);
        assertEquals(0, canvas.gameData.hp);
        assertEquals(0, canvas.gameData.items[4]);
        assertEquals(33, GameScreen.state);
    }

    @Test
    public void nextFacingFollowsThePath() {
        MapView map = new MapView(176, 208);
        // a corner, a dead end, and the board's right edge
        assertEquals(3, map.nextFacing((byte) 1, 3 * 16, 16 * 16));
        assertEquals(1, map.nextFacing((byte) 0, 3 * 16, 5 * 16));
        // Left at [23][44], ahead and above are terrain and row 24 is off the board, so it turns
        // back to 3; right at [12][55] runs past the row's 56 cells and turns down to [13][55].
        assertEquals(3, map.nextFacing((byte) 2, 44 * 16, 23 * 16));
        assertEquals(1, map.nextFacing((byte) 3, 55 * 16, 12 * 16));
        // Down at [8][3] goes straight on; isWalkable takes column first and rejects a column past
        // the edge and a row of -1.
        assertEquals(1, map.nextFacing((byte) 1, 3 * 16, 8 * 16));
        assertFalse(map.isWalkable(56, 12));
        assertFalse(map.isWalkable(3, -1));
    }

    @Test
    public void boardHoldsTheCellsThatTheGameNames() {
        // The constructor writes each event cell over the path; [5][3] stays plain path 0, and
        // [12][22] and [12][43] stay walkable.
        MapView map = new MapView(176, 208);
        int[][] cells = { { 16, 8, 21 }, { 10, 12, 22 }, { 22, 14, 23 }, { 12, 28, 24 },
                { 17, 32, 25 }, { 3, 34, 26 }, { 12, 55, 27 }, { 23, 53, 28 }, { 12, 21, 33 },
                { 12, 42, 37 }, { 5, 3, 0 } };
        for (int[] cell : cells) {
            assertEquals(cell[2], map.tiles[cell[0]][cell[1]]);
        }
        assertTrue(map.isWalkable(22, 12));
        assertTrue(map.isWalkable(43, 12));
    }
}
