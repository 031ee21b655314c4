/*
 * Compares an old and a new card list into a map from model to status. The codes are 1 for a model
 * only in the new list, 2 for an old model with no match, and 3 for a new model matched by an old
 * one. Every non-null new model first gets 1; then each old model scans the new list in order, and
 * its first match overwrites that new model's entry with 3.
 */
package com.meizu.flyme.quickcardsdk.internal;

import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快卡列表差异对比类
 *
 */
public class QuickCardDiff {

    public interface Matcher2 {
        /**
         * @return 如果两个model相等, return true,else false
         */
        boolean matches(QuickCardModel model1, QuickCardModel model2);
    }

    /**
     * QuickCardModel 列表比较
     * @param matcher matcher used to find similar row items
     */
    public static Map<QuickCardModel, Integer> diff(List<QuickCardModel> oldList, List<QuickCardModel> newList,
                                                    Matcher2 matcher) {
        Map<QuickCardModel, Integer> quickCardDiff = new HashMap<>();

        if (oldList == null && newList == null) {
            return quickCardDiff;
        }

        // Unlike the general path below, this loop does not skip null entries, so a null model can
        // become a key with 1.
        if (oldList == null) {
            for (QuickCardModel model : newList) {
                quickCardDiff.put(model, 1);
            }
            return quickCardDiff;
        }

        if (newList == null) {
            for (QuickCardModel model : oldList) {
                quickCardDiff.put(model, 2);
            }
            return quickCardDiff;
        }

        for (QuickCardModel model : newList) {
            if (model != null) {
                quickCardDiff.put(model, 1);
            }
        }

        boolean isMatches;
        for (QuickCardModel oldModel : oldList) {
            isMatches = false;
            for (QuickCardModel newModel : newList) {
                // With a null matcher nothing ever matches, so each non-null old model gets 2 and
                // new models keep 1.
                if (matcher == null) {
                    continue;
                }
                isMatches = matcher.matches(oldModel, newModel);
                // Only the first matching new model is marked for each old model. A new model
                // matched by several old ones simply stays 3.
                if (isMatches) {
                    if (oldModel != null) {
                        quickCardDiff.put(newModel, 3);
                    }
                    break;
                }
            }
            if (!isMatches && oldModel != null) {
                // Keys are compared with the models' own equals and hashCode. An unmatched old
                // model equal to a new one overwrites that entry with 2.
                quickCardDiff.put(oldModel, 2);
            }
        }

        return quickCardDiff;
    }
}
