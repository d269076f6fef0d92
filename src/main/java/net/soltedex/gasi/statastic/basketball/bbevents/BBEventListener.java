package net.soltedex.gasi.statastic.basketball.bbevents;

/**
 * Told after every change of a BBEventList.
 */
public interface BBEventListener {

    void onEventListModified();
}
