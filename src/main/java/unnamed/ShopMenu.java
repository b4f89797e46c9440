/*
 * Runs a shop screen as a state machine: state 0 is the top menu, 100 the buy list, 200 the sell
 * list, and 300, 400 and 500 show a message. Buying takes gold and raises a count in the player's
 * items. Selling removes one of a held item for half its price and unequips it if it was equipped.
 * Names and prices live on the canvas, and the sell list relies on openInventory having filled
 * inventoryIndex. Leaving clears the canvas's shop reference and returns to the screen in
 * subState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 道具店   商店分类同装备店
public final class ShopMenu
{


    public int state = 0;
    public int cursor = 0;
    /**
     * 1 opens the consumable list and 2 the equipment list; other values open no list but still
     * enter state 100.
     */
    public int shopType = 0;
    public String szText = "";
    public WarriorCanvas game = null;

    public String[] txt_buy =
    {
        "商店", "购物", "出售", "离开"
    };

    public ShopMenu(WarriorCanvas canvas, int type)
    {
        game = canvas;
        shopType = type;
    }

    public final void paint(Graphics g)
    {
        game.drawDefaultBackground(g);

        switch (state)
        {

            case 0: // 选择商店,购物,出售
                game.drawMenu(g, cursor, txt_buy, 10);
                break;

            case 100: // 购買清單
                game.drawShopList(g, cursor);
                break;

            case 200: // 出售清單
                game.drawShopList(g, cursor);
                break;

            case 300: // 显示信息
                game.drawTextPanel(g, szText);
                break;

            case 400: // 金钱不足
                game.drawTextPanel(g, "资金不足！");
                break;

            case 500: // 没有出售物品
                game.drawTextPanel(g, "没有可以出售的物品！");
                break;

            default:
                // Message states move to 301, 401 or 501 on a key press; this default then returns
                // to the top menu with the cursor at 0.
                state = 0;
                cursor = 0;
                break;
        }
    }

    public final void keyPressed(int key)
    {

        switch (state)
        {
            case 0: // 選擇商店,購物,出售


                // The cursor bound is 3, the last index of txt_buy.
                cursor = game.wrapIndex(key, cursor, txt_buy.length - 1);

                if (key == -6 || key == -5)
                {
                    if (cursor == 0)    // 購物
                    {
                        if (shopType == 1)
                        {
                            game.openConsumableShop();
                        }

                        if (shopType == 2)
                        {
                            game.openEquipmentShop();
                        }

                        // Entered for any shopType; only 1 and 2 fill a list first.
                        state = 100;
                    }

                    if (cursor == 1)    // 出售
                    {
                        // openInventory reports whether anything can be sold; if not, state 500
                        // shows that message.
                        if (game.openInventory())
                        {
                            state = 200;
                        }
                        else
                        {
                            state = 500;
                        }
                    }

                    if (cursor == 2)    // 离开
                    {
                        // The cursor reset below still runs on this object after close.
                        this.close();
                    }

                    cursor = 0;
                }

                // The back soft key leaves the shop straight from the top menu.
                if (key == -7)
                {
                    this.close();
                }


                break;

            case 100:   // 購買清單

                if (shopType == 1)
                {
                    // Unlike the top menu, the list length itself is passed as the bound.
                    cursor = game.wrapIndex(key, cursor, game.consumableNames.length);
                }

                if (shopType == 2)
                {
                    cursor = game.wrapIndex(key, cursor, game.equipmentNames.length);
                }

                if (key == -6 || key == -5)
                {
                    if (shopType == 1)
                    {
                        // Too little gold shows state 400 and leaves items unchanged; exactly
                        // enough is accepted and ends at 0.
                        if (game.gameData.gold < game.consumablePrices[cursor])
                        {
                            state = 400;
                        }
                        else
                        {
                            game.gameData.gold -= game.consumablePrices[cursor];   // 花費金錢

                            // Consumable rows 0 to 4 map to item slots 0 to 4 and rows 5 to 10 to
                            // slots 15 to 20, e.g. row 6 adds to items[16].
                            switch (cursor)
                            {
                                case 0:
                                    game.gameData.items[0]++;
                                    break;
                                case 1:
                                    game.gameData.items[1]++;
                                    break;
                                case 2:
                                    game.gameData.items[2]++;
                                    break;
                                case 3:
                                    game.gameData.items[3]++;
                                    break;
                                case 4:
                                    game.gameData.items[4]++;
                                    break;
                                case 5:
                                    game.gameData.items[15]++;
                                    break;
                                case 6:
                                    game.gameData.items[16]++;
                                    break;
                                case 7:
                                    game.gameData.items[17]++;
                                    break;
                                case 8:
                                    game.gameData.items[18]++;
                                    break;
                                case 9:
                                    game.gameData.items[19]++;
                                    break;
                                case 10:
                                    game.gameData.items[20]++;
                                    break;


                            }

                            // Built after paying, so the message shows the remaining balance.
                            szText = "购买" + game.consumableNames[cursor] + "，花费" + game.consumablePrices[cursor] + "，剩余" + game.gameData.gold + "G。";


                            state = 300;
                        }
                    }

                    if (shopType == 2)
                    {

                        if (game.gameData.gold < game.equipmentPrices[cursor])
                        {
                            state = 400;
                        }
                        else
                        {
                            game.gameData.gold -= game.equipmentPrices[cursor];   // 花費金錢


                            // Equipment rows 0 to 3 map to slots 5 to 8 and rows 4 to 7 to slots
                            // 10 to 13, skipping slot 9.
                            switch (cursor)
                            {
                                case 0:
                                    game.gameData.items[5]++;
                                    break;
                                case 1:
                                    game.gameData.items[6]++;
                                    break;
                                case 2:
                                    game.gameData.items[7]++;
                                    break;
                                case 3:
                                    game.gameData.items[8]++;
                                    break;
                                case 4:
                                    game.gameData.items[10]++;
                                    break;
                                case 5:
                                    game.gameData.items[11]++;
                                    break;
                                case 6:
                                    game.gameData.items[12]++;
                                    break;
                                case 7:
                                    game.gameData.items[13]++;
                                    break;
                            }

                            szText = "购买" + game.equipmentNames[cursor] + "，花费" + game.equipmentPrices[cursor] + "，剩余" + game.gameData.gold + "G。";


                            state = 300;
                        }
                    }


                    // The cursor resets after any confirm, including a failed purchase.
                    cursor = 0;
                }

                if (key == -7)
                {
                    // Back returns to the top menu instead of closing the shop.
                    state = 0;
                    cursor = 0;
                }

                break;

            case 200:   // 出售清單

                // The bound comes from buildAvailableNames on each key press; inventoryIndex maps
                // a row to its item slot.
                cursor = game.wrapIndex(key, cursor, game.buildAvailableNames().length);

                if (key == -6 || key == -5)
                {
                    game.gameData.items[game.inventoryIndex[cursor]]--;                       // 減少道具
                    // Sale price is half the item price rounded down: 75 sells for 37.
                    game.gameData.gold += game.itemPrices[game.inventoryIndex[cursor]] / 2;    // 增加金錢
                    szText = "卖出" + game.itemNames[game.inventoryIndex[cursor]] + "，得到" + game.itemPrices[game.inventoryIndex[cursor]] / 2 + "G，现有" + game.gameData.gold + "G。";

                    // Selling what sits in equipped slot 0 or 1 empties that slot and zeroes its
                    // attack or defense bonus.
                    if (game.inventoryIndex[cursor] == game.gameData.equipped[0])
                    {
                        game.gameData.equipped[0] = 0;
                        game.gameData.attackBonus = 0;  // 出售
                    }

                    if (game.inventoryIndex[cursor] == game.gameData.equipped[1])
                    {
                        game.gameData.equipped[1] = 0;
                        game.gameData.defenseBonus = 0;  // 出售
                    }
                    state = 300;
                    cursor = 0;

                }

                if (key == -7)
                {
                    state = 0;
                    cursor = 0;
                }
                break;

            default:
                // Any key on a message panel moves off its state number, and the next paint's
                // default returns to the top menu.
                state++;
                break;
        }
    }

    public final void close()
    {
        // The shop reference is cleared before switching back to the screen saved in subState.
        game.shopMenu = null;   // 释放对话框
        game.setScreen(game.subState);  // 返回上一画面
        Runtime.getRuntime().gc();
    }
}
