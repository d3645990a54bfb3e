/*
 * Decides whether home-as-up applies on the first call, then caches that answer for the life of
 * the instance.
 */
package net.mivorio.dev354080.app396480;

import android.app.Activity;

public final class HomeUpPolicy
{

    public HomeUpPolicy()
    {
        homeUpChecked = false;
        homeUpEnabled = false;
    }

    public final boolean shouldUseHomeAsUp(Activity activity, String dashboardType)
    {
        if(!homeUpChecked)
        {
            // True unless the dashboard type is exactly "none" and no action bar is found; the
            // action bar lookup runs only for "none", and later calls return this value whatever
            // arguments they pass.
            homeUpEnabled = !"none".equals(dashboardType)
                    || ActionBarHelper.getActionBar(activity) != null;
            homeUpChecked = true;
        }
        return homeUpEnabled;
    }

    private boolean homeUpChecked;
    private boolean homeUpEnabled;
}
