package net.mivorio.dev354080.app396480;

/**
 * What a banner reports back to: AdNetworkManager implements it and each banner holds it as its
 * ViewCallback, calling attach when its ad fails (the next network takes the view's place) and
 * reset when an ad arrives.
 */
public interface BannerListener extends ViewCallback {
}
