package net.mivorio.dev354080.app396480;

/**
 * The helper an InterstitialNetwork creates for its full-screen ads.
 */
public abstract class InterstitialHelperBase {
}
