/*
 * Weighs share targets from a history map keyed by component and sorts them heaviest first.
 */
package net.mivorio.dev354080.app396480;

import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Orders the share targets: each takes the weight its history gives it, heaviest first. Sorting
 * is stable, so targets never chosen keep the package manager's order.
 */
final class ResolveSorter {

    /**
     * The history's key for an activity: its component, "package/class".
     */
    static String key(ResolveInfo info) {
        return info.activityInfo.packageName + "/" + info.activityInfo.name;
    }

    @SuppressWarnings("unchecked")
    void sort(List<WeightedResolveInfo> activities, Map<String, Float> history) {
        for (WeightedResolveInfo activity : activities) {
            // A target absent from the history gets 0, and every weight is set again on each call.
            Float weight = history.get(key(activity.resolveInfo));
            activity.weight = weight != null ? weight : 0f;
        }
        // The heaviest-first order comes from WeightedResolveInfo's compareTo.
        Collections.sort(activities);
    }
}
