/*
 * Extends InterstitialHelperBase and overrides nothing, so all of its behaviour is whatever that
 * base class does.
 */
package net.mivorio.dev354080.app396480;

/**
 * Stand-in for the interstitial (full-screen ad) helper of the network this class is named after,
 * whose SDK no registry serves here. It requests nothing, so it keeps no ad unit id.
 */
public final class AdMobInterstitialHelper extends InterstitialHelperBase {

    public AdMobInterstitialHelper(String adUnitId) {
    }
}
