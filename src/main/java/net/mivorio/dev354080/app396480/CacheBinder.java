/*
 * Lets a client reach the cache Service through the binder it gets.
 */
package net.mivorio.dev354080.app396480;

import android.app.Service;

/**
 * What a client of the cache service sees of its binder: the service itself.
 */
public interface CacheBinder {
    Service getService();
}
