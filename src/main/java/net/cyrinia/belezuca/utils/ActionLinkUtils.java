/*
 * Prepares ActionLink data for display: an incoming array is filtered by action type into a new
 * mutable list, which the other helpers then trim in place, stamp with a placement id, or map to
 * picture URLs in list order.
 */
package net.cyrinia.belezuca.utils;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.model.ActionLink;

public class ActionLinkUtils {
    public static List<ActionLink> filterActionLinks(ActionLink[] actionLinks) {
        List<ActionLink> validActionLinks = new ArrayList<>();
        // Input order is kept; with the 1 to 15 range, an action of 0 or 16 is dropped while 1 and
        // 15 are kept.
        for (int i = 0; i < actionLinks.length; i++) {
            ActionLink actionLink = actionLinks[i];
            int actionId = actionLink.action.action;
            // only action types 1 to 15 are supported
            if (actionId < 1 ||
                    actionId > 15) {
                continue;
            } else {
                validActionLinks.add(actionLink);
            }
        }

        return validActionLinks;
    }

    public static void setPlacementIds(List<ActionLink> actionLinks, int placementId) {
        for (int i = 0; i < actionLinks.size(); i++) {
            ActionLink actionLink = actionLinks.get(i);
            // Writes into each link's existing Action object rather than into a copy.
            actionLink.action.placementId = placementId;
        }
    }

    public static List<String> extractPictureUrls(List<ActionLink> actionLinks) {
        List<String> pictureUrls = new ArrayList<>(actionLinks.size());
        for (ActionLink actionLink : actionLinks) {
            pictureUrls.add(actionLink.pictureUrl);
        }
        return pictureUrls;
    }

    /**
     * Drops the links after the first maxCount, in place.
     */
    public static void limit(List<ActionLink> actionLinks, int maxCount) {
        // Removal works from the tail, e.g. 7 links with maxCount 5 lose the entries at indices 6
        // and then 5; a list of maxCount or fewer is left untouched.
        while (actionLinks.size() > maxCount) {
            actionLinks.remove(actionLinks.size() - 1);
        }
    }
}
