/*
 * Pairs a found entry's path with its bytes. prepend returns a new entry whose path joins the
 * prefix and the path with File's separator, and keeps the same source.
 */
package com.cydara.tvbfun.legacytemplates;

import com.google.common.io.ByteSource;

import java.io.File;

public class ResolvedEntry {
    public final String path;
    public final ByteSource source;
    public ResolvedEntry(String path, ByteSource source) {
        this.path = path;
        this.source = source;
    }

    public ResolvedEntry prepend(String prefix) {
        return new ResolvedEntry(new File(prefix, path).getPath(), source);
    }
}
