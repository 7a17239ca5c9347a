/*
 * Services the screens share: image loading that returns null on any failure, one WAV sound at a
 * time, state switching through GameCanvas, and the auth status kept in the "auth" record store.
 */
package generic.michael.com;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Director {

    Settings auth = new Settings("auth");
    private Player player;

    public Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    public void playSound(int id, int loopCount) {
        // Closing the old player first means at most one sound plays at a time.
        stopSound();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            // A missing or unplayable file leaves player null, so stopSound has nothing left to
            // close.
            player = null;
        }
    }

    public void stopSound() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public void switchScene(int state) {
        GameCanvas.changeState(state);
    }

    // a verified copy stays verified at the next start
    public void handleAuthResult(int status) {
        auth.save(status);
    }
}
