// Stands in for the manual licence check: nothing in the code shows the rule by which a licence key
// is made or checked, so this refuses every key and makes none.
package net.soltedex.gasi.statastic.basketball;

import java.util.Date;

public class SimpleLicenseMgr {

    public static boolean isLicenseKeyValid(String key, String gmail) {
        return false;
    }

    /**
     * A refused key is valid until now, that is, not at all.
     */
    public static Date getValidUntil(String key, String gmail) {
        return new Date();
    }
}
