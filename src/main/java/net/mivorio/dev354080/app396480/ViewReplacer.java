/*
 * Swaps a view for a newly inflated layout at the same child index in its parent, returning the
 * new view, or null if the view, inflater or parent is missing.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    public static View replaceView(View previousView, int replacementResource) {
        if (previousView != null) {
            LayoutInflater inflater = (LayoutInflater) previousView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                ViewGroup parent = (ViewGroup) previousView.getParent();
                if (parent != null) {
                    int index = parent.indexOfChild(previousView);
                    parent.removeView(previousView);
                    // With attachToRoot false the parent only supplies layout params, so addView
                    // inserts the view once.
                    View newView = inflater.inflate(replacementResource, parent, false);
                    parent.addView(newView, index);
                    return newView;
                }
            }
        }
        return null;
    }
}
