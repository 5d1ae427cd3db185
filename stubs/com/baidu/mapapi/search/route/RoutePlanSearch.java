// Stand-in for the Baidu map SDK's RoutePlanSearch (the real SDK is not served here).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Answers, on the main looper, with the routes added by addRoute (none by default, which answers
 * RESULT_NOT_FOUND): those of the searched kind whose first point lies near the search's from,
 * whose last point lies near its to, and which pass near each passBy node. Near: within 0.001
 * degree in latitude and in longitude. The transit city is not matched.
 */
public class RoutePlanSearch {
    private static final List<RouteLine> sRoutes = new ArrayList<>();
    private OnGetRoutePlanResultListener mListener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    /** A DrivingRouteLine, WalkingRouteLine or TransitRouteLine, in BD-09. */
    public static void addRoute(RouteLine route) {
        sRoutes.add(route);
    }

    public static void clearRoutes() {
        sRoutes.clear();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult result = new DrivingRouteResult(find(DrivingRouteLine.class, option.mFrom, option.mTo, option.mPassBy));
        answer(listener -> listener.onGetDrivingRouteResult(result));
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteResult result = new WalkingRouteResult(find(WalkingRouteLine.class, option.mFrom, option.mTo, null));
        answer(listener -> listener.onGetWalkingRouteResult(result));
    }

    public void transitSearch(TransitRoutePlanOption option) {
        TransitRouteResult result = new TransitRouteResult(find(TransitRouteLine.class, option.mFrom, option.mTo, null));
        answer(listener -> listener.onGetTransitRouteResult(result));
    }

    /** No answer reaches the listener after this. */
    public void destroy() {
        mListener = null;
    }

    private void answer(Consumer<OnGetRoutePlanResultListener> answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) answer.accept(mListener);
        });
    }

    private static <T extends RouteLine> List<T> find(Class<T> kind, PlanNode from, PlanNode to, List<PlanNode> passBy) {
        List<T> found = new ArrayList<>();
        for (RouteLine route : sRoutes) {
            List<LatLng> points = route.getPoints();
            boolean match = kind.isInstance(route) && near(points.get(0), from.mLocation)
                    && near(points.get(points.size() - 1), to.mLocation);
            if (passBy != null) {
                for (PlanNode stop : passBy) {
                    boolean passes = false;
                    for (LatLng point : points) passes = passes || near(point, stop.mLocation);
                    match = match && passes;
                }
            }
            if (match) found.add(kind.cast(route));
        }
        return found;
    }

    private static boolean near(LatLng a, LatLng b) {
        return Math.abs(a.latitude - b.latitude) < 0.001 && Math.abs(a.longitude - b.longitude) < 0.001;
    }
}
