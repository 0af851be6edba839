package apps.browser;

import java.io.IOException;

/**
 * The web proxy refused the device's sign-in.
 */
class AuthenticationException extends IOException {
}
