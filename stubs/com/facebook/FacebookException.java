// Stand-in for the Facebook SDK (sign-in and share), which is not served under the names the app
// calls: no sign-in server here. Called members only.
package com.facebook;

public class FacebookException extends RuntimeException {
}
