/*
 * Declares how a CardTemplate creator is obtained for a given quick card model.
 */
package com.meizu.flyme.quickcardsdk.view.creator;

import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate;

public interface CardViewCreatorFactory {
    public abstract CardTemplate createCreator(QuickCardModel quickCardModel);
}
