/*
 * Runs one turn-based fight between the player and a monster as a state machine, using the state
 * field and a per-state counter called frame. The host canvas calls paint every frame, onKey on
 * input and onTick to advance tick. paint draws the current phase and usually moves to the next
 * one once frame passes a limit, while onKey skips animations or picks a command. A fight runs
 * through a panel intro, the command menu, an attack animation and floating damage text, then
 * alternates turns until one side's hp reaches zero. It ends with drops and rewards, or a defeat
 * message. Monster stats come from static tables indexed by monsterType, and player stats are read
 * from and written back to the shared PlayerStats object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

	/**
	 * Host canvas; it supplies player data, the map, fonts, text drawing and screen switching, and
	 * its battleScreen field is cleared in endBattle.
	 */
	public WarriorCanvas game;
        /**
         * Same object as the canvas's gameData, so hp, gold, exp, items and spawnTable changed
         * here persist after the battle.
         */
        public PlayerStats player;
        /**
         * Map whose tiles tryGiveDrop edits, clearing the fought tile or setting it to 6.
         */
        public MapView map;
	/**
	 * Per-state animation counter. Each phase compares it to its own limit, and most transitions
	 * reset it to 0; the step differs by phase (4, 2, 16, 1 or doubling).
	 */
	public int frame = 0;
	/**
	 * Selected command: 0 attacks, 1 opens items, 2 leaves the battle. Icons 0, 1 and 2 stand at
	 * the base, lower-right and lower-left positions.
	 */
	public int menuIndex = 0;
	/**
	 * Counts onTick calls; tick % 2 picks the two idle frames of each sprite and tick % 3 the
	 * cursor colour.
	 */
	public long tick = 0L;
	
	/**
	 * Top of the 96-pixel battle band; on the 208-pixel-high screen, 56 leaves 56 pixels above and
	 * below, so the band is centred.
	 */
	public int baseY = 56;
	/**
	 * Every battle starts with the panel slide-in intro.
	 */
	public byte state = SLIDE_IN_PANELS;

        /**
         * monsterType indexes the ten-entry stat tables, so it must be 0..9 or the first lookup
         * throws. An exception during image loading is swallowed, and the assignments after the
         * failing load are skipped, leaving those fields null.
         */
        public BattleScreen(WarriorCanvas game, byte monsterType) {
            this.game = game;
            player = this.game.gameData;
            map = this.game.map;
            monsterName = monsterNames[monsterType];
            monsterHp = monsterMaxHps[monsterType];
            monsterAttack = monsterAttacks[monsterType];
            monsterDefense = monsterDefenses[monsterType];
            this.monsterType = monsterType;
            try {
                // every two monster types share one backdrop, the last ones share monster3
                if (this.monsterType / 2 <= 3) {
                    monsterImage = Image.createImage("/pics/monster" + this.monsterType / 2 + ".png");
                }
                else {
                    monsterImage = Image.createImage("/pics/monster3.png");
                }
                // Borrows the canvas's tile image for the patterned panel backgrounds drawn by
                // tileBackground.
                tileImage = this.game.innerTileA;
                monsterSprite = Sprite.create(Image.createImage("/pics/monster.png"), 0, 0, monsterRect);
                attackEffect = Sprite.create(Image.createImage("/pics/attackeffect.png"), 0, 0, attackEffectRect);
                infoIcon = Sprite.create(Image.createImage("/pics/infoicon.png"), 0, 0, infoIconRect);
                fightInfoIcon = Sprite.create(Image.createImage("/pics/fightinfo.png"), 0, 0, fightInfoRect);
                System.gc();
            }
            catch (Exception ex) {
            }
        }
        
        /**
         * tick only selects sprite frames, cursor colours and the blink in paintFadeOut; phase
         * timing runs through frame in paint.
         */
        public final void onTick(long time) {
            tick += 1L;
        }
        
        /**
         * Each paint both draws and advances the current phase, so phases last a number of paint
         * calls rather than a measured time. RESULT_BATTLE and MONSTER_RESULT_BATTLE draw through
         * performAttack, which also applies the damage.
         */
        public final void paint(Graphics g) {
            switch(state) {
                case SLIDE_IN_PANELS: {
                    paintEnterPanel(g);
                    return;
                }
                case SWAP_OUT_PANELS: {
                    paintExitPanel(g);
                    return;
                }
                case SWAP_IN_PANELS: {
                    paintPanelSwap(g);
                    return;
                }
                case BATTLE_MENU: {
                    paintBattleBackground(g);
                    paintPlayer(g, (int)(tick % 2L));
                    paintMonster(g, monsterType, (int)(tick % 2L));
                    paintCommandsOpening(g);
                    return;
                }
                case BATTLE_FIGHT: {
                    paintBattleBackground(g);
                    paintPlayer(g, (int)(tick % 2L));
                    paintMonster(g, monsterType, (int)(tick % 2L));
                    paintCommands(g);
                    return;
                }
                case RESULT_BATTLE: {
                    performAttack(g);
                    return;
                }
                case RESULT_AWAIT: {
                    paintBattleBackground(g);
                    paintPlayer(g, (int)(tick % 2L));
                    paintMonster(g, monsterType, (int)(tick % 2L));
                    paintResultText(g, damageText);
                    return;
                }
                case MONSTER_RESULT_BATTLE: {
                    // The monster's turn: forcing effectFrame 0 and actionType 0 on every paint
                    // makes performAttack draw on the player and apply monster damage.
                    // performAttack then moves on to RESULT_AWAIT, as it does for the player's
                    // turn.
                    effectFrame = 0;
                    actionType = 0;
                    performAttack(g);
                    return;
                }
                case MONSTER_RESULT_AWAIT: {
                    paintBattleBackground(g);
                    paintPlayer(g, (int)(tick % 2L));
                    paintMonster(g, monsterType, (int)(tick % 2L));
                    paintResultText(g, damageText);
                    return;
                }
                case VICTORY_FADE_OUT: {
                    paintFadeOut(g);
                    return;
                }
                case VICTORY_SCARLET_FLASH: {
                    paintFlash(g);
                    return;
                }
                case VICTORY_MESSAGE: {
                    paintMessage(g);
                    return;
                }
                case VICTORY_AWARD: {
                    paintVictory(g);
                    return;
                }
                case VICTORY_LEVEL_UP: {
                    paintLevelUp(g);
                    return;
                }
                case FAIL_AWAIT: {
                    // Defeat text stays up until a key press calls endBattle.
                    game.drawTextPanel(g, message);
                    return;
                }
                case ITEM_FAIL: {
                    // Shown until a key returns to BATTLE_MENU; playerTurn is not flipped, so the
                    // failed item use costs no turn.
                    game.drawTextPanel(g, message);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * During the intro phases a key skips to the next phase. frame is not reset here, so the
         * next phase keeps counting from the current value. States without a case, such as the
         * attack and damage phases, ignore keys.
         */
        public final void onKey(int keyCode) {
            switch(state) {
                case SLIDE_IN_PANELS: {
                    state = SWAP_OUT_PANELS;
                    return;
                }
                case SWAP_OUT_PANELS: {
                    state = SWAP_IN_PANELS;
                    return;
                }
                case SWAP_IN_PANELS: {
                    state = BATTLE_MENU;
                    return;
                }
                case BATTLE_MENU: {
                    state = BATTLE_FIGHT;
                    return;
                }
                case BATTLE_FIGHT: {
                    // any direction key cycles through the three commands
                    if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4) {
                        menuIndex = (menuIndex + 1) % 3;
                        return;
                    }
                    // -6, or a key that keyMatches pairs with -5, confirms the highlighted
                    // command.
                    if (keyCode == -6 || WarriorCanvas.keyMatches(keyCode, -5)) {
                        if (menuIndex == 0) {
                            // The equipped item's id minus 5 picks the attack effect frame, and
                            // performAttack clamps it to 0..7. For example, an id of 8 gives frame
                            // 3, and any id of 5 or less gives frame 0.
                            effectFrame = player.equipped[0] - 5;
                            actionType = 1;
                            state = RESULT_BATTLE;
                        }
                        if (menuIndex == 1) {
                            if (game.openInventory()) {
                                // Static fields set before setScreen switches to the item screen,
                                // so they are in place when it opens.
                                WarriorCanvas.shopKind = 700;
                                WarriorCanvas.subState = 15;
                                game.setScreen(GS_ITEMS);
                            }
                            else {
                                message = "没有可以使用的物品。";
                                state = ITEM_FAIL;
                            }
                        }
                        if (menuIndex == 2) {
                            if (monsterType == 9) {
                                // Leaving the type 9 fight sets player.facing to 3 before
                                // returning; a defeat revived by item 4 does the same.
                                player.facing = 3;
                            }
                            endBattle();
                        }
                        // Reset after every confirm, so the menu reopens on the first command and
                        // the next phase starts from frame 0.
                        menuIndex = 0;
                        frame = 0;
                        return;
                    }
                    break;
                }
                case VICTORY_FADE_OUT: {
                    state = VICTORY_SCARLET_FLASH;
                    return;
                }
                case VICTORY_MESSAGE: {
                    state = VICTORY_AWARD;
                    return;
                }
                case VICTORY_AWARD: {
                    // Skips the 50-paint reward display. awardVictory credits gold and exp, then
                    // either moves to VICTORY_LEVEL_UP or ends the battle, so the reward is
                    // granted once whether it comes by key or by timeout.
                    awardVictory();
                    frame = 0;
                    return;
                }
                case VICTORY_LEVEL_UP: {
                    // A key closes the level-up display early; otherwise it closes after 50
                    // paints.
                    endBattle();
                    return;
                }
                case FAIL_AWAIT: {
                    endBattle();
                    break;
                }
                case ITEM_FAIL: {
                    state = BATTLE_MENU;
                    return;
                }
                default:
                    break;
            }
        }

	/**
	 * Slides the stat panel in from the left and the name panel in from the right, 4 pixels per
	 * paint. At frame 0 they sit at x = -88 and 176; at frame 88 they rest at 0 and 88, after 23
	 * paints.
	 */
	public final void paintEnterPanel(Graphics g) {
            if (frame <= 88) {
                paintStatPanel(g, frame - 88);
                paintNamePanel(g, 176 - frame);
                frame += 4;
                return;
            }
            state = SWAP_OUT_PANELS;
            frame = 0;
	}

	/**
	 * Holds both panels at rest for 45 paints (frame 0..88 in steps of 2) before moving on.
	 */
	public final void paintExitPanel(Graphics g) {
            if (frame <= 88) {
                paintStatPanel(g, 0);
                paintNamePanel(g, 88);
                frame += 2;
                return;
            }
            state = SWAP_IN_PANELS;
            frame = 0;
	}

	/**
	 * Draws the battle scene, then pushes the panels apart by frame pixels each way, 16 per paint.
	 * Frames 0, 16, ..., 80 give 6 paints before BATTLE_MENU.
	 */
	public final void paintPanelSwap(Graphics g) {
            if (frame <= 88) {
                paintBattleBackground(g);
                paintPlayer(g, (int)(tick % 2L));
                paintMonster(g, monsterType, (int)(tick % 2L));
                paintStatPanel(g, -frame);
                paintNamePanel(g, 88 + frame);
                frame += 16;
                return;
            }
            state = BATTLE_MENU;
            frame = 0;
	}

	/**
	 * Draws the player's 88 by 96 panel at x, with the player sprite (frames 30 and 31) and
	 * attack, defense and hp text right-aligned against icons 3, 4 and 5. The clip cuts the
	 * 176-wide tile fill down to the panel.
	 */
	public final void paintStatPanel(Graphics g, int x) {
            g.setClip(x, baseY, 88, 96);
            tileBackground(g, 176, 96, x, baseY);
            monsterSprite.draw(g, (int)(30L + tick % 2L), x + 66, 10 + baseY, Graphics.TOP | Graphics.LEFT);
            fightInfoIcon.draw(g, 3, x + 70, 42 + baseY, Graphics.TOP | Graphics.LEFT);
            game.drawYellowText(g, player.attackText(), x + 65, 44 + baseY, Graphics.TOP | Graphics.RIGHT);
            fightInfoIcon.draw(g, 4, x + 70, 57 + baseY, Graphics.TOP | Graphics.LEFT);
            game.drawYellowText(g, player.defenseText(), x + 65, 59 + baseY, Graphics.TOP | Graphics.RIGHT);
            fightInfoIcon.draw(g, 5, x + 70, 72 + baseY, Graphics.TOP | Graphics.LEFT);
            game.drawYellowText(g, player.hpText(), x + 65, 74 + baseY, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Mirror of paintStatPanel for the monster: its name, its idle frames, and its attack, defense
	 * and current hp, left-aligned after the icons.
	 */
	public final void paintNamePanel(Graphics g, int x) {
            g.setClip(x, baseY, 88, 96);
            tileBackground(g, 176, 96, x, baseY);
            g.setColor(0);
            g.setFont(WarriorCanvas.font);
            g.drawString(monsterName, x + 35, 20 + baseY, Graphics.TOP | Graphics.LEFT);
            monsterSprite.draw(g, (int)(monsterType * 3 + tick % 2L), x + 7, 10 + baseY, Graphics.TOP | Graphics.LEFT);
            fightInfoIcon.draw(g, 3, x + 7, 42 + baseY, Graphics.TOP | Graphics.LEFT);
            game.drawYellowText(g, "" + monsterAttack, x + 25, 44 + baseY, Graphics.TOP | Graphics.LEFT);
            fightInfoIcon.draw(g, 4, x + 7, 57 + baseY, Graphics.TOP | Graphics.LEFT);
            game.drawYellowText(g, "" + monsterDefense, x + 25, 59 + baseY, Graphics.TOP | Graphics.LEFT);
            fightInfoIcon.draw(g, 5, x + 7, 72 + baseY, Graphics.TOP | Graphics.LEFT);
            game.drawYellowText(g, "" + monsterHp, x + 25, 74 + baseY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Clears the 176 by 208 screen, centres the backdrop, and draws two 100-pixel red hp bars with
	 * a yellow fill whose width is percentOf, so the pixel width equals the percentage. The
	 * monster fill is right-aligned at x = 151: at 45 of 60 hp it is 75 wide and starts at 76.
	 */
	public final void paintBattleBackground(Graphics g) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(monsterImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(16711680);
            g.fillRect(25, 13 + baseY, 100, 2);
            g.fillRect(51, 90 + baseY, 100, 2);
            g.setColor(16776960);
            g.fillRect(25, 13 + baseY, percentOf(player.hp, player.maxHp), 2);
            g.fillRect(151 - percentOf(monsterHp, monsterMaxHps[monsterType]), 90 + baseY, percentOf(monsterHp, monsterMaxHps[monsterType]), 2);
            infoIcon.draw(g, 0, 12, 4 + baseY, Graphics.TOP | Graphics.LEFT);
            infoIcon.draw(g, 1, 155, 81 + baseY, Graphics.TOP | Graphics.LEFT);
            game.drawYellowText(g, player.hp + "/" + player.maxHp, 25, 4 + baseY, Graphics.TOP | Graphics.LEFT);
            game.drawYellowText(g, monsterHp + "/" + monsterMaxHps[monsterType], 151, 81 + baseY, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Player frames share the monster sheet: 30 and 31 are idle, and 32 is the hit frame.
	 */
	public final void paintPlayer(Graphics g, int i) {
            monsterSprite.draw(g, 30 + i, playerX, playerY + baseY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws frames type * 3 + i. Callers pass monsterType, so each type owns three frames, with
	 * the third (i = 2) used when hit; paintNamePanel shows the same frames.
	 */
	public final void paintMonster(Graphics g, int type, int i) {
            monsterSprite.draw(g, type * 3 + i, enemyX, enemyY + baseY, Graphics.TOP | Graphics.LEFT);
	}

	public final void paintCommandsOpening(Graphics g) {
            if (frame <= 20) {
                paintBattleBackground(g);
                paintPlayer(g, (int)(tick % 2L));
                paintMonster(g, monsterType, (int)(tick % 2L));
                // Icons 1 and 2 spread from the base position by (frame, frame / 2) in steps of 4.
                // The final (20, 10) is what paintCommands keeps drawing while a command is chosen.
                paintCommandIcons(g, frame, frame / 2);
                frame += 4;
                return;
            }
            state = BATTLE_FIGHT;
            frame = 0;
	}

	public final void paintCommands(Graphics g) {
            paintCommandIcons(g, 20, 10);
	}

	/**
	 * i and j offset icons 1 and 2 from icon 0 horizontally and vertically, icon 1 to the lower
	 * right and icon 2 to the lower left. The cursor is drawn first, under the icons.
	 */
	public final void paintCommandIcons(Graphics g, int i, int j) {
            // onKey already keeps the index in 0..2, so the cursor cycles through the three icons.
            menuIndex %= 3;
            if (menuIndex == 0) {
                paintCursor(g, commandX, commandY + baseY);
            }
            if (menuIndex == 1) {
                paintCursor(g, commandX + i, commandY + baseY + j);
            }
            if (menuIndex == 2) {
                paintCursor(g, commandX - i, commandY + baseY + j);
            }
            fightInfoIcon.draw(g, 0, commandX, commandY + baseY, Graphics.TOP | Graphics.LEFT);
            fightInfoIcon.draw(g, 1, commandX + i, commandY + baseY + j, Graphics.TOP | Graphics.LEFT);
            fightInfoIcon.draw(g, 2, commandX - i, commandY + baseY + j, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Cycles the outline colour green, yellow, red with tick, drawing a 13 by 13 outline starting
	 * one pixel up and left of (i, j) inside a 15 by 15 clip.
	 */
	public final void paintCursor(Graphics g, int i, int j) {
            if (tick % 3L == 0L) {
                g.setColor(65280);
            }
            if (tick % 3L == 1L) {
                g.setColor(16776960);
            }
            if (tick % 3L == 2L) {
                g.setColor(16711680);
            }
            g.setClip(i - 2, j - 2, 15, 15);
            g.drawRect(i - 1, j - 1, 13, 13);
	}

	/**
	 * Runs one attack: actionType 0 is the monster hitting the player, 1 is a normal player
	 * attack, and 2 deals fixed damage by effectFrame tier. On the seventh paint the damage is
	 * applied and the state moves to RESULT_AWAIT with frame reset.
	 */
	public final void performAttack(Graphics g) {
            paintBattleBackground(g);
            // Clamps effectFrame to the 0..7 range of effect frames used here.
            if (effectFrame <= 0) {
                effectFrame = 0;
            }
            if (effectFrame >= 7) {
                effectFrame = 7;
            }
            // The first six paints (frame 0..5) animate the hit, moving the effect one pixel down
            // and right per paint over the target. Damage is applied once, on the seventh paint.
            // With actionType 0 the target sits at playerX and shows frame 32; otherwise it sits
            // at enemyX.
            if (frame <= 5) {
                if (actionType == 0) {
                    paintPlayer(g, 2);
                    paintMonster(g, monsterType, (int)(tick % 2L));
                    attackEffect.draw(g, effectFrame, playerX - 2 + frame, playerY + baseY - 2 + frame, Graphics.TOP | Graphics.LEFT);
                }
                else if (actionType == 1 || actionType == 2) {
                    paintPlayer(g, (int)(tick % 2L));
                    paintMonster(g, monsterType, 2);
                    attackEffect.draw(g, effectFrame, enemyX - 2 + frame, enemyY + baseY - 2 + frame, Graphics.TOP | Graphics.LEFT);
                }
                ++frame;
                return;
            }
            int damage = 0;
            if (actionType == 0) {
                // a roll of 0..9 out of 100 is a critical hit
                if (WarriorCanvas.randomBelow(100) <= 9) {
                    // Critical monster hit: 1.5 times attack minus the player's defense and bonus,
                    // floored at 0. For example, attack 15 against 5 + 2 gives 22 - 7 = 15.
                    damage = monsterAttack * 15 / 10 - player.defense - player.defenseBonus;
                    if (damage < 0) {
                        damage = 0;
                    }
                    critical = true;
                }
                else {
                    // Normal hit: the base is randomised between 80% and 120% with integer
                    // division, so a base of 8 gives randomRange(6, 9).
                    int baseDamage = monsterAttack - player.defense - player.defenseBonus;
                    if (baseDamage < 0) {
                        baseDamage = 0;
                    }
                    damage = WarriorCanvas.randomRange(baseDamage * 8 / 10, baseDamage * 12 / 10);
                    critical = false;
                }
                // hp is clamped at 0 so the bar and the defeat check in paintResultText see a
                // non-negative value.
                player.hp -= damage;
                if (player.hp <= 0) {
                    player.hp = 0;
                }
            }
            else if (actionType == 1) {
                // The player's attack includes attackBonus. For example, 30 against monster
                // defense 10 deals 35 on a critical, or randomRange(16, 24) otherwise.
                int attack = player.attack + player.attackBonus;
                if (WarriorCanvas.randomBelow(100) <= 9) {
                    damage = attack * 15 / 10 - monsterDefense;
                    if (damage < 0) {
                        damage = 0;
                    }
                    critical = true;
                }
                else {
                    int baseDamage = attack - monsterDefense;
                    if (baseDamage < 0) {
                        baseDamage = 0;
                    }
                    damage = WarriorCanvas.randomRange(baseDamage * 8 / 10, baseDamage * 12 / 10);
                    critical = false;
                }
                monsterHp -= damage;
                if (monsterHp <= 0) {
                    monsterHp = 0;
                }
            }
            else if (actionType == 2) {
                // actionType 2 ignores stats and uses effectFrame as a damage tier; every such hit
                // is shown as critical.
                if (effectFrame == 5) {
                    damage = 20;
                }
                else if (effectFrame == 6) {
                    damage = 50;
                }
                else if (effectFrame == 7) {
                    damage = 100;
                }
                else {
                    damage = 0;
                }
                monsterHp -= damage;
                if (monsterHp <= 0) {
                    monsterHp = 0;
                }
                critical = true;
            }
            // Read by paintResultText; zero damage is shown as -0.
            damageText = "-" + damage;
            state = RESULT_AWAIT;
            frame = 0;
	}

	/**
	 * Floats the damage number up from the target by frame pixels, green on a critical and yellow
	 * otherwise. frame doubles after each increment, taking 0, 2, 6, 14 and 30, and the sixth
	 * paint (frame 62) resolves the turn. Victory is checked before defeat; otherwise turns
	 * alternate.
	 */
	public final void paintResultText(Graphics g, String text) {
            if (critical) {
                textColor = 65280;
            }
            else {
                textColor = 16776960;
            }
            if (frame <= 30) {
                if (actionType == 0) {
                    game.drawNumberText(g, textColor, text, playerX + 8, playerY + baseY - frame, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    game.drawNumberText(g, textColor, text, enemyX + 8, enemyY + baseY - frame, Graphics.TOP | Graphics.HCENTER);
                }
                ++frame;
                frame += frame;
                return;
            }
            if (monsterHp <= 0) {
                if (monsterType == 9) {
                    bossDefeated = true;
                }
                state = VICTORY_FADE_OUT;
                frame = 0;
                return;
            }
            if (player.hp <= 0) {
                // Item 4 revives the player by adding 30% of maxHp to the 0 hp; for example, maxHp
                // 150 gives 45. Without it, hp is refilled and player.reset is given
                // spawnTable[2], the value tryGiveDrop stores for a camp.
                if (player.items[4] >= 1) {
                    --player.items[4];
                    player.hp += player.maxHp * 3 / 10;
                    message = "战斗失败！使用了凤凰羽。";
                    if (monsterType == 9) {
                        player.facing = 3;
                    }
                }
                else {
                    player.hp = player.maxHp;
                    player.reset(player.spawnTable[2]);
                    message = "战斗失败！回到营地。";
                }
                state = FAIL_AWAIT;
                frame = 0;
                return;
            }
            // playerTurn starts true, so after the player's hit it becomes false and the monster
            // attacks; after the monster's hit it becomes true and the menu returns.
            playerTurn = !playerTurn;
            if (playerTurn) {
                state = BATTLE_MENU;
            }
            else {
                state = MONSTER_RESULT_BATTLE;
            }
            frame = 0;
	}

	/**
	 * Blinks the defeated monster for ten paints; the eleventh paint draws only the background and
	 * the player, then moves on to the flash.
	 */
	public final void paintFadeOut(Graphics g) {
            ++frame;
            paintBattleBackground(g);
            paintPlayer(g, (int)(tick % 2L));
            if (frame <= 10) {
                // frame was incremented above, so it is at least 1 here and the modulo never
                // divides by zero. The test reads as (tick % frame) * 2 <= frame, so the sprite
                // from paintMonster is drawn on only some ticks and blinks for ten paints before
                // the flash.
                if (tick % frame * 2L <= frame) {
                    paintMonster(g, monsterType, (int)(tick % 3L));
                    return;
                }
            }
            else {
                state = VICTORY_SCARLET_FLASH;
                frame = 0;
            }
	}

	/**
	 * Opens a tiled rectangle centred on (88, baseY + 48), 4 * frame wide and 2 * frame high.
	 * frame takes 0, 2, 6, 14 and 30, so the largest is 120 by 60 at x = 28; at 62 it checks for a
	 * drop.
	 */
	public final void paintFlash(Graphics g) {
            if (frame <= 48) {
                paintBattleBackground(g);
                paintPlayer(g, (int)(tick % 2L));
                g.setClip(88 - frame * 2, baseY + 48 - frame, frame * 4, frame * 2);
                tileBackground(g, 176, 96, 0, baseY);
                ++frame;
                frame += frame;
                return;
            }
            // A drop shows its message first; without one, the reward display follows at once.
            if (tryGiveDrop()) {
                state = VICTORY_MESSAGE;
            }
            else {
                state = VICTORY_AWARD;
            }
            frame = 0;
	}

	public final void paintMessage(Graphics g) {
            // Shows the message from tryGiveDrop in red for 50 paints, or until a key moves on.
            if (frame < 50) {
                tileBackground(g, 176, 96, 0, baseY);
                g.setColor(16711680);
                g.setFont(WarriorCanvas.font);
                g.setClip(0, baseY, 176, 96);
                g.drawString(message, 88, baseY + 40, Graphics.TOP | Graphics.HCENTER);
                ++frame;
                return;
            }
            state = VICTORY_AWARD;
            frame = 0;
	}

	/**
	 * Shows the reward for 50 paints using the same 1.3-factor branches as awardVictory, then
	 * grants it. hasGoldBonus is tested first, so with both flags set only the gold is raised.
	 */
	public final void paintVictory(Graphics g) {
            if (frame < 50) {
                g.setColor(0);
                g.setFont(WarriorCanvas.font);
                g.setClip(0, baseY, 176, 96);
                tileBackground(g, 176, 96, 0, baseY);
                g.drawString("战胜" + monsterName, 88, baseY + 20, Graphics.TOP | Graphics.HCENTER);
                if (player.hasGoldBonus) {
                    g.drawString("经验+" + expRewards[monsterType], 88, baseY + 40, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("金钱+" + goldRewards[monsterType] * 13 / 10, 88, baseY + 60, Graphics.TOP | Graphics.HCENTER);
                }
                else if (player.hasExpBonus) {
                    g.drawString("经验+" + expRewards[monsterType] * 13 / 10, 88, baseY + 40, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("金钱+" + goldRewards[monsterType], 88, baseY + 60, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    g.drawString("经验+" + expRewards[monsterType], 88, baseY + 40, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("金钱+" + goldRewards[monsterType], 88, baseY + 60, Graphics.TOP | Graphics.HCENTER);
                }
                ++frame;
                return;
            }
            awardVictory();
            frame = 0;
	}

	/**
	 * Returns true only for the ten tile values listed, which makes paint show the message before
	 * the reward.
	 */
	public final boolean tryGiveDrop() {
            boolean drop = false;
            // battleTile selects the drop. Each case clears one map tile (or sets it to 6 for a
            // camp) and grants its reward. endBattle resets battleTile to 0.
            switch (WarriorCanvas.battleTile) {
            case 21: {
                drop = true;
                map.tiles[16][8] = 0;
                message = "获得" + WarriorCanvas.itemNames[1] + "1个";
                ++player.items[1];
                break;
            }
            case 22: {
                drop = true;
                map.tiles[10][12] = 0;
                message = "获得" + WarriorCanvas.itemNames[18] + "1个";
                ++player.items[18];
                break;
            }
            case 23: {
                drop = true;
                map.tiles[22][14] = 0;
                message = "获得" + WarriorCanvas.itemNames[3] + "1个";
                ++player.items[3];
                break;
            }
            case 24: {
                drop = true;
                map.tiles[12][28] = 0;
                message = "获得" + WarriorCanvas.itemNames[12] + "1个";
                ++player.items[12];
                break;
            }
            case 25: {
                drop = true;
                map.tiles[17][32] = 0;
                message = "获得" + WarriorCanvas.itemNames[8] + "1个";
                ++player.items[8];
                break;
            }
            case 26: {
                drop = true;
                map.tiles[3][34] = 0;
                message = "获得" + WarriorCanvas.itemNames[19] + "1个";
                ++player.items[19];
                break;
            }
            case 27: {
                drop = true;
                map.tiles[12][55] = 0;
                message = "获得" + WarriorCanvas.itemNames[9] + "1个";
                ++player.items[9];
                break;
            }
            case 28: {
                drop = true;
                map.tiles[23][53] = 0;
                message = "获得" + WarriorCanvas.itemNames[14] + "1个";
                ++player.items[14];
                break;
            }
            // Camp cases set tile 6 and store the same two tile indices plus 3 in spawnTable; that
            // third value is what a defeat without item 4 passes to player.reset.
            case 33: {
                drop = true;
                map.tiles[12][21] = 6;
                message = "在此设置营地！";
                player.spawnTable[0] = 12;
                player.spawnTable[1] = 21;
                player.spawnTable[2] = 3;
                break;
            }
            case 37: {
                drop = true;
                map.tiles[12][42] = 6;
                message = "在此设置营地！";
                player.spawnTable[0] = 12;
                player.spawnTable[1] = 42;
                player.spawnTable[2] = 3;
                break;
            }
            default:
                break;
            }
            return drop;
        }
        /**
         * Credits the reward once. When player.levelUp reports a level-up, it loads the level-up
         * sprite on first use and shows the level-up display; otherwise it ends the battle. Type 9
         * rewards are 0 in both tables.
         */
        public final void awardVictory() {
            // These branches must match paintVictory, which displays the same amounts.
            // hasGoldBonus gives 1.3 times gold and hasExpBonus gives 1.3 times exp; for example,
            // 120 gold becomes 156.
            if (player.hasGoldBonus) {
                player.gold += goldRewards[monsterType] * 13 / 10;
                player.exp += expRewards[monsterType];
            }
            else if (player.hasExpBonus) {
                player.gold += goldRewards[monsterType];
                player.exp += expRewards[monsterType] * 13 / 10;
            }
            else {
                player.gold += goldRewards[monsterType];
                player.exp += expRewards[monsterType];
            }
            if (player.levelUp()) {
                if (levelUpSprite == null) {
                    try {
                        levelUpSprite = Sprite.create(Image.createImage("/pics/levelup.png"), 0, 0, levelUpRect);
                        System.gc();
                    }
                    catch (Exception ex) {
                    }
                }
                state = VICTORY_LEVEL_UP;
                return;
            }
            endBattle();
        }
        /**
         * Shows the level-up banner with +20, +2 and +1 beside the hp, attack and defense icons
         * for 50 paints; these labels are literals, not read from player. tick % 6 / 3 switches
         * the banner frame every three ticks.
         */
        public final void paintLevelUp(Graphics g) {
            if (frame < 50) {
                tileBackground(g, 176, 96, 0, baseY);
                levelUpSprite.draw(g, (int)(tick % 6L / 3L), 88, baseY + 10, Graphics.TOP | Graphics.HCENTER);
                fightInfoIcon.draw(g, 5, 70, baseY + 48, Graphics.TOP | Graphics.LEFT);
                fightInfoIcon.draw(g, 3, 70, baseY + 64, Graphics.TOP | Graphics.LEFT);
                fightInfoIcon.draw(g, 4, 70, baseY + 80, Graphics.TOP | Graphics.LEFT);
                game.drawYellowText(g, "+20", 90, baseY + 50, Graphics.TOP | Graphics.LEFT);
                game.drawYellowText(g, "+2", 90, baseY + 66, Graphics.TOP | Graphics.LEFT);
                game.drawYellowText(g, "+1", 90, baseY + 82, Graphics.TOP | Graphics.LEFT);
                ++frame;
                return;
            }
            endBattle();
        }
        /**
         * Covers width by height with 16-pixel tiles from the origin; integer division drops
         * partial tiles, so 176 by 96 draws 11 by 6 = 66 tiles.
         */
        public final void tileBackground(Graphics g, int width, int height, int originX, int originY) {
            for (int row = 0; row < height / 16; ++row) {
                for (int col = 0; col < width / 16; ++col) {
                    g.drawImage(tileImage, originX + col * 16, originY + row * 16, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        /**
         * Truncated integer percentage, so 45 of 60 gives 75; maxValue must be non-zero or the
         * division throws.
         */
        public final int percentOf(int value, int maxValue) {
            return value * 100 / maxValue;
        }
        /**
         * Drops the battle images for garbage collection, unhooks this screen from the canvas, and
         * clears battleTile. It then opens the ending screen after the type 9 victory and the
         * world otherwise.
         */
        public final void endBattle() {
            monsterImage = null;
            tileImage = null;
            infoIcon = null;
            monsterSprite = null;
            fightInfoIcon = null;
            attackEffect = null;
            game.battleScreen = null;
            WarriorCanvas.battleTile = 0;
            if (bossDefeated) {
                game.setScreen(GS_ENDING);
            }
            else {
                game.setScreen(GS_WORLD);
            }
            System.gc();
        }
        /**
         * Set to 1 by the attack command and to 0 for the monster's turn; performAttack and
         * paintResultText use it to pick the target.
         */
        public byte actionType = 1;
	/**
	 * True when the turn after a result belongs to the player; toggled in paintResultText.
	 */
	public boolean playerTurn = true;
	/**
	 * Text shown in ITEM_FAIL, FAIL_AWAIT and VICTORY_MESSAGE.
	 */
	public String message;
	public int effectFrame = 0;
	public String monsterName;
	/**
	 * Current monster hp; it starts at the table maximum and is floored at 0.
	 */
	public int monsterHp;
	public int monsterAttack;
	public int monsterDefense;
	public byte monsterType;
	public Image monsterImage;
	public Image tileImage;
	public Sprite monsterSprite;
	public Sprite attackEffect;
	public Sprite infoIcon;
	public Sprite fightInfoIcon;
	/**
	 * Player and monster sprite positions; the y values are relative to baseY.
	 */
	public int playerX = 30;
	public int playerY = 50;
	public int enemyX = 135;
	public int enemyY = 40;
	/**
	 * Position of command icon 0; y is relative to baseY.
	 */
	public int commandX = 32;
	public int commandY = 32;
	public String damageText;
	/**
	 * Set by performAttack; picks the damage text colour.
	 */
	public boolean critical = false;
	public int textColor = 16776960;
	public Sprite levelUpSprite;
	public final int[] monsterRect = new int[] {51, 275, 17, 25};
	public final int[] attackEffectRect = new int[] {136, 25, 17, 25};
	public final int[] infoIconRect = new int[] {20, 10, 10, 10};
	public final int[] fightInfoRect = new int[] {72, 12, 12, 12};
	public final int[] levelUpRect = new int[] {138, 26, 69, 26};
	/**
	 * Set only when monster type 9 is defeated; endBattle then opens the ending screen.
	 */
	public boolean bossDefeated = false;
	public static final String[] monsterNames = new String[] {"\u6076\u72ac", "\u9ab7\u9ac5", "\u618e\u6076", "\u5973\u5996", "\u6076\u7075", "\u77f3\u5143\u7d20", "\u6050\u60e7\u9b54", "\u6811\u7cbe", "\u9e70\u8eab\u4eba", "\u971c\u4e4b\u51a2"};
	/**
	 * Per-type tables indexed by monsterType 0..9; type 9, whose defeat leads to the ending, has
	 * the highest values.
	 */
	public static final int[] monsterMaxHps = new int[] {20, 25, 45, 60, 80, 120, 150, 180, 300, 600};
	public static final int[] monsterAttacks = new int[] {15, 20, 30, 35, 50, 40, 120, 150, 200, 300};
	public static final int[] monsterDefenses = new int[] {1, 5, 10, 20, 10, 30, 40, 60, 100, 150};
	/**
	 * Reward tables; type 9 gives nothing.
	 */
	public static final int[] expRewards = new int[] {10, 30, 50, 80, 180, 250, 400, 500, 999, 0};
	public static final int[] goldRewards = new int[] {10, 20, 60, 80, 120, 180, 300, 400, 999, 0};
	/**
	 * Screen ids passed to game.setScreen. They form a separate range from the state values below,
	 * even where a value (10) coincides.
	 */
	private static final byte GS_WORLD = 10;
	private static final byte GS_ITEMS = 16;
	private static final byte GS_ENDING = 20;
	/**
	 * Battle states held in the state field; paint and onKey both switch on them.
	 */
	private static final byte SLIDE_IN_PANELS = 10;
	private static final byte SWAP_OUT_PANELS = 11;
	private static final byte SWAP_IN_PANELS = 12;
	private static final byte BATTLE_MENU = 21;
	private static final byte BATTLE_FIGHT = 22;
	static final byte RESULT_BATTLE = 23;
	private static final byte RESULT_AWAIT = 24;
	private static final byte MONSTER_RESULT_BATTLE = 25;
	static final byte MONSTER_RESULT_AWAIT = 26;
	private static final byte VICTORY_FADE_OUT = 27;
	private static final byte VICTORY_SCARLET_FLASH = 28;
	private static final byte VICTORY_MESSAGE = 29;
	private static final byte VICTORY_AWARD = 30;
	private static final byte VICTORY_LEVEL_UP = 31;
	private static final byte FAIL_AWAIT = 32;
	static final byte ITEM_FAIL = 33;
}
