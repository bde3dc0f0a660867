/* Stand-in for the Facebook SDK's Sharer (a sharing service, not rebuilt): only its Result type is used. */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
