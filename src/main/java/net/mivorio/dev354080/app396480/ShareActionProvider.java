/*
 * Builds the share view on demand. onCreateActionView creates a ChooserDataModel from the history
 * file name and share intent set so far, and hands it to a new ActivityChooserView that points
 * back to this provider. The intent may be set before or after the view exists, because a later
 * one is passed on to the model. The history file name is read only in onCreateActionView, so it
 * has to be set before then to take effect.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action of the screens' menus (the menus name it in actionProviderClass, so it keeps a
 * public (Context) constructor): it lists the activities that take the share intent and remembers
 * the choices in a history file.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String historyFile;
    private Intent shareIntent;
    private ChooserDataModel dataModel;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        // Each call creates a fresh model and replaces the one that later intent changes reach.
        dataModel = new ChooserDataModel(context, historyFile);
        dataModel.setIntent(shareIntent);
        ActivityChooserView view = new ActivityChooserView(context);
        view.adapter.setDataModel(dataModel);
        view.provider = this;
        return view;
    }

    /**
     * Sets the name of the history file among the app's private files.
     */
    public void a(String historyFile) {
        this.historyFile = historyFile;
    }

    /**
     * Sets the intent to share.
     */
    public void a(Intent shareIntent) {
        this.shareIntent = shareIntent;
        // Before the first view is created there is no model, and the intent is only stored.
        if (dataModel != null) {
            dataModel.setIntent(shareIntent);
        }
    }
}
