/*
 * Wraps one quick card model in a vertical container that loads, caches and shows its content, and
 * reacts to theme and card-list changes. On create it builds a placeholder. For config type 2 it
 * starts a parameterised fetch; for config type 1 it shows the shared cache entry keyed by package
 * name, or the placeholder, and renders. Presenter results arrive through onLoaded, onNoData and
 * onError. updateCard stores new data and then renders, refreshes, or defers the refresh to
 * onCardShow while the card is hidden. updateCardList diffs the manager's cards against a new list
 * and applies changes matching this view's package.
 */
package com.meizu.flyme.quickcardsdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder;
import com.meizu.flyme.quickcardsdk.config.CardConfigManager;
import com.meizu.flyme.quickcardsdk.internal.AppUtil;
import com.meizu.flyme.quickcardsdk.internal.CardUrlUtil;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.NetworkUtil;
import com.meizu.flyme.quickcardsdk.internal.QuickCardDiff;
import com.meizu.flyme.quickcardsdk.internal.StringUtils2;
import com.meizu.flyme.quickcardsdk.models.CardCustomType;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.callback.EmptyCallbacks;
import com.meizu.flyme.quickcardsdk.callback.SuccessCallbacks;
import com.meizu.flyme.quickcardsdk.presenter.CardListPresenter;
import com.meizu.flyme.quickcardsdk.presenter.CardPresenter;
import com.meizu.flyme.quickcardsdk.cardcontext.CreateCardContext;
import com.meizu.flyme.quickcardsdk.cardcontext.holder.CardViewHolder;
import com.meizu.flyme.quickcardsdk.theme.ThemeBinder;
import com.meizu.flyme.quickcardsdk.theme.ThemeMode;
import com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组合卡片的view包装器
 *
 */

public class CombineTemplateView extends TemplateView implements SuccessCallbacks.SuccessCallback<List<QuickCardModel>>, EmptyCallbacks.EmptyCallback, ThemeChangeListener {
    private LinearLayout placeholderView;
    /**
     * An empty search key hides the view in onCreate, and the key is also passed into the request
     * parameters for config type 2 fetches.
     */
    private String searchKey = "";
    private TextView tipView;
    /**
     * Shared model map from QuickCardManager, looked up by the model's card cache key in
     * showCachedOrPlaceholder.
     */
    private ConcurrentHashMap<String, QuickCardModel> cardCache;
    private CreateCardContext cardLoader;
    private CardListPresenter listPresenter;
    private ThemeBinder themeObserver;

    /**
     * Presenter success callback; the data must be a QuickCardModel, and it goes through
     * updateCard.
     */
    @Override
    public void onLoaded(Object data) {
        updateCard((QuickCardModel) data);
    }

    public CombineTemplateView(Context context, QuickCardModel model, String searchKey, CardCustomType cardCustomType) {
        super(context, null, model, cardCustomType);
        // Init has already run inside the superclass constructor by this point, so init must not
        // rely on themeObserver or searchKey.
        themeObserver = ThemeBinder.create(this);
        this.searchKey = searchKey;
    }

