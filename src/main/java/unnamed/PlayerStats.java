/*
 * Holds the hero's stats, items, equipment, map position and an eight-entry position trail, along
 * with the level formula. Each level needs (2 × level)² exp beyond the previous level's total.
 */
package unnamed;

public final class PlayerStats
{

    public int[] items =  new int[21];// 道具
    public int[] equipped = new int[3]; // 装备

    /**
     * Start row, column and facing: reset places the hero at column 3, row 5 (x 48, y 80) facing
     * 1.
     */
    public byte[] spawnTable = new byte[]{
        5, 3, 1
    };
    
    public boolean hasGoldBonus = false;
    public boolean hasExpBonus = false;
   public int level = 1;
   
   public int gold = 0;
   public int maxHp = 99; // 体力上限
   public int hp = 99;

   
    public int attack = 10; // 攻击力
    public int attackBonus = 1; // 攻击力 装备
    public int defense = 5; // 防御力
    public int defenseBonus = 0; // 防御力 装备
    public int exp = 0;
   public int expPrev = 0;
     public int x;
    public int y;
    public byte frameBase;
    public byte facing;  // 作画面向

    public byte trailIndex;   // 残像执行中的索引
    public byte[] trailDir; // 残像方向
    public int[][] trail;  //残像座標


    public PlayerStats()
    {
        items[0] = 1;   // 药草
        items[4] = 1;   // 生命之水
        items[5] = 1;
        items[items.length - 1] = 1;

        equipped[0] = 5;
        
        trailDir = new byte[8];
        trail = new int[8][2];
        reset(spawnTable[2]);
    }

    public final void reset(byte direction)
    {
        placeAt(direction, spawnTable[1] * 16, spawnTable[0] * 16);
    }

    public final void placeAt(byte direction, int x, int y)
    {
        this.facing = direction;
        this.frameBase = (byte) (direction * 4);
        this.x = x;
        this.y = y;
        // Fills every trail slot with the start so no old positions remain, then restarts at slot
        // 0.
        this.trailIndex = 0;
        for (this.trailIndex = 0; this.trailIndex < 8; this.trailIndex++) {
            this.trail[this.trailIndex][0] = x;
            this.trail[this.trailIndex][1] = y;
            this.trailDir[this.trailIndex] = direction;
        }
        this.trailIndex = 0;
    }

    public final int expPercent()
    {
        levelUp();
        if (level >= 100)
        {
            return 100;
        }
        // Progress scaled by 110: at level 3 (needs 36), 18 exp gives 55.
        return (exp - expPrev) * 110 / (level * 2 * (level * 2));
    }

    public final boolean levelUp()
    {
        // Raises at most one level per call; expPercent runs it on every HUD paint, so further
        // levels follow on later calls.
        if (exp - expPrev > level * 2 * (level * 2) && level < 100)
        {

            maxHp += 20;

            if (maxHp > 999)
            {
                maxHp = 999;
            }

            attack += 2;
            defense += 1;

            

            expPrev += level * 2 * (level * 2);
            level++;
            return true;

        }

        return false;
    }

    public final String expText()
    {
        if (this.level < 100)
        {
            // Shows total exp against the next level's total: level 2 with expPrev 4 shows exp/20.
            return "" + this.exp + "/" + (this.level * 2 * (this.level * 2) + expPrev);
        }
        else
        {
            return "100";
        }
    }

    public final String hpText()
    {
        // Clamps negative hp to 0 as a side effect of formatting.
        if (hp < 0)
        {
            hp = 0;
        }
        return "" + hp + "/" + maxHp;
    }

    public final String attackText()
    {
        return "" + this.attack + "+" + this.attackBonus;
    }

    public final String defenseText()
    {
        return "" + this.defense + "+" + this.defenseBonus;
    }

    public final void recordTrail()
    {
        trail[trailIndex][0] = x;
        trail[trailIndex][1] = y;
        trailDir[trailIndex] = facing;
        // Wraps back to 0 after slot 7.
        trailIndex = (byte)((trailIndex + 1) % 8);
    }
}
