// Stand-in for the mobile ads SDK's AdMob mediation adapter (com.google.ads.mediation.admob), which
// no registry serves; no network. Only its class is used, as the key of an AdRequest's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
