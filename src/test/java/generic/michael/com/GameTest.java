/*
 * Each test boots the game headlessly, waits for its GameCanvas, sends phone key codes with
 * pauses, and checks static GameCanvas state, fields of the current screen and the text and images
 * a captured frame draws. Tests share the game's static fields and one message log, and each ends
 * with exitGame unless the MIDlet is already gone, so no game is left running for the next test.
 */
package generic.michael.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

// The game's screens, driven through the MIDlet as MicroEmulator starts it, with the phone's key codes sent to the GameCanvas.
public class GameTest {

    /**
     * Negative codes are the emulated phone's direction, fire and soft keys; digits are sent as
     * their characters, e.g. '1'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final StringBuffer messages = new StringBuffer();

    static {
        // Collects every emulator message for the whole run and is never cleared, so the buy test
        // can find the address the MIDlet asked the phone to open.
        Message.addListener((level, title, text, e) -> messages.append(text).append('\n'));
    }

    DisplayAccess display;
    GameCanvas canvas;

    @Before
    public void start() throws Exception {
        // Record stores live in memory, and the MIDlet loads through the system class loader, so
        // its classes and statics are the ones this test reads.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "generic.michael.com.Main"});
        for (int i = 0; i < 100 && canvas == null; i++) {
            Thread.sleep(100);
            display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            if (display != null && display.getCurrent() instanceof GameCanvas) {
                canvas = (GameCanvas) display.getCurrent();
            }
        }
        Thread.sleep(300);
    }

    @After
    public void exit() {
        if (MIDletBridge.getCurrentMIDlet() instanceof Main) {
            GameCanvas.exitGame();
        }
    }

    void press(int... keys) throws InterruptedException {
        for (int k : keys) {
            display.keyPressed(k);
            display.keyReleased(k);
            // 250 ms spans more than two 100 ms repaints, so a state requested by this key has
            // been switched in before the next key.
            Thread.sleep(250);
        }
    }

    // what a frame of the current screen draws: its strings a line each, "#" for each image
    String frame() throws InterruptedException {
        final StringBuffer drawn = new StringBuffer();
        // Records strings, substrings and images as text lines; every other call falls through to
        // the Graphics it extends.
        final Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.append(s).append('\n');
            }

            public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
                drawn.append(s.substring(offset, offset + len)).append('\n');
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                drawn.append("#\n");
            }
        };
        final CountDownLatch done = new CountDownLatch(1);
        // Painting through the display's serial queue keeps it from overlapping the run loop's
        // paints; a state switch still pending happens inside this call.
        display.getDisplay().callSerially(() -> {
            canvas.paint(g);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return drawn.toString();
    }

    @Test
    public void titleOpensMenuHelpAndAbout() throws Exception {
        assertTrue(frame().contains("开始游戏\n游戏帮助\n关于游戏\n确定\n"));
        press(DOWN, FIRE);
        assertEquals(GameCanvas.HELP, GameCanvas.state);
        // Back leaves help for a new title screen that starts on entry 0, so UP wraps to entry 2
        // and the soft key opens about.
        press(LEFT_SOFT, UP, LEFT_SOFT);
        assertEquals(GameCanvas.ABOUT, GameCanvas.state);
        press(LEFT_SOFT, FIRE);
        assertEquals(GameCanvas.MENU, GameCanvas.state);
        assertTrue(canvas.screen instanceof AuthScreen);
    }

    @Test
    public void menuBarsSlideInAtFirstKeyAndSelectionWraps() throws Exception {
        press(FIRE);
        AuthScreen menu = (AuthScreen) canvas.screen;
        assertEquals("#\n", frame());
        press(UP);
        assertEquals(0, menu.menuIndex);
        Thread.sleep(600);
        // Half the captured length: 13 when 13 images are drawn at two characters each.
        assertEquals(13, frame().length() / 2);
        press(UP);
        // UP from 0 gives 5 and DOWN from 5 gives 0, so the selection wraps over six entries.
        assertEquals(5, menu.menuIndex);
        press(DOWN);
        assertEquals(0, menu.menuIndex);
    }

    @Test
    public void startWithoutVerificationOpensBuyScreen() throws Exception {
        press(FIRE, FIRE, FIRE);
        assertEquals(GameCanvas.MENU, GameCanvas.state);
        assertTrue(frame().startsWith("请点击按钮登陆网站\n本游戏4元购买\n"));
    }

    @Test
    public void soundPanelSwitchesMusic() throws Exception {
        press(FIRE, FIRE, DOWN, FIRE);
        assertTrue(frame().startsWith("声音    开     关\n"));
        assertTrue(GameCanvas.soundOn);
        press(RIGHT);
        assertFalse(GameCanvas.soundOn);
        press(LEFT);
        assertTrue(GameCanvas.soundOn);
        press(FIRE);
        assertFalse(frame().contains("声音"));
    }

    @Test
    public void buyAsksThePhoneToOpenThePaymentUrl() throws Exception {
        press(FIRE, FIRE, DOWN, DOWN, FIRE, LEFT_SOFT);
        assertTrue(messages.toString().contains("http://wap.vendor.example/payment/08A.jsp?cid=10&aid=YOUR_APP_ID"));
        press(RIGHT_SOFT);
        assertTrue(frame().startsWith("#\n#\n"));
    }

    @Test(timeout = 60000)
    public void pinIsSentToTheAuthServerAndItsAnswerShown() throws Exception {
        // Starts the auth server as its own Java process on a free port; its first output line
        // ends in that port.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AuthServer.java", "0").start();
        try {
            BufferedReader log = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            // The text after the last colon becomes the HTTP proxy port, so the MIDlet's
            // connection reaches the local server whatever host it names.
            System.setProperty("http.proxyPort", log.readLine().replaceAll(".*:", ""));
            press(FIRE, FIRE, UP, UP, UP, FIRE, '1', '2', '3');
            assertTrue(frame().startsWith("请输入验证码\n123\n"));
            press(RIGHT_SOFT, LEFT_SOFT);
            AuthScreen menu = (AuthScreen) canvas.screen;
            assertEquals(1, menu.stage);
            press('3', '4', '5', '6', '7', '8', '9', '0', '1', '2', LEFT_SOFT);
            // The logged PIN 123456789012 has twelve digits, the form the server accepts, so it
            // answers status 1 with its not-paid message.
            assertTrue(log.readLine().matches("request uid=.*&pwd=123456789012&aid=YOUR_APP_ID&iss=ExampleIssuer"));
            for (int i = 0; i < 50 && menu.stage != 3; i++) {
                Thread.sleep(100);
            }
            assertEquals("网络验证中，请等待", menu.statusText.toString());
            assertTrue(frame().startsWith("验证码1234567\n89012未找到付费\n记录，请先购买本游戏\n"));
            assertTrue(GameCanvas.authStatus != 0);
            press(LEFT_SOFT);
            assertEquals(1, menu.stage);
            press(RIGHT_SOFT);
            assertTrue(frame().startsWith("#\n"));
        } finally {
            // The server is killed even when an assertion fails, so it never outlives the test.
            server.destroy();
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        press(FIRE, FIRE, UP, UP, FIRE);
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() instanceof Main; i++) {
            Thread.sleep(100);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
    }

    @Test
    public void backReturnsToTitleAndSavesSound() throws Exception {
        press(FIRE, FIRE, DOWN, FIRE, RIGHT, FIRE, UP, UP, FIRE);
        assertEquals(GameCanvas.TITLE, GameCanvas.state);
        // Read with default 1, so 0 shows the off setting was written.
        assertEquals(0, canvas.settings.load(1));
    }

    @Test
    public void aboutShowsElevenLinesAndKey8Returns() throws Exception {
        press(UP, FIRE);
        String about = frame();
        assertTrue(about.startsWith("返回\n版本：1.0.0\n"));
        assertTrue(about.endsWith("开发商：示例软件\n"));
        assertEquals(12, about.split("\n").length);
        press(8);
        assertEquals(GameCanvas.TITLE, GameCanvas.state);
    }

    @Test
    public void helpScrollsWithinItsText() throws Exception {
        press(DOWN, FIRE, UP);
        assertTrue(frame().startsWith("返回\n游戏描述:\n"));
        press(DOWN, '8', '2');
        assertTrue(frame().startsWith("返回\n美国的秘密"));
        for (int i = 0; i < 30; i++) {
            // Thirty presses without releases or pauses, so the check after them shows scrolling
            // stops at the text's last line.
            display.keyPressed(DOWN);
        }
        Thread.sleep(300);
        assertTrue(frame().endsWith("查询定购信息并退定。\n"));
        assertEquals(12, frame().split("\n").length);
    }
}
