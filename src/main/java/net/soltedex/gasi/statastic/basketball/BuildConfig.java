package net.soltedex.gasi.statastic.basketball;

/** Build settings that Gradle would generate; aapt makes none. */
public final class BuildConfig {
    /** Billing and the free trial need Google Play services. */
    public static final boolean google_play_services_required = true;
}
