/*
 * Gives each URL a connection that lazily creates one SystemResourceManager and passes stream and
 * content requests to it.
 */
package sun.net.www.protocol.systemresource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler opens systemresource: URLs through a SystemResourceManager.
 */
public class Handler extends URLStreamHandler {

    protected URLConnection openConnection(URL u) {
        return new URLConnection(u) {
            private SystemResourceManager manager;

            // Synchronized and guarded by the null check, so the manager is created at most once
            // per connection however many calls arrive; it also sets the inherited connected flag.
            public synchronized void connect() throws IOException {
                if (manager == null) {
                    manager = new SystemResourceManager(url);
                    connected = true;
                }
            }

            public InputStream getInputStream() throws IOException {
                // Both readers connect first, so callers need not call connect() themselves.
                connect();
                return manager.getLocalResourceStream();
            }

            public Object getContent() throws IOException {
                connect();
                return manager.getLocalResource();
            }
        };
    }
}
