/*
 * Owns one TemplateView and the CardTemplate chosen for it, and routes the card's render, refresh
 * and destroy calls to that template. render resolves a template from the model's card style on
 * every call and then binds. refresh only re-runs the current template once the view reports a
 * successful build, which the templates in BaseCardTemplate mark at the end of bind. destroy hands
 * the view back to the template. Both render and refresh make a hidden view visible with a loading
 * status before the template runs.
 */
package com.meizu.flyme.quickcardsdk.cardcontext;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.template.base.SingleTemplate;
import com.meizu.flyme.quickcardsdk.template.expandable.ImageCardTemplate;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

import java.lang.reflect.Constructor;

/**
 * 根据quickcardModel获取到模板，使用cardView和模板，我们就能render()出一个UI，或refresh()
 */
public class CreateCardContext {
    /**
     * Current template. It is replaced on each successful createTemplate, cleared only when the
     * style is null, and read by render, refresh and destroy.
     */
    private CardTemplate template;
    private Context context;
    private TemplateView cardView;

    public CreateCardContext(Context context, TemplateView view) {
        this.context = context;
        this.cardView = view;
    }

    /**
     * Resolves a template from the card style. A null style reports failure, empties the view,
     * hides it, and destroys and clears template. Otherwise template is only assigned on success,
     * so any other failure leaves the field as it was.
     */
    private void createTemplate(QuickCardModel quickCardModel) {
        if (quickCardModel.getCardStyleUniqueId() == null) {
            if (cardView.getICardListener() != null) {
                // The listener callback takes the concrete CombineTemplateView, so this cast
                // relies on cardView being one.
                cardView.getICardListener().onLoadFailed(((CombineTemplateView) cardView));
            }
            cardView.removeAllViews();
            cardView.setVisibility(View.GONE);
            if (template != null) {
                // The old template's listeners are released before the reference is dropped,
                // because destroy() could not reach it afterwards.
                template.destroy(this.context, this.cardView);
            }
            template = null;
            Logger.error("CreateCardContext", "quickCardModel.getCardStyleUniqueId() can not be none");
            return;
        }
        // A style equal to CardType.NULL skips creation entirely, so render goes on with whatever
        // template was set before.
        if (quickCardModel.getCardStyleUniqueId() != null &&
                quickCardModel.getCardStyleUniqueId() != CardType.NULL) {
            String bulidType = quickCardModel.getCardStyleUniqueId().getBuildType();
            String cardClassName = quickCardModel.getCardStyleUniqueId().getCardClassName();
            int layoutID = quickCardModel.getCardStyleUniqueId().getLayoutID();

            try {
                //反射创建出卡片
                Class cardClass;
                // The class lookup runs for every build type. An unresolvable name throws before
                // any branch is chosen and leaves template unchanged, even for custom and image.
                cardClass = Class.forName(cardClassName);
                if ("custom".equals(bulidType)) {
                    //自定义模版使用布局ID创建
                    template = new SingleTemplate(layoutID);
                } else if ("image".equals(bulidType)){
                    template = new ImageCardTemplate();
                } else {//默认的样式，通过builderType创建出builder
                    //通过反射调用构造方法创建构造实例
                    Constructor constructor = cardClass.getConstructor(String.class);
                    // Classes reached here need a public constructor taking one String. It
                    // receives the build type as the style, matching the String constructors of
                    // the list, image-text and collapsible templates.
                    template = (CardTemplate) constructor.newInstance(bulidType);
                }

            } catch (Exception e) {
                // Reflection failures are only logged with the package name. The view is neither
                // hidden nor emptied here.
                Log.e("CreateCardContext", quickCardModel.getPackageName() + ":"
                                + e.toString());
                e.printStackTrace();
            }
        }
    }

    public void render(QuickCardModel quickCardModel) {
        createTemplate(quickCardModel);
        if (template != null) {
            // A view hidden by an earlier failure is shown again with the loading text before bind
            // decides what to display.
            if (cardView.getVisibility() == View.GONE) {
                cardView.getHolder().statusView.setText(context.getString(R.string.data_loading));
                cardView.setVisibility(View.VISIBLE);
            }
            template.bind(this.context, this.cardView, quickCardModel);
        }
    }

    public void refresh(QuickCardModel quickCardModel) {
        // There is nothing to refresh until a bind has completed and set the created flag on the
        // view.
        if (!cardView.isCreateSuccessed()) {
            return;
        }
        if (template != null) {
            if (cardView.getVisibility() == View.GONE) {
                cardView.getHolder().statusView.setText(context.getString(R.string.data_loading));
                cardView.setVisibility(View.VISIBLE);
            }
            // The template re-renders from the model the view already holds.
            template.refresh(this.context, this.cardView);
        }
    }

    public void destroy() {
        if (template != null) {
            template.destroy(this.context, this.cardView);
        }
    }

}
