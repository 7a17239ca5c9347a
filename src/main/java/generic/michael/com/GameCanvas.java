/*
 * Drives the game: a thread asks for a repaint every 100 ms until exitGame, and each paint first
 * swaps in the screen for any pending state, then draws it, while key events go to whichever
 * screen is current. State, timers and flags are static so screens reach them without a reference,
 * so the constructor must run before any of them is used.
 */
package generic.michael.com;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

    // states: 1 title, 2 play, 3 menu, 4 about, 5 help
    static final int TITLE = 1;
    static final int MENU = 3;
    static final int ABOUT = 4;
    static final int HELP = 5;

    static int screenWidth;
    static int screenHeight;
    static boolean soundOn;
    static int authStatus;
    static int backKeyCode = -6;

    private static GameCanvas canvas;
    static int state;
    /**
     * Requested state; paint switches only when it differs from state, so several requests between
     * frames leave just the last one.
     */
    private static int nextState;
    /**
     * Holds one step of history: after goBack the previous state is the one just left, so two
     * goBacks swap between two states.
     */
    private static int previousState;
    private static Hashtable timers;
    private static boolean running;

    Settings settings = new Settings("sound");
    Director director = new Director();
    private Main midlet;
    BaseScreen screen;

    public GameCanvas(Main m) {
        canvas = this;
        midlet = m;
        state = 0;
        nextState = TITLE;
        timers = new Hashtable();
        setFullScreenMode(true);
        // Sound is on when nothing is stored; any stored value other than 1 means off.
        soundOn = settings.load(1) == 1;
        authStatus = director.auth.load(-1);
        running = true;
        new Thread(this).start();
    }

    /**
     * A name's first call starts its clock, which is never reset, so that call gives false unless
     * ms is 0 or less; e.g. 500 asked 600 ms after the first call gives true.
     */
    public static boolean timerElapsed(String name, int ms) {
        Long start = (Long) timers.get(name);
        if (start == null) {
            start = new Long(System.currentTimeMillis());
            timers.put(name, start);
        }
        return System.currentTimeMillis() - start.longValue() >= ms;
    }

    // takes effect at the next frame
    public static void changeState(int s) {
        nextState = s;
    }

    public static void goBack() {
        changeState(previousState);
    }

    public static void exitGame() {
        running = false;
        canvas.director.stopSound();
        canvas.midlet.notifyDestroyed();
    }

    /**
     * Any other state, 0 included, gives null, so paint draws nothing and keys are dropped until
     * the state changes.
     */
    private BaseScreen createScreen(int s) {
        switch (s) {
            case TITLE:
                return new TitleScreen(this);
            case MENU:
                return new AuthScreen(this, director, midlet);
            case ABOUT:
                return new InfoScreen(0);
            case HELP:
                return new InfoScreen(1);
        }
        return null;
    }

    protected void paint(Graphics g) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (nextState != state) {
            if (screen != null) {
                screen.release();
            }
            previousState = state;
            state = nextState;
            screen = createScreen(state);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (screen != null) {
            screen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if (screen != null) {
            screen.keyReleased(keyCode);
        }
    }

    public void run() {
        while (running) {
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
