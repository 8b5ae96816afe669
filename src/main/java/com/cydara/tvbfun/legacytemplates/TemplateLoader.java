/*
 * Builds the app's root bundle from assets. Each listed template gets its own in-memory zip
 * bundle, named "template" plus its suffix, with index.html as its index. The JS bridge file
 * follows, and all of them are grouped under an empty name.
 */
package com.cydara.tvbfun.legacytemplates;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class TemplateLoader {
    private static final String[] kTemplates = { "A", "C3", "D2" };

    public static TemplateBundle loadAll(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        List<TemplateBundle> entries = new ArrayList<>();
        for (String template : kTemplates) {
            String name = "template" + template;
            try (InputStream zipfile = assets.open(name + ".zip")) {
                entries.add(new InMemoryZipTemplateBundle(name, new ZipInputStream(zipfile),
                        "index.html"));
            }
        }
        // Added after the templates, so it is tried only when none of them matches.
        entries.add(loadJsBridge(assets));
        return new TemplateBundleGroup("", entries);
    }

    static TemplateBundle loadJsBridge(AssetManager assets) throws IOException {
        try (InputStream jsfile = assets.open("appbridge-js-in-js.js")) {
            // The asset is served under a name that differs from its file name: a request for
            // "/com.tvbcom.tvbfun.appbridge.js" gets these bytes.
            return TemplateBundleGroup.wrap("com.tvbcom.tvbfun.appbridge.js", ByteStreams.toByteArray(jsfile));
        }
    }
}
