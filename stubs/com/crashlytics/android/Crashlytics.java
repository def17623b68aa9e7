// Stand-in for the crash-report service's Crashlytics kit (not served here): reports nothing.
package com.crashlytics.android;

/**
 * An empty class with no members, while the real Crashlytics kit reports crashes.
 */
public class Crashlytics {
}
