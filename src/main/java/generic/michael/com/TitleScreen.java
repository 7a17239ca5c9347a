/*
 * Title menu: UP and DOWN move the highlight with wrap-around, and FIRE or the raw key code -6
 * requests the state paired with the highlighted entry.
 */
package generic.michael.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TitleScreen extends BaseScreen {

    private String[] items = {"开始游戏", "游戏帮助", "关于游戏"};
    /**
     * Entry i opens targets[i], so this array must match items in length and order.
     */
    private int[] targets = {GameCanvas.MENU, GameCanvas.HELP, GameCanvas.ABOUT};
    private int selected = 0;
    private GameCanvas game;

    public TitleScreen(GameCanvas p) {
        game = p;
    }

    public void paint(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < items.length; i++) {
            g.setColor(i == selected ? 0x00ffff00 : 0x0000ff00);
            g.drawString(items[i], 61, 58 + i * 25, 0);
        }
        g.setColor(0x007C3908);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("确定", 1, 193, 0);
    }

    public void keyPressed(int k) {
        // Checked before getGameAction, so this key selects whatever game action the device maps
        // it to.
        if (k == -6) {
            GameCanvas.changeState(targets[selected]);
            return;
        }
        switch (game.getGameAction(k)) {
            case Canvas.UP:
                // Adding length - 1 instead of subtracting 1 keeps the index non-negative: 0
                // becomes 2.
                selected = (selected + items.length - 1) % items.length;
                break;
            case Canvas.DOWN:
                selected = (selected + 1) % items.length;
                break;
            case Canvas.FIRE:
                GameCanvas.changeState(targets[selected]);
                break;
        }
    }

    public void keyReleased(int k) {
    }
}
