/*
 * Builds channel lists from election subscriptions and adapts election URLs for in-app use.
 * calculateTargetDelta and mergeElectionTargets both flatten each subscription's channel list: the
 * first keeps the new channels not owned by dropped subscriptions, and the second removes
 * duplicates in order of first appearance. getElectionUrlForApp rewrites the query so that it
 * carries target=app. The two key checks test whether subscriptions cover sub-towns by exact key
 * match.
 */
package com.e_i.presse.utils;

import android.net.Uri;

import com.e_i.presse.businessmodel.ElectionSubTown;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ElectionUtils {

    /**
     * Subscription membership uses ElectionSubscription.equals. Example: preferences [A{c1,c2},
     * B{c3}] and new [B{c3}, C{c1,c4}]; only A is dropped, giving [c1,c2], so the result is [c3,
     * c4]; a channel shared by two new subscriptions is added twice.
     */
    public static List<String> calculateTargetDelta(List<ElectionSubscription> electionPreferences, List<ElectionSubscription> townSubscriptions) {
        List<String> deltaList = new ArrayList<>();
        List<String> townTargetList = new ArrayList<>();
        // A null list gives an empty result, and two empty lists give one too, without running the
        // loops.
        if (electionPreferences == null || townSubscriptions == null || (electionPreferences.isEmpty() && townSubscriptions.isEmpty())) {
            return deltaList;
        }

        //We build a list containing the targets of the current subscriptions absent from the new list (including duplicates)
        for (ElectionSubscription subscription : electionPreferences) {
            if (!townSubscriptions.contains(subscription)) {
                townTargetList.addAll(subscription.getChannelList());
            }
        }

        //We now keep the targets of the new subscriptions that are not in that list
        for (ElectionSubscription subscription : townSubscriptions) {
            for (String channel : subscription.getChannelList()) {
                if (!townTargetList.contains(channel)) {
                    deltaList.add(channel);
                }
            }
        }

        return deltaList;
    }

    public static String getElectionUrlForApp(String electionUrl){
        String modifiedUrl = electionUrl;
        if(electionUrl != null) {
            try {
                Uri uri = Uri.parse(electionUrl);
                Set<String> queryParameterNames = uri.getQueryParameterNames();

                Uri.Builder builder = uri.buildUpon();

                // When target is present, the query is rebuilt without it, so "?a=1&target=web"
                // ends as "?a=1&target=app"; getQueryParameter returns only the first value of a
                // repeated parameter.
                if(queryParameterNames.contains("target")) {
                    builder.clearQuery();

                    for (String parameterName : queryParameterNames) {
                        if(!parameterName.equals("target")) {
                            builder.appendQueryParameter(parameterName, uri.getQueryParameter(parameterName));
                        }
                    }
                }
                // Runs even when the URL had no target parameter, so target=app is always appended
                // on success.
                modifiedUrl = builder.appendQueryParameter("target", "app").build().toString();
            } catch (Exception e) { }
        }
        // If parsing or building throws, modifiedUrl still holds the input, and null stays null.
        return modifiedUrl;
    }

    /**
     * Keeps channels in order of first appearance, e.g. [{a,b}, {b,c}] gives [a, b, c]; a null or
     * empty list gives an empty list.
     */
    public static List<String> mergeElectionTargets(List<ElectionSubscription> subscriptionList) {
        List<String> masterList = new ArrayList<>();
        if(subscriptionList == null || subscriptionList.isEmpty()) {
            return masterList;
        }
        for (ElectionSubscription subscription : subscriptionList) {
            for (String channel : subscription.getChannelList()) {
                if (!masterList.contains(channel)) {
                    masterList.add(channel);
                }
            }
        }

        return masterList;
    }

    //Checks that the key of every sub-town is found in the subscription list
    public static boolean subscriptionListContainsAllSubTowns(List<ElectionSubscription> subscriptionList, List<ElectionSubTown> subTownList) {
        // An empty or null sub-town list gives false rather than true.
        if (subTownList == null || subTownList.isEmpty()) {
            return false;
        }

        for (ElectionSubTown subtown : subTownList) {
            if (!subscriptionListContainsKey(subscriptionList, subtown.getKey())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keys are compared with equals, so matching is exact; an empty key, a null list or an empty
     * list gives false.
     */
    public static boolean subscriptionListContainsKey(List<ElectionSubscription> subscriptionList, String key) {
        if (StringUtils.isEmpty(key) || subscriptionList == null || subscriptionList.isEmpty()) {
            return false;
        }

        for (ElectionSubscription subscription : subscriptionList) {
            if (subscription.getKey().equals(key)) {
                return true;
            }
        }

        return false;
    }
}
