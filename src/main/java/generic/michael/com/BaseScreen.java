/*
 * Base of every screen GameCanvas shows: subclasses must paint and handle key presses and
 * releases; the other hooks default to doing nothing.
 */
package generic.michael.com;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {

    public abstract void paint(Graphics g);

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    public void drawLines() {
    }

    public void handleReturn() {
    }

    // called by GameCanvas when it leaves this screen
    public void release() {
    }
}
