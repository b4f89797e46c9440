/*
 * Checks PlayerStats' levelling and experience-percent arithmetic against fixed numbers, setting
 * fields directly and reading the results back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerStatsTest {
    @Test
    public void levelUpNeedsMoreThanTwiceTheLevelSquared() {
        PlayerStats stats = new PlayerStats();
        // At level 1, 4 exp is not enough but 50 is, and one levelUp call rises only a single
        // level even with exp to spare, so a second call reaches level 3.
        stats.exp = 4;
        assertFalse(stats.levelUp());
        stats.exp = 50;
        assertTrue(stats.levelUp());
        assertEquals(2, stats.level);
        assertEquals(4, stats.expPrev);
        assertEquals(119, stats.maxHp);
        assertEquals(12, stats.attack);
        assertEquals(6, stats.defense);
        assertEquals(99, stats.hp);
        assertTrue(stats.levelUp());
        assertEquals(3, stats.level);
        stats.level = 100;
        stats.exp = 1000000;
        assertFalse(stats.levelUp());
    }

    @Test
    public void expPercentScalesProgressWithinTheLevel() {
        PlayerStats stats = new PlayerStats();
        stats.level = 3;
        stats.exp = 18;
        assertEquals(55, stats.expPercent());
        // The expPercent call itself is expected to lift level 3 to 4, so the percent is 1 * 110 /
        // 64, which integer division makes 1.
        stats.exp = 37;
        assertEquals(1 * 110 / 64, stats.expPercent());
        assertEquals(4, stats.level);
        stats.level = 101;
        assertEquals(100, stats.expPercent());
    }
}
