/*
 * Supplies an AdMob interstitial network whose helpers are each created with one fixed ad unit
 * string.
 */
package net.mivorio.dev354080.app396480;

final class AdMobInterstitialNetwork extends InterstitialNetwork {
	AdMobInterstitialNetwork(int networkId, String networkName) {
		super(networkId, networkName);
	}

	@Override
	final InterstitialHelperBase createHelper() {
		return new AdMobInterstitialHelper("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	}
}
