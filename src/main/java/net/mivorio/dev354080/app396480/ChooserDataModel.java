/*
 * Ranks the activities that can take a share intent by how often each was chosen, and keeps those
 * weights in an XML file so they outlast the process. The constructor reads the file into the
 * weight map. setIntent queries the package manager and sorts the targets against that map.
 * chooseActivity and setDefaultActivity add weight, rewrite the whole file and sort again. Every
 * change ends with notifyChanged so that registered observers redraw.
 */
package net.mivorio.dev354080.app396480;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share chooser's targets: the activities that take the intent, the most chosen first. Each
 * choice adds to its activity's weight in a history file among the app's private files, so the
 * most chosen activity stays the default on the next start too.
 */
final class ChooserDataModel extends DataSetObservable {
    private static final String TAG = "ChooserDataModel";

    private final Context context;
    private final String historyFile;
    private final ResolveSorter sorter = new ResolveSorter();
    /** Weight by component ("package/class"), as the history file holds it. */
    private final Map<String, Float> history = new HashMap<>();
    /**
     * setIntent rebuilds this list and every weight change sorts it again, so an index a caller
     * holds is only good until the next change.
     */
    private final List<WeightedResolveInfo> activities = new ArrayList<>();
    private Intent intent;

    ChooserDataModel(Context context, String historyFile) {
        this.context = context;
        this.historyFile = historyFile;
        readHistory();
    }

    void setIntent(Intent intent) {
        this.intent = intent;
        activities.clear();
        if (intent != null) {
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                activities.add(new WeightedResolveInfo(sorter, info));
            }
        }
        // The list is sorted and observers are told even when it is empty, so a null intent clears
        // the chooser.
        sorter.sort(activities, history);
        notifyChanged();
    }

    int getActivityCount() {
        return activities.size();
    }

    ResolveInfo getActivity(int index) {
        return activities.get(index).resolveInfo;
    }

    /**
     * The most chosen activity, or null while none has been chosen.
     */
    ResolveInfo getDefaultActivity() {
        // This depends on the sorted order: a head of weight 0 means no listed activity has been
        // chosen, so there is no default yet.
        return !activities.isEmpty() && activities.get(0).weight > 0 ? activities.get(0).resolveInfo : null;
    }

    int getActivityIndex(ResolveInfo info) {
        for (int i = 0; i < activities.size(); i++) {
            // The match is by identity, so only the very ResolveInfo objects handed out by
            // getActivity are found; an equal copy gives -1.
            if (activities.get(i).resolveInfo == info) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The share intent aimed at the activity at index, with the choice recorded; null for an
     * activity that is not in the list.
     */
    Intent chooseActivity(int index) {
        // The -1 that getActivityIndex gives for an unknown activity ends here; any other index
        // outside the list throws from the list.
        if (index < 0) {
            return null;
        }
        ActivityInfo info = activities.get(index).resolveInfo.activityInfo;
        // Copying the share intent leaves the stored one without a component, so it can be aimed
        // at another activity later.
        Intent choice = new Intent(intent).setComponent(new ComponentName(info.packageName, info.name));
        // The weight is recorded only after the intent is built, because addWeight sorts the list
        // again and index could then name another activity.
        addWeight(index, 1f);
        return choice;
    }

    /**
     * Makes the activity at index outweigh the present default.
     */
    void setDefaultActivity(int index) {
        // With the head at weight 5 and the target at 2, this adds 5 - 2 + 1 = 4, so the target
        // reaches 6 and sorts first; on index 0 it adds 1.
        addWeight(index, activities.get(0).weight - activities.get(index).weight + 1f);
    }

    private void addWeight(int index, float weight) {
        String key = ResolveSorter.key(activities.get(index).resolveInfo);
        Float old = history.get(key);
        // A component with no record starts at 0, so its first choice stores 1.
        history.put(key, (old != null ? old : 0f) + weight);
        writeHistory();
        sorter.sort(activities, history);
        notifyChanged();
    }

    private void readHistory() {
        // A missing file leaves the map empty; a parse failure keeps the records read before it,
        // since each record is put as soon as it is parsed.
        try (FileInputStream in = context.openFileInput(historyFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    history.put(XmlUtils.readAttribute(parser, "activity"),
                            Float.valueOf(XmlUtils.readAttribute(parser, "weight")));
                }
            }
        } catch (FileNotFoundException e) {
            // Nothing has been chosen yet.
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            Log.w(TAG, "Unreadable share history " + historyFile, e);
        }
    }

    private void writeHistory() {
        // MODE_PRIVATE without append replaces the file, so after each write it holds exactly the
        // current map.
        try (FileOutputStream out = context.openFileOutput(historyFile, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (Map.Entry<String, Float> record : history.entrySet()) {
                serializer.startTag(null, "historical-record");
                serializer.attribute(null, "activity", record.getKey());
                serializer.attribute(null, "weight", record.getValue().toString());
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            // A failed write is only logged, and the weights in memory still set the order until
            // the process ends.
            Log.w(TAG, "Could not save share history " + historyFile, e);
        }
    }
}
