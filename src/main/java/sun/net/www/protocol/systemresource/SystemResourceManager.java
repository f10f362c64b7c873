/*
 * Resolves a system: URL to local content after native checks confirm it names a system resource.
 * The constructor parses the URL, maps its numeric base key to a path with getEntryFromKey, and
 * throws unless that path exists, the parse is valid and validateSystemResource accepts the base
 * and member. Every constructed instance has therefore passed these checks before either getter
 * runs. Content comes either from a zip entry that native code reads into a byte array, or from
 * the file at base, separator and member.
 */
package sun.net.www.protocol.systemresource;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import sun.applet.AppletAudioClip;
import sun.awt.image.ByteArrayImageSource;

/**
 * SystemResourceManager acts as a gatekeeper for system:
 * URLs to ensure that whatever is named is actually a system
 * resource.
 */
public class SystemResourceManager {

    private static boolean debug = false;

    static {
        // The native methods below depend on this library, so it is loaded when the class is
        // initialised, before any instance can exist.
        System.loadLibrary("sysresource");
    }

    // the original url
    private URL url;

    // the base is the full path to the system resource (not including the URL
    // resource specifier)
    private String base;

    // the member is the filename within the base file (if zip) or within the
    // base directory (if a file)
    private String member;

    // a boolean used to determine if it comes from a ZIP file or file system
    private boolean isZip;

    // composite name used by getFromFile
    private String compoundName;

    SystemResourceManager(URL url) throws MalformedURLException {
        this.url = url;
        ParseSystemURL parsedUrl = new ParseSystemURL(url);
        // handle a malformed key
        String keyString = parsedUrl.getBase();
        try {
            // A non-numeric key throws NumberFormatException, which is caught below along with any
            // native failure; base is then null and the URL is rejected as malformed.
            int key = Integer.parseInt(keyString);
            base = getEntryFromKey(key);
        } catch (Exception e) {
            base = null;
        }

        member = parsedUrl.getMember();
        isZip = parsedUrl.isZip();

        if (base == null) {
            throw new MalformedURLException(url + " is not a valid system resource URL");
        }

        // For example, base "/lib" and member "a.gif" give "/lib/a.gif" where the separator is
        // "/".
        compoundName = base + File.separator + member;

        if (!parsedUrl.isValid()) {
            throw new MalformedURLException(url + " is not a valid system resource URL");
        }

        // A failed check raises SecurityException rather than MalformedURLException, so callers
        // can tell a well-formed but disallowed URL from a bad one.
        if (!validateSystemResource(isZip, base, member)) {
            throw new SecurityException(url + " refers to a non system resource");
        }
    }


    /**
     * Returns an image source, an audio clip, an input stream, or null when a plain file cannot be
     * opened.
     */
    synchronized Object getLocalResource() {
        if (isZip) {
            return getFromZip();
        } else {
            return getFromFile();
        }
    }

    InputStream getLocalResourceStream() {
        debug("SystemResourceManager.getLocalResourceStream::");
        if (isZip) {
            debug("  isZip; base: " + base + " member: " + member);
            byte[] byteArray = getZipResourceByteArray(base, member);
            return new ByteArrayInputStream(byteArray);
        } else {
            try {
                // Unlike getFromFile, this path does not check for a ".class" suffix.
                return new BufferedInputStream(new FileInputStream(compoundName));
            } catch (Exception e) {
                debug("Could not locate a resource base: " + base + " member: " + member);
                return null;
            }
        }
    }

    private Object getFromZip() {
            byte[] byteArray = getZipResourceByteArray(base, member);
            ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
            String contentType;
            try {
                // ByteArrayInputStream supports mark and reset, which this call uses, so bis is
                // back at its start when it is returned below.
                contentType = URLConnection.guessContentTypeFromStream(bis);
            } catch (IOException ignore) {
                contentType = null;
            }

            if (contentType != null) {
                // For example, a type of "image/gif" yields a ByteArrayImageSource built over the
                // same bytes.
                if (contentType.startsWith("image")) {
                    return new ByteArrayImageSource(byteArray);
                } else if (contentType.startsWith("audio")) {
                    return new AppletAudioClip(byteArray);
                }
            }
            return bis;
    }

    private Object getFromFile() {
        // Compares the last six characters ignoring case, so "Foo.CLASS" is refused; for a name
        // shorter than six characters the offset is negative and the match is false.
        if (compoundName.regionMatches(true, compoundName.length() - 6, ".class", 0, 6)) {
            throw new SecurityException("Can't read classfile as system resource");
        } else {
            try {
                return new BufferedInputStream(new FileInputStream(compoundName));
            } catch (Exception e) {
                debug("Could not locate a resource base: " + base + " member: " + member);
                return null;
            }
        }
    }

    /**
     * Sizes the buffer from available() and reads until it is full, returning null if the stream
     * ends early; a stream reporting zero available gives an empty array.
     */
    private static byte[] byteArrayFromStream(InputStream is) {
        try {
            int length = is.available();

            byte[] bufferBytes = new byte[length];
            int totalRead = 0;
            int bytesRead;
            while (totalRead < length) {
                bytesRead = is.read(bufferBytes, totalRead, length - totalRead);
                if (bytesRead < 0) {
                    return null;
                } else {
                    totalRead += bytesRead;
                }
            }
            return bufferBytes;
        } catch (Exception e) {
            debug("Unexpected internal exception... " + e);
            throw new Error("Unexpected internal exception");
        }
    }

    private static native boolean validateSystemResource(boolean isZip, String base, String member);

    private static native String getEntryFromKey(int key);

    private native static byte[] getZipResourceByteArray(String base, String member);

    /**
     * Prints only when the static debug flag is set.
     */
    static void debug(String m) {
        if (debug) {
            System.out.println("SystemResourceManager:: " + m);
        }
    }
}
