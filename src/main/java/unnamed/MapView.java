package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The board, a grid of 16-pixel cells read as tiles[row][col]. Terrain (1) lies off the path; every
 * other type is on it: 0 plain path, 2 random event, 6 junction, 21-28 fixed fights, 33-37
 * encounters, 39 the boss, 50-59 monsters, 81 spring, 85 item shop, 86 equipment shop.
 */
public final class MapView {
    private static final byte TERRAIN = 1;

    /**
     * map.png holds one 16x16 face per kind of cell, in the order faceOf gives.
     */
    public static final int[] describeLayout = { 176, 16, 16, 16 };

    public static Sprite face = null;

    /**
     * The path, one cell wide: '.' on the path and '#' terrain.
     */
    private static final String[] BOARD = {
            "########################################################",
            "########################################################",
            "########################################################",
            "##############################.........#################",
            "##############################.#######.#################",
            "###.##########################.#######.#################",
            "###.##########################.#######.#################",
            "###.##########################.#######.#################",
            "###.##########################.#######.#################",
            "###.##########################.#######.#################",
            "###.######.....###############.#######.#################",
            "###.######.###.###############.#######.#################",
            "###.######.###.###......................................",
            "###.######.###.###.#############.###.##################.",
            "###.######.###.###.#############.###.##################.",
            "###.######.###.###.#############.###.##################.",
            "###........###.###.#############.###.##################.",
            "##############.###.#############.....##################.",
            "##############.###.####################################.",
            "##############.###.####################################.",
            "##############.###.####################################.",
            "##############.###.####################################.",
            "##############.....####################################.",
            "############################################............"
    };

    /**
     * Cells of the path that hold an event: row, column and type.
     */
    private static final int[][] EVENTS = {
            // fixed fights
            { 16, 8, 21 }, { 10, 12, 22 }, { 22, 14, 23 }, { 12, 28, 24 },
            { 17, 32, 25 }, { 3, 34, 26 }, { 12, 55, 27 }, { 23, 53, 28 },
            // encounters, the boss and the junctions
            { 12, 21, 33 }, { 12, 25, 34 }, { 17, 34, 35 }, { 7, 38, 36 }, { 12, 42, 37 },
            { 23, 44, 39 }, { 12, 30, 6 }, { 12, 32, 6 }, { 12, 36, 6 }, { 12, 38, 6 },
            // monsters
            { 11, 3, 50 }, { 16, 5, 51 }, { 13, 10, 52 }, { 15, 14, 53 }, { 19, 18, 54 },
            { 7, 30, 55 }, { 12, 46, 56 }, { 17, 55, 57 }, { 20, 55, 58 }, { 23, 48, 59 },
            // random events
            { 14, 3, 2 }, { 11, 10, 2 }, { 19, 14, 2 }, { 14, 18, 2 }, { 12, 23, 2 }, { 9, 30, 2 },
            { 3, 36, 2 }, { 15, 32, 2 }, { 14, 36, 2 }, { 12, 40, 2 }, { 12, 48, 2 }, { 14, 55, 2 },
            { 23, 51, 2 },
            // springs and shops
            { 8, 3, 81 }, { 17, 14, 81 }, { 12, 34, 81 }, { 5, 38, 81 }, { 21, 55, 81 },
            { 23, 46, 81 }, { 12, 3, 85 }, { 16, 18, 85 }, { 12, 44, 85 }, { 16, 7, 86 },
            { 12, 26, 86 }, { 12, 50, 86 }
    };

    // Steps for facing 0 up, 1 down, 2 left and 3 right.
    private static final int[] STEP_X = { 0, 0, -1, 1 };
    private static final int[] STEP_Y = { -1, 1, 0, 0 };

    public byte[][] tiles;

    // 可视区域尺寸
    private int width;
    private int height;

    /**
     * The top left of the view, in board pixels, as the last paint placed it.
     */
    public int viewX = 0;
    public int viewY = 0;

    public MapView(int width, int height) {
        this.width = width;
        this.height = height;

        tiles = new byte[BOARD.length][BOARD[0].length()];
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                if (BOARD[row].charAt(col) == '#') {
                    tiles[row][col] = TERRAIN;
                }
            }
        }
        for (int i = 0; i < EVENTS.length; i++) {
            tiles[EVENTS[i][0]][EVENTS[i][1]] = (byte) EVENTS[i][2];
        }
    }

    /**
     * Centres the view on the cell at pixel (px, py), kept inside the board, and draws the cells
     * that it shows.
     */
    public final void paint(Graphics g, int px, int py) {
        viewX = clamp(px + 8 - width / 2, tiles[0].length * 16 - width);
        viewY = clamp(py + 8 - height / 2, tiles.length * 16 - height);

        for (int row = viewY / 16; row <= (viewY + height - 1) / 16; row++) {
            for (int col = viewX / 16; col <= (viewX + width - 1) / 16; col++) {
                face.draw(g, faceOf(tiles[row][col]), col * 16 - viewX, row * 16 - viewY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Marks each walkable neighbour of the cell at pixel (px, py), whose top left is at screen
     * point (sx, sy): the ways that a junction offers.
     */
    public final void paint(Graphics g, int px, int py, int sx, int sy) {
        g.setColor(0xFFFF00);
        for (int facing = 0; facing < 4; facing++) {
            if (isWalkable(px / 16 + STEP_X[facing], py / 16 + STEP_Y[facing])) {
                g.drawRect(sx + STEP_X[facing] * 16, sy + STEP_Y[facing] * 16, 15, 15);
            }
        }
    }

    public final boolean isWalkable(int col, int row) {
        return row >= 0 && row < tiles.length && col >= 0 && col < tiles[row].length
                && tiles[row][col] != TERRAIN;
    }

    /**
     * The facing that goes on along the path from the cell at pixel (x, y): straight on where it
     * can, else to the walkable side, else back.
     */
    public final byte nextFacing(byte facing, int x, int y) {
        int col = x / 16;
        int row = y / 16;
        // The sides of up and down are left and right, and the other way round.
        int side = facing < 2 ? 2 : 0;

        if (isWalkable(col + STEP_X[facing], row + STEP_Y[facing])) {
            return facing;
        }
        if (isWalkable(col + STEP_X[side], row + STEP_Y[side])) {
            return (byte) side;
        }
        if (isWalkable(col + STEP_X[side + 1], row + STEP_Y[side + 1])) {
            return (byte) (side + 1);
        }
        return (byte) (facing ^ 1);
    }

    public final byte tileTypeAt(int x, int y) {
        return tiles[y / 16][x / 16];
    }

    /**
     * The face of a cell type: 0 path, 1 terrain, 2 random event, 3 junction, 4 fixed fight, 5
     * encounter, 6 boss, 7 monster, 8 spring, 9 item shop, 10 equipment shop.
     */
    private static int faceOf(byte type) {
        if (type >= 21 && type <= 28) {
            return 4;
        }
        if (type >= 33 && type <= 37) {
            return 5;
        }
        if (type >= 50 && type <= 59) {
            return 7;
        }
        switch (type) {
            case TERRAIN:
                return 1;
            case 2:
                return 2;
            case 6:
                return 3;
            case 39:
                return 6;
            case 81:
                return 8;
            case 85:
                return 9;
            case 86:
                return 10;
            default:
                return 0;
        }
    }

    private static int clamp(int value, int max) {
        if (value > max) {
            value = max;
        }
        if (value < 0) {
            value = 0;
        }
        return value;
    }
}
