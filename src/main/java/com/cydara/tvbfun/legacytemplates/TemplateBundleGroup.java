/*
 * Combines bundles under one name. A request must start with that name, and the rest is offered to
 * each member in list order. The first present result wins and gets the group name prepended. The
 * wrap factory makes a one-file bundle that matches a single path exactly.
 */
package com.cydara.tvbfun.legacytemplates;

import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.util.List;

public class TemplateBundleGroup implements TemplateBundle {
    private static final String TAG = TemplateBundleGroup.class.getCanonicalName();
    private final List<TemplateBundle> bundles;
    private final String name;

    TemplateBundleGroup(String name, List<TemplateBundle> bundles) {
        this.name = name;
        this.bundles = bundles;
    }

    @Override
    public Optional<ResolvedEntry> entryFor(String path) throws IOException {
        Log.i(TAG, "path0 = "+path+", myname = "+name);

        // With the name "" every path passes through unchanged, so members see the full request,
        // such as "/templateA/x.html".
        final Optional<String> mbPath = PathUtil.dropPrefix(path, name);
        Log.i(TAG, "mbPath = "+mbPath);
        if (mbPath.isPresent()) {
            String path2 = mbPath.get();
            for (TemplateBundle bundle : bundles) {
                Optional<ResolvedEntry> mbEntry = bundle.entryFor(path2)
                        .transform(entry -> entry.prepend(name));
                if (mbEntry.isPresent()) {
                    return mbEntry;
                }
            }
        }
        return Optional.absent();
    }

    public static TemplateBundle wrap(String path, byte[] contents) {
        return requestPath -> {
            String path2 = PathUtil.dropSlash(requestPath);
            // Matches only exactly, after one leading slash is removed, and prepends nothing to
            // the returned path.
            if (path2.equals(path)) {
                return Optional.of(new ResolvedEntry(path, ByteSource.wrap(contents)));
            } else {
                return Optional.absent();
            }
        };
    }
}
