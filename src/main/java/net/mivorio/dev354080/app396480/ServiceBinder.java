/*
 * Wraps a Service in a Binder so that a bound client can reach it through getService, which
 * returns the same object passed to the constructor on every call.
 */
package net.mivorio.dev354080.app396480;

import android.app.Service;
import android.os.Binder;

/**
 * The binder the app's services return from onBind. Clients run in the same process, so it hands
 * them the service object itself, which they cast to the service they bound.
 */
public class ServiceBinder extends Binder implements CacheBinder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    @Override
    public Service getService() {
        return service;
    }
}
