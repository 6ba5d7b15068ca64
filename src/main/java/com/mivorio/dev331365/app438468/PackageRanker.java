/*
 * Weights each resolved activity by how recently and how often its package appears in the choice
 * history, then sorts the list. Each call resets the weights and rebuilds a package map, then
 * walks the history from newest to oldest, adding each record's weight times a factor that shrinks
 * by 5% per matched record.
 */
package com.mivorio.dev331365.app438468;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *         This class ranks packages by their historical records.
 */
final class PackageRanker implements PlaylistsListener {

    private final Map<String, WeightedResolveInfo> scoreByPackage = new HashMap<String, WeightedResolveInfo>();
    final ActivityChooserModel owner;

    private PackageRanker(ActivityChooserModel acm) {
        owner = acm;
    }

    PackageRanker(ActivityChooserModel acm, byte ptX) {
        this(acm);
    }

    @Override
    public final void onListsChanged(List activityList, List choiceHistory) {
        final Map<String, WeightedResolveInfo> packageNameToActivityMap = scoreByPackage;
        packageNameToActivityMap.clear();

        final int activityCount = activityList.size();
        for (int i = 0; i < activityCount; i++) {
            WeightedResolveInfo activity = (WeightedResolveInfo) activityList.get(i);
            activity.weight = 0.0f;
            String packageName = activity.resolveInfo.activityInfo.packageName;
            // Two activities from one package share a key; only the later one stays in the map and
            // gains weight.
            packageNameToActivityMap.put(packageName, activity);
        }

        final int lastShareIndex = choiceHistory.size() - 1;
        float nextRecordWeight = 1.0f;
        // For example, a history of A, B, A with record weights of 1 gives the newest A 1, B 0.95
        // and the older A 0.9025, so A ends at 1.9025.
        for (int i = lastShareIndex; i >= 0; i--) {
            ComponentTimeWeight historicalRecord = (ComponentTimeWeight) choiceHistory.get(i);
            String packageName = historicalRecord.component.getPackageName();
            WeightedResolveInfo activity = packageNameToActivityMap.get(packageName);
            // Records for packages not in the list are skipped without shrinking the factor.
            if (activity == null)
                continue;

            activity.weight += historicalRecord.weight * nextRecordWeight;
            nextRecordWeight *= 0.95F;
        }

        // Sort the resolved activities
        Collections.sort(activityList);
    }
}
