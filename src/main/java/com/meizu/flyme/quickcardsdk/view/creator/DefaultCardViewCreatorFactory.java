/*
 * Creates CardTemplate creators by reflection from the class name and build type carried by a card
 * model's style id, through one shared, lazily created factory instance.
 */
package com.meizu.flyme.quickcardsdk.view.creator;

import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate;

import java.lang.reflect.Constructor;

public class DefaultCardViewCreatorFactory implements CardViewCreatorFactory {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile DefaultCardViewCreatorFactory instance;
    public DefaultCardViewCreatorFactory(){
    }

    /**
     * The second null check inside the lock keeps two threads from both creating an instance.
     */
    public  static DefaultCardViewCreatorFactory getInstance(){
            if (instance == null) {
                synchronized (DefaultCardViewCreatorFactory.class) {
                    if (instance == null) {
                        instance = new DefaultCardViewCreatorFactory();
                    }
                }
            }
            return instance;
    }

    @Override
    public CardTemplate createCreator(QuickCardModel quickCardModel) {
        // Returns null when the model has no style id or its style is CardType.NULL.
        if(quickCardModel.getCardStyleUniqueId()==null||quickCardModel.getCardStyleUniqueId()== CardType.NULL){
            return null;
        }
        String builderName=quickCardModel.getCardStyleUniqueId().getBuildType();
        String creatorClassName=quickCardModel.getCardStyleUniqueId().getCreatorClassName();
        try {
            Class templateClz=Class.forName(creatorClassName);
            // custom and image creators take no build type argument
            if("custom".equals(builderName)||"image".equals(builderName)){
                Constructor<CardTemplate> constructor=templateClz.getConstructor();
                return constructor.newInstance();
            }else{
                // Other build types need a public constructor taking one String, which receives
                // the build type name.
                Constructor<CardTemplate> constructor=templateClz.getConstructor(new Class[]{String.class});
                return constructor.newInstance(builderName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
