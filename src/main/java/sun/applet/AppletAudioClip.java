/*
 * Decodes the sound bytes once into a Clip, then plays, loops or stops it; if decoding or opening
 * fails, clip stays null and every call does nothing.
 */
package sun.applet;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * AppletAudioClip plays sound data held in memory; where no mixer can
 * open it, it stays silent.
 */
public class AppletAudioClip implements AudioClip {

    private Clip clip;

    public AppletAudioClip(byte[] data) {
        try {
            clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            // Null marks the clip as unusable, and each method below checks for it.
            clip = null;
        }
    }

    public void play() {
        if (clip != null) {
            // Rewinds first, so each play starts from the beginning even after a stop midway.
            clip.setFramePosition(0);
            clip.start();
        }
    }

    public void loop() {
        if (clip != null) {
            clip.loop(Clip.LOOP_CONTINUOUSLY);
        }
    }

    public void stop() {
        if (clip != null) {
            clip.stop();
        }
    }
}
