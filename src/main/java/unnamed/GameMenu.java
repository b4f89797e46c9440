/*
 * Runs the in-game menus as a small state machine: onKey changes state and cursor from key codes,
 * and paint draws whatever the current state shows. State 0 is the system menu, 500 the character
 * menu, 600 the status page and 700 the item list, while 100 and 200 show the shared static
 * message on a text panel. Item actions edit game.gameData directly, and when
 * WarriorCanvas.subState is 15 they also hand control to game.battleScreen and close the menu.
 * Unlisted states never last: onKey's default adds one to the state, and paint's default then
 * restores homeState with the cursor at 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    public WarriorCanvas game = null;
    public int state = 0; // 状态
    public int cursor = 0;   // 光标选项
    /**
     * State that paint's default branch restores. The constructor sets it to the opening state, so
     * a menu opened at 500 falls back to the character menu rather than to the system menu.
     */
    public int homeState = 0;
    /**
     * Static, so text set by one menu outlives closeMenu and is shown by any later menu in states
     * 100 and 200 until it is overwritten.
     */
    public static String message = "";

    /**
     * The action onKey takes for cursor n matches the label at slot n+1 (cursor 0 saves, and that
     * label is at slot 1), so no action belongs to slot 0. The array is final but its slots are
     * not: paint rewrites slot 5, and every instance sees the change.
     */
    public static final String[] systemMenuItems =  new String[]{
            "系统菜单",
            "存储游戏",
            "读取游戏",
            "游戏攻略",
            "游戏信息",
            "声音状态",
            "退出游戏",
            "继续游戏"
    };

    /**
     * Uses the same one-slot shift as the system menu: cursor 0 opens the status page, 1 the item
     * list and 2 closes the menu.
     */
    public static final String[] characterMenuItems = new String[]{
            "人物信息",
            "查看状态",
            "使用物品",
            "继续游戏"
    };

    /**
     * Advanced on each drawStatus call and kept in 0..3, so the portrait cycles through sprite
     * frames 4 to 7.
     */
    public int frame = 0;  // 动画帧索引
    /**
     * Added to every label and value in drawStatus; valueOffsetY lowers the yellow values slightly
     * against their labels.
     */
    public int offsetY = 5;
    public int offsetX = 10;
    public int valueOffsetY = 2;

    public GameMenu(WarriorCanvas game, int state) {
        this.game = game;

        this.homeState = state;
        this.state = state;
    }

    public final void paint(Graphics g) {
        game.drawDefaultBackground(g);
        // States not listed here fall to default, which resets instead of drawing. This is how 101
        // and 601, produced by onKey, go back to homeState on the next repaint.
        switch (this.state)  {
            case 0:
                game.drawDefaultBackground(g); // 绘制默认背景
                if (!game.soundOn) {
                    // Rewritten on every paint so the label follows game.soundOn, including right
                    // after the toggle at cursor 4 in onKey.
                    systemMenuItems[5] = "声音\u3000关";
                } else {
                    // 声音开关
                    systemMenuItems[5] = "声音\u3000开";
                }
                // 绘制菜单
                game.drawMenu(g, cursor, systemMenuItems, 10);
                break;

            // State 100 is left by any key through onKey's default, and 200 by closing the whole
            // menu.
            case 100: case 200: // 绘制提示面板
                game.drawTextPanel(g, message);
                break;

            case 500:  // 角色状态选项
                // Resets the clip to the full 176×208 area.
                g.setClip(0,0, 176, 208);
                game.drawMenu(g, cursor, characterMenuItems, 10);
                break;

            case 600: // 查看状态选项
                game.drawDefaultBackground(g);
                drawStatus(g);
                break;

            case 700:
                // Here the cursor indexes the list of owned items, not item ids; onKey maps it
                // through game.inventoryIndex.
                game.drawShopList(g, cursor);
                break;

            default:
                state = homeState;
                cursor = 0;
        }
    }

    /**
     * Handles one key per call. States 100 and 600 are left in two steps: onKey moves them to an
     * unlisted value, and the next paint restores homeState.
     */
    public final void onKey(int key) {
        // 在 返回 和 退出菜单 时清除当前菜单所有数据
        switch (this.state) {
            case 0:
                // 更新选项索引
                cursor = game.wrapIndex(key, cursor, systemMenuItems.length - 1);
                if (key == -6 || key == -5) {
                    // 存盘
                    if (cursor == 0) {
                        // Save and load both leave their result text in message and switch to
                        // panel 200, so the next key closes the menu.
                        message = game.saveGameWithMessage();
                        state = 200;
                    }

                    // 读盘
                    if (cursor == 1) {
                        message = game.loadGameWithMessage();
                        state = 200;
                    }

                    // 游戏帮助
                    if (cursor == 2) {
                        WarriorCanvas.menuFlag = 10;
                        game.setScreen((byte) 2);
                    }

                    // 游戏信息
                    if (cursor == 3) {
                        WarriorCanvas.menuFlag = 10;
                        game.setScreen((byte) 1);
                    }

                    // 开启/关闭声音
                    if (cursor == 4) {
                        // 声音开关
                        game.soundOn = !game.soundOn;
                        // currentMusic is set to -1 just before playMusic, so track 1 is requested
                        // while no track is recorded as current.
                        game.currentMusic = -1;
                        game.playMusic(1, true);
                    }

                    // 退出游戏
                    if (cursor == 5) {
                        game.gameScreen.dispose();  // 释放菜单画面资源
                        game.setScreen((byte) 0);
                    }

                    // 继续游戏
                    if (cursor == 6) {
                        closeMenu();
                    }

                    // Each confirm leaves the cursor at 0, whichever option ran.
                    cursor = 0;
                }

                // 返回
                if (key == -7) {
                    closeMenu();
                }
                break;

            // Reached only after save or load; any key closes the menu.
            case 200:
                closeMenu();
                break;

            case 500:
                cursor = game.wrapIndex(key, cursor, characterMenuItems.length - 1);

                if (key == -6 || key == -5) {
                    // 查看状态
                    if (cursor == 0) state = 600;
                    // 使用物品
                    if (cursor == 1) {
                        if (game.openInventory()) {
                            // openInventory decides whether the item list opens. When it returns
                            // false, state 100 shows a fixed notice instead.
                            state = 700;
                        } else {
                            message = "没有可以使用的物品。";
                            state = 100;
                        }
                    }
                    // 返回
                    if (cursor == 2) closeMenu();
                    cursor = 0;
                }

                if (key == -7) {
                    closeMenu();
                }
                break;

            case 600:
                // 返回
                if (key == -7) {
                    // Moves to 601, an unlisted state, so the next paint restores homeState. Keys
                    // other than -7 keep the status page up.
                    state++;
                }
                break;

            case 700:
                cursor = game.wrapIndex(key, cursor, game.buildAvailableNames().length);
                if (key == -6 || key == -5) {
                    // Maps the list row to an item id: 0-4 heal, 5-9 are weapons, 10-14 armour,
                    // 15-16 accessories, 17-19 battle-only items and 20 warps. Any other id does
                    // nothing here but still leads to panel 100.
                    switch (game.inventoryIndex[cursor]) {
                        case 0:
                            useHealItem(0, 50);
                            break;

                        case 1:
                            useHealItem(1, 200);
                            break;

                        case 2:
                            useHealItem(2, 500);
                            break;

                        case 3:
                            useHealItem(3, 800);
                            break;

                        case 4:
                            // Heals 30% of max HP using integer division; for example, maxHp 250
                            // gives 250*30/100 = 75.
                            useHealItem(4, game.gameData.maxHp * 30 / 100);
                            break;

                        case 5:
                            equipWeapon(5, 5);
                            break;

                        case 6:
                            equipWeapon(6, 10);
                            break;

                        case 7:
                            equipWeapon(7, 20);
                            break;

                        case 8:
                            equipWeapon(8, 50);
                            break;

                        case 9:
                            equipWeapon(9, 99);
                            break;

                        case 10:
                            equipArmor(10, 2);
                            break;

                        case 11:
                            equipArmor(11, 5);
                            break;

                        case 12:
                            equipArmor(12, 10);
                            break;

                        case 13:
                            equipArmor(13, 25);
                            break;

                        case 14:
                            equipArmor(14, 50);
                            break;

                        case 15:
                            equipAccessory(15, "战斗胜利后获得金钱+30%");
                            break;

                        case 16:
                            equipAccessory(16, "战斗胜利后获得经验+30%");
                            break;

                        case 17:
                            useBattleOnlyItem(17, 20);
                            break;

                        case 18:
                            useBattleOnlyItem(18, 50);
                            break;

                        case 19:
                            useBattleOnlyItem(19, 100);
                            break;

                        case 20:
                            useWarpItem();
                            break;
                    }
                    cursor = 0;
                    // Panel 100 shows the message the item handler just set. The next key raises
                    // the state to 101, which paint resets to homeState.
                    state = 100;
                }

                // 返回
                if (key == -7) {
                    // 地图界面
                    if (WarriorCanvas.subState == 10) {
                        state = homeState;
                        cursor = 0;
                    }
                    // 战斗界面
                    if (WarriorCanvas.subState == 15) {
                        state = homeState;
                        cursor = 0;
                        closeMenu();
                    }
                }
                break;

            default:
                // Covers 100 and any other unlisted state: the increment produces a state paint
                // does not list, and paint then resets to homeState.
                state++;
                break;
        }
    }

    // 使用回复道具
    public final void useHealItem(int itemIndex, int value) {
        // The count drops before HP changes, and HP is capped afterwards, so the message reports
        // the full value even when less is restored. For example, hp 180 of 200 with value 50 ends
        // at 200 but still reads 50.
        game.gameData.items[itemIndex]--;
        game.gameData.hp += value;

        // 防止血量超出最大值
        if (game.gameData.hp > game.gameData.maxHp) {
            game.gameData.hp = game.gameData.maxHp;
        }

        // 提示消息
        message = new StringBuffer()
                .append("使用")
                .append(WarriorCanvas.itemNames[itemIndex])
                .append("生命回复").append(value)
                .append("点。").toString();


        // 战斗逻辑
        if (WarriorCanvas.subState == 15) {
            // In battle the menu closes and the battle screen moves to MONSTER_RESULT_AWAIT,
            // showing the heal as "+value".
            closeMenu();
            game.battleScreen.actionType = 0;
            game.battleScreen.damageText = "+" + value;
            // 切换战斗状态
            game.battleScreen.state = BattleScreen.MONSTER_RESULT_AWAIT;
        }
    }

    // 装备武器
    public final void equipWeapon(int itemIndex, int value) {
        // Slot 0 of equipped holds the weapon id, which drawStatus shows only for ids 5 to 9. The
        // new bonus replaces the previous one instead of adding to it.
        game.gameData.equipped[0] = itemIndex;
        game.gameData.attackBonus = value;
        message = new StringBuffer().append("装备了")
                .append(WarriorCanvas.itemNames[itemIndex])
                .append("攻击增加").append(value)
                .append("点。").toString();

        // Outside battle the menu stays open, and onKey moves on to panel 100 to show the message.
        if (WarriorCanvas.subState == 15) {
            closeMenu();
        }
    }

    // 装备防具
    public final void equipArmor(int itemIndex, int value) {
        // Slot 1 holds the armour id, which drawStatus shows only for ids 10 to 14; defenseBonus
        // is overwritten, not added to.
        game.gameData.equipped[1] = itemIndex;
        game.gameData.defenseBonus = value;
        message = new StringBuffer().append("装备了")
                .append(WarriorCanvas.itemNames[itemIndex])
                .append("防御增加").append(value)
                .append("点。").toString();

        if (WarriorCanvas.subState == 15) {
            closeMenu();
        }
    }

    // 装备饰物
    public final void equipAccessory(int itemIndex, String text) {
        game.gameData.equipped[2] = itemIndex;
        // Exactly one of the two bonus flags is set afterwards: id 15 sets the gold flag, and any
        // other id sets the experience flag.
        if (itemIndex == 15) {
            game.gameData.hasGoldBonus = true;
            game.gameData.hasExpBonus = false;
        } else {
            game.gameData.hasGoldBonus = false;
            game.gameData.hasExpBonus = true;
        }
        message = new StringBuffer().append("装备了")
                .append(WarriorCanvas.itemNames[itemIndex])
                .append(text).toString();

        if (WarriorCanvas.subState == 15) {
            closeMenu();
        }
    }

    // 仅战斗时使用的道具
    public final void useBattleOnlyItem(int itemIndex, int value) {
        // The message is set in every case. Outside battle nothing else changes, so panel 100
        // shows this notice and the item count stays the same.
        message = new StringBuffer().append(WarriorCanvas.itemNames[itemIndex])
                .append("只能在战斗时使用！").toString();
        // Only in battle, where the spell is cast, is the item used up.
        if (WarriorCanvas.subState == 15) {
            game.gameData.items[itemIndex]--;
            game.battleScreen.actionType = 2;
            // The effect frame is the id minus 12, so ids 17, 18 and 19 give 5, 6 and 7.
            game.battleScreen.effectFrame = itemIndex - 12;
            // 切换战斗状态
            game.battleScreen.state = BattleScreen.RESULT_BATTLE;
            closeMenu();
        }
    }

    public final void useWarpItem() {
        if (WarriorCanvas.subState == 10) {
            // On the map, with none left, the method returns before message is set. Otherwise one
            // item is spent and gameData.reset is called with 3.
            if (game.gameData.items[20] <= 0) return;
            message = "飞回到营地！";
            game.gameData.items[20]--;
            game.gameData.reset((byte) 3);
        }

        if (WarriorCanvas.subState == 15) {
            // In battle nothing is consumed. The text goes to battleScreen.message, not to this
            // menu's message.
            game.battleScreen.message = "在战斗时不能使用！";
            // 切换战斗状态: ITEM_FAIL shows the message until a key returns to the command menu.
            game.battleScreen.state = BattleScreen.ITEM_FAIL;
            closeMenu();
        }
    }


    // 绘制人物状态
    public final void drawStatus(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setFont(WarriorCanvas.font);
        g.drawString("等级",     offsetX + 50, 20  + offsetY, Graphics.TOP | Graphics.LEFT);
        g.drawString("金钱",      offsetX + 50,  36  + offsetY, Graphics.TOP | Graphics.LEFT);
        g.drawString("经验",        offsetX + 18, 56  + offsetY, Graphics.TOP | Graphics.LEFT);
        g.drawString("生命",        offsetX + 18, 76  + offsetY, Graphics.TOP | Graphics.LEFT);
        g.drawString("攻击",    offsetX + 18, 96  + offsetY, Graphics.TOP | Graphics.LEFT);
        g.drawString("防御",   offsetX + 18, 116  + offsetY, Graphics.TOP | Graphics.LEFT);

        game.drawYellowText(g, "" + game.gameData.level,  offsetX + 90,  20 + offsetY + valueOffsetY, Graphics.TOP | Graphics.LEFT);
        game.drawYellowText(g, "" + game.gameData.gold,  offsetX + 90,  36 + offsetY + valueOffsetY, Graphics.TOP | Graphics.LEFT);
        game.drawYellowText(g, game.gameData.expText(),  offsetX + 60,  56 + offsetY + valueOffsetY, Graphics.TOP | Graphics.LEFT);
        game.drawYellowText(g, game.gameData.hpText(),  offsetX + 60,  76 + offsetY + valueOffsetY, Graphics.TOP | Graphics.LEFT);
        game.drawYellowText(g, game.gameData.attackText(),  offsetX + 60,  96 + offsetY + valueOffsetY, Graphics.TOP | Graphics.LEFT);
        game.drawYellowText(g, game.gameData.defenseText(),  offsetX + 60, 116 + offsetY + valueOffsetY, Graphics.TOP | Graphics.LEFT);

        // Equipment rows start at y 136, and only occupied slots take a row, each 16 lower than
        // the last. With a weapon and an accessory but no armour, the rows sit at 141 and 157 once
        // offsetY 5 is added.
        int equipmentOffsetY = 136; // y坐标起点
        // 显示当前装备的武器
        if (game.gameData.equipped[0] >= 5 && game.gameData.equipped[0] <= 9) {
            game.goodsSprites.draw(g, game.gameData.equipped[0],  offsetX + 32,  equipmentOffsetY + offsetY, Graphics.TOP | Graphics.LEFT);
            // Clips the name to a 176×20 strip on this row, then gives the full screen back.
            g.setClip(offsetX,equipmentOffsetY+offsetY, 176, 20);
            g.drawString(WarriorCanvas.itemNames[game.gameData.equipped[0]],  offsetX + 60,  equipmentOffsetY + offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
            equipmentOffsetY += 16;
        }
        // 显示当前装备的防具
        if (game.gameData.equipped[1] >= 10 && game.gameData.equipped[1] <= 14) {
            game.goodsSprites.draw(g, game.gameData.equipped[1],  offsetX + 32, equipmentOffsetY + offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(offsetX,equipmentOffsetY+offsetY, 176, 20);
            g.drawString(WarriorCanvas.itemNames[game.gameData.equipped[1]],  offsetX + 60, equipmentOffsetY + offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
            equipmentOffsetY += 16;
        }
        // 显示当前装备的饰物
        if (game.gameData.equipped[2] >= 15 && game.gameData.equipped[2] <= 16) {
            game.goodsSprites.draw(g, game.gameData.equipped[2],  offsetX + 32, equipmentOffsetY + offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(offsetX,equipmentOffsetY+offsetY, 176, 20);
            g.drawString(WarriorCanvas.itemNames[game.gameData.equipped[2]],  offsetX + 60,  equipmentOffsetY + offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
        }

        // 显示人物图像
        game.gameScreen.role.draw(g, 4 + frame , offsetX + 20, 22 + offsetY, Graphics.TOP | Graphics.LEFT);

        game.drawButtonBar(g, 1);
        frame++;
        frame %= 4;
    }

    // 退出菜单
    public final void closeMenu() {
        // Clearing game.gameMenu ends the menu. setScreen then returns to the screen recorded in
        // subState, and the gc request lets the discarded menu be reclaimed.
        game.gameMenu = null;
        game.setScreen(WarriorCanvas.subState);
        Runtime.getRuntime().gc();
    }

}
