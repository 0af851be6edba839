package apps.browser;

/**
 * The tourist's thread (the tourist is never started).
 */
class TouristThread extends Thread {
}
