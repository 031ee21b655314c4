/*
 * Converts an AMap driving route result into a plain nested tree of Result, Route, Step and
 * TrafficCondition, and later checks whether a stored tree is still usable. parse walks each path,
 * then its steps, then each step's traffic segments, copying distances and turning traffic labels
 * into small integers. isValid combines an updateTime age check with hasLines, which needs at
 * least one route.
 */
package com.meizu.assistant.service.module;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.meizu.assistant.tools.BeanClass;

import java.util.ArrayList;
import java.util.List;

@BeanClass
public class DriveRouteBean{

	public long updateTime;
	public String fromLngLat;
	public String toLngLat;
	/**
	 * parse sets this to 7 when AMap returns no paths; otherwise parse leaves it at 0.
	 */
	public int status;
	public Result result;

	@Override
	public String toString() {
		return "DriveRouteBean{" +
				"updateTime=" + updateTime +
				", fromLngLat='" + fromLngLat + '\'' +
				", toLngLat='" + toLngLat + '\'' +
				", status=" + status +
				", result=" + result +
				'}';
	}

	@BeanClass
	public static class Result {
		public List<Route> routes;

		@Override
		public String toString() {
			return "Result{" +
					"routes=" + routes +
					'}';
		}
	}


	@BeanClass
	public static class Route {
		public int distance;
		public int duration;
		public String tag;
		public List<Step> steps;
	}

	@BeanClass
	public static class Step {
		public int distance;
		public String road_name;
		public List<TrafficCondition> traffic_condition;
	}

	@BeanClass
	public static class TrafficCondition {
		public int distance;
		public int status;
	}

	/**
	 * 将AMap路线信息转换成DriveRouteBean
	 *
	 * @param res AMap路线信息
	 * @return 转换后的结果
	 */
	public static DriveRouteBean parse(DriveRouteResult res) {
		DriveRouteBean bean = new DriveRouteBean();
		List<DrivePath> paths = res.getPaths();

		//无路线信息
		if (paths == null || paths.size() <= 0) {
			bean.status = 7;
			return bean;
		}

		bean.result = new Result();
		bean.result.routes = new ArrayList<>();
		Route route = null;

		//遍历所有路线
		for (DrivePath path : paths) {
			List<DriveStep> steps = path.getSteps();

			//无行驶指导信息
			if (steps == null || steps.size() <= 0) {
				continue;
			}

			// A path without steps adds no Route, so routes can end up empty even when paths is
			// not; hasLines then returns false.
			route = new Route();
			bean.result.routes.add(route);

			// The cast truncates toward zero, so a distance of 1234.9 becomes 1234.
			route.distance = (int)path.getDistance();
			route.duration = (int)path.getDuration();

			route.steps = new ArrayList<>();
			Step step = null;

			//遍历行驶指导信息
			for (DriveStep driveStep : steps) {
				step = new Step();
				route.steps.add(step);

				step.distance = (int)driveStep.getDistance();
				step.road_name = driveStep.getRoad();

				List<TMC> tmCs = driveStep.getTMCs();
				//无交通状态信息
				if (tmCs == null || tmCs.size() <= 0) {
					// A step without traffic data is still kept, but its traffic_condition stays
					// null.
					continue;
				}

				step.traffic_condition = new ArrayList<>();
				TrafficCondition trafficCondition = null;

				//遍历交通状态信息
				for (TMC tmc : tmCs) {
					trafficCondition = new TrafficCondition();
					step.traffic_condition.add(trafficCondition);
					// The switch below replaces a null label with an empty string, because
					// switching on a null String throws NullPointerException; that case and any
					// unlisted label fall to status 0.
					trafficCondition.distance = tmc.getDistance();

					//status 1:畅通 2:缓行 3:拥堵 4:严重拥堵
					switch (tmc.getStatus() != null ? tmc.getStatus() : "") {
						case "畅通":
							trafficCondition.status = 1;
							break;

						case "缓行":
							trafficCondition.status = 2;
							break;

						case "拥堵":
							trafficCondition.status = 3;
							break;

						case "严重拥堵":
							trafficCondition.status = 4;
							break;

						default:
							trafficCondition.status = 0;
							break;
					}
				}
			}
		}

		return bean;
	}

	public boolean isValid(int expireMillis) {
		// Math.abs makes the age check work in both directions: with expireMillis 60000, an
		// updateTime 30 s in the past or 30 s in the future passes, while 61 s either way fails.
		return Math.abs(updateTime - System.currentTimeMillis()) < expireMillis && hasLines();
	}

	public boolean hasLines() {
		return result != null && result.routes != null && result.routes.size() > 0;
	}
}
