/*
 * Binds third-party schedule widgets through an AppWidgetManager and an AicyWidgetHost, and turns
 * them into CardData for display. A caller binds an id with bindWidget and starts the host. It
 * then builds a bean with buildWidgetBean or getWidgetInfo, which reads the provider info, checks
 * configuration, obtains the RemoteViews and picks a height from the row count. calcRows and
 * calcColumns convert a provider's minimum size into cells of about 70dp, clamped to 1..4.
 */
package com.meizu.assistant.ui.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.ScheduleApp;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.ui.module.CardData;

import java.util.ArrayList;
import java.util.List;

public class ScheduleWidgetHelper {
    private final AppWidgetManager appWidgetManager;
    private final AicyWidgetHost widgetHost;
    private final Context context;

    public ScheduleWidgetHelper(Context context) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(context);
        // The host uses the application context and the fixed host id 512, so every instance of
        // this helper works on the same host id.
        widgetHost = new AicyWidgetHost(this.context.getApplicationContext(), 512);
    }

    /**
     * Removes all host views and hosts only when CtaUtil.needShowCtaDialog reports true.
     */
    public void deleteIfUnused(){
        if(CtaUtil.needShowCtaDialog(context)) {
            deleteHostAndViews();
        }
    }
    public void setUpdateListener(AicyWidgetHost.WidgetUpdateListener listener){
        this.widgetHost.setListener(listener);
    }
    public void startHost() {
        widgetHost.startListening();
    }

    public void stopHost() {
        widgetHost.stopListening();
    }

    public int allocateWidgetId() {
        return widgetHost.allocateAppWidgetId();
    }

    public void deleteWidgetId(int widgetId) {
        widgetHost.deleteAppWidgetId(widgetId);
    }

    public void deleteHostAndViews() {
        Log.i("ScheduleWidgetHelper","deleteHostAndViews");
        widgetHost.clearViews(); //释放所有widgets
        // deleteAllHosts removes every host record of this app, not only the record for host id
        // 512.
        AppWidgetHost.deleteAllHosts();
    }

    /**
     * Takes a flattened "package/class" component and returns the bound widget id. It returns -1
     * when the string is empty, when the allocated id is not greater than zero, or when the
     * manager refuses the binding.
     */
    public int bindWidget(String widgetComponent) {
        if (TextUtils.isEmpty(widgetComponent)) {
            return -1;
        }
        ComponentName componentName = ComponentName.unflattenFromString(widgetComponent); //返回一个ComponentName,它由包名和类名组成
        Reporter.report("ScheduleWidgetHelper", "widgetComponentName:" + widgetComponent);

        int widgetId = allocateWidgetId(); //用widgetHost生成id
        Log.d("ScheduleWidgetHelper", "widgetId:" + widgetId);
        if (widgetId > 0) {
            Bundle options = new Bundle();
            boolean success = appWidgetManager.bindAppWidgetIdIfAllowed(widgetId, componentName, options);
            Log.d("ScheduleWidgetHelper", "bindAppWidgetIdIfAllowed success:" + success);
            if (!success){
                return -1;
            }
            return widgetId;
        }
        return -1;
    }

    /**
     * Passes no RemoteViews and not-full-width, so buildWidgetBean fetches the views from the host
     * itself.
     */
    public CardData getWidgetInfo(int widgetId){
        return  buildWidgetBean(widgetId,null,false);

    }

    /**
     * Returns null when the id has no provider. Otherwise it returns a bean marked needConfigure,
     * a bean marked loadFailed, or a bean filled with views, height and error tips. Synchronized
     * so that concurrent builds on one helper don't interleave.
     */
    public synchronized CardData buildWidgetBean(int widgetId, RemoteViews view,boolean isFullWidth){
        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(widgetId); //手机默认widget服务的Provider信息
        Reporter.report("ScheduleWidgetHelper", "widgetId:" + widgetId+",providerInfo:"+providerInfo);
        if (providerInfo == null) {
            return null;
        }
        Reporter.report("ScheduleWidgetHelper","providerInfo:"+providerInfo.resizeMode+","+providerInfo.minResizeHeight+","+providerInfo.minHeight );

        CardData bean = new CardData();
        bean.widgetId = (widgetId);
        bean.providerInfo = (providerInfo);
        // Only providers that declare a configure activity are checked against the stored
        // configured state.
        if (providerInfo.configure != null) {
            if (!ServiceLocator.getDataService().scheduleCardSetting.isWidgetConfigured(widgetId)) {
                bean.needConfigure = true;
                //需要配置详细信息,此时widgetBean写入待完善的值即可，不必读取remoteView执行其他处理
                return bean;
            }
        }

        // Views are fetched from the host only when none was passed and the card isn't full width.
        // A full-width call with a null view becomes loadFailed below.
        if(view == null && !isFullWidth){
            bean.remoteViews = widgetHost.getRemoteViews(context,widgetId, providerInfo);
        }else {
            bean.remoteViews = view;
        }

        if (bean.remoteViews == null) {
            bean.loadFailed = true;
            return bean;
        }

        // Example: a minHeight of 440 px at density 2.75 is 160 dp; (160+30)/70 ≈ 2.71 rounds to
        // 3, which selects the three-row height.
        int rows = calcRows(providerInfo,context.getResources().getDisplayMetrics().density);
        int height = providerInfo.minHeight;
        bean.fitRowHeight = true;

        AssistantLog.debug("ScheduleWidgetHelper","rows:"+rows);
        String componentName = providerInfo.provider.flattenToString();
        // These two providers skip the row mapping, so fitRowHeight is false and the height stays
        // the provider's minHeight.
        if(TextUtils.equals(componentName, "fm.jihua.kecheng/fm.jihua.kecheng.app_widget.KechengAppWidget4x4Provider")){
            bean.fitRowHeight = false;
        }else if(componentName.contains("com.suda.yzune.wakeupschedule")){
            bean.fitRowHeight = false;
        }else {
            // calcRows is clamped to 1..4, so for any other component one of these four branches
            // always replaces minHeight.
            if (rows == 1) {
                height = context.getResources().getDimensionPixelOffset(R.dimen.schedule_widget_height_1_row);
            } else if (rows == 2) {
                height = context.getResources().getDimensionPixelOffset(R.dimen.schedule_widget_height_2_row);
            } else if (rows == 3) {
                height = context.getResources().getDimensionPixelOffset(R.dimen.schedule_widget_height_3_row);

                // These three widgets stop fitting the row height and get one text size of extra
                // height on top of the three-row height.
                if(TextUtils.equals(componentName,"com.kingosoft.activity_kb_common/com.kingosoft.activity_kb_common.ui.zmcj.WidgetKsdjs")
                        ||TextUtils.equals(componentName,"fm.jihua.kecheng/fm.jihua.kecheng.app_widget.KechengAppWidgetExaminationProvider")
                        ||TextUtils.equals(componentName,"com.kingosoft.activity_kb_common/com.kingosoft.activity_kb_common.ui.zmcj.WidgetJkap")){
                    bean.fitRowHeight = false;
                    height += context.getResources().getDimensionPixelOffset(R.dimen.schedule_widget_kingosoft_textview_size);
                }
            } else if (rows == 4) {
                height = context.getResources().getDimensionPixelOffset(R.dimen.schedule_widget_height_4_row);
            }
        }

        bean.height = (height);
        bean.errorTips =context.getResources().getString(R.string.schedule_error_tips);
        Reporter.report("ScheduleWidgetHelper", "bean:" + bean);

        return bean;
    }

    /**
     * Keeps the providers whose package equals some app's pkg, ordered by the apps list and then
     * by installed order. An app with several providers contributes each of them, and an app
     * listed twice adds its providers twice.
     */
    public static List<AppWidgetProviderInfo> getInstalledProvidersFor(Context context, List<ScheduleApp> apps) {
        List<AppWidgetProviderInfo> infoList = AppWidgetManager.getInstance(context).getInstalledProviders();
        List<AppWidgetProviderInfo> list = new ArrayList<>();
        for (ScheduleApp app : apps) {
            for (AppWidgetProviderInfo info : infoList) {
                if (TextUtils.equals(app.pkg,info.provider.getPackageName())) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Example: a minWidth of 250 dp gives 280/70 = 4 columns; 500 dp gives 530/70 ≈ 7.6, which
     * rounds to 8 and is capped at 4.
     */
    public static int calcColumns(AppWidgetProviderInfo info,float density) {
        int columnFloat = Math.round(( info.minWidth /density +30)/70); //这里的dimension单位是dp,一个格子大概70dp
        Reporter.report("ScheduleWidgetHelper","columnFloat:"+columnFloat+"minWidth:"+info.minWidth);
        return  columnFloat<=4?Math.max(1,columnFloat):4;
    }

    /**
     * Same formula applied to minHeight. A minHeight of 0 gives 30/70 ≈ 0.43, which rounds to 0
     * and is raised to 1 row.
     */
    public static int calcRows(AppWidgetProviderInfo info,float density) {
        int rowFloat = Math.round(( info.minHeight /density +30)/70); //这里的dimension单位是dp,一个格子大概70dp
        return  rowFloat<=4?Math.max(1,rowFloat):4;
    }


}
