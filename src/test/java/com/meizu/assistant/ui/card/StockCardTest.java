/*
 * Drives the stock card end to end. The StandInServer answers the quote and card-list requests,
 * the quick-app platform package and the self-stock file are put in place, the stock switch and
 * the CTA are accepted, and the card page is opened. A CardPageHost subclass records the stock
 * card's extras, which carry its popup menu, and merges partial RemoteViews updates so that rows
 * filled in later reach the visible card. Once the list shows the quote, the menu's first pending
 * intent is fired and the resulting service intent is run through NativeBridgeService by hand. The
 * test then checks which activity was started.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.StockSettings;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.CardAidlInfo;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.ui.cardmanager.NativeBridgeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StockCardTest {
    /**
     * Started inside the test and stopped in tearDown, so a failed assertion still shuts it down.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Returns null while the card is absent, so waitFor can poll before the card exists. A
     * RecyclerView only creates child rows after measure and layout, so the card is measured at
     * exactly 1080 px wide and at most 2000 px high, then laid out at that size. Without this step
     * getChildCount stays 0.
     */
    private static RecyclerView list(View card) {
        if (card == null) {
            return null;
        }
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        return card.findViewById(R.id.stock_rv);
    }

    /** The stocks kept by the stock quick app show with the quote server's prices; the menu opens stock management. */
    @Test
    public void selfStocksShowWithPricesAndMenuOpensManager() throws Exception {
        server = StandInServer.start(null);
        // The handler answers only targets containing op=getDataByStock and returns null for any
        // other target on that host. The key 600000 in its answer matches the code written to the
        // self-stock file below.
        server.handle("eq.10jqka.com.cn", (method, host, target, headers, body) -> target.contains("op=getDataByStock")
                ? "{\"errorcode\":0,\"data\":{\"600000\":{\"nowPrice\":10.5,\"profitPer\":1.2,\"priceChange\":0.12,\"stockName\":\"Pufa Bank\"}}}"
                .getBytes(StandardCharsets.UTF_8) : null);
        // The card list the server offers, pulled once the user has accepted the first-start dialog.
        server.handle("svc-main.example", (method, host, target, headers, body) -> target.contains("/cardConfig/getListV2")
                ? "{\"code\":200,\"value\":[{\"name\":\"key_stock_card\",\"config\":{}}]}".getBytes(StandardCharsets.UTF_8) : null);
        Application app = RuntimeEnvironment.getApplication();
        // The quick-app platform that runs the stock app, new enough for the card.
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.meizu.flyme.directservice";
        platform.versionName = "9.0.0-1050";
        shadowOf(app.getPackageManager()).installPackage(platform);
        // The stock app's own list of the user's stocks, on the shared storage.
        File selfStock = new File(StockSettings.SELF_STOCK_FILE_PATH);
        selfStock.getParentFile().mkdirs();
        // Written before the page opens, so the stock code is already in place when the card first
        // loads.
        Files.write(selfStock.toPath(), "16,600000".getBytes(StandardCharsets.UTF_8));
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_stock_card", true);
        CtaUtil.acceptCta(app);

        // A one-element array lets the anonymous subclass store the extras, since captured locals
        // must be effectively final.
        final Bundle[] menu = {null};
        CardPageHost host = new CardPageHost(app) {
            @Override
            public void addCard(CardAidlInfo info) {
                super.addCard(info);
                if (StockCardProvider.class.getName().equals(info.cardId)) {
                    menu[0] = info.extras;
                }
            }

            @Override
            public void updateCard(String pkg, int id, RemoteViews views, boolean partial, boolean defer) {
                // As the page does: a partial update is merged into the card's views.
                if (partial && cards.get(pkg) != null) {
                    cards.get(pkg).mergeRemoteViews(views);
                } else {
                    super.updateCard(pkg, id, views, partial, defer);
                }
            }
        }.enterPage();
        // Polls until the list has a first row showing the stock name, since the quote fills the
        // row after the card is first added.
        CardPageHost.waitFor(() -> {
            RecyclerView rv = list(host.card(StockCardProvider.class));
            return rv != null && rv.getChildCount() > 0
                    && "Pufa Bank".equals(CardPageHost.text(rv.getChildAt(0), R.id.stock_title));
        });
        RecyclerView rv = list(host.card(StockCardProvider.class));
        assertEquals("Pufa Bank", CardPageHost.text(rv.getChildAt(0), R.id.stock_title));
        // The quote's nowPrice of 10.5 is shown with two decimals, as "10.50".
        assertEquals("10.50", CardPageHost.text(rv.getChildAt(0), R.id.stock_price));
        assertEquals("SH", CardPageHost.text(rv.getChildAt(0), R.id.stock_market));

        // The menu's first item reaches the card service, and the provider opens stock management.
        PopupMenuParams params = PopupMenuParams.fromBundle(menu[0]);
        // Clearing first makes getNextStartedService return the intent sent by the menu item, not
        // one started while the page loaded.
        shadowOf(app).clearStartedServices();
        // The item's Intent is passed as the fill-in intent, merged into the PendingIntent's own
        // intent when it is sent.
        params.itemPendingIntents.get(0).send(app, 0, params.itemIntents.get(0));
        Intent click = shadowOf(app).getNextStartedService();
        shadowOf(app).clearNextStartedActivities();
        // Robolectric only records started services, so the click intent is handed to a
        // NativeBridgeService built and started here. The activity may start after startCommand
        // returns, hence the wait that follows.
        Robolectric.buildService(NativeBridgeService.class, click).create().startCommand(0, 1);
        CardPageHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.meizu.assistant.ui.activity.StockManagerActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

