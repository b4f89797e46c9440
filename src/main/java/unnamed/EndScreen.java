/*
 * Plays the ending as a frame counter drives three phases. First, text scrolls over the ending
 * picture. Next comes a striped wipe, then a second centered picture. After that the screen
 * disposes itself and returns to screen 0. Each paint call advances count by one, and skip jumps
 * it forward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndScreen
{

    public WarriorCanvas game;
    public Image endPic = null;
    public Image endPic2 = null;
    /**
     * Frames painted so far; the phases change after 140, 156 and 190.
     */
    public int count = 0;
    public final String[] endMsg =
    {
        "　　阿尔萨斯终于得",
        "到了传说中的霜之哀",
        "嚎，但是却没有能力",
        "将他的子民从战争的",
        "漩涡中解救出来，因",
        "为他已经将自己的灵",
        "魂交给了亡灵军团。"
    };

    public EndScreen(WarriorCanvas canvas)
    {
        game = canvas;
        try {
            endPic = Image.createImage("/pics/endpic.png");
            endPic2 = Image.createImage("/pics/end.png");
        } catch (Exception e) {
        }
       
    }

    public final void paint(Graphics g)
    {

        if (count <= 140)
        {
            g.drawImage(endPic,0,0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFF0000);
            g.setFont(game.font);

            for (int i = 0; i < endMsg.length; i++)
            {
                g.drawString(endMsg[i], (176 - 9 * game.charWidth) / 2, 208 - count + (i - 1) * game.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            if (count <= 156)
            {
                g.drawImage(endPic,0,16, Graphics.TOP | Graphics.LEFT);

                for (int y = 1; y < 16;y++)
                    g.fillRect(0, y*16, 176, count - 140 + 1);

            }
            else
            {
                if (count <= 190)
                {
                    g.drawImage(endPic2, 88, 84, Graphics.HCENTER | Graphics.VCENTER);
                }
                else
                {
                    dispose();
                }
            }
        }

        count++;
    }

    public final void skip(int key)  // 加快结尾动画
    {
        // Ten extra frames per key press; the phase checks use <=, so overshooting a boundary just
        // lands in a later phase.
        count += 10;
    }

    public final void dispose()
    {
        endPic = null;
        game.endScreen = null;
        game.setScreen((byte) 0);

        Runtime.getRuntime().gc();
    }

}
