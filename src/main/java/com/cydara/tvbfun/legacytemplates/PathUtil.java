/*
 * Small string helpers for matching request paths: one removes a single leading slash, the other
 * strips a prefix or returns absent when the path does not start with it.
 */
package com.cydara.tvbfun.legacytemplates;

import com.google.common.base.Optional;

public class PathUtil {
    static String dropSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }
    static Optional<String> dropPrefix(String path, String prefix) {
        if (!path.startsWith(prefix)) {
            return Optional.absent();
        } else {
            return Optional.of(path.substring(prefix.length()));
        }
    }
}
