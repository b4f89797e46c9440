/*
 * Runs the game's screen loop: a background thread advances tickCount every sleepMillis, passes
 * ticks to the map or battle screen, and repaints, while paint and keyPressed dispatch on the
 * static screenState byte. setScreen moves between states, builds the GameScreen, BattleScreen,
 * GameMenu, ShopMenu or EndScreen objects, and switches the MIDI track. The class also saves and
 * loads PlayerStats plus ten map tiles in one record store. It holds the item catalogues and the
 * current shop list that drawShopList reads, and it offers shared drawing and random-number
 * helpers to the screen classes. The constructor loads every image and resets game data before
 * starting the thread, so the first frames have their images.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import sample.MIDlet_Main;

/**
 * Key codes compared throughout are the raw codes FullCanvas delivers: -1 to -4 for the arrows, -5
 * for the centre key, and -6 and -7 for the left and right soft keys.
 */
public final class WarriorCanvas extends FullCanvas implements Runnable {
    /**
     * The single MIDI player. playMusic closes it before opening another, and hideNotify and
     * showNotify stop and restart it.
     */
    public Player player;
    /**
     * When false, playMusic closes any player and records no track. Title menu item 3 toggles it.
     */
    public boolean soundOn = true;
    /**
     * Id of the track last requested, or -1 for none. playMusic returns early for the same id, so
     * resetting this to -1 forces a restart.
     */
    public int currentMusic = -1;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, tickCount stops, states 10 to
     * 20 neither tick nor paint, and keys sent to states 10, 15 and 20 are dropped.
     */
    public static boolean paused = false;
    /**
     * Pages for state 1, indexed by menuCursor (0..2). drawTextScreen centres eight rows of nine
     * full-width glyphs, so a line longer than that runs past the centred block.
     */
    public final String[][] introTexts = {
            {
                    "　　游戏中左软键确",
                    "定、呼出系统菜单。",
                    "右软键返回、查看人",
                    "物状态。中间确认键",
                    "或数字5键投掷骰子。",
                    "　　阿尔萨斯王子为",
                    "了将自己的子民从亡",
                    "灵军团中解救出来不"
            },
            {
                    "得不疯狂的寻求力量",
                    "的源泉，但是邪恶的",
                    "亡灵军团也为王子布",
                    "下了一个圈套－霜之",
                    "哀嚎，一把锋利的剑",
                    "，王子何去何从，力",
                    "量还是灵魂？获取力",
                    "量的欲望已经将王子"
            },
            {
                    "吞噬……",
                    "",
                    "客服电话：",
                    "000-00000000",
                    "Email：",
                    "service@game.example"
            }
    };

    /**
     * Pages for state 2, indexed by menuCursor (0..1), laid out the same way as introTexts.
     */
    public final String[][] guideTexts = {
            {
                    "游戏攻略：",
                    "　　在游戏中，通过",
                    "掷骰子在大陆上移动",
                    "。你可以在商店中购",
                    "买药品装备，在泉水",
                    "处回复体力。通过打",
                    "倒怪物，你可以累积",
                    "经验并且升级。游戏"
            },
            {
                    "的最终目标是拿到霜",
                    "之哀嚎……并且拯救",
                    "你的子民！",
                    "游戏操作方式：",
                    "方向键/数字",
                    "2/4/6/8键：",
                    "选择人物移动方向。"
            }
    };

    // 主菜单项
    public String[] menuItems = new String[] {
            "开始游戏",
            "读取进度",
            "游戏信息",
            "声音　开",
            "退出游戏"
    };

    /**
     * State codes: -98 and -97 are the splash images, 0 the title, 1 the info pages, 2 the guide
     * pages, 10 gameScreen, 15 battleScreen, 16 gameMenu, 17 shopMenu, 20 endScreen.
     */
    public static byte screenState = -98;

    /**
     * Set to 10 when the map starts and to 15 when a battle starts. drawShopList greys item 20
     * only while it is 15.
     */
    public static byte subState = 0;

    /**
     * 0 when reached from the title and 10 once play has begun. The info and guide pages return to
     * the title (0) or to the game menu (16) according to this value.
     */
    public static byte menuFlag = 0;

    public static byte battleTile = 0;

    /**
     * Passed to the BattleScreen constructor, which runs only on the first entry to state 15.
     */
    public static byte battleLevel = 0;

    /**
     * Passed to GameMenu and ShopMenu. drawShopList draws consumable icons for 1 and equipment
     * icons for 2.
     */
    public static int shopKind = 0;

    public int defaultSleepMillis = 100;

    // 主循环每帧休眠的毫秒数
    public int sleepMillis = 100;

    /**
     * Small plain system font, set on the Graphics at the start of every paint.
     */
    public static final Font font;
    /**
     * Row pitch for all text layout in this class.
     */
    public static final int lineHeight;
    /**
     * Width of one full-width CJK glyph, which drawTextScreen uses to centre its nine-glyph lines.
     */
    public static final int charWidth;

    /**
     * keyPressed drops every key while this is set. playMusic raises it before swapping players.
     */
    public boolean switching = false;

    /**
     * Replaced by resetGameState. It is read and written by saveGame, loadGame, clampGameData and
     * the inventory builders.
     */
    public PlayerStats gameData = null;

    /**
     * Screen-sized map. Ten of its tiles are written into the save record.
     */
    public MapView map = null;

    /**
     * Built on the first entry to state 10 and kept afterwards, so map progress survives battles
     * and menus.
     */
    public GameScreen gameScreen = null;

    /**
     * Rebuilt on every entry to state 20.
     */
    public EndScreen endScreen = null;

    /**
     * Built on the first entry to state 15. Later entries reuse the same object.
     */
    public BattleScreen battleScreen = null;

    /**
     * Rebuilt on every entry to state 16, using the current shopKind.
     */
    public GameMenu gameMenu = null;

    /**
     * Built on the first entry to state 17 and reused afterwards.
     */
    public ShopMenu shopMenu = null;

    public Thread thread;

    /**
     * Frame layout passed to Sprite.create for both digit sheets.
     */
    public final int[] digitSize;

