/*
 * Contract each card template implements to build a card view inside a TemplateView, rebind it to
 * a new QuickCardModel, stop its exposure tracking, drop its listeners and take the view off
 * screen.
 */
package com.meizu.flyme.quickcardsdk.view.creator.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.quickcardsdk.card.CardItem;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

public interface CardTemplate {

    // view的生成放在第一位 其他的所有过程依赖已生成好的view
    View createView(Context context, CardItem card, ViewGroup parent, TemplateView templateView);

    /**
     * 更新已有View中的内容
     */
    void refresh(QuickCardModel qcm, TemplateView templateView, int iCardPosition);

    void unbindExposure();

    void clearListeners();

    void detach(TemplateView templateView);
}
