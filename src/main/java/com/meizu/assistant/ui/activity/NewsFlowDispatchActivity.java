/*
 * Acts on a tap on a news-flow card and then hands control back to the assistant screen. The
 * intent's item uuid is looked up in NewsFlowManager; an ad card reports an ad exposure, an
 * article opens through NewsFullManager and is reported as a click, and a quick card opens the
 * quick-game mini app and is reported. After that the activity finishes and reopens the assistant,
 * passing the fullscreen flag from the intent. When an article is tapped without network, it
 * instead stays open behind a dialog, and dismissing that dialog finishes it.
 */
package com.meizu.assistant.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meizu.advertise.api.AdData;
import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.ui.cardmanager.NewsFlowManager;
import com.meizu.assistant.ui.module.ModuleItem;
import com.meizu.flyme.media.news.lite.NewsFullManager;
import com.meizu.flyme.media.news.util.NetworkUtils;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

public class NewsFlowDispatchActivity extends BaseActivity {
    private flyme.support.v7.app.AlertDialog dialog;
    /**
     * Read from the launch intent in onCreate and passed on to openAssistantWithAnim.
     */
    private boolean fullscreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String uuid = intent.getStringExtra("assistant.extra.EXTRA_NEWS_FLOW_ITEM_UUID");
            fullscreen=intent.getBooleanExtra("assistant.extra.EXTRA_NEWS_FLOW_IS_FULLSCREEN",false);
            NewsFlowManager.NewsCardHolder holder = NewsFlowManager.getInstance(getApplicationContext())
                    .findHolder(uuid);
            if (holder != null) {
                ModuleItem bean = holder.card;
                if (bean != null) {
                    // Three cases follow: a non-quick card with ad data, a non-quick card with an
                    // article, and a quick card.
                    if (!bean.isQuickCard) {
                        AdData data = bean.getAdData();
                        if (data != null) {
                            AssistantLog.debug("NewsFlowDispatchActivity", "onAdClick");
                            NewsFlowManager.getInstance(getApplicationContext()).onAdExpose(data,
                                    uuid, bean.getAdPosition());
                        } else if (bean.article != null) {
                            // The network check sits inside the try, so an exception from it or
                            // from opening the article is printed and the click is still reported
                            // below.
                            try {
                                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    showNoNetDialog();
                                    // Returning here skips both finish and the assistant reopen at
                                    // the end, leaving the activity alive for the dialog.
                                    return;
                                }
                                NewsFullManager.getInstance().
                                        onArticleClick(NewsFlowManager.getNewsChannelId(), getApplicationContext(), bean.article, holder.position, -1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The content id is turned into a string by concatenation with "".
                            UsageStatics.getInstance().reportNewsFlowInformationClick(bean.article.getTitle(),
                                    bean.article.getContentId() + "");
                        } else {
                            Log.w("NewsFlowDispatchActivity", "articleBean is null");
                        }
                    } else {
                        QuickCardModel model = bean.quickCard.getModel();
                        if (model != null) {
                            ActivityJump.openQuickGameMiniApp(this);
                            UsageStatics.getInstance().reportFastGameClick(
                                    model.getName(), model.getLongPlaceId());
                        } else {
                            Log.w("NewsFlowDispatchActivity", "quickCardModel is null");
                        }
                    }
                } else {
                    Log.w("NewsFlowDispatchActivity", "onNewsItemClick bean is null");
                }
            } else {
                Log.w("NewsFlowDispatchActivity", "onNewsItemClick holder is null");

            }
        } else {
            // Without an intent the activity ends without reopening the assistant.
            finish();
            return;
        }
        Log.d("NewsFlowDispatchActivity","onCreate end");
        // Every path that reaches here, including a missing holder or card, finishes and reopens
        // the assistant.
        finish();
        ActivityJump.openAssistantWithAnim(this,fullscreen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from staying attached to the destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The positive button opens system settings and finishes; the negative button has no listener
     * and only dismisses, and any dismissal finishes the activity.
     */
    private void showNoNetDialog() {
        AssistantLog.debug("NewsFlowDispatchActivity", "showNoNetDialog");
        dialog = new flyme.support.v7.app.AlertDialog.Builder(
                this, R.style.Theme_Flyme_AppCompat_Light_Alert_Color_Blue)
                .setTitle(getString(R.string.mz_wif_setting_dialog_message))
                .setPositiveButton(R.string.mz_wif_setting_dialog_set, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityJump.startSystemSettings(getApplicationContext());
                        finish();
                    }
                })
                .setNegativeButton(R.string.news_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();
        // The dialog is shown only while the activity is neither destroyed nor finishing.
        if (!isDestroyed() && !isFinishing()) {
            dialog.show();
        }
    }
}
