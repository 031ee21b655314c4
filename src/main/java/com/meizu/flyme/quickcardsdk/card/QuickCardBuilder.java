/*
 * Assembles a quick card on a root TemplateView. The constructor wraps the root in a
 * DefaultCardRenderer, which serves both as the root node and as the renderer. Each add method
 * attaches this builder to the node, lets initView copy the root builder into it, then asks the
 * renderer to bind it: text items as header, button groups as footer, containers as the grid
 * entity. build inflates the root node's builder into the finished template.
 */
package com.meizu.flyme.quickcardsdk.card;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.models.CardButtonActionModel;
import com.meizu.flyme.quickcardsdk.view.TemplateView;

import java.util.List;

public class QuickCardBuilder {
    private Context context;
    private CardNode node;
    protected CardRenderer renderer;


    public QuickCardBuilder(Context context, TemplateView rootView) {
        this.context = context;
        this.node = new DefaultCardRenderer(new TemplateView.Builder(rootView));
        setRenderer(node);
    }

    private void setRenderer(CardNode node) {
        // The cast succeeds because the constructor only passes a DefaultCardRenderer; renderer is
        // protected so CardNode.initView can reach it within this package.
        this.renderer = (CardRenderer) node;
    }

    public QuickCardBuilder addContainer(TextItem textItem) {
        textItem.setBuilder(this);
        textItem.initView();
        renderer.bindSingle(textItem, this.context);
        return this;
    }

    public QuickCardBuilder addButtons(ButtonGroup buttonGroup) {
        buttonGroup.setBuilder(this);
        buttonGroup.initView();
        renderer.bindMulti(buttonGroup, context);
        return this;
    }

    public QuickCardBuilder addGridContainer(CardContainer2 entity) {
        entity.setBuilder(this);
        entity.initView();
        renderer.bindGrid(entity, context);
        return this;
    }

    public TemplateView build() {
        return node.inflateTemplate(context);
    }

    public static class TextItem extends CardNode {
        private String title;
        private String subtitle;

        public TextItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public TextItem setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }


    }

    public static class ButtonGroup extends CardNode {
        private List<CardButtonActionModel> buttons;

        public ButtonGroup setButtons(List<CardButtonActionModel> buttons) {
            this.buttons = buttons;
            return this;
        }

        public List<CardButtonActionModel> getButtons() {
            return buttons;
        }
    }
}
