/*
 * Keeps a raw string array with its read index, several counts, the logon name and the current
 * BuddyGroup in one mutable record.
 */
package apps.im;

class LogonInfoState {
        String[] rawInfo;
        int rawInfoIndex;
        int numGroups;
        int numBuddies;
        int numBlocked;
        int numStatus;
        int numBuddiesAdded;
        String logonName;
        BuddyGroup currentGroup;
};
