// Stand-in for the Facebook SDK (sign-in and share): no sign-in server here. Called members only.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