    /**
     * Frame layout for the goods sheet. Its frames are indexed by item id, the position in
     * itemNames.
     */
    public final int[] goodsSize;

    public Sprite goodsSprites;

    /**
     * Whichever of the green or yellow digit sets drawNumberText selected last.
     */
    public Sprite activeDigits;

    public Sprite greenDigits;

    public Sprite yellowDigits;

    /**
     * Two-frame page arrow. drawTextScreen alternates the frames through animFrame.
     */
    public Sprite arrowSprite;

    /**
     * Frames 0 to 3 are drawn in the bottom corners by drawButtonBar.
     */
    public Sprite buttonSprite;

    /**
     * 16 px tile for the outer ring that drawBackground draws.
     */
    public Image borderTile;

    /**
     * Inner fill tile used when drawBackground gets 2.
     */
    public Image innerTileA;

    /**
     * Inner fill tile used for any other value, including the default 3.
     */
    public Image innerTileB;

    /**
     * Drawn twice on the title screen, bobbing with tickCount.
     */
    public Image coverDropImage;

    /**
     * Released when the map starts and reloaded by setScreen(0) if null.
     */
    public Image coverImage;

    /**
     * Shown in state -98. It is released by the first key pressed on the title.
     */
    public Image splashImage1;

    /**
     * Shown in state -97 and released with splashImage1.
     */
    public Image splashImage2;

    /**
     * Price of each item id, parallel to itemNames (21 entries). The inventory sells at half these
     * values.
     */
    public static final int[] itemPrices = {
            100, 300, 500, 800, 500, 100, 200, 500, 1000, 1000, 100, 200, 500, 1000, 1000, 1000, 1000, 200, 500,
            1000, 100
    };

    /**
     * Item id is the index here. It is the same index used in gameData.items and as the goods
     * frame.
     */
    public static final String[] itemNames = {
            "药草", "回复药", "弟切草", "太坦药", "凤凰羽",
            "铜剑", "长铁剑", "护手剑", "雷切剑", "哀霜剑",
            "碎布甲", "皮甲", "链子甲", "黄金甲",
            "圣铠", "金指环", "学知链", "火球术", "召雷术", "爆炎术",
            "卢石"
    };

    /**
     * Consumable shop list (shopKind 1). Rows 0 to 4 are item ids 0 to 4 and rows 5 to 10 are ids
     * 15 to 20, the mapping drawShopList uses for icons.
     */
    public static final String[] consumableNames = {
            "药草", "回复药", "弟切草", "太坦药", "凤凰羽", "金指环", "学知链", "火球术", "召雷术", "爆炎术",
            "卢石"
    };

    /**
     * Equipment shop list (shopKind 2). Rows 0 to 3 are item ids 5 to 8 and rows 4 to 7 are ids 10
     * to 13.
     */
    public static final String[] equipmentNames = {
            "铜剑", "长铁剑", "护手剑", "雷切剑", "碎布甲", "皮甲", "链子甲", "黄金甲"
    };

    /**
     * Parallel to consumableNames. Each value equals itemPrices at the mapped item id, for example
     * row 5 gives id 15 at 1000.
     */
    public static final int[] consumablePrices = {
            100, 300, 500, 800, 500, 1000, 1000, 200, 500, 1000, 100
    };

    /**
     * Parallel to equipmentNames, and equal to itemPrices for ids 5 to 8 and 10 to 13.
     */
    public static final int[] equipmentPrices = { 100, 200, 500, 1000, 100, 200, 500, 1000 };

    /**
     * Column headers drawn by drawShopList. The count header is blanked in buy mode.
     */
    public static String headerItem = "物品";
    public static String headerPrice = "价格";
    public static String headerCount = "数量";

    /**
     * List that drawShopList shows. It is swapped by openConsumableShop, openEquipmentShop and
     * openInventory.
     */
    public static String[] currentList = itemNames;
    /**
     * Row prices, parallel to currentList.
     */
    public static int[] currentPrices = itemPrices;
    /**
     * Row counts. They are zeroed for shops so no count is drawn, and filled with owned counts for
     * the inventory.
     */
    public static int[] currentCounts = new int[itemNames.length];

    /**
     * Maps an inventory row to its item id. buildAvailableNames rewrites only the first n entries,
     * where n is the number of owned item kinds.
     */
    public int[] inventoryIndex;
    /**
     * Ticks since start, frozen while paused. The splash timings and the cover bob read it.
     */
    public static long tickCount = 0L;

    /**
     * Selected title-menu entry, cycled by wrapIndex over the five items.
     */
    public int menuIndex;
    public static Random random = new Random();

    /**
     * Page index on the info and guide screens.
     */
    public int menuCursor;
    /**
     * Grows by one on each drawTextScreen call, so the arrow frame flips every repaint.
     */
    public int animFrame;
    /**
     * True for shop lists, false for the inventory. It picks the icon mapping in drawShopList.
     */
    public static boolean buyMode = false;
    /**
     * First list entry at the top of the five-row window in drawShopList.
     */
    public int scrollOffset;
    /**
     * Top-left corner of the shop panel, set to (28, 16) by the constructor.
     */
    public int panelX;
    public int panelY;

