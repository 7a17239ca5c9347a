/*
 * Runs a phone game's animated main menu together with its purchase and PIN verification screens
 * on a MIDP Canvas. paint draws either the six-entry menu or a sub-screen chosen by menuIndex and
 * state[1], then calls applyAction, which acts only once state[0] is 1. keyPressed is what moves
 * menuIndex, opens sub-screens, collects a 12-digit PIN and, on submit, starts a worker thread
 * whose run loop posts requestBody through sendAuthRequest and stores the returned status and
 * text. The static GameCanvas.authStatus is shared with the rest of the game, and a value of 0
 * makes the start entry and the PIN screen treat the player as verified.
 */
package generic.michael.com;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AuthScreen extends BaseScreen implements Runnable {

    /**
     * Stays false until the 1500 ms "step1" timer elapses or a key is pressed; it gates drawing of
     * the menu rows and all key handling beyond the first press.
     */
    private boolean started = false;
    private boolean useProxy = false;
    /**
     * Number of menu rows shown beyond the first; paintScreen draws animStep + 1 rows, so the rows
     * appear one per frame until all six are visible.
     */
    private int animStep = 0;
    /**
     * Text shown on the waiting and reply screens: either the server reply or, while no reply
     * exists, a copy of statusText.
     */
    private String response = null;
    private Graphics graphics;
    /**
     * PIN sub-flow step: 0 shows the verified message, 1 takes digits, 2 waits for the network, 3
     * shows the server reply.
     */
    byte stage = 0;
    private Image[] menuImages;
    /**
     * state[1] holds the active screen, normally copied from menuIndex; state[0] set to 1 tells
     * applyAction to act on state[1] (0 start, 4 exit, 5 back).
     */
    private int[] state;
    HttpConnection connection = null;
    DataInputStream input;
    DataOutputStream output;
    Main midlet;
    /**
     * Loop condition for run; it must be true before the worker starts, and clearing it ends the
     * request loop after the current pass.
     */
    boolean fetching = false;
    static GameCanvas game;
    static Director director;

    static String uid = null;
    static String accountId = "YOUR_APP_ID";
    static String issuerTag = "ExampleIssuer";
    public int menuIndex; // 0: default; 1: settings; 2: reg/buy 3: Pin; 4: exit; 5: back
    /**
     * Form-style body built in steps: "uid=" when the PIN screen opens, then pwd, aid and iss on
     * submit; it is emptied when the player leaves or retries.
     */
    StringBuffer requestBody = new StringBuffer();
    StringBuffer pinBuffer = new StringBuffer("");
    /**
     * accountId is appended to this base when the purchase screen opens the browser.
     */
    StringBuffer paymentUrl = new StringBuffer("http://wap.vendor.example/payment/08A.jsp?cid=10&aid=");
    StringBuffer statusText = new StringBuffer("");
    final static String HOST = "spi.vendor.example";
    final static String PROXY_HOST = "10.0.0.172";
    final static String AUTH_PATH = "/spi/auth/auth1.jsp";
    Thread worker;

    /**
     * Loads menu0 to menu3: index 0 is the full background, 1 a strip of two bar frames, 2 and 3
     * strips of six labels (plain and highlighted), as the drawing offsets in paintScreen show.
     */
    public AuthScreen(GameCanvas p, Director d, Main m) {
        state = new int[]{0, 0};
        game = p;
        director = d;
        midlet = m;
        menuIndex = 0;
        menuImages = new Image[4];
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = d.loadImage("/menu" + i + ".png");
        }

        if (GameCanvas.soundOn) {
            director.playSound(1, -1);
        }// to start background music
        fetching = false;
    }

    /**
     * Sub-screens are drawn first when state[1] is 1, 2 or 3; otherwise the background and menu
     * rows are drawn, so exactly one of the two blocks runs per frame.
     */
    public void paintScreen(Graphics g) {
        graphics = g;
        if (!started) {
            started = GameCanvas.timerElapsed("step1", 1500);
        }
        // The inner switch reads menuIndex rather than state[1]; keyPressed keeps them equal,
        // including the start entry, which sets both to 2 when the player is unverified.
        if (state[1] == 1 || state[1] == 2 || state[1] == 3) {

            switch (menuIndex) {
                // Two outlined circles mark the on and off choices; the filled dot sits in the
                // left one when sound is on and in the right one when it is off.
                case 1:
                    //draw a sub menu
                    g.setColor(0x00000000);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.setColor(0x0000ff00);
                    g.setClip(41, 40, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.drawString("声音    开     关", 41, 78, 0);
                    g.setColor(0x00ffff00);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.drawRoundRect(72, 80, 10, 10, 25, 25);
                    g.setColor(0x00ffff00);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.drawRoundRect(108, 80, 10, 10, 25, 25);
                    if (GameCanvas.soundOn) {
                        g.fillRoundRect(73, 81, 8, 8, 20, 20);
                    } else {
                        g.fillRoundRect(109, 81, 8, 8, 20, 20);
                    }
                    g.setColor(0x007C3908);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.drawString("确定", 1, 193, 0);
                    break;

                case 2:
                    g.setColor(0x00000000);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.setColor(0x0000ff00);
                    g.setClip(21, 40, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.drawString("请点击按钮登陆网站", 21, 40, 0);
                    g.drawString("本游戏4元购买", 21, 55, 0);
                    g.setColor(0x007C3908);
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.drawString("提交                             取消", 1, 193, 0);
                    break;

                case 3:
                    // Stage 3 is excluded so that the server reply stays on screen even after it
                    // set authStatus to 0.
                    if (GameCanvas.authStatus == 0 && stage != 3) {
                        // already verified
                        g.setColor(0x00000000);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        g.setColor(0x0000ff00);
                        g.setClip(15, 40, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        g.drawString("已验证，按任意键返回", 15, 58, 0);
                    } else {
                        // PIN entry screens
                        switch (stage) {
                            case 1:
                                g.setColor(0x00000000);
                                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.setColor(0x0000ff00);
                                g.setClip(41, 40, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.drawString("请输入验证码", 41, 58, 0);
                                g.setColor(0x00ffff00);
                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.drawRect(42, 77, 100, 20);
                                g.setColor(0x00ff0000);
                                g.fillRect(41, 78, 100, 20);
                                g.setColor(0x007C3908);
                                g.drawString(pinBuffer.toString(), 42, 77, 0);

                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                                // The right label differs because the right key deletes a digit
                                // when the PIN has digits and leaves the screen when it is empty.
                                if (pinBuffer.length() == 0) {
                                    g.drawString("提交                              返回", 1, 193, 0);
                                } else {
                                    g.drawString("提交                             取消", 1, 193, 0);
                                }

                                break;
                            case 2:
                                g.setColor(0x00000000);
                                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.setColor(0x0000ff00);
                                g.setClip(21, 40, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                // statusText is copied only while response is null, so the waiting
                                // message stays fixed until sendAuthRequest replaces it with the
                                // reply.
                                if (response == null) {
                                    if (statusText != null) {
                                    response = statusText.toString();
                                    }
                                }
                                if (response != null) {
                                    g.drawString(response, 21, 58, 0);
                                }
                                if (fetching) {
                                    g.setColor(0x007C3908);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                                    g.drawString("返回", 147, 193, 0);
                                }
                                break;
                            case 3:
                                g.setColor(0x00000000);
                                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.setColor(0x0000ff00);
                                g.setClip(41, 40, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                // wrap the server response every 10 characters
                                if (response != null) {
                                    System.out.println(response.length());
                                    int k = response.length() / 10 + 1;
                                    for (int i = 0; i < k; i++) {
                                        int j = i * 10 + 10 > response.length() ? response.length() - i * 10 : 10;
                                        g.drawSubstring(response, i * 10, j, 41, 58 + i * 15, 0);
                                    }

                                }
                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                                g.drawString("返回", 1, 193, 0);
                                break;
                        }
                    }
                    break;
            }
        }

        if (!(state[1] == 1 || state[1] == 2 || state[1] == 3)) {
                g.drawImage(menuImages[0], 0, 0, 0);
                for (int i = 0; i < animStep + 1; i++) {
                    if (started) {

                        // The bar strip holds two frames, so width / 4 is half of one frame; the
                        // label strips hold six cells, so width / 12 is half a cell. The byte
                        // casts keep these half-sizes correct only up to 127 pixels.
                        byte barHalfWidth = (byte) (menuImages[1].getWidth() / 4);

                        byte labelHalfWidth = (byte) (menuImages[2].getWidth() / 12);
                        byte selectedLabelHalfWidth = (byte) (menuImages[3].getWidth() / 12);

                        byte barHalfHeight = (byte) (menuImages[1].getHeight() / 2);
                        byte labelHalfHeight = (byte) (menuImages[2].getHeight() / 2);
                        byte selectedLabelHalfHeight = (byte) (menuImages[3].getHeight() / 2);

                        if (i == menuIndex) {

                            // Selected row at y = 58 + 25 * i: the clip exposes one bar frame and
                            // the first frame is drawn; then a second clip centred on the bar
                            // exposes one label cell, and the highlighted strip is shifted left by
                            // i cells so label i falls inside it.
                            g.setClip(47, (58 + i * 25), barHalfWidth * 2, barHalfHeight * 2);
                            g.drawImage(menuImages[1], 47, (58 + i * 25), 0);
                            g.setClip((47 + barHalfWidth - selectedLabelHalfWidth), 58 + barHalfHeight - selectedLabelHalfHeight + i*25, selectedLabelHalfWidth*2, barHalfHeight*2);
                            g.drawImage(menuImages[3], 47 + barHalfWidth - selectedLabelHalfWidth - i * selectedLabelHalfWidth*2, 58 + barHalfHeight - selectedLabelHalfHeight + i*25, 0);
                        } else {

                            g.setClip(47, (58 + i * 25), barHalfWidth * 2, barHalfHeight * 2);
                            // Unselected rows shift the bar strip left by a full frame to show its
                            // second frame, and shift the label strip by i * (cell + 1), a step
                            // one pixel wider than in the highlighted strip.
                            g.drawImage(menuImages[1], 47 - barHalfWidth * 2, (58 + i * 25), 0);
                            g.setClip((47 + barHalfWidth - labelHalfWidth), 58 + barHalfHeight - labelHalfHeight + i*25, labelHalfWidth*2, barHalfHeight*2);
                            g.drawImage(menuImages[2], 47 + barHalfWidth - labelHalfWidth - i * (labelHalfWidth*2 + 1), 58 + barHalfHeight - labelHalfHeight + i*25, 0);
                        }
                    }
                }

                // Advances the reveal once per painted frame after started, stopping at 5 so all
                // six rows (0 to 5) are drawn.
                if (animStep < 5 && started == true) {
                    animStep++;
                }
        }
    }

    /**
     * Runs after every paint; state[0] is never reset here, so the chosen action repeats on each
     * frame once it is set.
     */
    public void applyAction() {
        if (state[0] == 1) {
            switch (state[1]) {
                case 0:
                    GameCanvas.changeState(2);
                    break;
                case 4:
                    GameCanvas.exitGame();
                    break;
                case 5:
                    try {
                        game.goBack();
                    } catch (Exception exe) {
                    }
                    break;
            }
        }
    }

    /**
     * Sends requestBody and reads back an int status and a string reply. On success it moves to
     * stage 3 and clears fetching, which ends run's loop. If any step throws, only the message is
     * printed and fetching stays true, so run calls this method again.
     */
    public void sendAuthRequest() {
        try {
            if (useProxy) {
                // In proxy mode the request goes to PROXY_HOST and the X-Online-Host header names
                // HOST as the real destination.
                connection = (HttpConnection) Connector.open("http://"+PROXY_HOST+AUTH_PATH, Connector.READ_WRITE, true);
                connection.setRequestProperty("X-Online-Host", HOST);
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestMethod(HttpConnection.POST);
            } else {
                connection = (HttpConnection) Connector.open("http://"+HOST+AUTH_PATH, Connector.READ_WRITE, true);
            }

            output = new DataOutputStream(connection.openDataOutputStream());
            // writeUTF sends a two-byte length followed by modified UTF-8, so the server must read
            // the body in that framing.
            output.writeUTF(requestBody.toString());
            output.flush();
            output.close();

            input = new DataInputStream(connection.openDataInputStream());
            if (input != null) {
                // The reply must arrive in this order: a four-byte int status, then a
                // length-prefixed UTF string.
                GameCanvas.authStatus =  input.readInt();
                response = input.readUTF();

                connection.close();
                connection = null;
                stage = 3;
                fetching = false;
                // Only a status of 0 is passed on to the director; other values just leave the
                // reply shown on stage 3.
                if (GameCanvas.authStatus == 0) {
                    director.handleAuthResult(0);
                }
            }
            worker = null;

        } catch (Exception ee) {
            System.out.println(ee.getMessage());
        }
    }

    /**
     * Drops the images and the static game and director references; any later paint or key event
     * that uses them would fail.
     */
    public void release() {
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = null;
        }

        game = null;
        director = null;
        connection = null;
    }

    /**
     * The first key press only sets started, skipping the wait. After that, screens 2 and 3 read
     * raw key codes, and every other screen maps the key through getGameAction.
     */
    public void keyPressed(int k) {
        int key = k;


        if (!started) {
            started = true;
        } else {
            if (state[1] != 3 && state[1] != 2) {
            switch (game.getGameAction(k)) {
                case Canvas.UP:
                    // UP and DOWN wrap menuIndex through 0 to 5, but only on the main menu; on the
                    // settings screen they do nothing.
                    if (!(state[1] == 1 ||
                            state[1] == 2 ||
                            state[1] == 3)) {
                        if (menuIndex == 0) {
                            menuIndex = 5;
                        } else {
                            menuIndex -= 1;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    if (!(state[1] == 1 ||
                            state[1] == 2 ||
                            state[1] == 3)) {
                        if (menuIndex == 5) {
                            menuIndex = 0;
                        } else {
                            menuIndex += 1;
                        }
                    }
                    break;
                case -6:
                case Canvas.FIRE:
                    switch (menuIndex) {
                        // A verified player stops the music and flags state[0] so applyAction
                        // calls changeState(2); an unverified one is sent to the purchase screen
                        // instead.
                        case 0:
                            if (GameCanvas.authStatus == 0) {
                                director.stopSound();
                                state[1] = menuIndex;
                                state[0] = 1;
                            } else {
                                menuIndex = 2;
                                state[1] = 2;
                            }
                            break;
                        case 1:
                            // Pressing select on the settings entry toggles the settings screen
                            // open and closed.
                            if (state[1] == 0) {
                                state[1] = menuIndex;
                            } else {
                                state[1] = 0;
                            }
                            break;
                        case 2:
                            state[1] = menuIndex;
                            break;
                        case 3:
                            // Verified players get stage 0 and the verified message; otherwise
                            // requestBody starts with the uid and PIN entry begins at stage 1.
                            if (GameCanvas.authStatus == 0) {
                                state[1] = menuIndex;
                                stage = 0;
                            } else {
                                requestBody.append("uid=" + uid);
                                state[1] = menuIndex;
                                stage = 1;
                            }
                            break;
                        case 4:
                            state[1] = menuIndex;
                            state[0] = 1;
                            break;
                        // Saves the sound choice as 1 or 0 before flagging state[0], so
                        // applyAction then calls game.goBack on every frame.
                        case 5:
                            director.stopSound();
                            state[1] = menuIndex;
                            director.switchScene(GameCanvas.TITLE);
                            game.settings.save(GameCanvas.soundOn ? 1 : 0);
                            state[0] = 1;
                            break;
                    }
                    break;

                case Canvas.LEFT:
                case Canvas.RIGHT:
                    // LEFT and RIGHT both toggle the sound, and only while the settings screen is
                    // open; the music restarts looping when it is turned on.
                    if (state[1] == 1) {
                        if (GameCanvas.soundOn) {
                            director.stopSound();
                            GameCanvas.soundOn = false;
                        } else {
                            director.playSound(1, -1);
                            GameCanvas.soundOn = true;
                        }
                    }

                    break;
            }
            } else {
                switch (state[1]) {
                case 2:
                    switch (key) {
                    // Opens paymentUrl plus accountId through MIDlet.platformRequest; any
                    // exception is ignored and the purchase screen stays up.
                    case -6:
                        try {
                            ((MIDlet)midlet).platformRequest(paymentUrl.toString() + accountId);
                        } catch (Exception exe) {
                        }
                        break;
                    case -7:
                        state[1] = 0;
                    }
                    break;
                case 3:
                        // When verified, any key returns to the menu, and stage 3 is reset to 0 so
                        // the verified message shows the next time.
                        if (GameCanvas.authStatus == 0) {
                        if (stage == 3) {
                            stage = 0;
                        }
                        state[1] = 0;
                        } else {
                        switch (key) {
                                case Canvas.KEY_NUM1:
                                case Canvas.KEY_NUM2:
                                case Canvas.KEY_NUM3:
                                case Canvas.KEY_NUM4:
                                case Canvas.KEY_NUM5:
                                case Canvas.KEY_NUM6:
                                case Canvas.KEY_NUM7:
                                case Canvas.KEY_NUM8:
                                case Canvas.KEY_NUM9:
                                case Canvas.KEY_NUM0:
                                    // MIDP defines KEY_NUM0 to KEY_NUM9 as the character codes 48
                                    // to 57, so key - 48 gives the digit: KEY_NUM7 (55) appends 7.
                                    // Input is capped at 12 digits and accepted only in stage 1.
                                    if (stage == 1 && pinBuffer.length() < 12) {
                                        pinBuffer.append(key - 48);
                                    }
                                    break;
                                case -6:
                                    switch (stage) {
                                        case 1:
                                            // Submits only with exactly 12 digits, giving a body
                                            // such as uid=...&pwd=123456789012&aid=...&iss=....
                                            // stage and fetching are set before the thread starts
                                            // so that run's loop sees true.
                                            if (pinBuffer.length() == 12) {
                                                statusText.append("网络验证中，请等待");
                                                requestBody.append("&pwd=" + pinBuffer);
                                                requestBody.append("&aid=" + accountId);
                                                requestBody.append("&iss=" + issuerTag);
                                                stage = 2;
                                                fetching = true;
                                                worker = new Thread(this);
                                                worker.start();
                                            }
                                            break;
                                        // After a reply, an unverified player is sent straight
                                        // back to a fresh PIN entry: both buffers are emptied and
                                        // the body restarts with the uid. state[1] stays 3 because
                                        // menuIndex is still 3.
                                        case 3:
                                            // return
                                            if (GameCanvas.authStatus == 0) {
                                                state[1] = 0;
                                            } else {
                                                requestBody.delete(0, requestBody.length());
                                                pinBuffer.delete(0, pinBuffer.length());
                                                requestBody.append("uid=" + uid);
                                                state[1] = menuIndex;
                                                stage = 1;
                                            }
                                            // Clearing both texts lets the next waiting screen
                                            // copy a new statusText instead of showing the old
                                            // reply.
                                            response = null;
                                            statusText.delete(0, statusText.length());
                                            break;
                                    }
                                    break;
                                case -7:
                                    // cancel
                                    switch (stage) {
                                        // The right key first deletes digits one by one; only on
                                        // an empty PIN does it clear requestBody and return to the
                                        // menu.
                                        case 1: // delete the last entered digit
                                            if (pinBuffer.length() != 0) {
                                                pinBuffer.deleteCharAt(pinBuffer.length() - 1);
                                            } else { // or leave the PIN screen
                                                requestBody.delete(0, requestBody.length());
                                                state[1] = 0;
                                            }
                                            break;
                                        case 2:
                                            // stop requesting
                                            response = null;
                                            statusText.delete(0, statusText.length());
                                            fetching = false;
                                            stage = 1;
                                            state[1] = 0;
                                            break;
                                        case 3:
                                            // On the reply screen the cancel key only drops the
                                            // connection reference; the screen itself stays.
                                            connection = null;
                                            break;
                                    }
                                    break;


                            }

                        }
                    }
            }
        }

    }

    public void keyReleased(int k) {
    }

    /**
     * Paints, then applies any pending action; exceptions from either are printed and do not
     * escape paint.
     */
    public void paint(Graphics g) {
        graphics = g;
        try {
            paintScreen(g);
            applyAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pass sends the complete request again. The loop stops when a reply clears fetching or
     * when the player cancels during stage 2.
     */
    public void run() {
        while (fetching) {
            sendAuthRequest();
        }
    }
}
