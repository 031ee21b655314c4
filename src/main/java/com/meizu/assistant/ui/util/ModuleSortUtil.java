/*
 * Sorts payment cards in place by descending priority, breaking ties by ascending id; a null entry
 * compares equal to anything. Example: priorities 5 and 3 put the 5 first, and equal priorities
 * with ids 7 and 2 put id 2 first.
 */
package com.meizu.assistant.ui.util;

import com.meizu.assistant.ui.module.card.PaymentCardBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ModuleSortUtil {
    public static void sortModulesByPriority(ArrayList<PaymentCardBean> list) {
        Collections.sort(list, new Comparator<PaymentCardBean>() {
            @Override
            public int compare(PaymentCardBean lhs, PaymentCardBean rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                } else {
                    return lhs.priority > rhs.priority ? -1 : (lhs.priority < rhs.priority ? 1 : (int) (lhs.id - rhs.id));
                }
            }
        });
    }
}
