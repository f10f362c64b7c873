/*
 * Tests systemresource: URLs whose keys are class-path indexes, compares streams and content with
 * a fixture zip, and checks which requests are refused.
 */
package sun.net.www.protocol.systemresource;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AudioClip;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/**
 * Opens systemresource: URLs as a user does.
 */
class SystemResourceTest {

    static final Path FIXTURE = Path.of("target/test-classes/fixture.zip");

    /**
     * The key is the index of the first class-path entry ending in the suffix, splitting on a
     * colon as on Unix-style paths; if no entry matches, indexing past the end throws.
     */
    static URL url(String kind, String entry, String member) throws Exception {
        String[] path = System.getProperty("java.class.path").split(":");
        int key = 0;
        while (!path[key].endsWith(entry)) {
            key++;
        }
        return new URL("systemresource:/" + kind + key + "/+/" + member);
    }

    static byte[] bytes(Object stream) throws Exception {
        return ((InputStream) stream).readAllBytes();
    }

    @Test
    void directoryResource() throws Exception {
        assertArrayEquals(Files.readAllBytes(FIXTURE), bytes(url("FILE", "test-classes", "fixture.zip").openStream()));
    }

    @Test
    void zipMember() throws Exception {
        assertArrayEquals("hello\n".getBytes(), bytes(url("ZIP", ".zip", "a.txt").openStream()));
    }

    @Test
    void zipContent() throws Exception {
        // The content type follows the member: the PNG comes back as an ImageProducer, the WAV as
        // an AudioClip and the text as an InputStream.
        ImageProducer png = (ImageProducer) url("ZIP", ".zip", "a.png").getContent();
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(png), 0, 0, -1, -1, false);
        grabber.grabPixels();
        assertEquals("3x2", grabber.getWidth() + "x" + grabber.getHeight());
        assertInstanceOf(AudioClip.class, url("ZIP", ".zip", "a.wav").getContent());
        assertArrayEquals("hello\n".getBytes(), bytes(url("ZIP", ".zip", "a.txt").getContent()));
    }

    @Test
    void directoryContent() throws Exception {
        assertArrayEquals(Files.readAllBytes(FIXTURE), bytes(url("FILE", "test-classes", "fixture.zip").getContent()));
        String test = "sun/net/www/protocol/systemresource/SystemResourceTest.class";
        // A class file under the directory entry is expected to be refused as content with
        // SecurityException.
        assertThrows(SecurityException.class, url("FILE", "test-classes", test)::getContent);
    }

    @Test
    void refusals() throws Exception {
        // Each case expects MalformedURLException: a non-numeric key, key 99, no /+/ separator,
        // and an empty member.
        for (String file : new String[] {"/FILEx/+/a", "/FILE99/+/a", "/FILE0/a", "/FILE0/+/"}) {
            assertThrows(MalformedURLException.class, new URL("systemresource:" + file)::openStream);
        }
        // Each case expects SecurityException: a path that climbs out of the directory, a member
        // absent from the zip, and a ZIP request aimed at a directory entry.
        for (URL url : new URL[] {url("FILE", "test-classes", "../../pom.xml"), url("ZIP", ".zip", "b.txt"),
                url("ZIP", "test-classes", "fixture.zip")}) {
            assertThrows(SecurityException.class, url::openStream);
        }
    }
}
