/*
 * Serves a TemplateBundle over local HTTP. Each request URI is handed to the bundle, and a found
 * entry is returned with a content type chosen from its path's extension. Anything else gets a
 * 404. The server starts listening inside the constructor, so it serves as soon as the object
 * exists.
 */
package com.cydara.tvbfun.legacytemplates;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.common.base.Optional;
import com.google.common.io.ByteSource;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

public class TemplateBundleServer extends NanoHTTPD {
    private static final String TAG = TemplateBundleServer.class.getCanonicalName();

    private final TemplateBundle entries;
    private static final String TEXT_PLAIN = "text/plain";
    public TemplateBundleServer(TemplateBundle bundle) throws IOException {
        // Port 0 lets the system pick a free port, which getListeningPort reports. The start call
        // uses the default socket read timeout, and false makes the server threads non-daemon.
        super(0);
        this.entries = bundle;
        start(SOCKET_READ_TIMEOUT, false);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The URI goes to the bundle as is, with its leading slash, so each bundle strips it
        // itself.
        final String uri = session.getUri();
        Log.i(TAG, "Uri: "+uri);
        // An IOException from the lookup or the size read falls through to the same 404 as a
        // missing entry.
        try {
            Optional<ResolvedEntry> mbentry = entries.entryFor(uri);
            if (mbentry.isPresent()) {
                ByteSource bytes = mbentry.get().source;
                String mimeType = getMimeType(mbentry.get().path, TEXT_PLAIN);
                long byteCount = bytes.size();
                return newFixedLengthResponse(Response.Status.OK, mimeType, bytes.openStream(), byteCount);
            }
        } catch (IOException ignored) {
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, TEXT_PLAIN, "Uri "+uri+" not found.");
    }

    private static String getMimeType(String uri, String defaultMime) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
            // The platform's answer for "js" is replaced, so a path such as
            // "/com.tvbcom.tvbfun.appbridge.js" is sent as application/javascript.
            if (extension.equals("js")) {
                type = "application/javascript";
            }
        }
        Log.i(TAG, "extension for "+uri+" is "+extension+", type = "+type);
        // A path whose extension has no known type falls back to the given default, which is
        // text/plain for serve.
        return (type != null) ? type : defaultMime;
    }
}
