/*
 * Runs the overworld board-game loop: the player rolls a die and walks that many 16-pixel tiles,
 * four pixels per frame. The tile reached triggers a menu, random event, shop, heal or fight. The
 * static state byte drives run, paint and keyPressed together: 9 opening curtain, 10 roll menu, 11
 * dice animation, 12 pause before walking, 20 walking, 29 direction choice, 30 message, 33 death
 * menu, 36 encounter menu, 37 fade into battle. Player data and map come from the canvas.
 * monsterIndex goes to the canvas as battleLevel when the fade ends, and dispose drops this
 * screen's images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{

   
    public WarriorCanvas game = null;
    public PlayerStats player = null;
    public MapView mapView = null;
    /**
     * Static, so it is shared across instances; the constructor sets it to 9.
     */
    public static byte state = 0;       // 目前游戏状态
    /**
     * Die value for the current roll; walk moves lastRoll * 4 steps and clears it at the end.
     */
    public static int lastRoll = 1;


    // 主角死亡
    public static final String[] txt_Dead =
    {
        "主角死亡", "原地复活", "回城复活"
    };
    // 遇敌选项
    public static final String[] encount_selector =
    {
        "怪物名字", "挑战", "放弃"
    };
    // 怪物名字列表,同战鬥画面一致
    public static final String[] NameList = BattleScreen.monsterNames;
    // 骰子
    public int diceX = 78,  diceY = 124,  dice_f = 1;
    // 选择指标
    public int select_key = 0;
    public long frame_count = 0;
    public Image topBackground = null;
    public Sprite dice = null;
    public Sprite role = null;
    /**
     * Layout passed to Sprite.create for MapView.face, which the constructor builds only while it
     * is still null.
     */
    public final int[] mapSprites = MapView.describeLayout;
    // dice,role的图片尺寸与单帧尺寸
    public final int[] dice_RECT =
    {
        133, 21, 19, 21
    };
    public final int[] role_RECT =
    {
        68, 100, 17, 25
    };
    /**
     * Text for the state-30 panel, set by onEvent, randomEvent and the death menu, and cleared
     * when walking starts.
     */
    public static String auto_msg = "";
    /**
     * Indexed by randomEvent's roll; the blank entries 2, 3, 5 and 6 are filled with numbers each
     * time they are chosen.
     */
    public String[] autoTalk =
    {
        "在遗迹探险，获得50G。",
        "为村民赶走怪物，获得30G。",
        "",
        "",
        "意外发现了温泉，生命完全恢复！",
        "",
        "",
        "探索森林，获得药草。(药草+1)",
        "收到营地送来的凤凰羽。(凤凰羽+1)"
    };
    
    /**
     * Countdown used by IsTimeUp; it goes negative while waiting and is zeroed in states 11 and
     * 20.
     */
    public static int pause_count = 0;
    public byte dice_frame = 0;
    /**
     * Vertical offset of the die while it flies; 0 means resting at diceY.
     */
    public int dice_Y = 0;
    /**
     * Four-pixel steps taken in the current walk; every fourth step finishes a tile.
     */
    public int step = 0;
    /**
     * Tile type found at the last tile boundary; copied to battleTile if the player accepts the
     * fight.
     */
    public byte nextTile = 0;

    /**
     * Frames of the black fade before battle; reaching 28 switches screens.
     */
    public int transiton_count = 0;
    public byte monsterIndex = 0;

    public int closeCurtain_count = 0;
  
    public GameScreen(WarriorCanvas c)
    {
        game = c;

        try
        {
            topBackground = Image.createImage("/pics/topbk.png");
            role = Sprite.create(Image.createImage("/pics/role.png"), 0, 0, role_RECT);
            dice = Sprite.create(Image.createImage("/pics/dice.png"), 0, 0, dice_RECT);
            

            if (MapView.face == null)
                MapView.face = Sprite.create(Image.createImage("/pics/map.png"), 0, 0, mapSprites);
            System.gc();


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mapView = game.map;
        player = game.gameData; // 主角人物资料
        state = 9; // 一开始CLOSING动画

    }



    // 暂停一段时间
    public final static  boolean IsTimeUp(int t) {

        // Counts down one per call and fires once pause_count reaches t, then rewinds to 0. With t
        // = -5 starting from 0, the fifth call returns true.
        pause_count--;
        
        if (pause_count <= t)
        {
            pause_count = 0;
            return true;
        }

        return false;
    }

    public final void run(long t)
    {
        frame_count++;
       
        switch (state)
        {

            case 10:    // 选择
                // While the roll menu waits, the shown face follows the clock through 1 to 6; the
                // real roll comes from randomBelow on the key press.
                dice_f = (int) (t % 6) + 1;
                break;

            case 11:    // 翻滚骰子

                // Keeps the state-12 countdown starting from zero.
                pause_count = 0;
                runDice(t);
                break;

            case 12:    // 等待,经过一段时间自动骰子移动

                // After five frames without a key, the pause ends as if a key were pressed, which
                // moves to walking.
                if (IsTimeUp(-5))
                {
                    keyPressed(-5);
                  
                }

                break;


            case 20:

                pause_count = 0;
                auto_msg = "";
                walk();
                break;
        }
    }

    public final void paint(Graphics g)
    {

        // Map and hero are drawn every frame beneath whatever the current state overlays.
        mapView.paint(g,player.x,player.y);

        // x and y are in pixels. The sprite is drawn 14 pixels above that point.
        role.draw(g, player.frameBase, player.x - mapView.viewX,player.y - mapView.viewY - 14, 0); // 显示主角

        // Resets the clip so each overlay below starts from the full 176x208 screen.
        g.setClip(0, 0, 176, 208);

        switch (state)
        {

            case 9: // 开始动画

                paintCloseCurtain(g);
                break;

            case 10: // 骰子选择

                game.drawButtonBar(g, 23);



            // No break above: state 10 continues here and into case 12, so the button bar is drawn
            // together with the die and HUD.
            case 11: // 骰子移动

                // Limits drawing to a box around the die; this state then falls into case 12 to
                // draw it.
                g.setClip(diceX - dice.width, diceY - dice.height, 2 * dice.width, 2 * dice.height); 




            case 12: // 骰子暂停

                // 显示骰子
                dice.draw(g, dice_f, diceX, diceY + dice_Y, 0);
                // paintHud sets its own clip to the top strip, so it does not depend on the dice
                // clip.
                paintHud(g);  // 显示信息
                break;

            case 29:    // 方向选择

                mapView.paint(g,player.x,player.y,player.x - mapView.viewX,player.y - mapView.viewY);

                break;

            case 30: // 一般对话框

                game.drawTextPanel(g, auto_msg);
                break;

            case 33: // 主角死亡选项

                game.drawMenu(g, select_key, txt_Dead, 0);
                break;

            case 36: // 遭遇怪物选单

                game.drawMenu(g, select_key, encount_selector, 0);
                break;

            case 37: // 遭遇怪物对白

                // paintFade advances the fade counter itself, so the fade runs at the paint rate.
                paintFade( g);
                break;

        }

    }

    public final void keyPressed(int keycode)
    {

        switch (state)
        {
            case 9:
                // Any key ends the opening curtain and opens the roll menu.
                state = 10;
                break;

            case 10:    // 翻骰子选单

                if (game.keyMatches(keycode, -5))
                {

                    // The roll is fixed here, before the animation; runDice flashes random faces
                    // and then shows lastRoll when it lands.
                    lastRoll = game.randomBelow(6) + 1;
                    state = 11;

                    return;
                }



                if (game.keyMatches(keycode, -6))
                {
                    // The soft keys open screen 16 with shopKind 0 or 500; subState 10 records
                    // this roll menu as the return point.
                    game.shopKind = 0;
                    game.subState = 10; // 返回本画面
                    game.setScreen((byte) 16);

                    return;
                }

                if (game.keyMatches(keycode, -7))
                {
                    game.shopKind = 500;
                    game.subState = 10; // 返回本画面
                    game.setScreen((byte) 16);
                    return;
                }

                break;

            case 12:    // 骰子移动暂停


                // Any key ends the pause and starts walking.
                state = 20; // 开始移动
                break;

           
            case 29:    // 方向选择 选单


                if (game.keyMatches(keycode, -1))
                {
                    // Each direction is taken only if the neighbouring tile (position / 16, offset
                    // by one) is walkable; otherwise the menu stays. Facing 0 to 3 match walk's
                    // up, down, left and right moves.
                    if (mapView.isWalkable(player.x / 16, player.y / 16 - 1))
                    {
                        player.facing = 0;
                        state = 20;
                    }
                }

                if (game.keyMatches(keycode, -2))
                {
                    if (mapView.isWalkable(player.x / 16, player.y / 16 + 1))
                    {
                        player.facing = 1;
                        state = 20;
                    }
                }

                if (game.keyMatches(keycode, -3))
                {
                    if (mapView.isWalkable(player.x / 16 - 1, player.y / 16))
                    {
                        player.facing = 2;
                        state = 20;
                    }
                }

                if (game.keyMatches(keycode, -4))
                {
                    if (mapView.isWalkable(player.x / 16 + 1, player.y / 16))
                    {
                        player.facing = 3;
                        state = 20;
                    }
                }

                break;

            case 30:    // 一般对话框

                // Any key closes the message and returns to the roll menu.
                state = 10;
                break;

            case 33: // 主角死亡选项

                select_key = game.wrapIndex(keycode, select_key, txt_Dead.length - 1);

                if (keycode == -6 || keycode == -5)
                {
                    if (select_key == 0 && player.items[4] >= 1)    // 原地复活
                    {
                        // Only with an items[4] held: uses one and sets hp to 30% of maxHp, rounded
                        // down: maxHp 99 gives 29. Without one the menu stays.
                        player.items[4] -= 1;
                        player.hp = (player.maxHp * 30 / 100);
                        if (player.hp > player.maxHp)
                        {
                            player.hp = player.maxHp;
                        }

                        // The message recomputes the same 30% amount rather than reading hp.
                        auto_msg = "使用生命之水，生命回复" + (player.maxHp * 30 / 100) + "点。";

                        state = 30;

                    }

                    if (select_key == 1)    // 回城复活
                    {
                        state = 28;


                    }


                    // The cursor resets on every confirm key, even when no option applied.
                    select_key = 0;
                }

                break;

            case 36: // 遭遇怪物选单

                select_key = game.wrapIndex(keycode, select_key, encount_selector.length - 1);

                if (keycode == -6 || keycode == -5)
                {
                    // Clearing step and lastRoll ends the rest of the walk. The encounter tile
                    // goes to battleTile before the fade.
                    if (select_key == 0)
                    {
                        step = 0;
                        lastRoll = 0;
                        // nextFacing picks the direction from the current facing and position
                        // before the fight starts.
                        player.facing = mapView.nextFacing(player.facing, player.x, player.y);
                        game.battleTile = nextTile;

                        state = 37;
                    }

                   
                    if (select_key == 1)    // 取消挑战
                    {
                        player.facing = mapView.nextFacing(player.facing, player.x, player.y);
                        // Declining resumes walking; step and lastRoll were not cleared, so the
                        // rest of the roll continues.
                        state = 20;
                    }

                    select_key = 0;
                }

                break;


            case 37: // 遭遇怪物对白

                // A key jumps the fade to 26, so it completes within two more paints.
                transiton_count = 26;

                break;

        }
    }

    // 翻骰子效果
    public final void runDice(long t)
    {
        // Frames run at 50 ms during the roll; the canvas default is restored when the die lands.
        game.sleepMillis = 50;

        if (dice_frame % 2 == 0)    // 闪烁效果
        {
            dice_f = 0;
        }
        else
        {
            dice_f = (int) (t % 6) + 1; // 随机出现
        }


        // Six frames up at 8 pixels each (to -48), then down 8 per frame; dice_Y is back at 0 on
        // the twelfth call, frame 11.
        if (dice_frame < 6)
        {
            dice_Y -= 8;    // 向上飞
        }
        else
        {
            dice_Y += 8;    // 向下掉
        }

        dice_frame++;


        // Landing shows lastRoll and hands over to the state-12 pause.
        if (dice_Y == 0)
        {

            state = 12;
            dice_f = lastRoll;  // 随机数显示
            game.sleepMillis = game.defaultSleepMillis;   // 还原程序定时
            dice_frame = 0;
        }
    }

    public final void walk()
    {
        // Each call moves 4 pixels, so 4 steps cross one 16-pixel tile; a roll of 3 gives 12 calls
        // and 48 pixels.
        if (step < lastRoll * 4)
        {

            switch (player.facing)
            {

                case 0:
                    player.y -= 4;

                    break;

                case 1:
                    player.y += 4;

                    break;

                case 2:
                    player.x -= 4;

                    break;

                case 3:
                    player.x += 4;

                    break;
            }

           
            // Stores the new position in the eight-entry trail ring.
            player.recordTrail();
           step++;

            if (step % 4 == 0) // 判断地形
            {

                nextTile = mapView.tileTypeAt(player.x, player.y);

                // Tile 6 stops for a direction choice, 33 to 37 offer an optional fight, and 39
                // forces one; other tiles let nextFacing steer.
                if (nextTile == 6)
                {
                    state = 29; // 方向选择
                }
                else if (nextTile >= 33 && nextTile <= 37)
                {
                    // Maps tiles 33 to 37 to monsters 3 to 7, e.g. 33 + 20 - 50 = 3.
                    monsterIndex = (byte)(nextTile + 20 - 50);
                    // Overwrites the menu's first entry with that monster's name before the menu
                    // is drawn.
                    encount_selector[0] = NameList[monsterIndex];
                    state = 36; // 遇敌
                }
                else if (nextTile == 39)
                {
                    // Tile 39 goes straight to the fade with monster 9, leaving battleTile as it
                    // was.
                    monsterIndex = 9;
                    state = 37; // 遇敌
                }
                else
                {
                    player.facing = mapView.nextFacing(player.facing, player.x, player.y);
                }
            }


            // Four walk frames per facing: facing 2 at step 6 uses frame 8 + 2 = 10.
            player.frameBase = (byte) (player.facing * 4 + (step % 4));

            return;
        }

        // 一次卷动结束
        player.frameBase = (byte) (player.facing * 4);        // 固定方向
        step = 0;
        lastRoll = 0;


        // The final tile's type picks the event.
        this.onEvent(mapView.tileTypeAt(player.x, player.y));
    }

    
    /**
     * Chooses the next state from the tile the walk ended on; types 0 and 6 and any unlisted type
     * return to the roll menu.
     */
    public final void onEvent(byte type)
    {


        switch (type)
        {

            case 0:
                state = 10;
                break;

            // randomEvent sets its own message and state 30.
            case 2: // 随机事件

                randomEvent();
                break;

           
            case 6:

                state = 10;
                break;

            // Tiles 21–28 start fixed fights and record the tile in battleTile. Tiles 27 and 28
            // both use monster 8.
            case 21:

                monsterIndex = 0;
                game.battleTile = 21;
                state = 37;
                break;

            case 22:

                monsterIndex = 1;
                game.battleTile = 22;
                state = 37;
                break;

            case 23:

                monsterIndex = 2;
                game.battleTile = 23;
                state = 37;
                break;

            case 24:

                monsterIndex = 5;
                game.battleTile = 24;
                state = 37;
                break;

            case 25:

                monsterIndex = 6;
                game.battleTile = 25;
                state = 37;
                break;

            case 26:

                monsterIndex = 7;
                game.battleTile = 26;
                state = 37;
                break;

            case 27:

                monsterIndex = 8;
                game.battleTile = 27;
                state = 37;
                break;

            case 28:

                monsterIndex = 8;
                game.battleTile = 28;
                state = 37;
                break;

            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:

                // Tiles 50–59 give monsters 0–9 without setting battleTile.
                monsterIndex = (byte)(type - 50);
                state = 37;
                break;

            case 81:

                player.hp = player.maxHp;
                auto_msg = "生命全部恢复了！";
                state = 30;
                break;

            case 85:

                // Types 85 and 86 open screen 17 with shopKind 1 or 2; state 10 is set so the roll
                // menu shows on return.
                game.shopKind = 1;
                game.subState = 10; // 返回本画面
                game.setScreen((byte) 17);
                state = 10;
                break;

            case 86:

                game.shopKind = 2;
                game.subState = 10; // 返回本画面
                game.setScreen((byte) 17);
                state = 10;
                break;

            default:

                state = 10;
                break;
        }
    }

    public final void paintFade(Graphics g)
    {
        // Each paint grows a black bar from the top and one from the bottom by 2 pixels; at 28
        // frames each is 56 pixels tall.
        transiton_count += 1;
        g.setColor(0x0);

        g.fillRect(0, 0, 176, transiton_count * 2);
        g.fillRect(0, 208 - transiton_count * 2, 176, transiton_count * 2);

        if (transiton_count >= 28)
        {
            // The chosen monster goes to the canvas as battleLevel before this screen drops its
            // images and screen 15 takes over.
            game.battleLevel = monsterIndex;
            transiton_count = 0;
            dispose();
            game.setScreen((byte) 15);
        }
    }

    public final void randomEvent()
    {
        // The roll indexes autoTalk, which doubles as the event list, so its nine entries line up
        // with cases 0 to 8.
        int r_event = game.randomBelow(autoTalk.length); 
        switch (r_event)
        {
            case 0:
                player.gold += 50;
                break;
            case 1:
                player.gold += 30;
                break;
            case 2:
                // Loses half of hp rounded down: hp 99 loses 49 and keeps 50.
                autoTalk[2] = "被怪物袭击，损失" + (player.hp / 2) + "点生命。";
                player.hp -= player.hp / 2;
                break;
            case 3:
                // Heals half of maxHp, capped at maxHp below.
                autoTalk[3] = "在树下休息，生命恢复" + (player.maxHp / 2) + "点。";
                player.hp += player.maxHp / 2;

                if (player.hp > player.maxHp)
                {
                    player.hp = player.maxHp;
                }
                break;
            case 4:
                player.hp = player.maxHp;
                break;
            case 5:
                // Level 4 gains 20 exp here; case 6 gives double.
                player.exp += player.level * 5;
                autoTalk[5] = "在山中修行，经验值增加" + (player.level * 5) + "点。";
                break;
            case 6:
                player.exp += player.level * 10;
                autoTalk[6] = "与佣兵一起冒险，经验增加" + (player.level * 10) + "点。";
                break;
            case 7:
                player.items[0]++;
                break;
            case 8:
                player.items[4]++;
                break;
        }

        // Entries 0, 1, 4, 7 and 8 are fixed text; the others were just filled above.
        auto_msg = autoTalk[r_event];   // 显示提示信息
        state = 30; // 显示对话框
    }



    // 开场动画

    public final void paintCloseCurtain(Graphics g)
    {
        g.setColor(0x0);


        // Two black bars start at 104 pixels each, covering the screen, and shrink 4 pixels per
        // frame; after 26 frames the state moves to the roll menu.
        if (closeCurtain_count < 26)
        {
            g.fillRect(0, 0, 176, 104 - closeCurtain_count * 4);
            g.fillRect(0, 104 + closeCurtain_count * 4, 176, 104 - closeCurtain_count * 4);

            closeCurtain_count++;
        }
        else
        {
            state = 10;
            closeCurtain_count = 0;
        }
    }

    // 显示HUD
    public final void paintHud(Graphics g)
    {
        // Clips to the header image's height so the HUD stays in the top strip.
        g.setClip(0, 0, 176, topBackground.getHeight());


        g.drawImage(topBackground, 0, 0, Graphics.TOP | Graphics.LEFT);      // 上方背景


        // exp bar
        g.setColor(0xF7941C);
        // Bar width in pixels is expPercent's result, a call that also runs levelUp.
        g.fillRect(4, 17, player.expPercent(), 2);


        game.drawYellowText(g, player.hpText(), 20, 5, Graphics.TOP | Graphics.LEFT);  // 体力


        game.drawYellowText(g, "" + player.level, 98, 5, Graphics.TOP | Graphics.LEFT);    // 等级

        // A slot value of 0 means nothing equipped; otherwise that value is drawn as a frame of
        // goodsSprites.
        if (player.equipped[0] != 0)
        {
            game.goodsSprites.draw(g, player.equipped[0], 120, 5, Graphics.TOP | Graphics.LEFT);  // 装备
        }

        if (player.equipped[1] != 0)
        {
            game.goodsSprites.draw(g, player.equipped[1], 137, 5, Graphics.TOP | Graphics.LEFT);  // 装备
        }

        if (player.equipped[2] != 0)
        {
            game.goodsSprites.draw(g, player.equipped[2], 154, 5, Graphics.TOP | Graphics.LEFT);  // 装备
        }


    }

    public final void dispose()
    {
        // Clears this screen's images and the canvas reference; MapView.face stays loaded, so a
        // later GameScreen skips reloading it.
        topBackground = null;
        dice = null;
        role = null;
        game.gameScreen = null;
        System.gc();
      
    }
}
