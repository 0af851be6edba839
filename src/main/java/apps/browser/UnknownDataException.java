package apps.browser;

import java.io.IOException;

/**
 * A reply in a protocol version the browser does not read.
 */
class UnknownDataException extends IOException {
}
