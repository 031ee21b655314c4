/*
 * Builds the RemoteViews for the parking card from a ParkingCardBean, picking by parkingState one
 * of four panes: Bluetooth device info, a large parking photo, a map with parking details, or a
 * record-failure notice. Helper methods fill in the photo, the static map, the elapsed driving or
 * parking time, the distance to the car and an optional payment button, and attach click
 * PendingIntents for navigation, the gallery, the camera and the payment service. Each click
 * intent is tagged for statistics through CardCommon, with getClickTag choosing the payment tag
 * whenever the bean carries scene info. Durations are computed from the clock at build time, so
 * the text is only as fresh as the last build.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.util.RemoteImageUtils;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.BitmapUtil;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.GeoUtils;
import com.meizu.assistant.tools.ScreenUtils;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.ParkingCardBean;
import com.meizu.assistant.ui.util.PendingIntentUtil;
import com.meizu.assistant.ui.util.RemoteViewsCardUtil;

import java.math.BigDecimal;

public class ParkingCardViews {

    /**
     * A null bean hides the whole card; a parkingState outside 0 to 6 matches no branch and leaves
     * contentBody visible with no pane toggled. The payment button is bound for every non-null
     * bean but stays hidden unless the state is 4 or 5.
     */
    public static RemoteViews buildRemoteViews(Context context, ParkingCardBean bean) {
        AssistantLog.debug("ParkingPositionCard", "buildRemoteViews...");
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.card_parking);
        if (bean == null) {
            rv.setViewVisibility(R.id.card_root_layout, View.GONE);
            return rv;
        } else {
            rv.setViewVisibility(R.id.card_root_layout, View.VISIBLE);
        }

        RemoteViewsCardUtil.setPopupCardTitle(rv, R.drawable.card_parking_icon, context.getResources().getString(R.string.card_settings_parking_title));
        rv.setViewVisibility(R.id.contentBody, View.VISIBLE);
        rv.setViewVisibility(R.id.record_fail, View.GONE);

        if (bean.parkingState == 1) {
            // 蓝牙连接
            rv.setViewVisibility(R.id.parking_photo, View.GONE);
            rv.setViewVisibility(R.id.parking_info, View.GONE);
            rv.setViewVisibility(R.id.bluetooth_info, View.VISIBLE);
            rv.setViewVisibility(R.id.add_photo1, View.INVISIBLE);
            rv.setTextViewText(R.id.device_name, bean.deviceName);
            // For state 1 this writes the driving time since lastConnectTime into
            // driving_duration.
            bindDurationText(context, bean, rv);
        } else if (bean.parkingState == 2) {
            // 蓝牙失联
            rv.setViewVisibility(R.id.parking_photo, View.GONE);
            rv.setViewVisibility(R.id.parking_info, View.GONE);
            rv.setViewVisibility(R.id.bluetooth_info, View.VISIBLE);
            rv.setViewVisibility(R.id.add_photo1, View.VISIBLE);
            rv.setOnClickPendingIntent(R.id.add_photo1, createCameraPendingIntent(context, bean));
            rv.setTextViewText(R.id.device_name, bean.deviceName);
            rv.setTextViewText(R.id.driving_duration, context.getString(R.string.disconnect_bl));
            // bindDurationText has no branch for state 2, so the disconnect text set just above
            // stays.
            bindDurationText(context, bean, rv);
        } else if (bean.parkingState == 3) {
            // 停车照片大图显示
            rv.setViewVisibility(R.id.bluetooth_info, View.GONE);
            rv.setViewVisibility(R.id.parking_info, View.GONE);
            rv.setViewVisibility(R.id.parking_photo, View.VISIBLE);
            bindPhotoView(rv, bean, context);
        } else if (bean.parkingState == 4) {
            // 无照片
            if (bean.staticMap == null) {
                // 空状态
                rv.setViewVisibility(R.id.parking_photo, View.GONE);
                rv.setViewVisibility(R.id.parking_info, View.GONE);
                rv.setViewVisibility(R.id.bluetooth_info, View.VISIBLE);
                rv.setViewVisibility(R.id.add_photo1, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.add_photo1, createCameraPendingIntent(context, bean));
                rv.setTextViewText(R.id.device_name, bean.deviceName);
                rv.setTextViewText(R.id.driving_duration, context.getString(R.string.disconnect_bl));
            } else {
                // 有地图
                rv.setViewVisibility(R.id.bluetooth_info, View.GONE);
                rv.setViewVisibility(R.id.parking_photo, View.GONE);
                rv.setViewVisibility(R.id.parking_info, View.VISIBLE);
                // Shown here, but bindDurationText, reached through bindParkingMap, hides it again
                // once ten minutes have passed since the disconnect.
                rv.setViewVisibility(R.id.add_photo2, View.VISIBLE);
                rv.setViewVisibility(R.id.photo_circle, View.GONE);
                rv.setOnClickPendingIntent(R.id.add_photo2, createCameraPendingIntent(context, bean));
                bindParkingMap(context, bean, rv);
            }
        } else if (bean.parkingState == 5) {
            // 有照片
            if (bean.staticMap == null) {
                // 无地图，照片大图显示
                rv.setViewVisibility(R.id.bluetooth_info, View.GONE);
                rv.setViewVisibility(R.id.parking_info, View.GONE);
                rv.setViewVisibility(R.id.parking_photo, View.VISIBLE);
                bindPhotoView(rv, bean, context);
            } else {
                // 地图大图显示
                rv.setViewVisibility(R.id.bluetooth_info, View.GONE);
                rv.setViewVisibility(R.id.parking_photo, View.GONE);
                // The camera button is hidden while its click intent is still set; the photo
                // instead appears as a circular thumbnail that opens the gallery.
                rv.setViewVisibility(R.id.add_photo2, View.GONE);
                rv.setViewVisibility(R.id.parking_info, View.VISIBLE);
                rv.setViewVisibility(R.id.photo_circle, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.add_photo2, createCameraPendingIntent(context, bean));
                rv.setImageViewBitmap(R.id.photo_circle, BitmapUtil.cropCircle(bean.parkingPhoto));
                rv.setOnClickPendingIntent(R.id.photo_circle, createPhotoPendingIntent(context, bean));
                bindParkingMap(context, bean, rv);
            }
        } else if (bean.parkingState == 6) {
            // 记录失败
            rv.setViewVisibility(R.id.contentBody, View.GONE);
            // Replaces the whole content body; bindDurationText repeats this for state 6 but is
            // not reached from this branch.
            rv.setViewVisibility(R.id.record_fail, View.VISIBLE);
        } else if (bean.parkingState == 0) {
            // 隐藏卡片
            rv.setViewVisibility(R.id.card_root_layout, View.GONE);
        }

        bindPaymentButton(context, rv, bean);

        return rv;
    }

    /**
     * Shows bean.parkingPhoto uncropped, with corners rounded by card_img_radius, and opens it in
     * the gallery on click.
     */
    private static void bindPhotoView(RemoteViews rv, ParkingCardBean bean, Context ctx) {
        rv.setImageViewBitmap(R.id.parking_camera_pic, bean.parkingPhoto);
        RemoteImageUtils.setRoundedCorners(rv, R.id.parking_camera_pic,
                true, ctx.getResources().getDimensionPixelOffset(R.dimen.card_img_radius));
        rv.setOnClickPendingIntent(R.id.parking_camera_pic, createPhotoPendingIntent(ctx, bean));
    }

    /**
     * The map image and its marker appear only when staticMap is non-null; without a map the
     * duration text is still bound. A negative distance skips the distance text entirely, leaving
     * parking_distance untouched.
     */
    private static void bindParkingMap(Context context, ParkingCardBean bean, RemoteViews rv) {
        if (bean.staticMap != null) {
            rv.setImageViewBitmap(R.id.parking_map, bean.staticMap);
            rv.setOnClickPendingIntent(R.id.parking_map, createNavigatePendingIntent(context, bean));
            RemoteImageUtils.setRoundedCorners(rv, R.id.parking_map,
                    true, context.getResources().getDimensionPixelOffset(R.dimen.card_img_radius));
            rv.setViewVisibility(R.id.map_marker, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.map_marker, View.GONE);
        }

        bindDurationText(context, bean, rv);

        if (bean.distance >= 0) {
            bindDistance(context, bean, rv);
        }
    }

    private static void bindDurationText(Context context, ParkingCardBean bean, RemoteViews rv) {
        if (bean.parkingState == 1) {
            // Math.abs turns a lastConnectTime later than now into a positive span instead of a
            // negative one.
            long time = System.currentTimeMillis() - bean.lastConnectTime;
            String duration = DateUtil.formatLongDuration(context, Math.abs(time));
            rv.setTextViewText(R.id.driving_duration, context.getString(R.string.card_parking_driving_duration) + " " + duration);
        } else if (bean.parkingState == 4 || bean.parkingState == 5) {
            String duration = "";
            // When lastDisconnectTime lies in the future the duration stays empty, and the line
            // after this block still writes the text: the label, a space, an empty duration and
            // the closing semicolon.
            if (System.currentTimeMillis() < bean.lastDisconnectTime) {
                rv.setTextViewText(R.id.parking_duration, "");
            } else {
                duration = DateUtil.formatLongDuration(context, getDisconnectDuration(bean));
            }
            rv.setTextViewText(R.id.parking_duration, context.getString(R.string.card_parking_parking_duration) + " " + duration + "；");
            // 停车超过十分钟后不再显示拍照按钮
            if (bean.parkingState == 4 && getDisconnectDuration(bean) >= 600000L) {
                rv.setViewVisibility(R.id.add_photo2, View.GONE);
            }
        } else if (bean.parkingState == 6) {
            rv.setViewVisibility(R.id.contentBody, View.GONE);
            rv.setViewVisibility(R.id.record_fail, View.VISIBLE);
        }
    }

    /**
     * Absolute span in milliseconds between now and lastDisconnectTime, so a future timestamp
     * gives the same length as a past one.
     */
    private static long getDisconnectDuration(ParkingCardBean bean) {
        long time = System.currentTimeMillis() - bean.lastDisconnectTime;
        return Math.abs(time);
    }

    /**
     * Below 1000 the raw distance goes into the metre string; from 1000 up it is divided by 1000,
     * rounded half-up to one decimal, and any ".0" is removed. Example: 1250 gives 1.25, rounded
     * to 1.3 and shown as "1.3"; 2000 gives 2.0, shown as "2".
     */
    private static void bindDistance(Context context, ParkingCardBean bean, RemoteViews rv) {
        String distanceText;
        if (bean.distance < 1000) {
            distanceText = context.getString(R.string.commute_distance_metre, String.valueOf(bean.distance));
        } else {
            double d = bean.distance / 1000.0;
            distanceText = context.getString(R.string.commute_distance_kilometre,
                    String.valueOf(new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()).replace(".0", ""));
        }
        rv.setTextViewText(R.id.parking_distance, context.getString(R.string.distance_to_parking) + " " + distanceText);

        // On a scaled display the distance text switches to a pixel size taken from
        // parking_card_bigview_textsize.
        if (ScreenUtils.isDisplayScaled(context)) {
            rv.setTextViewTextSize(R.id.parking_distance, TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.parking_card_bigview_textsize));
        }
    }

    /**
     * Returns null for a null bean or when building the intent throws; the exception is logged and
     * the map then receives a null click intent.
     */
    private static PendingIntent createNavigatePendingIntent(Context context, ParkingCardBean bean) {
        if (bean != null) {
            try {
                Intent intent = ActivityJump.createMapMarkerJumpIntent(
                        2, bean.parkingLocation, "", bean.parkingAddress,
                        context.getString(R.string.card_parking_menu_title));
                CardCommon.staticsClickButton(context, intent, getClickTag(bean), "btn_navigate_to_car");
                return PendingIntentUtil.getActivitySafely(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                Log.w("ParkingPositionCard", "", e);
            }
        }
        return null;
    }

    /**
     * One-item popup menu on the card's popup icon, offering the "do not record" entry and
     * addressed to ParkingPositionCardProvider by class name.
     */
    public static PopupMenuParams buildPopupMenu(Context context) {
        PopupMenuParams params = CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon, R.layout.layout_popup_single_item,
                new int[]{R.id.item1}, new String[]{context.getResources().getString(R.string.do_not_record)},
                null, ParkingPositionCardProvider.class.getName());
        return params;
    }

    /**
     * Opens bean.photoUri in the gallery app with read and write URI grants; returns null when the
     * bean or photoUri is null or building the intent throws.
     */
    private static PendingIntent createPhotoPendingIntent(Context context, ParkingCardBean bean) {
        if (bean != null && bean.photoUri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(bean.photoUri, "image/*");
                intent.setPackage("com.meizu.media.gallery");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                CardCommon.staticsClickButton(context, intent, getClickTag(bean), "btn_see_parking_pic");
                return PendingIntentUtil.getActivitySafely(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                Log.w("ParkingPositionCard", "", e);
            }
        }
        return null;
    }

    /**
     * Unlike the other intents, this one goes through getActivitySafelyChecked with an extra true
     * flag; a null bean is accepted, and getClickTag then falls back to the plain card tag.
     */
    private static PendingIntent createCameraPendingIntent(Context context, ParkingCardBean bean) {
        Intent intent = ActivityJump.createTakePhotoIntent(context, false);
        CardCommon.staticsClickButton(context, intent, getClickTag(bean), "btn_camera");
        return PendingIntentUtil.getActivitySafelyChecked(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT, true);
    }

    /**
     * The button needs state 4 or 5, scene info, and a scene location within 100 of the parking
     * location as measured by GeoUtils; otherwise the bottom layout is hidden. Service type "0"
     * opens sceneInfo.url in a browser, "1" and "2" open the dplUrl deep link, and any other type
     * yields no intent and hides the button.
     */
    private static void bindPaymentButton(Context context, RemoteViews rv, ParkingCardBean bean) {
        boolean hasPaymentButton =
                (bean.parkingState == 4
                        || bean.parkingState == 5)
                        && bean.sceneInfo != null;
        rv.setViewVisibility(R.id.card_bottom_button_layout,
                hasPaymentButton ? View.VISIBLE : View.GONE);
        // The UsageStatics debug mode is reset to false on every bind and set to true only once
        // the distance check passes.
        UsageStatics.getInstance().setDebugMode(false);


        if (hasPaymentButton) {
            // check distance
            if (GeoUtils.distanceBetweenStrings(
                    bean.sceneInfo.sceneLocation, bean.parkingLocation) > 100) {
                Log.w("ParkingPositionCard", "distance outRange, ignore sw scene");
                rv.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
                return;
            }
            UsageStatics.getInstance().setDebugMode(true);
            Intent intent = null;
            String serviceType = bean.sceneInfo.type;
            if ("0".equals(serviceType)) {
                intent = ActivityJump.createBrowserViewIntent(
                        context, bean.sceneInfo.url);
            } else if ("1".equals(serviceType)
                    || "2".equals(serviceType)) {
                intent = ActivityJump.createDirectServiceDefaultIntent(bean.sceneInfo.dplUrl);
            }
            if (intent == null) {
                rv.setViewVisibility(R.id.card_bottom_button_layout, View.GONE);
            } else {
                CardCommon.staticsClickButton(context, intent,
                        "click_card_parking_payment", "btn_parking_payment_sw");
                rv.setOnClickPendingIntent(R.id.card_bottom_button_layout,
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // The service name is written even when the intent was null and the layout was just
            // hidden.
            rv.setTextViewText(R.id.card_bottom_button, bean.sceneInfo.serviceName);
        }
    }

    /**
     * Statistics tag for click intents: the payment tag whenever scene info exists, regardless of
     * state or distance, and the plain card tag for a null bean or no scene info.
     */
    public static String getClickTag(ParkingCardBean bean) {
        return bean != null && bean.sceneInfo != null
                ? "click_card_parking_payment" : "click_card_parking";
    }
}