    public final void run() {
        try {
            while (true) {
                // Freezing the counter while paused also freezes the splash timers below.
                if (! paused) {
                    ++tickCount;
                }
                switch (screenState) {
                    case -98:
                        // At the default 100 ms per tick, the first splash stays for about 5 s,
                        // plus paint time.
                        if (!paused && tickCount >= 50L) {
                            screenState = -97;
                        }
                        break;
                    case -97:
                        if (!paused && tickCount >= 90L) {
                            // The second splash lasts until tick 90, about 4 s more, and then the
                            // title is set up.
                            setScreen((byte) 0);
                        }
                        break;
                    case 0:
                    case 1:
                    case 2:
                    // Title, info, guide and unknown states change only through keys.
                    default:
                        break;
                    case 10:
                        if (!paused && gameScreen != null) {
                            gameScreen.run(tickCount);
                        }
                        break;
                    case 15:
                        if (!paused && battleScreen != null) {
                            battleScreen.onTick(tickCount);
                        }
                        break;
                    case 16:
                        break;
                    case 17:
                        break;
                    case 20:
                        break;
                }
                // sleepMillis is read on every pass, so a change takes effect on the next frame.
                // The repaint follows the tick it shows.
                Thread.sleep(sleepMillis);
                repaint();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The screen is a fixed 176x208, and (88, 104) is its centre.
     * States 10 to 20 draw nothing while paused.
     */
    public final void paint(Graphics g) {
        // States 1 and 2 draw with this font through drawTextScreen.
        g.setFont(font);

        switch (screenState) {
            case -98:
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(splashImage1, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                return;
            case -97:
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(splashImage2, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 0:
                drawCover(g);
                return;
            case 10:
                if (paused) {
                    return;
                }

                gameScreen.paint(g);
                return;
            case 15:
                if (paused) {
                    return;
                }
                battleScreen.paint(g);
                return;
            case 16:
                if (paused) {
                    return;
                }
                gameMenu.paint(g);
                return;
            case 17:
                if (paused) {
                    return;
                }
                shopMenu.paint(g);
                return;
            case 20:
                if (paused) {
                    return;
                }
                endScreen.paint(g);
                return;
            case 1:
                // keyPressed keeps menuCursor in 0..2 for this state.
                drawTextScreen(g, introTexts[menuCursor]);
                return;
            case 2:
                // keyPressed keeps menuCursor in 0..1 for this state.
                drawTextScreen(g, guideTexts[menuCursor]);
                return;

            default:
                return;
        }
    }

    public final void keyPressed(int action) {
        // Keys are ignored while playMusic is swapping players.
        if (switching) {
            return;
        }

        switch (screenState) {
            case 0:
                // Pressing any key here marks the info pages as opened from the title.
                menuFlag = 0;
                subState = 10;
                // Up and down cycle the single visible entry. Other keys leave it unchanged.
                menuIndex = wrapIndex(action, menuIndex, menuItems.length);
                // Both the left soft key (-6) and the centre key (-5) confirm.
                if (action == -6 || action == -5) {
                    switch (menuIndex) {
                        case 0:
                            // Fresh stats and map must exist before state 10 builds or uses them.
                            resetGameState();
                            setScreen((byte) 10);
                            break;
                        case 1:
                            // loadGame writes into gameData and map, so they are created first.
                            // Its result is ignored here, so a failed load starts from the fresh
                            // state.
                            resetGameState();
                            loadGame();
                            setScreen((byte) 10);
                            break;
                        case 2:
                            setScreen((byte) 1);
                            break;
                        case 3:
                            // Clearing currentMusic makes playMusic restart the title track when
                            // sound turns on, or close the player when it turns off.
                            soundOn = !soundOn;
                            currentMusic = -1;
                            playMusic(0, true);
                            break;
                        case 4:
                            MIDlet_Main.exitGame();
                            break;
                    }
                }
                // The splash images are not needed once the title takes keys, so they are dropped
                // for the collector.
                splashImage1 = null;
                splashImage2 = null;
                System.gc();
                return;

            case 1:
                menuCursor = wrapIndex(action, menuCursor, 3);
                // The right soft key (-7) leaves the pages. Other keys only turn them.
                if (action == -7) {
                    if (menuFlag == 0) {
                        setScreen((byte) 0);
                    } else if (menuFlag == 10) {
                        setScreen((byte) 16);
                    }
                    // The next visit starts at the first page.
                    menuCursor = 0;
                    return;
                }
                break;
            case 2:
                // The guide has two pages.
                menuCursor = wrapIndex(action, menuCursor, 2);
                if (action == -7) {
                    if (menuFlag == 0) {
                        setScreen((byte) 0);
                    } else if (menuFlag == 10) {
                        setScreen((byte) 16);
                    }
                    menuCursor = 0;
                    return;
                }
                break;
            case 10:
                if (paused) {
                    return;
                }
                // The map screen gets keys only while not paused.
                gameScreen.keyPressed(action);
                return;
            case 15:
                if (paused) {
                    return;
                }
                battleScreen.onKey(action);
                return;
            case 16:
                // The game menu and shop still take keys while paused, although they draw nothing
                // then.
                gameMenu.onKey(action);
                return;
            case 17:
                shopMenu.keyPressed(action);
                return;
            case 20:
                if (paused) {
                    return;
                }
                endScreen.skip(action);
                return;

            default:
                return;
        }
    }

    public final void setScreen(byte state) {
        // The state changes before any setup, so the thread may tick or paint the new state while
        // setup is still running.
        screenState = state;

        switch (state) {
            case 0:
                try {
                    if (coverImage == null) {
                        // Reloaded because entering state 10 sets it to null.
                        coverImage = Image.createImage("/pics/cover.png");
                    }
                    playMusic(0, true);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 10:
                // menuFlag 10 makes the info and guide pages return to the game menu from now on.
                subState = 10;
                menuFlag = 10;
                playMusic(1, true);
                // The cover image is not drawn on the map, so its memory is released.
                coverImage = null;
                System.gc();

                // An existing gameScreen is kept, so the previous map position and state carry
                // over.
                if (gameScreen == null) {
                    gameScreen = new GameScreen(this);
                    return;
                }
                break;
            case 15:
                subState = 15;
                playMusic(2, true);
                if (battleScreen == null) {
                    // Built only once, so battleLevel is read only on the first battle.
                    battleScreen = new BattleScreen(this, battleLevel);
                    return;
                }
                break;
            case 16:
                gameMenu = null;
                // Rebuilt every time so that it picks up the current shopKind.
                gameMenu = new GameMenu(this, shopKind);
                return;
            case 17:
                if (shopMenu == null) {
                    // Built once. Later visits reuse it with the shopKind it was first given.
                    shopMenu = new ShopMenu(this, shopKind);
                    return;
                }
                break;
            case 20:
                playMusic(0, true);
                endScreen = null;
                // A fresh EndScreen starts its sequence from the beginning.
                endScreen = new EndScreen(this);
                break;

        }
    }

    /**
     * Record layout: int 0, each items int, each equipped int, each spawnTable byte, twelve ints
     * (level through y), facing and frameBase bytes, two booleans, ten tile bytes, then int 1.
     * Array lengths are not stored, so loadGame must read the same fields in the same order.
     */
    public final boolean saveGame() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        int j = 0;

        try {
            // A leading int that loadGame reads and discards.
            dos.writeInt(0);

            for (j = 0; j < gameData.items.length; j++) {
                dos.writeInt(gameData.items[j]);
            }
            for (j = 0; j < gameData.equipped.length; j++) {
                dos.writeInt(gameData.equipped[j]);
            }
            for (j = 0; j < gameData.spawnTable.length; j++) {
                dos.writeByte(gameData.spawnTable[j]);
            }

            dos.writeInt(gameData.level);
            dos.writeInt(gameData.gold);
            dos.writeInt(gameData.maxHp);
            dos.writeInt(gameData.hp);
            dos.writeInt(gameData.attack);
            dos.writeInt(gameData.attackBonus);
            dos.writeInt(gameData.defense);
            dos.writeInt(gameData.defenseBonus);
            dos.writeInt(gameData.exp);
            dos.writeInt(gameData.expPrev);
            dos.writeInt(gameData.x);
            dos.writeInt(gameData.y);
            dos.writeByte(gameData.facing);
            dos.writeByte(gameData.frameBase);
            dos.writeBoolean(gameData.hasGoldBonus);
            dos.writeBoolean(gameData.hasExpBonus);

            // Only these ten fixed map cells are saved. loadGame restores the same cells in the
            // same order.
            dos.writeByte(map.tiles[16][8]);
            dos.writeByte(map.tiles[10][12]);
            dos.writeByte(map.tiles[22][14]);
            dos.writeByte(map.tiles[12][28]);
            dos.writeByte(map.tiles[17][32]);
            dos.writeByte(map.tiles[3][34]);
            dos.writeByte(map.tiles[12][55]);
            dos.writeByte(map.tiles[23][53]);
            dos.writeByte(map.tiles[12][21]);
            dos.writeByte(map.tiles[12][42]);

            // A trailing int that loadGame reads and discards.
            dos.writeInt(1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // Deleting first leaves the store with exactly the one record added below. A not-found
            // error just means this is the first save.
            RecordStore.deleteRecordStore("WarriorIII");
        } catch (RecordStoreNotFoundException e) {
        } catch (Exception e) {
            return false;
        }

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("WarriorIII", true);
            // Each toByteArray call returns the same bytes, so the offset and length match.
            rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // Closing here lets the next save delete the store.
            closeStore(rs);
            return false;
        }

        return true;
    }

    public final boolean loadGame() {
        RecordStore rs = null;
        RecordEnumeration re = null;

        try {
            // false means a missing store throws and the method returns false instead of creating
            // one.
            rs = RecordStore.openRecordStore("WarriorIII", false);
            // saveGame keeps a single record, so the first record from the enumeration is the
            // save.
            re = rs.enumerateRecords(null, null, false);
            byte[] record = re.nextRecord();
            // Closed as soon as the bytes are in hand. All parsing works on the in-memory copy.
            rs.closeRecordStore();

            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);

            int j = 0;

            // Leading int written by saveGame.
            dis.readInt();

            for (j = 0; j < gameData.items.length; j++) {
                gameData.items[j] = dis.readInt();
            }

            for (j = 0; j < gameData.equipped.length; j++) {
                gameData.equipped[j] = dis.readInt();
            }

            for (j = 0; j < gameData.spawnTable.length; j++) {
                gameData.spawnTable[j] = dis.readByte();
            }

            gameData.level = dis.readInt();
            gameData.gold = dis.readInt();
            gameData.maxHp = dis.readInt();
            gameData.hp = dis.readInt();
            gameData.attack = dis.readInt();
            gameData.attackBonus = dis.readInt();
            gameData.defense = dis.readInt();
            gameData.defenseBonus = dis.readInt();
            gameData.exp = dis.readInt();
            gameData.expPrev = dis.readInt();
            gameData.x = dis.readInt();
            gameData.y = dis.readInt();
            gameData.facing = dis.readByte();
            gameData.frameBase = dis.readByte();
            gameData.hasGoldBonus = dis.readBoolean();
            gameData.hasExpBonus = dis.readBoolean();

            map.tiles[16][8] = dis.readByte();
            map.tiles[10][12] = dis.readByte();
            map.tiles[22][14] = dis.readByte();
            map.tiles[12][28] = dis.readByte();
            map.tiles[17][32] = dis.readByte();
            map.tiles[3][34] = dis.readByte();
            map.tiles[12][55] = dis.readByte();
            map.tiles[23][53] = dis.readByte();
            map.tiles[12][21] = dis.readByte();
            map.tiles[12][42] = dis.readByte();

            // Trailing int written by saveGame.
            dis.readInt();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // An empty store fails before the close above, and saveGame can't delete it while open.
            closeStore(rs);
            return false;
        }
    }

    /** Closes a store that a failed save or load left open; one already closed is left be. */
    private static void closeStore(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Values are clamped before writing, so the record holds the clamped values. Returns a success
     * or failure message for display.
     */
    public final String saveGameWithMessage() {
        String msg = null;

        clampGameData();

        if (saveGame()) {
            msg = "存储游戏成功！";
        } else {
            msg = "存储游戏失败！";
        }

        return msg;
    }

    public final String loadGameWithMessage() {
        String msg = null;

        // A missing store or a short record yields the failure message.
        if (loadGame()) {
            msg = "读取游戏成功！";
        } else {
            msg = "读取游戏失败！";
        }

        // Runs whether or not the load succeeded, so fresh or partly loaded data also ends up
        // within range.
        clampGameData();

        return msg;
    }

    public final void clampGameData() {
        int i = 0;

        for (i = 0; i < gameData.items.length; i++) {
            // Item counts below 0 become 0, and counts above 100 are set to 99.
            if (gameData.items[i] < 0) {
                gameData.items[i] = 0;
            } else if (gameData.items[i] > 100) {
                gameData.items[i] = 99;
            }
        }

        // Equipped entries are item ids. Negative ids become 0, and ids above items.length become
        // the last id.
        for (i = 0; i < gameData.equipped.length; i++) {
            if (gameData.equipped[i] < 0) {
                gameData.equipped[i] = 0;
            } else if (gameData.equipped[i] > gameData.items.length) {
                gameData.equipped[i] = gameData.items.length - 1;
            }
        }

        // maxHp is capped before hp is compared with it. For example, maxHp 1200 and hp 1100 end
        // as 999 and 999.
        if (gameData.maxHp >= 999) {
            gameData.maxHp = 999;
        }

        if (gameData.hp > gameData.maxHp) {
            gameData.hp = gameData.maxHp;
        }

        // A negative hp is raised to 0.
        if (gameData.hp <= 0) {
            gameData.hp = 0;
        }
    }

    public final void resetGameState() {
        gameData = null;
        gameData = new PlayerStats();
        map = null;
        // The map is sized to the 176x208 screen.
        map = new MapView(176, 208);
    }

    public final void drawTextPanel(Graphics g, String text) {
        // A 110x73 frame centred horizontally (37 + 55 = 92 is near the 88 centre). Text starts at
        // (44, 80), just inside its 4 px border.
        drawFrame(g, 37, 72, 110, 73);
        drawWrappedText(g, text, 8, 44, 80);
    }

    public final void drawWrappedText(Graphics g, String text, int maxWidth, int x, int y) {
        // Grows the substring [start, end) one character at a time. When it exceeds limit px, it
        // draws the substring without its last character and starts the next line at that
        // character.
        int lineIndex = 0;
        int start = 0;
        int end = 1;

        // Wrap width in pixels. It fits inside the 102 px interior of drawTextPanel's frame.
        int limit = 100;

        // 超出宽度时把前一个字符之前的部分画成一行
        for (; end <= text.length(); end++) {
            String line = text.substring(start, end);

            if (font.stringWidth(line) > limit) {
                String rest = text.substring(start, end - 1);
                // Once the loop increments end, the new line begins with just the character that
                // overflowed.
                end = start = end - 1;
                g.drawString(rest, x, y + lineIndex * lineHeight, Graphics.TOP | Graphics.LEFT);
                lineIndex++;
            }
        }

        // The loop exits with end equal to length + 1, so this draws the remainder up to the end.
        // Empty text draws an empty string.
        String endline = text.substring(start, end - 1);
        g.drawString(endline, x, y + lineIndex * lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawMenu(Graphics g, int selectedIndex, String[] items, int buttonMode) {
        // items[0] is a title drawn in its own colour, and items[1..] are the choices.
        int halfFontHeight = lineHeight / 2;
        // One row per item plus one spare row for padding. For example, 4 items at a 13 px row
        // give a 65 px box starting at y (208 - 65) / 2 = 71.
        int height = (items.length + 1) * lineHeight;

        int startY = (208 - height) / 2;
        int startX = 37;

        int boxWidth = 101;
        int boxHeight = height;

        // Half a row of top padding plus a pixel inside the frame.
        int top = startY + halfFontHeight + 1;
        drawFrame(g, startX, startY, boxWidth, boxHeight);
        g.setColor(16711680);
        g.drawString(items[0], 88, top, Graphics.TOP | Graphics.HCENTER);

        // selectedIndex counts choices from 0 (that is items[1]), so the box sits one row below
        // the title. Pass -1 for no highlight.
        if (selectedIndex != -1) {
            g.drawRect(42, top - 2 + (selectedIndex + 1) * lineHeight, 91, lineHeight);
        }

        g.setColor(16773632);

        for (int i = 1; i < items.length; i++) {
            g.drawString(items[i], 88, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }

        // buttonMode is passed straight to drawButtonBar.
        drawButtonBar(g, buttonMode);
    }

    public final void drawButtonBar(Graphics g, int kind) {
        // Kinds 0 and 2 draw that frame bottom-left, 1 and 3 bottom-right, 10 draws frames 0 and 1
        // in both corners, and 23 or 32 draw frames 2 and 3. Other kinds draw nothing.
        switch (kind) {
            case 0:
            case 2:
                buttonSprite.draw(g, kind, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 1:
            case 3:
                buttonSprite.draw(g, kind, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 10:
                buttonSprite.draw(g, 0, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                buttonSprite.draw(g, 1, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 32:
            case 23:
                buttonSprite.draw(g, 2, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                buttonSprite.draw(g, 3, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }
    }

    public final void drawCover(Graphics g) {
        // The label is refreshed every frame, so it follows soundOn without other bookkeeping.
        if (!soundOn) {
            menuItems[3] = "声音　关";
        } else {
            menuItems[3] = "声音　开";
        }

        g.setColor(16777215);

        g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // tickCount % 3 lifts both images by 0, 1 or 2 px in turn, giving the bob.
        g.drawImage(coverDropImage, 25, 188 - (int) (tickCount % 3L), Graphics.TOP | Graphics.LEFT);
        g.drawImage(coverDropImage, 143, 188 - (int) (tickCount % 3L), Graphics.TOP | Graphics.LEFT);
        // Only the selected entry is shown. Up and down in keyPressed cycle it.
        g.drawString(menuItems[menuIndex], 88, 198, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void drawFrame(Graphics g, int x, int y, int w, int h) {
        // Three nested fills, each inset by 2 px, leave a two-ring border. w and h must exceed 8
        // for the inner fill to show.
        g.setColor(0);
        g.fillRect(x, y, w, h);

        g.setColor(10910801);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);

        g.setColor(9723169);
        g.fillRect(x + 4, y + 4, w - 8, h - 8);

        // Leaves this colour set for text that callers draw inside the frame.
        g.setColor(16773632);
    }

    public final int wrapIndex(int action, int index, int count) {
        // -1 steps back and -2 steps forward. Any other action leaves the index unchanged.
        if (action == -1) {
            index--;
            // Adding count keeps the value non-negative before %, so 0 going up in a list of 5
            // gives -1 + 5 = 4. count must be positive and index must start in 0..count-1.
            index += count;
        }

        if (action == -2) {
            index++;
        }

        // Going down from the last entry wraps, for example (4 + 1) % 5 = 0.
        index %= count;

        return index;
    }

    public static final int nextPositiveRandom() {
        int n = random.nextInt();

        // Negative results are negated so that the callers' % gives non-negative values.
        if (n < 0) {
            n = -n;
        }

        return n;
    }

    public static final int randomBelow(int bound) {
        // Yields 0..bound-1 for a positive bound.
        return nextPositiveRandom() % bound;
    }

    /**
     * Yields values from low to high, both included. For example, randomRange(2, 5) gives 0..3
     * plus 2, that is 2..5.
     */
    public static final int randomRange(int low, int high) {
        return nextPositiveRandom() % (high - low + 1) + low;
    }

    public final void drawDefaultBackground(Graphics g) {
        // Tile choice 3 selects innerTileB.
        drawBackground(g, 3);
    }

    public final void drawBackground(Graphics g, int whichTile) {
        // top and bottom rows
        for (int i = 0; i < 11; i++) {
            g.drawImage(borderTile, i * 16, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(borderTile, i * 16, 192, Graphics.TOP | Graphics.LEFT);
        }

        // middle tiles
        for (int row = 1; row < 12; row++) {
            // A 9x11 inner area from (16, 16) to (160, 192) fills everything between the borders.
            for (int col = 1; col < 10; col++) {
                if (whichTile == 2) {
                    g.drawImage(innerTileA, col * 16, row * 16, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(innerTileB, col * 16, row * 16, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // side columns
        for (int j = 0; j < 13; j++) {
            g.drawImage(borderTile, 0, j * 16, Graphics.TOP | Graphics.LEFT);
            g.drawImage(borderTile, 160, j * 16, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawTextScreen(Graphics g, String[] lines) {
        drawBackground(g, 3);

        g.setColor(16777215);
        for (int i = 0; i < lines.length; i++) {
            // x centres nine glyph columns and y centres eight rows. For example, a 12 px glyph
            // and a 13 px row give x = 34 and a top at y = 52.
            g.drawString(lines[i], (176 - charWidth * 9) / 2,
                    (208 - 8 * lineHeight) / 2 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        // blinking page arrow
        arrowSprite.draw(g, animFrame++ % 2, 88, 204, Graphics.BOTTOM | Graphics.HCENTER);
        // bottom right button
        drawButtonBar(g, 1);
    }

    public final void drawYellowText(Graphics g, String text, int x, int y, int anchor) {
        // This colour is not 65280, so drawNumberText picks the yellow set.
        drawNumberText(g, 16776960, text, x, y, anchor);
    }

    /**
     * Each glyph is 7 px wide. TOP | RIGHT moves x left by the full width, and TOP | HCENTER by
     * half of it, so "123" moves 21 / 2 = 10 px. y is not adjusted. Frames 0-9
     * are the digits and 10-13 are '+', '-', '*' and '/', so no other characters can be drawn.
     * 65280 (0x00FF00) selects the green set; any other colour selects the yellow one.
     */
    public final void drawNumberText(Graphics g, int color, String text, int x, int y, int anchor) {
        int len = text.length();

        // The anchors are compared exactly, so any other combination is drawn as TOP | LEFT.
        if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
            x -= len * 7;
        }

        if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
            x -= len * 7 / 2;
        }

        if (color == 65280) {
            activeDigits = greenDigits;
        } else {
            activeDigits = yellowDigits;
        }

        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == '+') {
                activeDigits.draw(g, 10, x + i * 7, y, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (text.charAt(i) == '-') {
                activeDigits.draw(g, 11, x + i * 7, y, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (text.charAt(i) == '*') {
                activeDigits.draw(g, 12, x + i * 7, y, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (text.charAt(i) == '/') {
                activeDigits.draw(g, 13, x + i * 7, y, Graphics.TOP | Graphics.LEFT);
                continue;
            }

            // Any other character is drawn as frame charAt(i) - '0'.
            activeDigits.draw(g, text.charAt(i) - '0', x + i * 7, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void playMusic(int musicId, boolean loop) {
        // With sound off, any player is released, and currentMusic is cleared so turning sound on
        // replays.
        if (!soundOn) {
            if (player != null) {
                player.close();
                player = null;
            }
            currentMusic = -1;
            return;
        }

        // Re-entering a state that wants the same track does not restart it.
        if (currentMusic == musicId) {
            return;
        }

        switching = true;

        if (player != null) {
            player.close();
            player = null;
        }

        try {
            String resPath = "";
            InputStream stream;

            // Ids 0, 1 and 2 pick the three MIDI resources.
            switch (musicId) {
                case 0:
                    resPath = "/res/menu.mid";
                    break;
                case 1:
                    resPath = "/res/demo.mid";
                    break;
                case 2:
                    resPath = "/res/fight.mid";
                    break;
                // -1 stops here, after the old player was closed, so nothing plays.
                case -1:
                    return;
                default:
                    break;
            }

            stream = getClass().getResourceAsStream(resPath);

            if (player != null) {
                player.close();
            }

            player = Manager.createPlayer(stream, "audio/midi");

            if (loop) {
                // A loop count of -1 repeats the track indefinitely.
                player.setLoopCount(-1);
            }

            player.start();
        } catch (Exception e) {

        }

        // Both lines run even when the player failed, so a failed id is not retried until
        // currentMusic is reset.
        switching = false;
        currentMusic = musicId;
    }

    /**
     * The platform calls this when the canvas is hidden. Stopping the music and setting paused
     * freezes ticks, painting and most keys.
     */
    public final void hideNotify() {
        try {
            if (player != null) {
                player.stop();
            }
            paused = true;
        } catch (Exception e) {

        }
    }

    /**
     * The platform calls this when the canvas is shown again. It resumes the player from where it
     * stopped.
     */
    public final void showNotify() {
        try {
            if (player != null) {
                player.start();
            }
            paused = false;
        } catch (Exception e) {

        }
    }

    // 数字键 2/4/5/6/8 与对应的方向键、确认键等价
    public static final boolean keyMatches(int pad, int action) {
        boolean result = false;

        // True only when action is the arrow or select code of pad's group: KEY_NUM2 and -1 go
        // with -1, KEY_NUM8 and -2 with -2, KEY_NUM4 and -3 with -3, KEY_NUM6 and -4 with -4,
        // KEY_NUM5 and -5 with -5. The soft keys match only themselves.
        switch (pad) {
            case KEY_NUM2:
            case -1:
                if (action == -1) {
                    result = true;
                }
                break;
            case -2:
            case KEY_NUM8:
                if (action == -2) {
                    result = true;
                }
                break;
            case KEY_NUM4:
            case -3:
                if (action == -3) {
                    result = true;
                }
                break;
            case -4:
            case KEY_NUM6:
                if (action == -4) {
                    result = true;
                }
                break;
            case -5:
            case KEY_NUM5:
                if (action == -5) {
                    result = true;
                }
                break;
            case -6:
                if (action == -6) {
                    result = true;
                }
                break;
            case -7:
                if (action == -7) {
                    result = true;
                }
                break;
        }

        // A pad code outside the listed groups gives false.
        return result;
    }

    public final String[] buildAvailableNames() {
        // Two passes: the first counts owned kinds to size the array, and the second fills names
        // and inventoryIndex in item-id order.
        int count = 0;
        for (int i = 0; i < gameData.items.length; i++) {
            if (gameData.items[i] > 0) {
                count++;
            }
        }

        if (count > 0) {
            String[] list = new String[count];
            int j = 0;

            for (int i = 0; i < gameData.items.length; i++) {
                if (gameData.items[i] > 0) {
                    list[j] = itemNames[i];
                    // For example, items[0] = 3 and items[5] = 1 give names {itemNames[0],
                    // itemNames[5]} and inventoryIndex {0, 5}.
                    inventoryIndex[j] = i;
                    j++;
                }
            }

            return list;
        } else {
            // null signals an empty inventory, which openInventory checks.
            return null;
        }
    }

    public final int[] buildAvailablePrices() {
        // Sized to the whole catalogue, so it can be indexed as far as inventoryIndex.
        int count = itemNames.length;
        int[] prices = new int[count];

        for (int i = 0; i < inventoryIndex.length; i++) {
            int ownerIndex = inventoryIndex[i];
            prices[i] = itemPrices[ownerIndex];
            // Integer halving gives the resale price, for example id 5 at 100 sells for 50.
            prices[i] /= 2;
        }

        return prices;
    }

    public final void openConsumableShop() {
        // buyMode selects shop icons in drawShopList.
        buyMode = true;
        headerItem = "物品";
        headerPrice = "价格";
        headerCount = "";
        currentList = consumableNames;
        currentPrices = consumablePrices;

        // Zero counts keep drawShopList from drawing the count column.
        for (int i = 0; i < currentCounts.length; i++) {
            currentCounts[i] = 0;
        }
    }

    public final void openEquipmentShop() {
        buyMode = true;
        headerItem = "物品";
        headerPrice = "价格";
        headerCount = "";
        currentList = equipmentNames;
        currentPrices = equipmentPrices;

        for (int i = 0; i < currentCounts.length; i++) {
            currentCounts[i] = 0;
        }
    }

    /**
     * Returns false when nothing is owned, leaving currentList null. drawShopList reads
     * currentList.length, so it needs a true result first.
     */
    public final boolean openInventory() {
        buyMode = false;
        headerItem = "物品";
        headerPrice = "价格";
        headerCount = "数量";
        currentList = buildAvailableNames();

        if (currentList == null) {
            return false;
        } else {
            currentPrices = buildAvailablePrices();
            for (int i = 0; i < currentCounts.length; i++) {
                // Counts follow inventoryIndex, so row i shows the owned amount of its item id.
                currentCounts[i] = gameData.items[inventoryIndex[i]];
            }
            return true;
        }
    }

    public final void drawShopList(Graphics g, int cursorPos) {
        drawDefaultBackground(g);
        g.setColor(16777215);

        // The gold line sits below the header row and seven list rows.
        int infoY = panelY + 20 + 7 * lineHeight + 3;
        String info = "现有 " + gameData.gold + " G";
        g.drawString(info, 88, infoY, Graphics.BOTTOM | Graphics.HCENTER);

        int headerY = panelY + 20;
        g.drawString(headerItem, panelX, headerY, Graphics.TOP | Graphics.LEFT);
        g.drawString(headerPrice, 70 + panelX, headerY, Graphics.TOP | Graphics.LEFT);
        g.drawString(headerCount, 96 + panelX, headerY, Graphics.TOP | Graphics.LEFT);

        int limit = currentList.length;
        int visibleRows = 5;

        // Moving the cursor above the window pulls the window up to it.
        if (cursorPos < scrollOffset) {
            scrollOffset = cursorPos;
        } else if (scrollOffset < cursorPos - limit - 1) {
            scrollOffset = cursorPos - limit - 1;
        }
        int rowH = lineHeight;
        int boxX = panelX;
        int boxY = panelY + 38;

        int boxW = 120;
        int boxH = visibleRows * rowH;
        g.setColor(9797978);
        g.fillRect(boxX, boxY, boxW, boxH);
        g.setColor(16776960);
        g.drawRect(boxX, boxY, boxW, boxH);

        // Places the highlight. For example, with 11 entries and scrollOffset 0, cursor 5 gives
        // localOffset 2 and highlight row 3. Cursor 10 (the last) gives localOffset 6 and row 4,
        // and cursor 1 gives localOffset 0 and row 1.
        int linesToDraw = cursorPos - scrollOffset;
        int localOffset = linesToDraw - 3;
        if (linesToDraw >= limit - 1) {
            localOffset = linesToDraw - 4;
        }
        if (localOffset < 0) {
            localOffset = 0;
        }
        int hlY = linesToDraw - localOffset;
        int hlX = panelX;
        boxY = panelY + 38 + hlY * lineHeight;
        g.setColor(235337);
        g.fillRect(hlX, boxY, 120, lineHeight);

        g.setColor(16777215);

        for (int l = 0; l < limit; l++) {
            // Icons are drawn only for the five visible rows, starting at entry scrollOffset +
            // localOffset.
            if (l > 4) {
                continue;
            }
            if (buyMode) {
                // Maps a consumable row to its item id for the goods frame, the same mapping
                // described at consumableNames.
                if (shopKind == 1) {
                    int iconIndex = 0;
                    switch (scrollOffset + l + localOffset) {
                        case 0:
                            iconIndex = 0;
                            break;
                        case 1:
                            iconIndex = 1;
                            break;
                        case 2:
                            iconIndex = 2;
                            break;
                        case 3:
                            iconIndex = 3;
                            break;
                        case 5:
                            iconIndex = 15;
                            break;
                        case 6:
                            iconIndex = 16;
                            break;
                        case 7:
                            iconIndex = 17;
                            break;
                        case 8:
                            iconIndex = 18;
                            break;
                        case 9:
                            iconIndex = 19;
                            break;
                        case 10:
                            iconIndex = 20;
                            break;
                        case 4:
                            iconIndex = 4;
                            break;
                    }

                    goodsSprites.draw(g, iconIndex, 4 + panelX, panelY + 40 + l * lineHeight, Graphics.TOP | Graphics.LEFT);
                }

                // Maps an equipment row to its item id, skipping id 9.
                if (shopKind == 2) {
                    int iconIndex = 0;
                    switch (scrollOffset + l + localOffset) {
                        case 0:
                            iconIndex = 5;
                            break;
                        case 1:
                            iconIndex = 6;
                            break;
                        case 2:
                            iconIndex = 7;
                            break;
                        case 3:
                            iconIndex = 8;
                            break;
                        case 6:
                            iconIndex = 12;
                            break;
                        case 7:
                            iconIndex = 13;
                            break;
                        case 4:
                            iconIndex = 10;
                            break;
                        case 5:
                            iconIndex = 11;
                            break;
                    }

                    goodsSprites.draw(g, iconIndex, 4 + panelX, panelY + 40 + l * lineHeight, Graphics.TOP | Graphics.LEFT);
                }

            } else {
                // Inventory rows take the goods frame from the row's item id.
                goodsSprites.draw(g, inventoryIndex[scrollOffset + l + localOffset], 4 + panelX,
                        panelY + 40 + l * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Clips to the five-row box. Rows drawn above or below it in the next loop are cut off.
        g.setClip(panelX, panelY + 38, 121, 5 * lineHeight + 1);

        for (int k = 0; k < limit; k++) {
            // Entry k is drawn at row k - localOffset, so entries before localOffset land above
            // the box and are clipped.
            int rowOffset = k - localOffset;

            // During a battle, the row holding item id 20 is drawn in grey.
            if (subState == 15 && inventoryIndex[scrollOffset + rowOffset + localOffset] == 20) {
                g.setColor(13421772);
            }

            g.drawString(currentList[scrollOffset + rowOffset + localOffset], 17 + panelX,
                    panelY + 40 + rowOffset * lineHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + currentPrices[scrollOffset + rowOffset + localOffset], 94 + panelX,
                    panelY + 40 + rowOffset * lineHeight, Graphics.TOP | Graphics.RIGHT);

            // Counts of 0 are skipped, so shop lists show no count column.
            if (currentCounts[scrollOffset + rowOffset + localOffset] > 0) {
                g.drawString("" + currentCounts[scrollOffset + rowOffset + localOffset], 114 + panelX,
                        panelY + 40 + rowOffset * lineHeight, Graphics.TOP | Graphics.RIGHT);
            }
        }

        g.setColor(0);
        g.drawRect(panelX, panelY + 38 + hlY * lineHeight, 120, lineHeight);
        // Restores the full 176x208 clip for later drawing.
        g.setClip(0, 0, 176, 208);
        drawButtonBar(g, 10);
    }

    public WarriorCanvas() {
        int[] pathX = { 93, 114, 130, 141, 145, 141, 130, 114, 93, 72, 57, 46, 41, 46, 57, 72 };
        int[] pathY = { 29, 34, 45, 60, 81, 102, 118, 128, 133, 128, 118, 102, 81, 60, 45, 34 };
        digitSize = new int[] { 98, 9, 7, 9 };
        goodsSize = new int[] { 84, 36, 12, 12 };
        goodsSprites = null;
        activeDigits = null;
        greenDigits = null;
        yellowDigits = null;
        arrowSprite = null;
        buttonSprite = null;
        // Sized to the catalogue so every item kind can appear in the inventory.
        inventoryIndex = new int[itemNames.length];
        menuIndex = 0;
        menuCursor = 0;
        animFrame = 0;
        scrollOffset = 0;
        // Places the 120 px list box at x 28, centring it on the 176 px screen.
        panelX = 28;
        panelY = 16;

        // All loads share one try. A failure skips the remaining loads and resetGameState, yet the
        // thread below still starts.
        try {
            splashImage1 = Image.createImage("/res/1.png");
            splashImage2 = Image.createImage("/res/2.png");
            coverImage = Image.createImage("/pics/cover.png");
            coverDropImage = Image.createImage("/pics/coverdrop.png");
            borderTile = Image.createImage("/pics/bk01.png");
            innerTileA = Image.createImage("/pics/bk02.png");
            innerTileB = Image.createImage("/pics/bk03.png");
            arrowSprite = Sprite.create(Image.createImage("/pics/arrow.png"), 0, 0, 22, 7, 11, 7);
            buttonSprite = Sprite.create(Image.createImage("/pics/button.png"), 0, 0, 172, 14, 43, 14);
            yellowDigits = Sprite.create(Image.createImage("/pics/num_y.png"), 0, 0, digitSize);
            greenDigits = Sprite.create(Image.createImage("/pics/num_g.png"), 0, 0, digitSize);
            goodsSprites = Sprite.create(Image.createImage("/pics/goods.png"), 0, 0, goodsSize);
            System.gc();
            // gameData and map must exist before any save, load or shop code runs.
            resetGameState();
        } catch (Exception e) {

        }

        // Started last, so the splash images are loaded before the first paint.
        thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    static {
        // One pixel is added to the font's height as line spacing.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight() + 1;
        // Width of one full-width CJK glyph, used by drawTextScreen for centring.
        charWidth = font.stringWidth("高");
    }
}
