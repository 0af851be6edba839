package apps.browser;

/**
 * An entry of the tourist's site list.
 */
class TourSite {
}