    @Override
    public void onThemeChanged(ThemeMode themeMode) {
        // Day mode restores the config background and night mode uses a fixed color; any other
        // mode leaves the background unchanged.
        if (ThemeMode.DAY_MODE.equals(themeMode)) {
            this.setBackground(getContext().getDrawable(getCardConfig().getContainerBackground()));//背景
        } else if (ThemeMode.NIGHT_MODE.equals(themeMode)) {
            this.setBackgroundResource(R.color.night_background_0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (themeObserver != null) {
            themeObserver.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (themeObserver != null) {
            themeObserver.unbind();
        }
    }

    @Override
    public void init() {
        super.init();
        initPresenter();
        this.setGravity(Gravity.CENTER);
        initLayout();
        cardCache = QuickCardManager.getInstance().getCardModelMap();
    }

    @Override
    public void onDestroy() {
        // Runs the base teardown first, then destroys the card loader, which is null if onCreate
        // never created it, and detaches the list presenter.
        super.onDestroy();
        if (this.cardLoader != null) {
            this.cardLoader.destroy();
        }
        if (listPresenter != null) {
            listPresenter.detachView();
        }
    }

    private void initPresenter() {
        cardPresenter.attachView(this);
        listPresenter = new CardListPresenter();
        listPresenter.attachView(this);
    }

    private void initLayout() {
        // Size, background and padding all come from the card config, so a config change needs
        // this method to run again, as initHolder does for game cards.
        this.setLayoutParams(new LinearLayout.LayoutParams(getCardConfig().getContainerWidth(), getCardConfig().getContainerHeight()));
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackground(getContext().getDrawable(getCardConfig().getContainerBackground()));//背景
        int padding = getCardConfig().getContainerPadding();
        this.setPadding(padding, padding, padding, padding);//设置内边距
        this.setRound(false);
    }

    private void initPlaceholder() {
        initHolder();
        // Inflated without attaching; showCachedOrPlaceholder adds it only when no cached model
        // exists.
        placeholderView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.placeholder_item_view, this, false);
        tipView = (TextView) placeholderView.findViewById(R.id.tv_placeholder_tip);
        getHolder().statusView = tipView;
    }

    private void initHolder() {
        setHolder(new CardViewHolder());//初始化Card数据holder
        CardType cardStyleUniqueId = quickCardModel.getCardStyleUniqueId();
        // The guard matters because switching on a null enum throws NullPointerException, and the
        // model can be replaced after init defaulted its style id.
        if(cardStyleUniqueId != null) {
            switch(cardStyleUniqueId) {
                case GAME_RIGHT_OVER:
                case GAME_LARGE_IMAGE:
                    // In the calendar host this swaps in the FLYME_GAME config, then re-runs
                    // initLayout so the new container size, background and padding take effect.
                    if ("com.android.calendar".equals(AppUtil.getAppPackageName(getContext()))) {
                        //日历把游戏卡的大小改为FLYME_GAME配置的大小
                        CardConfigManager.getInstance().applyConfig(getCardConfig(), CardCustomType.FLYME_GAME);
                    }
                    initLayout();
                    new QuickCardBuilder(getContext(), this).build();
                    break;
                case MULTI_BANNER:
                case MULTI_LIMITLESS_BOTTOM:
                case MULTI_LENGTH_COLUMN_NEWS:
                case MULTI_WELL:
                case MULTI_TWO_IMAGE:
                case MULTI_GAME_COLOR:
                case MULTI_SLIDE_RECOMMEND:
                case MULTI_RECENT:
                case BROWSER_ROW_RECOMMEND:
                    new QuickCardBuilder(getContext(), this).build();
                    break;
                // Any other style builds a single text item from the model's name and icon URL.
                default:
                    new QuickCardBuilder(getContext(), this)
                            .addTextItem(new QuickCardBuilder.TextItem()
                                    .setTitle(quickCardModel.getName())
                                    .setIconUrl(quickCardModel.getIconUrl()))
                            .build();
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        // Runs once per binding: after showCachedOrPlaceholder or fetchData sets isBound, repeated
        // calls do nothing until onDestroy clears it.
        if(!isBound) {
            super.onCreate();
            if (!StringUtils2.hasValue(searchKey)) {
                this.setVisibility(GONE);
            }
            initPlaceholder();
            if (quickCardModel != null) {
                cardLoader = new CreateCardContext(getContext(), this);
                // Config type 2 adds extra request parameters, and the runnable fetches card data
                // with them. Type 1 uses the package name as the cache key and goes through
                // fetchData. Other types fetch nothing here.
                if(quickCardModel.getConfigType() == 2) {
                    final HashMap<String, Object> params = new HashMap<>();
                    CardUrlUtil.addHigherParameters(params, quickCardModel, searchKey, new Runnable() {
                        @Override
                        public void run() {
                            ((CardPresenter) cardPresenter).fetchCardData(params, !quickCardModel.isActivity());
                        }
                    });
                } else if(quickCardModel.getConfigType() == 1 ) {
                    quickCardModel.setCardCacheKey(quickCardModel.getPackageName());
                    fetchData();
                }
            }
        }
    }

    @Override
    public void onUpdate() {
        // Needs a bound, created card; super.onUpdate then clears the exposure flags so the
        // refreshed card reports its show and core exposure again.
        if(!isBound || !isCreated) {
            return;
        }
        super.onUpdate();
        if (quickCardModel != null) {
            // Activity models reload through the list presenter, while the others refetch by
            // config type, with type 1 querying by package name through fetchByPackageName.
            if(quickCardModel.isActivity()) {
                listPresenter.loadActivityCards();
            } else {
                if (quickCardModel.getConfigType() == 2) {
                    final HashMap<String, Object> params = new HashMap<>();
                    CardUrlUtil.addHigherParameters(params, quickCardModel, searchKey, new Runnable() {
                        @Override
                        public void run() {
                            ((CardPresenter) cardPresenter).fetchCardData(params, !quickCardModel.isActivity());
                        }
                    });
                } else if (quickCardModel.getConfigType() == 1) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("packageName", quickCardModel.getPackageName());
                    quickCardModel.setCardCacheKey(quickCardModel.getPackageName());
                    ((CardPresenter) cardPresenter).fetchData("fetchByPackageName", params, !quickCardModel.isActivity());
                }
            }
        }
        Logger.debug("QuickCardManager", "Refresh success");
    }

    @Override
    protected void onCardHide() {

    }

    /**
     * showCachedOrPlaceholder may replace quickCardModel with the cached model, in which case the
     * render call below uses the replacement.
     */
    public void fetchData() {
        if (quickCardModel != null) {
            showCachedOrPlaceholder();
            cardLoader.render(quickCardModel);
            if (!isBound) {
                isBound = true;
            }
        }
    }

    /**
     * 显示占位图或已有的缓存数据
     *
     */
    private void showCachedOrPlaceholder() {
        // The listener hears onCombineShow on every call, but the cache lookup and placeholder
        // only happen before the card is bound.
        if (iCardListener != null) {
            iCardListener.onCombineShow(this);
        }
        if (!isBound) {
            QuickCardModel quickCardModel = cardCache.get(this.quickCardModel.getCardCacheKey());
            if (quickCardModel != null) {//存在缓存，则显示缓存
                setQuickCardModel(quickCardModel);
                cardLoader.render(quickCardModel);
            } else {//不存在缓存，显示占位图
                this.addView(placeholderView);
                getBuildMap().put("entity", placeholderView);//传入占位图view
                if (NetworkUtil.isNetworkAvailable()) {
                    if (tipView != null) {
                        tipView.setText(R.string.data_loading);
                    }
                } else {
                    if (tipView != null) {
                        tipView.setText(R.string.no_net);//没有网络
                    }
                }
            }
            // Marking the card bound here stops a second call, for example from onNoData, from
            // adding the placeholder again, which would fail because it already has a parent.
            isBound = true;
        }
    }

    /**
     * onShow回调:卡片显示.
     */
    @Override
    protected void onCardShow() {
        if (iCardListener != null) {
            iCardListener.onCombineUpdated(this);
        }
        // Applies a refresh that updateCard deferred while the card was hidden, then clears the
        // flag so it runs once.
        if (this.needsRefresh) {
            cardLoader.refresh(this.quickCardModel);
            this.needsRefresh = false;
        }
    }

    @Override
    public void onNoData() {
        showCachedOrPlaceholder();
    }

    /**
     * 卡片更新
     * @param model 新的卡片数据
     */
    public void updateCard(QuickCardModel model) {
        if(model == null) {
            return;
        }
        if(placeholderView != null && placeholderView.getVisibility() == VISIBLE) {//卡片有数据时，隐藏头部占位图
            placeholderView.setVisibility(GONE);
        }
        if(iCardListener != null) {//让监听去处理外部效果
            iCardListener.onCombineHide(this);
        }
        //保存数据到卡片数据模型
        if (quickCardModel.getConfigType() == 2) {
            // Config type 2 keeps the existing model and copies in only the content and button
            // config, while type 1 replaces the model with the new one.
            quickCardModel.setContent(model.getContent());
            quickCardModel.setButtonConfig(model.getButtonConfig());
        } else if (quickCardModel.getConfigType() == 1) {
            setQuickCardModel(model);
        }
        // Before a successful create, any new data renders the card. After it, only config type 2
        // refreshes here, so type 1 data is stored without rendering. Example: for a created,
        // hidden type 2 card, needsRefresh becomes true and the refresh waits for the next
        // onCardShow.
        if(!isCreateSuccessed) {//创建卡片
            cardLoader.render(quickCardModel);
        } else {
            if (quickCardModel.getConfigType() == 2) {
                if (!isShowing) {//判断是否显示当前卡片 若不显示，则只更新数据，当可见时刷新
                    needsRefresh = true;
                    return;
                }
                cardLoader.refresh(quickCardModel);
            }
        }
    }

    @Override
    public void onError(String error) {
        // When creators exist, each template is detached from this view; when there are none, the
        // listener is told to destroy the combined card. The tip then shows load failure or no
        // network.
        if (getCreators().size() > 0) {
            for (CardTemplate creator : getCreators()) {//解绑View与数据的关系
                creator.detach(this);
            }
        } else {
            if (getICardListener() != null) {
                getICardListener().onCombineDestroy(this);
            }
        }
        if (NetworkUtil.isNetworkAvailable()) {//有网络时显示加载失败
            if (tipView != null) {
                tipView.setText(R.string.load_failure);
            }
        } else {
            if (tipView != null) {
                tipView.setText(R.string.no_net);
            }
        }
        Logger.debug("QuickCardManager", error);
    }

    @Override
    public void onEmpty() {
    }


    /**
     * Matches old and new cards by package name, so every model in both lists needs a non-null
     * package name; each entry's value is the change code that dispatchChange handles.
     */
    public void updateCardList(List<QuickCardModel> quickCardModelList) {
        List<QuickCardModel> localCards = QuickCardManager.getInstance().getCards();
        Map<QuickCardModel,Integer> executeMap = QuickCardDiff.diff(localCards, quickCardModelList, new QuickCardDiff.Matcher2() {

            @Override
            public boolean matches(QuickCardModel quickCardModel, QuickCardModel newQuickCard) {
                return quickCardModel.getPackageName().equals(newQuickCard.getPackageName());
            }
        });

        Logger.debug("QuickCardManager", "size---" + localCards.size());
        Logger.debug("QuickCardManager", "size---" + quickCardModelList.size());

        for (Map.Entry<QuickCardModel, Integer> entry: executeMap.entrySet()) {
            dispatchChange(entry);
            Logger.debug("executeMap", entry.getKey().getPackageName() + "--" + entry.getValue());
        }
    }

    // 1:添加 2:删除 3:更新
    private void dispatchChange(Map.Entry<QuickCardModel, Integer> entry) {
        if (entry == null) {
            return;
        }
        List<QuickCardModel> localCards = QuickCardManager.getInstance().getCards();
        // Codes 1 and 2 act only when the card's package matches this view's. Code 3 calls
        // applyModel, which does its own package check, and updates the local list for any
        // package.
        switch (entry.getValue()) {
            case 1: {
                QuickCardModel addCard = entry.getKey();
                if (quickCardModel.getPackageName().equals(addCard.getPackageName())) {//当添加的卡片和正执行显示的卡片内容匹配时
                    Logger.debug("QuickCardManager", addCard.getPackageName() + "--" + entry.getValue());
                    this.setVisibility(VISIBLE);
                    applyModel(addCard);
                    // onShow only takes effect if the card is already bound and was created
                    // successfully.
                    this.onShow();
                    localCards.add(addCard);
                }
                break;
            }
            case 2: {
                QuickCardModel deleteCard = entry.getKey();
                if (quickCardModel.getPackageName().equals(deleteCard.getPackageName())) {//当删除的卡片和正执行显示的卡片内容匹配时
                    this.setVisibility(GONE);
                    this.onHide();
                    localCards.remove(deleteCard);
                }
                break;
            }

            case 3: {
                QuickCardModel updateCard = entry.getKey();
                applyModel(updateCard);
                // Iterates over a copy so that removing from localCards inside the loop is
                // allowed. Each match is removed and updateCard appended, so the entry moves to
                // the end: updating x in [x, y] gives [y, x'].
                for (QuickCardModel card: new ArrayList<>(localCards)) {
                    if (card.getPackageName().equals(updateCard.getPackageName())) {//移除旧卡片数据
                        localCards.remove(card);
                        localCards.add(updateCard);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void applyModel(QuickCardModel model) {
        // Only a model for this view's package is applied. After the swap the config type checks
        // read the new model: type 1 sets the cache key and refreshes through the card loader, and
        // type 2 starts a parameterised fetch.
        if (model.getPackageName().equals(quickCardModel.getPackageName())) {
            this.setQuickCardModel(model);
            if (quickCardModel.getConfigType() == 1) {
                this.quickCardModel.setCardCacheKey(quickCardModel.getPackageName());
                this.cardLoader.refresh(quickCardModel);
            } else if(model.getConfigType() == 2) {
                final HashMap<String, Object> params = new HashMap<>();
                CardUrlUtil.addHigherParameters(params, quickCardModel, searchKey, new Runnable() {
                    @Override
                    public void run() {
                        ((CardPresenter) cardPresenter).fetchCardData(params, !quickCardModel.isActivity());
                    }
                });
            }
        }
    }
}
