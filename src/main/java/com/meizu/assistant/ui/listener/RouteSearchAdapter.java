/*
 * Supplies empty bodies for the four route-search callbacks, so an abstract subclass overrides
 * only the result types it needs.
 */
package com.meizu.assistant.ui.listener;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

public abstract class RouteSearchAdapter implements RouteSearch.OnRouteSearchListener {
  /**
   * Each default ignores both its result and its code.
   */
  @Override
  public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
  }

  @Override
  public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
  }

  @Override
  public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
  }

  @Override
  public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
  }
}
