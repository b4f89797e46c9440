/*
 * Drives battles through the game's canvas and checks damage, criticals, drops, rewards, defeat
 * and the boss ending. Play builds boards and battles, scripts the values the random helpers
 * return, and feeds keys and paint frames, so each expected number here is traced from a scripted
 * roll. Play.script has to run before the step that draws the rolls, and its values are used in
 * the order they are drawn. The fields set by hand (frame, state, actionType, monsterHp) put a
 * battle straight into the step under test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    @Test
    public void attackAnswerWinAndLevelUp() throws Exception {
        // Type 21 is the fixed fight at [16][8], the cell checked after the win.
        WarriorCanvas canvas = Play.board();
        Play.land(canvas, 21);
        Play.paintTo(canvas, 15);
        BattleScreen battle = canvas.battleScreen;
        Play.command(canvas);
        // no critical (50), then 4 % 5 + 8: a base of 10 hits for 8 to 12
        Play.script(50, 4, 50, 0, 50, 0);
        Play.keys(canvas, -5);
        Play.paint(canvas, 7);
        assertEquals(20 - 12, battle.monsterHp);
        // One frame at a time waits out the monster's turn, until the battle is back at state 21,
        // from which the next command is taken.
        while (battle.state != 21) {
            Play.paint(canvas, 1);
        }
        assertEquals(99 - 8, canvas.gameData.hp);

        // With 1 hp left the next hit ends the fight, so the win pays 10 gold and 10 exp, reaches
        // level 2, drops item 1 and clears the fixed fight's cell to plain path 0.
        battle.monsterHp = 1;
        Play.command(canvas);
        Play.keys(canvas, -5);
        Play.paintTo(canvas, 10);
        assertEquals(10, canvas.gameData.gold);
        assertEquals(10, canvas.gameData.exp);
        assertEquals(2, canvas.gameData.level);
        assertEquals(1, canvas.gameData.items[1]);
        assertEquals(0, canvas.map.tiles[16][8]);
        assertNull(canvas.battleScreen);
    }

    @Test
    public void criticalHitsTakeOneAndAHalfTimesAttack() throws Exception {
        BattleScreen battle = Play.battle(0);
        Play.script(5, 9);
        battle.actionType = 0;
        battle.frame = 6;
        // actionType 0 is the monster's blow on the player, made critical by the scripted 5: 15 *
        // 15 / 10 = 22 in integer arithmetic, less 5, so 17 comes off 99.
        battle.performAttack(Play.screen);
        assertEquals(99 - (15 * 15 / 10 - 5), battle.player.hp);
        assertTrue(battle.critical);
        battle.actionType = 1;
        battle.frame = 6;
        // actionType 1 is the player's blow: 11 * 15 / 10 = 16, less 1, so 15 comes off the
        // monster's 20.
        battle.performAttack(Play.screen);
        assertEquals(20 - (11 * 15 / 10 - 1), battle.monsterHp);
    }

    @Test
    public void randomBoundsHoldForAnySign() throws Exception {
        Play.start(true);
        // The helpers use the scripted values' size and drop the sign: -7 and 13 both give 1 below
        // 6, and 0, 4 and -9 give 8 + 0, 8 + 4 and 8 + 4 within the five values 8 to 12.
        Play.script(-7, 13, 0, 4, -9);
        assertEquals(1, WarriorCanvas.randomBelow(6));
        assertEquals(1, WarriorCanvas.randomBelow(6));
        assertEquals(8, WarriorCanvas.randomRange(8, 12));
        assertEquals(12, WarriorCanvas.randomRange(8, 12));
        assertEquals(12, WarriorCanvas.randomRange(8, 12));
    }

    @Test
    public void dropsAndCampsFollowTheFixedCells() throws Exception {
        BattleScreen battle = Play.battle(7);
        // battleTile names the fixed cell the fight came from; 26 drops item 19 and clears its
        // cell [3][34].
        WarriorCanvas.battleTile = 26;
        assertTrue(battle.tryGiveDrop());
        assertEquals(1, battle.player.items[19]);
        assertEquals("获得" + WarriorCanvas.itemNames[19] + "1个", battle.message);
        assertEquals(0, battle.map.tiles[3][34]);

        // Encounter 33 instead turns its cell [12][21] into a junction and sets the camp column in
        // spawnTable to 21.
        WarriorCanvas.battleTile = 33;
        assertTrue(battle.tryGiveDrop());
        assertEquals(6, battle.map.tiles[12][21]);
        assertEquals(21, battle.player.spawnTable[1]);
        // Tile 0, the value a monster cell's fight leaves, gives no drop.
        WarriorCanvas.battleTile = 0;
        assertFalse(battle.tryGiveDrop());
    }

    @Test
    public void accessoriesRaiseGoldOrExp() throws Exception {
        BattleScreen battle = Play.battle(1);
        // The gold accessory gives 13/10 of the 20 gold, 26 in integer arithmetic, and leaves the
        // 30 exp alone; the exp accessory does the reverse, 39 exp.
        battle.player.hasGoldBonus = true;
        battle.awardVictory();
        assertEquals(20 * 13 / 10, battle.player.gold);
        assertEquals(30, battle.player.exp);

        battle = Play.battle(1);
        battle.player.hasExpBonus = true;
        battle.awardVictory();
        assertEquals(20, battle.player.gold);
        assertEquals(30 * 13 / 10, battle.player.exp);
    }

    @Test
    public void lossRevivesWithAFeatherOrAtTheCamp() throws Exception {
        BattleScreen battle = Play.battle(0);
        // With hp 0 at frame 31 the result text runs the defeat: the feather in items[4] is spent
        // and the player revives with 99 * 3 / 10 = 29 hp.
        battle.player.hp = 0;
        battle.frame = 31;
        battle.paintResultText(Play.screen, "-9");
        assertEquals(99 * 3 / 10, battle.player.hp);
        assertEquals(0, battle.player.items[4]);
        assertEquals("战斗失败！使用了凤凰羽。", battle.message);
        // Confirming the message returns to screenState 10.
        Play.keys(Play.last, -5);
        assertEquals(10, WarriorCanvas.screenState);

        battle = Play.battle(0);
        battle.player.items[4] = 0;
        // spawnTable holds the camp's row, column and facing; without a feather the player wakes
        // there at full hp, at pixel (21 * 16, 12 * 16) facing 3.
        battle.player.spawnTable = new byte[] { 12, 21, 3 };
        battle.player.hp = 0;
        battle.frame = 31;
        battle.paintResultText(Play.screen, "-9");
        assertEquals(99, battle.player.hp);
        assertEquals(21 * 16, battle.player.x);
        assertEquals(12 * 16, battle.player.y);
        assertEquals(3, battle.player.facing);
    }

    @Test
    public void commandTwoLeavesForTheBoard() throws Exception {
        Play.battle(2);
        Play.command(Play.last);
        // Two moves of -2 reach the third command, which leaves the fight and drops the battle
        // screen.
        Play.keys(Play.last, -2, -2, -5);
        assertEquals(10, WarriorCanvas.screenState);
        assertNull(Play.last.battleScreen);
    }

    @Test
    public void healGivesTheTurnToTheMonster() throws Exception {
        BattleScreen battle = Play.battle(0);
        WarriorCanvas canvas = Play.last;
        // The herb in items[0] heals 60 + 50, capped at the 99 maximum, and six frames later the
        // turn has passed to the monster at state 25.
        battle.player.hp = 60;
        Play.command(canvas);
        Play.keys(canvas, -2, -5);
        assertEquals(16, WarriorCanvas.screenState);
        Play.keys(canvas, -5);
        assertEquals(15, WarriorCanvas.screenState);
        assertEquals(99, battle.player.hp);
        assertEquals(0, battle.player.items[0]);
        Play.paint(canvas, 6);
        assertEquals(25, battle.state);
    }

    @Test
    public void spellsHitForTheirFixedDamageAndTheStoneIsRefused() throws Exception {
        // Battle 5 faces a monster with 120 hp; the spell in items[18], three entries down the
        // item list, hits for 50 and is used up.
        BattleScreen battle = Play.battle(5);
        WarriorCanvas canvas = Play.last;
        battle.player.items[18] = 1;
        Play.command(canvas);
        Play.keys(canvas, -2, -5, -2, -2, -2, -5);
        Play.paint(canvas, 7);
        assertEquals(120 - 50, battle.monsterHp);
        assertEquals(0, battle.player.items[18]);

        Play.command(canvas);
        // The stone in items[20] is refused with a message and kept; state 33 holds the message
        // until -5 returns to state 21.
        Play.keys(canvas, -2, -5, -1, -5);
        assertEquals(15, WarriorCanvas.screenState);
        assertEquals("在战斗时不能使用！", battle.message);
        assertEquals(1, battle.player.items[20]);
        assertEquals(33, battle.state);
        Play.keys(canvas, -5);
        assertEquals(21, battle.state);

        // With an empty bag the item command shows the no-items message instead of a list.
        java.util.Arrays.fill(battle.player.items, 0);
        Play.command(canvas);
        Play.keys(canvas, -2, -5);
        assertEquals("没有可以使用的物品。", battle.message);
        Play.keys(canvas, -5);
        assertEquals(21, battle.state);
    }

    @Test
    public void beatingTheBossRunsTheEnding() throws Exception {
        // Battle 9 is the boss: zero monster hp at state 24 ends the fight into the ending screen.
        BattleScreen battle = Play.battle(9);
        WarriorCanvas canvas = Play.last;
        battle.monsterHp = 0;
        battle.frame = 31;
        battle.state = 24;
        Play.paintTo(canvas, 20);
        EndScreen ending = canvas.endScreen;
        Play.paint(canvas, 100);
        // After 100 frames the ending has drawn on the 176 x 208 screen; -5 moves its count to
        // 110, and 81 more frames reach screenState 20, then 0, which frees the ending.
        assertTrue(Play.lit(0, 0, 176, 208) > 0);
        Play.keys(canvas, -5);
        assertEquals(110, ending.count);
        Play.paint(canvas, 81);
        assertEquals(20, WarriorCanvas.screenState);
        Play.paint(canvas, 1);
        assertEquals(0, WarriorCanvas.screenState);
        assertNull(canvas.endScreen);
    }
}
