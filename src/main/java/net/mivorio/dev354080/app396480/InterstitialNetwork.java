/*
 * Base for interstitial networks: it keeps a fixed id and name and leaves helper creation to
 * subclasses.
 */
package net.mivorio.dev354080.app396480;

abstract class InterstitialNetwork {
	final int networkId;
	final String networkName;

	public InterstitialNetwork(int networkId, String networkName) {
		this.networkId = networkId;
		this.networkName = networkName;
	}

	abstract InterstitialHelperBase createHelper();
}
