/*
 * Picks which banner ad network to show and passes activity lifecycle calls to the banner objects
 * it creates. All of its state lives in static fields, so every manager instance shares it.
 * chooseNetwork rolls a number from 0 to 99 and turns the display percentages of the enabled
 * networks into running cut-offs. It returns the lazily created banner whose cut-off the roll
 * falls under, with this manager set as that banner's listener. Through the BannerListener
 * methods, attach walks fallback indices upward from the last one tried and inflates the next
 * network's layout into a stub, while reset and a successful choice send that walk back to the
 * start.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;
import android.view.View;

import java.util.Random;

//##########   AdNetworkManager   ##########
public final class AdNetworkManager implements BannerListener {

	/**
	 * Highest index attach will scan; it is set once, in the static block below.
	 */
	private static final int maxFallbackIndex;
	
	// ActivityBanner objects of the ad networks
	private static AdMobNetwork adMobNetwork;
	/**
	 * Each network field starts null, and the lifecycle methods skip it while it is null, so a
	 * network that was never created gets no onHide, onShow or onDestroy call.
	 */
	private static MillennialMediaNetwork millennialMediaNetwork;
	private static MobPartnerNetwork mobPartnerNetwork;
	private static AdZerkNetwork adZerkNetwork;
	private static JavascriptAdNetwork javascriptAdNetwork;
	private static LeadBoltNetwork leadBoltNetwork;
	private static AdIQuityNetwork adIQuityNetwork;
	private static AmazonNetwork amazonNetwork;
	private static SamsungAdHubNetwork samsungAdHubNetwork;
	private static AppLovinNetwork appLovinNetwork;
	private static DisabledAdNetwork disabledNetwork;
	private static StartAppNetwork startAppNetwork;
	private static AirpushNetwork airpushNetwork;
	private static EmptyAdNetwork emptyNetwork;

	//index of the last fallback network tried
	private static int currentFallbackIndex;

	//when set, AdMob is left out of the rotation
	private static boolean fallbackOnly;
	
	/**
	 * Compile-time switch: while it is false, LeadBolt adds nothing to the network count and its
	 * share is left out of the total, so neither chooseNetwork nor attach can return it.
	 */
	private static final boolean leadBoltEnabled = false;
	/**
	 * While this is false, chooseNetwork skips the roll entirely and returns null.
	 */
	private static final boolean percentagesEnabled = true;
	
	//Ad network display ratios (in %)
	private static int 
		adMobPercentage = -1,
		millennialMediaPercentage = -1,
		mobPartnerPercentage = -1,
		adZerkPercentage = -1,
		javascriptAdPercentage = -1,
		staticAdPercentage = -1,
		leadBoltPercentage = -1,
		adIQuityPercentage = -1,
		amazonPercentage = -1,
		samsungAdHubPercentage = -1,
		appLovinPercentage = -1,
		startAppPercentage = -1,
		airpushPercentage = -1,
		airpush360Percentage = -1;

	//Upper bounds of the random roll (0-99) that selects each network
	private static int 
		adMobCutOff = -1,
		millennialMediaCutOff = -1,
		mobPartnerCutOff = -1,
		adZerkCutOff = -1,
		javascriptAdCutOff = -1,
		leadBoltCutOff = -1,
		adIQuityCutOff = -1,
		amazonCutOff = -1,
		samsungAdHubCutOff = -1,
		appLovinCutOff = -1,
		startAppCutOff = -1,
		airpushCutOff = -1,
		airpush360CutOff = -1,
		staticAdCutOff = -1;

	//gates computing the cut-offs; cleared in resetState
	private static boolean percentagesInitialized = false;

	// ##################################################
	/**
	 * Count the ad networks that are enabled.
	 */
	private static int computeFallbackLimit() {
			// AdMob counts as one network unless fallbackOnly excludes it; the result feeds the
			// percentage split in chooseNetwork and, once, maxFallbackIndex.
			int networks = fallbackOnly ? 0 : 1;
			if (leadBoltEnabled) networks++;
			return networks;
	}
	
	/**
	 * Creates the AdMob banner on first use and returns the same instance afterwards, so listener
	 * and visibility settings made on it carry over between choices.
	 */
	private static ActivityBanner getAdMobNetwork() {
		if (adMobNetwork == null) {
			adMobNetwork = new AdMobNetwork();
		}
		return adMobNetwork;
	}
	
	/**
	 * Same lazy single-instance rule as getAdMobNetwork, applied to LeadBolt.
	 */
	private static ActivityBanner getLeadBoltNetwork() {
		if (leadBoltNetwork == null) {
			leadBoltNetwork = new LeadBoltNetwork();
		}
		return leadBoltNetwork;
	}
	
	// ##################################################
	/**
	 * Get the max index value for fallback ad networks.
	 */
	static {
		// Runs while fallbackOnly still holds its default false and leadBoltEnabled is false, so
		// computeFallbackLimit() returns 1, and max(1, 9) fixes the index limit at 9 for the life
		// of the class.
		maxFallbackIndex = Math.max(computeFallbackLimit(), 9);
	}

	// ##################################################
	/**
	 * Call onHide for every banner ad network that has been created.
	 * @param activity - an activity to pass to onHide of each network
	 */
	static void hideNetworks(Activity activity) {
		// Created networks each receive the same activity, in the fixed order of the fields.
		if (adMobNetwork != null) {
			adMobNetwork.onHide(activity);
		}
		if (millennialMediaNetwork != null) {
			millennialMediaNetwork.onHide(activity);
		}
		if (mobPartnerNetwork != null) {
			mobPartnerNetwork.onHide(activity);
		}
		if (adZerkNetwork != null) {
			adZerkNetwork.onHide(activity);
		}
		if (javascriptAdNetwork != null) {
			javascriptAdNetwork.onHide(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onHide(activity);
		}
		if (adIQuityNetwork != null) {
			adIQuityNetwork.onHide(activity);
		}
		if (amazonNetwork != null) {
			amazonNetwork.onHide(activity);
		}
		if (samsungAdHubNetwork != null) {
			samsungAdHubNetwork.onHide(activity);
		}
		if (appLovinNetwork != null) {
			appLovinNetwork.onHide(activity);
		}
		if (disabledNetwork != null) {
			disabledNetwork.onHide(activity);
		}
		if (startAppNetwork != null) {
			startAppNetwork.onHide(activity);
		}
		if (airpushNetwork != null) {
			airpushNetwork.onHide(activity);
		}
		if (emptyNetwork != null) {
			emptyNetwork.onHide(activity);
		}
	}

	// ##################################################
	/**
	 * If AdMob was excluded, clear the cut-offs so they are computed again,
	 * then include AdMob again.
	 */
	static void resetState() {
		// Cut-offs only need clearing when AdMob was excluded, because they were then built
		// without AdMob's tier; setting each one back to -1 and clearing percentagesInitialized
		// makes the next chooseNetwork rebuild them.
		if (fallbackOnly) {
			percentagesInitialized = false;
			adMobCutOff = -1;
			millennialMediaCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			javascriptAdCutOff = -1;
			leadBoltCutOff = -1;
			adIQuityCutOff = -1;
			amazonCutOff = -1;
			samsungAdHubCutOff = -1;
			appLovinCutOff = -1;
			startAppCutOff = -1;
			airpushCutOff = -1;
			airpush360CutOff = -1;
			staticAdCutOff = -1;
		}
		// Cleared on every call, so after resetState AdMob is always back in the rotation.
		fallbackOnly = false;
	}

	// ##################################################
	/**
	 * Call onShow for every banner ad network that has been created.
	 * @param activity - an activity to pass to onShow of each network
	 */
	static void showNetworks(Activity activity) {
		if (adMobNetwork != null) {
			adMobNetwork.onShow(activity);
		}
		if (millennialMediaNetwork != null) {
			millennialMediaNetwork.onShow(activity);
		}
		if (mobPartnerNetwork != null) {
			mobPartnerNetwork.onShow(activity);
		}
		if (adZerkNetwork != null) {
			adZerkNetwork.onShow(activity);
		}
		if (javascriptAdNetwork != null) {
			javascriptAdNetwork.onShow(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onShow(activity);
		}
		if (adIQuityNetwork != null) {
			adIQuityNetwork.onShow(activity);
		}
		if (amazonNetwork != null) {
			amazonNetwork.onShow(activity);
		}
		if (samsungAdHubNetwork != null) {
			samsungAdHubNetwork.onShow(activity);
		}
		if (appLovinNetwork != null) {
			appLovinNetwork.onShow(activity);
		}
		if (disabledNetwork != null) {
			disabledNetwork.onShow(activity);
		}
		if (startAppNetwork != null) {
			startAppNetwork.onShow(activity);
		}
		if (airpushNetwork != null) {
			airpushNetwork.onShow(activity);
		}
		if (emptyNetwork != null) {
			emptyNetwork.onShow(activity);
		}
	}

	// ##################################################
	/**
	 * Call onDestroy for every banner ad network that has been created.
	 * @param activity - an activity to pass to onDestroy of each network
	 */
	static void destroyNetworks(Activity activity) {
		if (adMobNetwork != null) {
			adMobNetwork.onDestroy(activity);
		}
		if (millennialMediaNetwork != null) {
			millennialMediaNetwork.onDestroy(activity);
		}
		if (mobPartnerNetwork != null) {
			mobPartnerNetwork.onDestroy(activity);
		}
		if (adZerkNetwork != null) {
			adZerkNetwork.onDestroy(activity);
		}
		if (javascriptAdNetwork != null) {
			javascriptAdNetwork.onDestroy(activity);
		}
		if (leadBoltNetwork != null) {
			leadBoltNetwork.onDestroy(activity);
		}
		if (adIQuityNetwork != null) {
			adIQuityNetwork.onDestroy(activity);
		}
		if (amazonNetwork != null) {
			amazonNetwork.onDestroy(activity);
		}
		if (samsungAdHubNetwork != null) {
			samsungAdHubNetwork.onDestroy(activity);
		}
		if (appLovinNetwork != null) {
			appLovinNetwork.onDestroy(activity);
		}
		if (disabledNetwork != null) {
			disabledNetwork.onDestroy(activity);
		}
		if (startAppNetwork != null) {
			startAppNetwork.onDestroy(activity);
		}
		if (airpushNetwork != null) {
			airpushNetwork.onDestroy(activity);
		}
		if (emptyNetwork != null) {
			emptyNetwork.onDestroy(activity);
		}
	}

	// ##################################################
	/**
	 * Visit every banner ad network that has been created; nothing is done with them.
	 */
	static void verifyNetworkInstances() {
		if (adMobNetwork != null) {
			AdMobNetwork banner = adMobNetwork;
		}
		if (millennialMediaNetwork != null) {
			MillennialMediaNetwork banner = millennialMediaNetwork;
		}
		if (mobPartnerNetwork != null) {
			MobPartnerNetwork banner = mobPartnerNetwork;
		}
		if (adZerkNetwork != null) {
			AdZerkNetwork banner = adZerkNetwork;
		}
		if (javascriptAdNetwork != null) {
			JavascriptAdNetwork banner = javascriptAdNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltNetwork banner = leadBoltNetwork;
		}
		if (adIQuityNetwork != null) {
			AdIQuityNetwork banner = adIQuityNetwork;
		}
		if (amazonNetwork != null) {
			AmazonNetwork banner = amazonNetwork;
		}
		if (samsungAdHubNetwork != null) {
			SamsungAdHubNetwork banner = samsungAdHubNetwork;
		}
		if (appLovinNetwork != null) {
			AppLovinNetwork banner = appLovinNetwork;
		}
		if (disabledNetwork != null) {
			DisabledAdNetwork banner = disabledNetwork;
		}
		if (startAppNetwork != null) {
			StartAppNetwork banner = startAppNetwork;
		}
		if (airpushNetwork != null) {
			AirpushNetwork banner = airpushNetwork;
		}
		if (emptyNetwork != null) {
			EmptyAdNetwork banner = emptyNetwork;
		}
	}

	// ##################################################
	/**
	 * Visit every banner ad network that has been created; nothing is done with them.
	 */
	static void verifyNetworkReferences() {
		if (adMobNetwork != null) {
			AdMobNetwork banner = adMobNetwork;
		}
		if (millennialMediaNetwork != null) {
			MillennialMediaNetwork banner = millennialMediaNetwork;
		}
		if (mobPartnerNetwork != null) {
			MobPartnerNetwork banner = mobPartnerNetwork;
		}
		if (adZerkNetwork != null) {
			AdZerkNetwork banner = adZerkNetwork;
		}
		if (javascriptAdNetwork != null) {
			JavascriptAdNetwork banner = javascriptAdNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltNetwork banner = leadBoltNetwork;
		}
		if (adIQuityNetwork != null) {
			AdIQuityNetwork banner = adIQuityNetwork;
		}
		if (amazonNetwork != null) {
			AmazonNetwork banner = amazonNetwork;
		}
		if (samsungAdHubNetwork != null) {
			SamsungAdHubNetwork banner = samsungAdHubNetwork;
		}
		if (appLovinNetwork != null) {
			AppLovinNetwork banner = appLovinNetwork;
		}
		if (disabledNetwork != null) {
			DisabledAdNetwork banner = disabledNetwork;
		}
		if (startAppNetwork != null) {
			StartAppNetwork banner = startAppNetwork;
		}
		if (airpushNetwork != null) {
			AirpushNetwork banner = airpushNetwork;
		}
		if (emptyNetwork != null) {
			EmptyAdNetwork banner = emptyNetwork;
		}
	}

	// ##################################################
	/**
	 * Does nothing.
	 **/
	static void releaseNetworks() {
	}

	// ##################################################
	/**
	 * Pick a banner network by comparing a random roll with the cut-offs.
	 * @return the chosen network banner ad, or null if none was chosen.
	 */
	public final ActivityBanner chooseNetwork() {
		ActivityBanner banner = null;

		if (percentagesEnabled) {
			// The roll is uniform over 0..99 and is compared with running cut-offs below, so a
			// network with a 30% share owns 30 of the 100 possible values.
			int roll = new Random().nextInt(100);
			int numberOfNetworks = computeFallbackLimit();

			// Only enabled networks' shares count; while adMobPercentage is still -1 the total is
			// -1, which forces the split below.
			int percentageTotal = (fallbackOnly ? 0 : adMobPercentage) + (leadBoltEnabled ? leadBoltPercentage : 0) ;

			//spread 100% over the enabled networks if the percentages do not add up
			if (percentageTotal != 100 && numberOfNetworks > 0) {
				// Example with AdMob alone: remainder is 100 % 1 = 0 and each is 100, so AdMob
				// gets 100%. With AdMob and LeadBolt, each is 50 and remainder is 0, giving 50 and
				// 50. Any remainder goes to the first included network and is then zeroed so it is
				// not added twice.
				int remainder = 100 % numberOfNetworks;
				int each = numberOfNetworks == 1 ? 100 : 100 / numberOfNetworks;
				if (!fallbackOnly) {
					adMobPercentage = each + remainder;
					remainder = 0;
				}
				if (leadBoltEnabled) leadBoltPercentage = each + remainder;
			}

			if (!percentagesInitialized) {
				int tiers = 0;
				// Cut-offs are running totals: AdMob's is its own share and LeadBolt's adds its
				// share on top. Shares of 50 and 50 give cut-offs of 50 and 100, so a roll of 72
				// lands on LeadBolt.
				if (!fallbackOnly) tiers += adMobCutOff = adMobPercentage;
				if (leadBoltEnabled) leadBoltCutOff = tiers + leadBoltPercentage;

				String s = "initAdPercentages mAdMobPercentage: " + adMobPercentage;
				s = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
				s = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
				s = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
				s = "initAdPercentages mJavascriptAdPercentage: " + javascriptAdPercentage;
				s = "initAdPercentages mLeadBoltPercentage: " + leadBoltPercentage;
				s = "initAdPercentages mAdIQuityPercentage: " + adIQuityPercentage;
				s = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
				s = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
				s = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
				s = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
				s = "initAdPercentages mAirpushPercentage: " + airpushPercentage;
				s = "initAdPercentages mAirpush360Percentage: " + airpush360Percentage;
				s = "initAdPercentages mStaticAdPercentage: " + staticAdPercentage;
				s = "initAdPercentages mAdMobCutOff: " + adMobCutOff;
				s = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
				s = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
				s = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
				s = "initAdPercentages mJavascriptAdCutOff: " + javascriptAdCutOff;
				s = "initAdPercentages mLeadBoltCutOff: " + leadBoltCutOff;
				s = "initAdPercentages mAdIQuityCutOff: " + adIQuityCutOff;
				s = "initAdPercentages mAmazonCutOff: " + amazonCutOff;
				s = "initAdPercentages mSamsungAdHubCutOff: " + samsungAdHubCutOff;
				s = "initAdPercentages mAppLovinCutOff: " + appLovinCutOff;
				s = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
				s = "initAdPercentages mAirpushCutOff: " + airpushCutOff;
				s = "initAdPercentages mAirpush360CutOff: " + airpush360CutOff;
				s = "initAdPercentages mStaticAdCutOff: " + staticAdCutOff;

			}
			// Tiers are tested lowest first. With fallbackOnly set, AdMob's cut-off is not
			// consulted, and with LeadBolt off no banner is picked.
			if (!fallbackOnly && roll < adMobCutOff) {
				banner = getAdMobNetwork();
			} else if (leadBoltEnabled && roll < leadBoltCutOff) {
				banner = getLeadBoltNetwork();
			}
			if (banner != null) {
				// The chosen banner reports to this manager and starts out hidden.
				banner.listener = this;
				banner.visible = false;

				//a network was chosen, so the fallback search starts over
				currentFallbackIndex = 0;
				return banner;
			}
		}

		// Reached only when no network was picked, so the result here is null.
		return banner;
	}

	// ##################################################
	/**
	 * Reset the fallback index to 0.
	 */
	@Override
	public final void reset() {
		String s = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
		// The next attach starts at index 1, which maps to AdMob when AdMob is included.
		currentFallbackIndex = 0;
	}

	// ##################################################
	/**
	 * Put the view of the next fallback network in place of the stub.
	 * @param activity the activity showing the ad
	 * @param stub the view to replace
	 */
	@Override
	public final void attach(Activity activity, View stub) {
		// A null stub leaves everything untouched, including the fallback index.
		if (stub != null) {
			String s = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
			int i = currentFallbackIndex + 1;
			s = "getNextFallbackNetwork starting from: " + i;
			// The stored index is where this search starts, not where a network is found. With
			// LeadBolt enabled, a search from 2 stores 2 and finds index 4, so the next call
			// starts at 3 and finds index 4 again.
			currentFallbackIndex = i;
			ActivityBanner banner = null;

			// Only indices 1 and 4 map to networks. With AdMob included and LeadBolt off, a search
			// starting at 1 picks AdMob, and one starting at 2 or higher runs to 9, picks nothing
			// and leaves the stub in place.
			while (i <= maxFallbackIndex) {
				if (!fallbackOnly && i == 1) {
					banner = getAdMobNetwork();
					s = "chose AdMob, index: " + i;
					break;
				}
				if (leadBoltEnabled && i == 4) {
					banner = getLeadBoltNetwork();
					s = "chose LeadBolt, index: " + i;
					break;
				}
				i++;
			}

			if (banner != null) {
				banner.listener = this;
				banner.visible = false;
			}
			if (banner != null) {
				// The stub is swapped for the banner's layout, and the replacement view is passed
				// to onViewInflated only when it comes back non-null.
				stub = ViewReplacer.replaceView(stub, banner.getLayoutId());
				if (stub != null) {
					banner.onViewInflated(activity, stub);
				}
			}
		}
	}

	// ##################################################
}
