/*
 * Adapts a banner's exposure bookkeeping to ExposeAssistant by keying every query and update on
 * the cardKey and cardId pair held in the shared ExposeManager singleton, so a banner already
 * marked normally or core exposed reports that it can no longer be exposed that way.
 */
package com.meizu.flyme.quickcardsdk.view.creator.banner;

import com.meizu.flyme.quickcardsdk.expose.ExposeManager;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeAssistant;

public class BannerExposeState implements ExposeAssistant {
    private String cardKey;
    private String cardId;

    public BannerExposeState(String cardKey, String cardId) {
        this.cardKey = cardKey;
        this.cardId = cardId;
    }

    @Override
    public boolean canNormalExpose() {
        // Negated so that true means this pair has not yet been recorded as normally exposed.
        return !ExposeManager.getInstance().isNormalExposed(cardKey, cardId);
    }

    @Override
    public boolean canCoreExpose() {
        return !ExposeManager.getInstance().isCoreExposed(cardKey, cardId);
    }

    @Override
    public void onNormalExposed() {
        // Only ever sets the flag to true; nothing in this class clears it.
        ExposeManager.getInstance().setNormalExposed(cardKey, cardId, true);
    }

    @Override
    public void onCoreExposed() {
        ExposeManager.getInstance().setCoreExposed(cardKey, cardId, true);
    }
}
