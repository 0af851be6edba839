package apps.browser;

/**
 * The browser's string constants (the code uses the resource ids directly).
 */
interface BrowserStrings {
}
