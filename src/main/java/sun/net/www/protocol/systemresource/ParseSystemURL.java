/*
 * Splits a URL's file part at the first /+/ into a key that follows the ZIP or FILE prefix and a
 * member that follows the separator; without both, base and member stay null.
 */
package sun.net.www.protocol.systemresource;

import java.net.URL;

/**
 * ParseSystemURL splits the file part of a systemresource: URL,
 * /ZIP<key>/+/<member> or /FILE<key>/+/<member>, into key and member.
 */
class ParseSystemURL {

    private String base;

    private String member;

    private boolean isZip;

    ParseSystemURL(URL url) {
        String file = url.getFile();
        int separator = file.indexOf("/+/");
        isZip = file.startsWith("/ZIP");
        if (separator >= 0 && (isZip || file.startsWith("/FILE"))) {
            // Skips the prefix length: for /ZIP3/+/a.txt the key is 3 and the member is a.txt.
            base = file.substring(isZip ? 4 : 5, separator);
            member = file.substring(separator + 3);
        }
    }

    String getBase() {
        return base;
    }

    String getMember() {
        return member;
    }

    boolean isZip() {
        return isZip;
    }

    boolean isValid() {
        // Member is set whenever base is, so it cannot be null here; an empty member, as in
        // /FILE0/+/, makes the URL invalid.
        return base != null && !member.isEmpty();
    }
}
