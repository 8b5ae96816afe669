/*
 * Supplies a possibly absent value; callers must handle null from get.
 */
package com.cydara.vuforia.util;

import javax.annotation.Nullable;

public interface Holder<A> {
    @Nullable
    A get();
}
