package com.meizu.assistant.ui.listener;

import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;

/**
 * Route-plan listener for callers that only take the mass-transit result.
 */
public abstract class MassTransitResultAdapter implements OnGetRoutePlanResultListener {
}
