/*
 * Looks up a request path and returns its entry, or absent.
 */
package com.cydara.tvbfun.legacytemplates;

import com.google.common.base.Optional;

import java.io.IOException;

public interface TemplateBundle {
    Optional<ResolvedEntry> entryFor(String path) throws IOException;
}
