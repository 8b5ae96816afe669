/*
 * Reads every zip entry into memory once, at construction, and then answers path lookups from that
 * map without reading the zip again. A lookup strips one leading slash and this bundle's name,
 * then strips another leading slash. An empty remainder maps to the index file. The stored bytes
 * come back with the name put in front of the path.
 */
package com.cydara.tvbfun.legacytemplates;

import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InMemoryZipTemplateBundle implements TemplateBundle {
    private static final String TAG = InMemoryZipTemplateBundle.class.getCanonicalName();

    private final HashMap<String, byte[]> entries;
    private final String indexFileName;
    private final String name;

    /**
     * Reads the stream to its end, one entry at a time. The bytes of each entry are read until
     * that entry ends. A later entry with the same name replaces an earlier one.
     */
    static HashMap<String, byte[]> buildEntries(ZipInputStream zipfile) throws IOException {
        HashMap<String, byte[]> entries = new HashMap<>();
        ZipEntry entry;
        while ((entry = zipfile.getNextEntry()) != null) {
            byte[] bytes = ByteStreams.toByteArray(zipfile);
            entries.put(entry.getName(), bytes);
        }
        return entries;
    }
    InMemoryZipTemplateBundle(String name, ZipInputStream zipfile, String indexFileName) throws IOException {
        this.name = name;
        this.entries = buildEntries(zipfile);
        this.indexFileName = indexFileName;
    }

    @Override
    public Optional<ResolvedEntry> entryFor(String path) throws IOException {
        final Optional<String> mbPath = PathUtil.dropPrefix(PathUtil.dropSlash(path), name)
                .transform(p->PathUtil.dropSlash(p));
        if (mbPath.isPresent()) {
            String path2 = mbPath.get();
            // With the name "templateA", a request for "/templateA/" arrives here as "" and is
            // served as the index file. A request for "/templateA/css/a.css" arrives as
            // "css/a.css".
            if (path2.isEmpty()) {
                path2 = indexFileName;
            }
            Log.i(TAG, "path = "+path2+", self = "+name);
            byte[] entry = entries.get(path2);
            return entry != null
                    ? Optional.of(new ResolvedEntry(path2, ByteSource.wrap(entry)).prepend(name))
                    : Optional.<ResolvedEntry>absent();
        } else {
            return Optional.absent();
        }
    }
}
