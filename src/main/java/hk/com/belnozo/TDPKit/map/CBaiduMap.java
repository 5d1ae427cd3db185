/*
 * Wraps a Baidu MapView for a native caller: execAction takes a string map whose "action" key
 * picks an operation, runs it on the UI thread while the caller waits, and answers with "result"
 * set to "success" or "error". INIT builds the view and wires its touch listeners; later actions
 * move, show, reconfigure or pan it, add, move or remove markers and one route overlay, and
 * DESTROY tears it down, with most actions failing until INIT has created the view. Marker images
 * and route icons load in AsyncTasks, so those outcomes arrive later through native callbacks
 * queued on the activity's GL view, as do clicks, long presses and region changes. Incoming
 * coordinates are GPS values converted into the map's own system before use, while values reported
 * back go through EvilTransform.
 */
package hk.com.belnozo.TDPKit.map;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.BlockingOnUIRunnable;
import hk.com.belnozo.TDPKit.BlockingOnUIRunnableListener;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements OnGetRoutePlanResultListener so the RoutePlanSearch created in init reports driving,
 * transit and walking results straight back to this object. One instance holds at most one map
 * view at a time: init refuses to run while mMapView is set, and destroy clears it.
 */
public class CBaiduMap implements OnGetRoutePlanResultListener{

    private final static String TAG = "TDPKit_CBaiduMap";
    private TDPResidentActivity mActivity;
    /**
     * Handle supplied by the caller and passed unchanged as the first argument of every native
     * callback, so the native side can tell which map an event belongs to.
     */
    private long nativePtr = 0;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Maps annotation id to its AnnotationInfo. An entry is added as soon as ADD-ANNOTATION
     * validates, before its marker exists, so a null marker means the images are still loading.
     */
    private Map<String, AnnotationInfo> 	mAnnotationMap;
    private Button btnBack;
    /**
     * Next zIndex for a new marker, incremented once per created marker, so each marker receives a
     * higher zIndex than any created before it.
     */
    private int nAutoIncZIndex;
    /**
     * Id of the annotation whose title window is showing, or "" when none is. The callout listener
     * reads it at tap time, and the removal paths compare against it before hiding the window.
     */
    private String currentDisplayingTitleAnntationid;
    private InfoWindow mInfoWindow;
    /**
     * Carries the action result out of the UI-thread listener in execAction, because an anonymous
     * class cannot assign a local variable of the enclosing method.
     */
    private boolean                      bExecResult;
    /**
     * Created at the end of init and released in destroy; AddRouteAsyncTask only calls it after
     * checking that mMapView is set.
     */
    private RoutePlanSearch 		 mSearch;
    /**
     * Parameters, icon bitmaps and the in-progress flag of the single route being added; the same
     * object is reused for every route and cleared by Reset after each outcome.
     */
    private RouteInfo routeInfo;
    /**
     * First route line of the latest successful search; set back to null when a new ADD-ROUTE
     * begins.
     */
    RouteLine routeLine;
    /**
     * Overlay currently drawn for the route, if any; replaced on each successful search and
     * removed by REMOVE-ROUTE.
     */
    OverlayManager routeOverlay;
	
	private static final int THUMB_SIZE = 64;
    
    /**
     * Only records the handle and activity and prepares empty state; no view exists until an INIT
     * action arrives.
     */
    public CBaiduMap(long contextID,TDPResidentActivity activity)
    {
		AegisLog.d(TAG, "CBaiduMap created : nativePtr ::" + contextID);
		AegisLog.d(TAG, "CBaiduMap created : activity ::" + activity);
    	nativePtr = contextID;
        mActivity		=	activity;
        mAnnotationMap	= new HashMap<String, AnnotationInfo>();
        nAutoIncZIndex 	= 0;
        currentDisplayingTitleAnntationid = "";
        routeInfo = new RouteInfo();
        routeLine = null;
        routeOverlay = null;
    }
    

    /**
     * Entry point for the native side. The answer always holds a "result" key that starts as
     * "error", so a missing activity or API key yields error without the map being touched. This
     * method reads bExecResult only after startOnUiAndWait returns.
     */
    public Map<String, String> execAction(Map<String, String> params)
    {
        Map<String, String> resultParams = new HashMap<String, String>();
        resultParams.put("result", "error");

        if(mActivity != null && mActivity.bHaveBaiduMapApiKey)
        {
            // run on UI thread and wait for the action's own result
            bExecResult = true;
            BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(mActivity, new BlockingOnUIRunnableListener() {
                public void onRunOnUIThread() {
                    bExecResult = execActionInternal(params);
                }
            });
            actionRunnable.startOnUiAndWait();

            // Success here only means the action was accepted. Marker and route outcomes that
            // finish later arrive through onAddAnnotationResult and onAddRouteResult instead, and
            // this method does not wait for them.
            if(bExecResult) {
                resultParams.put("result", "success");
            } else {
                resultParams.put("result", "error");
            }
        }
        return resultParams;
    }

    /**
     * Dispatches on the exact, case-sensitive value of "action", after dump has logged every
     * parameter. A missing or unknown action falls through with false, which execAction reports as
     * error.
     */
    @SuppressWarnings("null")
	private boolean execActionInternal(Map<String, String> params)
    {
        boolean ok = false;
        dump(params);

        String action = null;
        if(params.containsKey("action")) {
            action = params.get("action");
        }

        if(action == null) {
            return ok;
        }

        if (action.equals("INIT")) {
            ok = init(params);
        } else if (action.equals("DESTROY")) {
            ok = destroy(params);
        } else if (action.equals("UPDATE-POSITION")) {
            ok = updatePosition(params);
        } else if (action.equals("SET-VISIBLE")) {
            ok = setVisible(params);
        } else if (action.equals("SET-PROPERTY")) {
            ok = setProperty(params);
        } else if (action.equals("SET-REGION")) {
            ok = setRegion(params);
        } else if (action.equals("ADD-ANNOTATION")) {
            ok = addAnnotation(params);
        } else if (action.equals("SET-ANNOTATION-COORDINATES")) {
            ok = setAnnotationCoordinates(params);
        } else if (action.equals("REMOVE-ANNOTATION")) {
            ok = removeAnnotation(params);
        } else if (action.equals("REMOVE-ALL-ANNOTATIONS")) {
            ok = removeAllAnnotations(params);
        } else if (action.equals("ADD-ROUTE")) {
            ok = addRoute(params);
        } else if (action.equals("REMOVE-ROUTE")) {
            ok = removeRoute(params);
        }
        return ok;
    }


    /**
     * Builds the MapView once, lays it out at the requested pixel rectangle inside the activity's
     * RelativeLayout and wires all map listeners. It returns false if a view already exists or if
     * any of x, y, w or h is missing. Gesture flags default to "yes", and any other present value
     * disables that gesture.
     */
    private boolean init(Map<String, String> params)
    {
        boolean ok = false;
        AegisLog.d(TAG, "CBaiduMap init");
        if(mMapView != null)
            return ok;

        String x = null;
        String y = null;
        String w = null;
        String h = null;
        String zoomEnabled = "yes";
        String scrollEnabled = "yes";
        String rotateEnabled = "yes";
        String latitudeCenter = null;
        String longitudeCenter = null;
        String latitudeDelta = null;
        String longitudeDelta = null;

        if(params.containsKey("x")) {
            x = params.get("x");
        }

        if(params.containsKey("y")) {
            y = params.get("y");
        }

        if(params.containsKey("w")) {
            w = params.get("w");
        }

        if(params.containsKey("h")) {
            h = params.get("h");
        }

        if(params.containsKey("zoomEnabled")) {
            zoomEnabled = params.get("zoomEnabled");
        }

        if(params.containsKey("scrollEnabled")) {
            scrollEnabled = params.get("scrollEnabled");
        }

        if(params.containsKey("rotateEnabled")) {
            rotateEnabled = params.get("rotateEnabled");
        }

        if(params.containsKey("latitudeCenter")) {
            latitudeCenter = params.get("latitudeCenter");
        }

        if(params.containsKey("longitudeCenter")) {
            longitudeCenter = params.get("longitudeCenter");
        }

        if(params.containsKey("latitudeDelta")) {
            latitudeDelta = params.get("latitudeDelta");
        }

        if(params.containsKey("longitudeDelta")) {
            longitudeDelta = params.get("longitudeDelta");
        }

        if(x == null || y == null || w == null || h == null) {
            return ok;
        }


        LatLng llMapCenter = null;
        LatLng llMapNorthEast = null;
        LatLng llMapSouthWest = null;

        // An initial region is used only when all four of center and delta are given. A parse or
        // conversion failure is caught and printed, leaving the center null, so the view opens
        // with no preset target and no bounds.
        if( latitudeCenter != null && longitudeCenter != null && latitudeDelta != null && longitudeDelta != null )
        {
            try {
                float fLatitudeCenter = Float.valueOf(latitudeCenter);
                float fLongitudeCenter = Float.valueOf(longitudeCenter);

                LatLng llCenter = new LatLng(fLatitudeCenter, fLongitudeCenter);

                // CoordinateConverter with source GPS turns the caller's coordinate into the map's
                // coordinate system; every incoming position in this class goes through the same
                // conversion.
                CoordinateConverter converter  = new CoordinateConverter();
                converter.coord(llCenter);
                converter.from(CoordinateConverter.CoordType.GPS);
                llMapCenter = converter.convert();

                float fLatitudeDelta = Float.valueOf(latitudeDelta);
                float fLongitudeDelta = Float.valueOf(longitudeDelta);

                // The delta spans the whole region, so half goes each way: a converted center
                // latitude of 22.30 with latitudeDelta 0.10 gives a north-east latitude of 22.35
                // and a south-west latitude of 22.25, and longitudes are split the same way. The
                // deltas are applied in map coordinates after the center was converted.
                if(llMapCenter != null) {
                    llMapNorthEast = new LatLng(llMapCenter.latitude + fLatitudeDelta / 2.0f, llMapCenter.longitude + fLongitudeDelta / 2.0f);
                    llMapSouthWest = new LatLng(llMapCenter.latitude - fLatitudeDelta / 2.0f, llMapCenter.longitude - fLongitudeDelta / 2.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With a center available it is fixed as the initial map status when the view is built;
        // otherwise the view is created with its default status.
        if(llMapCenter != null) {
            mMapView = new MapView(mActivity,
                    new BaiduMapOptions()
                            .mapStatus(new MapStatus.Builder()
                                            .target(llMapCenter)
                                            .build()
                            ));
        } else {
            mMapView = new MapView(mActivity);
        }
        LatLngBounds bounds = null;
        if(llMapNorthEast != null && llMapSouthWest != null) {
            bounds = new LatLngBounds.Builder().include(llMapNorthEast)
                    .include(llMapSouthWest)
                    .build();
        }

        // Position and size are pixels within the parent RelativeLayout, applied as width, height
        // and left and top margins; updatePosition repeats exactly this layout.
        int nX = Integer.valueOf(x);
        int nY = Integer.valueOf(y);
        int nW = Integer.valueOf(w);
        int nH = Integer.valueOf(h);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(nW, nH);
        lParams.leftMargin = nX;
        lParams.topMargin = nY;
        mMapView.setLayoutParams(lParams);
        mBaiduMap = mMapView.getMap();

        if(zoomEnabled != null) {
            if(zoomEnabled.equals("yes")) {
                mBaiduMap.getUiSettings().setZoomGesturesEnabled(true);
            }  else {
                mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
            }
        }

        if(rotateEnabled != null) {
            if(rotateEnabled.equals("yes")) {
                mBaiduMap.getUiSettings().setRotateGesturesEnabled(true);
            }  else {
                mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
            }
        }

        if(scrollEnabled != null) {
            if(scrollEnabled.equals("yes")) {
                mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
            }  else {
                mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        }

        mActivity.getRelativeLayout().addView(mMapView);
        // The first child is taken as the map's GL surface; marking it a media overlay places that
        // surface above other, non-overlay surface views in the same window.
        GLSurfaceView mapGLView = (GLSurfaceView)mMapView.getChildAt(0);
        if(mapGLView != null) {
            mapGLView.setZOrderMediaOverlay(true);
        }

        // Shares the view with the activity's map helper; destroy sets this back to null before it
        // removes and destroys the view.
        mActivity.GetBaiduMapHelper().mMapView = mMapView;

        // A fixed zoom of 10 is applied first. When an initial region was given, an animation to
        // those bounds follows, deferred until the map reports that it has loaded.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(10.0f);
        mBaiduMap.setMapStatus(msu);

        if(bounds != null) {
            final LatLngBounds finalBounds = bounds;
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(finalBounds);
                    mBaiduMap.animateMapStatus(u);
                }
            });
        }

        // Markers are found by identity in mAnnotationMap. Markers not added through it, such as
        // route overlay markers, fall through and return false.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                AegisLog.d(TAG, "marker clicked");
                boolean bRet = false;
                // Every entry is compared until the first match; that match shows its title, fires
                // selection, and the loop stops.
                if (!mAnnotationMap.isEmpty()) {
                	Iterator<Map.Entry<String, AnnotationInfo>> iter = mAnnotationMap.entrySet().iterator();
                	while (iter.hasNext()) {
                		 Map.Entry<String, AnnotationInfo> mapEntry = iter.next();
                		 String key = mapEntry.getKey();
                		 AnnotationInfo annoInfo = mapEntry.getValue();
                		 if(key != null && annoInfo != null) {
                	            if(annoInfo.marker == marker) {  ///////confirm marker
                                   ///////// popup title first
                                   if(annoInfo.title != null && !annoInfo.title.isEmpty()) {
                                        // A plain Button with black text is turned into a bitmap
                                        // as the window content. The window is built only for a
                                        // non-empty title, and that annotation's id becomes
                                        // currentDisplayingTitleAnntationid.
                                        Button button = new Button(mActivity.getApplicationContext());
                                        button.setText(annoInfo.title);
                                        button.setTextColor(Color.BLACK);
                                        currentDisplayingTitleAnntationid = annoInfo.annotationId;
                                        InfoWindow.OnInfoWindowClickListener listener = null;
                                        // Without calloutClickEnabled the listener stays null, so
                                        // taps on the window report nothing. With it, the tap
                                        // reports whichever id is current when the tap happens
                                        // rather than a captured one.
                                        if(annoInfo.calloutClickEnabled == true) {
                                            listener = new InfoWindow.OnInfoWindowClickListener() {
                                                public void onInfoWindowClick() {
                                                    fireOnCalloutClicked(currentDisplayingTitleAnntationid);
                                                }
                                            };
                                        }

                                        LatLng ll = marker.getPosition();
                                        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
                                        mBaiduMap.showInfoWindow(mInfoWindow);
                                    }

                                   ///////// then fire click event
                                   if(annoInfo.selectEnabled == true) {
                                        // The marker position, in map coordinates, is run through
                                        // EvilTransform.bd_decrypt and then gcj2wgs, and the
                                        // result goes out as strings with the annotation id. With
                                        // selectEnabled false only the title window appears and
                                        // nothing is reported.
                                        EvilTransform.EvilLatLng marsLatLng = EvilTransform.bd_decrypt(marker.getPosition().latitude,marker.getPosition().longitude);
                                        EvilTransform.EvilLatLng earthLatLng = EvilTransform.gcj2wgs(marsLatLng.latitude,marsLatLng.longitude);
                                        String latitude = String.valueOf(earthLatLng.latitude);
                                        String longitude = String.valueOf(earthLatLng.longitude);
                                        fireOnAnnotationClicked(annoInfo.annotationId, latitude, longitude);
                                    }

                                    // A matched marker always consumes the click, even when it has
                                    // no title and selection is off; only unmatched markers return
                                    // false.
                                    bRet = true; ////////////////handled
                                    break;
                                    				
                	            }
                	        }
				}
            }
            return bRet;
		}
        });
        	
        // A tap on empty map closes any title window and clears the tracked id, so removal paths
        // no longer see a window to hide.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override  
            public void onMapClick(LatLng latLng) {
            	mBaiduMap.hideInfoWindow();
            	currentDisplayingTitleAnntationid = "";
            }  
  
            @Override  
            public boolean onMapPoiClick(MapPoi mapPoi) {  
                return false;  
            }  
        });  
        
        
        // Long presses report the pressed point after the same two EvilTransform steps used for
        // marker selection, handed to the GL view's event queue so that onLongPress runs from
        // there.
        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {  
            @Override  
            public void onMapLongClick(LatLng latLng) {
            	EvilTransform.EvilLatLng marsLatLng = EvilTransform.bd_decrypt(latLng.latitude,latLng.longitude);
                EvilTransform.EvilLatLng earthLatLng = EvilTransform.gcj2wgs(marsLatLng.latitude,marsLatLng.longitude);
            	String latitude = String.valueOf(earthLatLng.latitude);
            	String longitude = String.valueOf(earthLatLng.longitude);
            	mActivity.getAegisGLView().queueEvent(new Runnable(){
                    public void run() {
                    	onLongPress(nativePtr, latitude, longitude);
                    }});
            }  
        });
        
        
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            // Start and in-progress status changes are ignored; only a finished change is
            // reported.
            @Override  
            public void onMapStatusChange(MapStatus status) {
            }  
            
            
            // Reports the region the map settled on. The center is converted back through
            // EvilTransform, while the deltas are measured in map coordinates, so the two are not
            // in the same system.
            @Override  
            public void onMapStatusChangeFinish(MapStatus status) {
                 //地图状态改变结束 

                if(status != null) {
                	
                	AegisLog.d(TAG, "arg0.bound.getCenter().latitude=" + status.bound.getCenter().latitude);
                	AegisLog.d(TAG, "arg0.bound.getCenter().longitude=" + status.bound.getCenter().longitude);
                	AegisLog.d(TAG, "arg0.bound.northeast.latitude=" + status.bound.northeast.latitude);
                	AegisLog.d(TAG, "arg0.bound.northeast.longitude=" + status.bound.northeast.longitude);                	
                	
                	EvilTransform.EvilLatLng marsLatLng = EvilTransform.bd_decrypt(status.bound.getCenter().latitude,status.bound.getCenter().longitude);
                    EvilTransform.EvilLatLng earthLatLng = EvilTransform.gcj2wgs(marsLatLng.latitude,marsLatLng.longitude);
                    String latitudeCenter = String.valueOf(earthLatLng.latitude);
                	String longitudeCenter = String.valueOf(earthLatLng.longitude);
                    // Each delta is twice the distance from center to the north-east corner: a
                    // north-east latitude of 22.35 around a center latitude of 22.30 gives
                    // latitudeDelta 0.1, subject to floating-point rounding in the string.
                    String latitudeDelta = String.valueOf(2*(status.bound.northeast.latitude - status.bound.getCenter().latitude));
                    String longitudeDelta = String.valueOf(2*(status.bound.northeast.longitude - status.bound.getCenter().longitude));
                    fireOnRegionChangeReady(latitudeCenter, longitudeCenter, latitudeDelta, longitudeDelta);
                    }
                }

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				
				
			} 

         });
        
        // The route search is created last and reports to this object; its results drive the three
        // route callbacks further down.
        mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
        
        ok = true;
        return ok;
    }

    /**
     * Queues onAnnotationSelect on the GL view's event queue and returns true. It returns false
     * without queueing when the id is null or empty or the activity or its GL view is missing; the
     * arguments are final so the Runnable can capture them.
     */
    private boolean fireOnAnnotationClicked(final String annotationId, final String latitude, final String longitude) {
        boolean ok = false;
        AegisLog.d(TAG, "fireOnAnnotationClicked called : " + annotationId + "lat :" + latitude +" lng :" + longitude);

        if(annotationId == null || annotationId.isEmpty() || mActivity == null || mActivity.getAegisGLView() == null) {
            return ok;
        }

        mActivity.getAegisGLView().queueEvent(new Runnable(){
            public void run() {
                onAnnotationSelect(nativePtr, annotationId, latitude, longitude);
            }});
        ok = true;
        return ok;
    }

    /**
     * Same guard and queueing as fireOnAnnotationClicked, for a tap on a title window; only the
     * annotation id is sent.
     */
    private boolean fireOnCalloutClicked(final String annotationId) {
        boolean ok = false;
        AegisLog.d(TAG, "fireOnCalloutClicked called : " + annotationId);

        if(annotationId == null || annotationId.isEmpty() || mActivity == null || mActivity.getAegisGLView() == null) {
            return ok;
        }
        mActivity.getAegisGLView().queueEvent(new Runnable(){
            public void run() {
                onCalloutClick(nativePtr, annotationId);
            }});
        ok = true;
        return ok;
    }

    /**
     * Single exit for every route outcome. With bReset true the route state is cleared, including
     * bAddingRoute, so the next ADD-ROUTE is accepted; the reason string is only logged. A null or
     * empty result still resets but sends nothing.
     */
    private boolean fireOnAddRouteResult(final boolean bReset, final String reason, final String result) {
        boolean ok = false;
        AegisLog.d(TAG, "fireOnAddRouteResult : reason :: " + reason);
        AegisLog.d(TAG, "fireOnAddRouteResult : " + result);

        if(bReset == true && routeInfo != null) {
            routeInfo.bAddingRoute = false;
            routeInfo.Reset();
        }

        if(result == null || result.isEmpty() || mActivity == null || mActivity.getAegisGLView() == null) {
            return ok;
        }
        mActivity.getAegisGLView().queueEvent(new Runnable(){
            public void run() {
                onAddRouteResult(nativePtr, result);
            }});
        ok = true;
        return ok;
    }

    /**
     * Forwards the four region strings to onRegionChangeReady; nothing is sent if any of them is
     * null or empty or the GL view is missing.
     */
    private boolean fireOnRegionChangeReady(final String latitudeCenter, final String longitudeCenter, final String latitudeDelta, final String longitudeDelta) {
        boolean ok = false;
        AegisLog.d(TAG, "fireOnRegionChangeReady : latitudeCenter, longitudeCenter (" + latitudeCenter + ", " + longitudeCenter + ")");
        AegisLog.d(TAG, "fireOnRegionChangeReady : latitudeDelta, longitudeDelta (" + latitudeDelta + ", " + longitudeDelta + ")");

        if(latitudeCenter == null || longitudeCenter == null
                || latitudeDelta == null || longitudeDelta == null
                || latitudeCenter.isEmpty() || longitudeCenter.isEmpty()
                || latitudeDelta.isEmpty() || longitudeDelta.isEmpty()
                || mActivity == null || mActivity.getAegisGLView() == null) {
            return ok;
        }

        mActivity.getAegisGLView().queueEvent(new Runnable(){
            public void run() {
                onRegionChangeReady(nativePtr, latitudeCenter, longitudeCenter, latitudeDelta, longitudeDelta);
            }});
        ok = true;
        return ok;
    }

    /**
     * Tears down in this order: release the route search, clear the helper's view reference,
     * detach the view from the layout, then call onDestroy on it. Fields other than mSearch and
     * mMapView keep their values, and the null view lets a later INIT build a new one.
     */
    private boolean destroy(Map<String, String> params)
    {
        boolean ok = false;
        AegisLog.d(TAG, "destroy :");
        if(mMapView == null) {
            return ok;
        }
        
        if(mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }

        mActivity.GetBaiduMapHelper().mMapView = null;

        mActivity.getRelativeLayout().removeView(mMapView);
        mMapView.onDestroy();
        mMapView = null;

        ok = true;
        return ok;
    }

    /**
     * Moves or resizes the existing view with the same pixel rules as init. All four of x, y, w
     * and h are required; a partial update returns false and changes nothing.
     */
    private boolean updatePosition(Map<String, String> params)
    {
        boolean ok = false;
        AegisLog.d(TAG, "updatePosition");
        if(mMapView == null) {
            return ok;
        }

        String x = null;
        String y = null;
        String w = null;
        String h = null;

        if(params.containsKey("x")) {
            x = params.get("x");
        }

        if(params.containsKey("y")) {
            y = params.get("y");
        }

        if(params.containsKey("w")) {
            w = params.get("w");
        }

        if(params.containsKey("h")) {
            h = params.get("h");
        }

        if(x==null || y==null || w==null || h==null) {
            return ok;
        }

        int nX = Integer.valueOf(x);
        int nY = Integer.valueOf(y);
        int nW = Integer.valueOf(w);
        int nH = Integer.valueOf(h);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(nW, nH);
        lParams.leftMargin = nX;
        lParams.topMargin = nY;
        mMapView.setLayoutParams(lParams);

        ok = true;
        return ok;
    }

    /**
     * Only "yes" shows the map, and any other value hides it. Showing resumes the view before
     * making it visible, hiding pauses it and then hides it. The isShown guards keep onResume and
     * onPause from repeating for a view already in that state, but isShown also reflects ancestor
     * visibility, so "yes" under a hidden parent resumes again.
     */
    private boolean setVisible(Map<String, String> params)
    {
        boolean ok = false;
        String value = null;
        if(params.containsKey("value"))
        {
            value = params.get("value");
        }

        if(value==null || mMapView==null) {
            return ok;
        }

        AegisLog.d(TAG, "setVisible :" + value);
        
        if(value.equals("yes"))
        {
            if(!mMapView.isShown()) {
                mMapView.onResume();
                mMapView.setVisibility(View.VISIBLE);
                // Every child receives the same visibility as the view itself, the GL surface
                // child included.
                for(int i=0; i<mMapView.getChildCount(); i++) {
                    mMapView.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            if(mMapView.isShown()) {
                mMapView.onPause();
                mMapView.setVisibility(View.INVISIBLE);
                for(int i=0; i<mMapView.getChildCount(); i++)
                    mMapView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        ok = true;
        return ok;
    }

    /**
     * Unlike init, an absent flag leaves the current gesture setting unchanged; a present flag
     * enables its gesture only for "yes". It still returns true when no flag is given at all.
     */
    private boolean setProperty(Map<String, String> params)
    {
        boolean ok = false;
        AegisLog.d(TAG, "setProperty :");

        if(mMapView == null || mBaiduMap == null) {
            return ok;
        }

        String zoomEnabled = null;
        if(params.containsKey("zoomEnabled")) {
            zoomEnabled = params.get("zoomEnabled");
        }

        String rotateEnabled = null;
        if(params.containsKey("rotateEnabled")) {
            rotateEnabled = params.get("rotateEnabled");
        }

        String scrollEnabled = null;
        if(params.containsKey("scrollEnabled")) {
            scrollEnabled = params.get("scrollEnabled");
        }

        if(zoomEnabled != null) {
            if(zoomEnabled.equals("yes")) {
                mBaiduMap.getUiSettings().setZoomGesturesEnabled(true);
            }  else {
                mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
            }
        }

        if(rotateEnabled != null) {
            if(rotateEnabled.equals("yes")) {
                mBaiduMap.getUiSettings().setRotateGesturesEnabled(true);
            }  else {
                mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
            }
        }

        if(scrollEnabled != null) {
            if(scrollEnabled.equals("yes")) {
                mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
            }  else {
                mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        }

        ok = true;
        return ok;
    }

    /**
     * Animates the map to a new region, keeping current values for whatever is missing. It returns
     * false only when all four keys are absent. A center given without deltas keeps the current
     * corners, so the new bounds equal the old ones and the center has no effect.
     */
    private boolean setRegion(Map<String, String> params)
    {
        boolean ok = false;
        AegisLog.d(TAG, "setRegion :");

        if(mMapView == null || mBaiduMap == null) {
            return ok;
        }

        String latitudeCenter = params.get("latitudeCenter");
        String longitudeCenter = params.get("longitudeCenter");
        String latitudeDelta = params.get("latitudeDelta");
        String longitudeDelta = params.get("longitudeDelta");
        if(latitudeCenter == null && longitudeCenter == null && latitudeDelta == null && longitudeDelta == null) {
            return ok;
        }

        LatLng llMapCenter = mBaiduMap.getMapStatus().bound.getCenter();

        // Center and deltas are each taken only as pairs; a lone latitude or longitude is ignored.
        if(latitudeCenter != null && longitudeCenter != null)
        {
            try {
                float fLatitudeCenter = Float.valueOf(latitudeCenter);
                float fLongitudeCenter = Float.valueOf(longitudeCenter);

                LatLng llCenter = new LatLng(fLatitudeCenter, fLongitudeCenter);
                CoordinateConverter converter  = new CoordinateConverter();
                converter.coord(llCenter);
                converter.from(CoordinateConverter.CoordType.GPS);
                llMapCenter = converter.convert();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LatLng llMapNorthEast = mBaiduMap.getMapStatus().bound.northeast;
        LatLng llMapSouthWest = mBaiduMap.getMapStatus().bound.southwest;

        if(latitudeDelta != null && longitudeDelta != null)
        {
            try {
                float fLatitudeDelta = Float.valueOf(latitudeDelta);
                float fLongitudeDelta = Float.valueOf(longitudeDelta);

                if(llMapCenter != null) {
                    // Deltas alone resize around the current center: a center of 22.30, 114.10
                    // with deltas 0.2 and 0.4 gives corners 22.40, 114.30 and 22.20, 113.90.
                    llMapNorthEast = new LatLng(llMapCenter.latitude + fLatitudeDelta / 2.0f, llMapCenter.longitude + fLongitudeDelta / 2.0f);
                    llMapSouthWest = new LatLng(llMapCenter.latitude - fLatitudeDelta / 2.0f, llMapCenter.longitude - fLongitudeDelta / 2.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AegisLog.d(TAG, "llMapCenter : " + llMapCenter.latitude + "," + llMapCenter.longitude);
        AegisLog.d(TAG, "llMapNorthEast : " + llMapNorthEast.latitude + "," + llMapNorthEast.longitude);
        AegisLog.d(TAG, "llMapSouthWest : " + llMapSouthWest.latitude + "," + llMapSouthWest.longitude);

        // The two corners are the only points included, so they define the bounds exactly; the
        // move is animated rather than applied at once.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(llMapNorthEast)
                .include(llMapSouthWest)
                .build());

        mBaiduMap.animateMapStatus(u);
        ok = true;
        return ok;
    }

    /**
     * Wraps addAnnotationInternal and, on a synchronous failure with a non-empty id, queues
     * onAddAnnotationResult "error" for that id. A duplicate id fails too, so the error is sent
     * under an id that still has its live entry. This class sends only "error" through that
     * callback, here and from AddMarkerAsyncTask.
     */
    private boolean addAnnotation(final Map<String, String> params)
    {
        boolean ret = addAnnotationInternal(params);
        if(ret == false) {
            // get annotationId
            String annotationId = null;
            annotationId = params.get("annotationId");
            if(annotationId != null && !annotationId.isEmpty()) {

                // report the failure on the GL thread
                final String event_annotationId = annotationId;
                mActivity.getAegisGLView().queueEvent(new Runnable(){
                        public void run() {
                            onAddAnnotationResult(nativePtr, event_annotationId, "error");
                        }});
            }
        }
        return  ret;
    }

    /**
     * Validates in order and stops at the first failure: map present, non-empty unused id,
     * non-empty images, numeric w and h, then numeric latitude and longitude. Optional keys fall
     * back to defaults, selectEnabled "yes" and dragEnabled and calloutClickEnabled "no", and only
     * the exact value "yes" turns a flag on.
     */
    private boolean addAnnotationInternal(Map<String, String> params)
    {
        boolean ok = false;
        AegisLog.d(TAG, "addAnnotationInternal :");

        if(mMapView == null || mBaiduMap == null) {
            return ok;
        }

        AnnotationInfo annoInfo = new AnnotationInfo();

        String annotationId = params.get("annotationId");
        if(annotationId == null || annotationId.isEmpty()) {
            return  ok;
        }

        // containsKey alone decides duplicates, and an entry still waiting for its marker counts
        // as taken.
        if(!mAnnotationMap.isEmpty() && mAnnotationMap.containsKey(annotationId)) {
            return  ok;
        }
        annoInfo.annotationId = annotationId;

        String images = params.get("images");
        if(images == null || images.isEmpty()) {
            return  ok;
        }
        // images is a comma-separated list of URLs or file paths that AddMarkerAsyncTask splits
        // later. w and h only need to pass isNumeric here, but GetIconBitmap parses them as
        // integers, so "32.5" is accepted now and every image then fails to load.
        annoInfo.images = images;

        String w = params.get("w");
        if(w == null || w.isEmpty()) {
            return  ok;
        }

        if(isNumeric(w)==false) {
            return  ok;
        }
        annoInfo.w = w;

        String h = params.get("h");
        if(h == null || h.isEmpty()) {
            return  ok;
        }

        if(isNumeric(h)==false) {
            return  ok;
        }
        annoInfo.h = h;

        String latitude = params.get("latitude");
        if(latitude == null || latitude.isEmpty()) {
            return  ok;
        }

        if(isNumeric(latitude)==false) {
            return  ok;
        }
        annoInfo.latitude = latitude;

        String longitude = params.get("longitude");
        if(longitude == null || longitude.isEmpty()) {
            return  ok;
        }

        if(isNumeric(longitude)==false) {
            return  ok;
        }
        annoInfo.longitude = longitude;

        // A present but empty title is stored and set on the marker, yet the click handler shows
        // no window for it.
        String title = params.get("title");
        if(title != null) {
            annoInfo.title = title;
        }
        
        String imageAnchor = params.get("imageAnchor");
        if(imageAnchor != null) {
        	annoInfo.imageAnchor = imageAnchor;
        }

        String selectEnabled = params.get("selectEnabled");
        if(selectEnabled == null) {
            selectEnabled = "yes";
        }

        boolean bSelectedEnabled = false;
        if(selectEnabled.equals("yes")) {
            bSelectedEnabled = true;
        }
        annoInfo.selectEnabled = bSelectedEnabled;

        String dragEnabled = null;
        if(params.containsKey("dragEnabled")) {
            dragEnabled = params.get("dragEnabled");
        }

        if(dragEnabled == null) {
            dragEnabled = "no";
        }

        boolean bDragEnabled = false;
        if(dragEnabled.equals("yes")) {
            bDragEnabled = true;
        }
        annoInfo.dragEnabled = bDragEnabled;

        String calloutClickEnabled = null;
        if(params.containsKey("calloutClickEnabled")) {
            calloutClickEnabled = params.get("calloutClickEnabled");
        }

        if(calloutClickEnabled == null) {
            calloutClickEnabled = "no";
        }

        boolean bCalloutClickEnabled = false;

        if(calloutClickEnabled.equals("yes")){
            bCalloutClickEnabled = true;
        } 
        annoInfo.calloutClickEnabled = bCalloutClickEnabled;

        String duration = null;
        if(params.containsKey("duration")) {
            duration = params.get("duration");
        }

        if(duration != null) {
            annoInfo.duration = duration;
        }
        

        // The entry goes into the map before any image loads, so a second ADD-ANNOTATION with this
        // id is rejected at once and REMOVE-ALL-ANNOTATIONS drops it while it is pending.
        mAnnotationMap.put(annoInfo.annotationId, annoInfo);
        new AddMarkerAsyncTask(annoInfo).execute(annoInfo.images);

        ok = true;
        return ok;
    }


    /**
     * Moves an existing marker to a new GPS position. It returns false for an unknown id, while
     * the marker is still loading, or for missing or non-numeric coordinates. animation defaults
     * to "yes"; any other value places the marker at the target immediately.
     */
    private boolean setAnnotationCoordinates(Map<String, String> params)
    {
        boolean ok = false;
        AegisLog.d(TAG, "setAnnotationCoordinates");

        if(mMapView == null || mBaiduMap == null) {
            return ok;
        }

        String annotationId = null;
        if(params.containsKey("annotationId"))
        {
            annotationId = params.get("annotationId");
        }
        if(annotationId == null || annotationId.isEmpty()) {
            return ok;
        }

        AnnotationInfo annoInfo = mAnnotationMap.get(annotationId);
        if(annoInfo == null ) {
            return ok;
        }

        if(annoInfo.marker == null) {
            return ok;  /// pending on marker to be created
        }

        String latitude = params.get("latitude");
        if(latitude == null) {
            return ok;
        }
        if(isNumeric(latitude) == false) {
            return ok;
        }

        String longitude = params.get("longitude");
        if(longitude == null) {
            return ok;
        }
        if(isNumeric(longitude) == false) {
            return ok;
        }

        String animation = params.get("animation");
        if(animation == null) {
            animation = "yes";
        }
        
        double fLatitude = Double.valueOf(latitude);
        double fLongitude = Double.valueOf(longitude);
        LatLng llNew = new LatLng(fLatitude, fLongitude);
        CoordinateConverter converter  = new CoordinateConverter();
        converter.coord(llNew);
        converter.from(CoordinateConverter.CoordType.GPS);
        final LatLng baiduCoord = converter.convert();

        // The start point and offsets are taken once, from the marker's position at call time, so
        // the animation is a straight line in map coordinates over a fixed 300 ms.
        final Marker animationMarker = annoInfo.marker;
        final LatLng currCoord = animationMarker.getPosition();
        final double offsetLatitude = baiduCoord.latitude - currCoord.latitude;
        final double offsetLongitude = baiduCoord.longitude - currCoord.longitude;
        
        if(animation.equals("yes")) {
        	ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
            va.setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame places the marker at start plus offset times the animated
                    // fraction: moving from 22.30, 114.10 to 22.32, 114.14 gives offsets 0.02 and
                    // 0.04, so at fraction 0.5 the marker sits at 22.31, 114.12.
                    Float value = (Float) animation.getAnimatedValue();
                    float fValue = value.floatValue();
                    double la = currCoord.latitude + offsetLatitude * fValue;
                    double lo = currCoord.longitude + offsetLongitude * fValue;
                    LatLng newCoord = new LatLng(la, lo);
                    animationMarker.setPosition(newCoord);
                }
            });
            va.start();  	
        } else {
            annoInfo.marker.setPosition(baiduCoord);
        }

        ok = true;
        return ok;
    }

    /**
     * Removes one marker and its entry. An annotation still loading has no marker, stays in the
     * map, and the call returns false. If its title window is showing, the window is hidden first
     * so it does not stay on screen without its marker.
     */
    private boolean removeAnnotation(Map<String, String> params) {
        boolean ok = false;
        AegisLog.d(TAG, "removeAnnotation");

        if(mMapView == null || mBaiduMap == null) {
            return ok;
        }
        String annotationId = null;
        if(params.containsKey("annotationId"))
        {
            annotationId = params.get("annotationId");
        }
        if(annotationId == null || annotationId.isEmpty()) {
            return ok;
        }

        AnnotationInfo annoInfo = mAnnotationMap.get(annotationId);
        if(annoInfo == null ) {
            return ok;
        }

        if(annoInfo.marker == null) {
            return ok;  /// pending on marker to be created
        }
        
        if(currentDisplayingTitleAnntationid != null && !currentDisplayingTitleAnntationid.isEmpty() && currentDisplayingTitleAnntationid.equals(annoInfo.annotationId)) {
        	mBaiduMap.hideInfoWindow();
        	currentDisplayingTitleAnntationid = "";        	
        }
        
        annoInfo.marker.remove();
        mAnnotationMap.remove(annotationId);
        ok = true;
        return ok;
    }

    /**
     * Hides any title window, removes every created marker and clears the whole map, pending
     * entries included. It returns true only when the map had entries, so on an empty map the
     * answer is error.
     */
    private boolean removeAllAnnotations(Map<String, String> params) {
        boolean ok = false;

        AegisLog.d(TAG, "removeAllAnnotation");

        if(mMapView == null || mBaiduMap == null) {
            return ok;
        }
        
        if(currentDisplayingTitleAnntationid != null && !currentDisplayingTitleAnntationid.isEmpty()) {
        	mBaiduMap.hideInfoWindow();
        	currentDisplayingTitleAnntationid = "";
        }
        
        if(!mAnnotationMap.isEmpty()) {
            Iterator<Map.Entry<String, AnnotationInfo>> iter = mAnnotationMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, AnnotationInfo> mapEntry = iter.next();
                AnnotationInfo value = mapEntry.getValue();
                // Entries still loading have a null marker and are simply dropped by the clear
                // below; their tasks then find no entry when they finish.
                if(value != null && value.marker != null) {
                    value.marker.remove();
                    value.marker = null;
                }
            }
            mAnnotationMap.clear();
            ok = true;
        }
        return ok;
    }


	/**
	 * Only one route request may be in flight. While bAddingRoute is set, a new request is
	 * answered with error without a reset, leaving the running request's state intact. Otherwise
	 * the flag is set before parsing; a parse failure reports error with reset, and every later
	 * outcome, icon failure, search error or success, also clears it through fireOnAddRouteResult.
	 */
	private boolean addRoute(Map<String, String> params) {
		boolean ret = false;
        AegisLog.d(TAG, "addRoute");
        if(routeInfo.bAddingRoute == true) {
            fireOnAddRouteResult(false, "addRoute:error:adding", "error");
        } else {
            routeInfo.bAddingRoute = true;
            routeLine = null;
            ret = addRouteInternal(params);
            if(!ret) {
                fireOnAddRouteResult(true, "addRoute:error:parameters invalid", "error");
            }
        }
        return ret;
	}
	
	/**
	 * Fills routeInfo from the parameters and starts AddRouteAsyncTask. mode must be "car", "walk"
	 * or "publicTransport", and city is required only for publicTransport. Fields assigned before
	 * an early return stay set until the caller's reset clears them.
	 */
	private boolean addRouteInternal(Map<String, String> params)
	{
		boolean ok = false;
		AegisLog.d(TAG, "addRouteInternal");

        // source::::::::::::
        routeInfo.source = params.get("source");
        if(routeInfo.source == null || routeInfo.source.isEmpty()) {
            return ok;
        }
        
        // source and destination are "latitude,longitude" strings such as "22.30,114.10" that must
        // split into exactly two parts; "22.30,114.10,5" gives three and "22.30" gives one, and
        // both are rejected.
        String srcArray[ ] = routeInfo.source.split(",");
        if(srcArray.length != 2) {
            return ok;
        }
        routeInfo.fSrcLat = Double.valueOf(srcArray[0]);
        routeInfo.fSrcLng = Double.valueOf(srcArray[1]);


        AegisLog.d(TAG, "fSrcLat : " + routeInfo.fSrcLat + " fSrcLng :" + routeInfo.fSrcLng);
        // destination ::::::::::::
        routeInfo.destination = params.get("destination");
        if(routeInfo.destination == null || routeInfo.destination.isEmpty()) {
            return ok;
        }
        
        String dstArray[] = routeInfo.destination.split(",");
        if(dstArray.length != 2) {
            return ok;
        }
        routeInfo.fDstLat = Double.valueOf(dstArray[0]);
        routeInfo.fDstLng = Double.valueOf(dstArray[1]);

        AegisLog.d(TAG, "fDstLat : " + routeInfo.fDstLat + " fDstLng :" + routeInfo.fDstLng);

        // mode ::::::::::::
        routeInfo.mode = params.get("mode");
        if(routeInfo.mode == null || routeInfo.mode.isEmpty()) {
            return ok;
        }
        // check mode
        if(!(routeInfo.mode.equals("car") || routeInfo.mode.equals("walk") || routeInfo.mode.equals("publicTransport")))  {
            return ok;
        }

        AegisLog.d(TAG, "mode : " + routeInfo.mode);

        //city
        routeInfo.city = params.get("city");
        if(routeInfo.mode.equals("publicTransport")) {
			if (routeInfo.city == null || routeInfo.city.isEmpty()) {
				return false;
			}

			AegisLog.d(TAG, "city : " + routeInfo.city);
		}
        
        // sourceImage default icon
        routeInfo.useStockSourceImage = true;
        // Every icon group, source, destination, waypoint, bus, rail and stop, follows one rule: a
        // custom image is used only when width, height and a non-empty image are all present;
        // otherwise its stock flag stays true and the task loads nothing for it.
        routeInfo.sourceWidth 		= params.get("sourceWidth");
        routeInfo.sourceHeight 		= params.get("sourceHeight");
        routeInfo.sourceImage 		= params.get("sourceImage");
        routeInfo.sourceImageAnchor = params.get("sourceImageAnchor");
        routeInfo.sourceTitle 		= params.get("sourceTitle");

        if(routeInfo.sourceWidth != null && routeInfo.sourceHeight != null && routeInfo.sourceImage != null && !routeInfo.sourceImage.isEmpty()) {
            routeInfo.useStockSourceImage = false;
        }

        if(routeInfo.useStockSourceImage == false) {
            AegisLog.d(TAG, "sourceWidth : " + routeInfo.sourceWidth + " sourceHeight :" + routeInfo.sourceHeight);
            AegisLog.d(TAG, "sourceImage : " + routeInfo.sourceImage);
        }

        // destinationImage icon
        routeInfo.useStockDestinationImage 			= true;
        routeInfo.destinationWidth 					= params.get("destinationWidth");
        routeInfo.destinationHeight 				= params.get("destinationHeight");
        routeInfo.destinationImage 					= params.get("destinationImage");
        routeInfo.destinationImageAnchor 			= params.get("destinationImageAnchor");
        routeInfo.destinationTitle 					= params.get("destinationTitle");

        if(routeInfo.destinationWidth != null && routeInfo.destinationHeight != null && routeInfo.destinationImage != null && !routeInfo.destinationImage.isEmpty()) {
            routeInfo.useStockDestinationImage = false;
        }

        if(routeInfo.useStockDestinationImage == false) {
            AegisLog.d(TAG, "destinationWidth : " + routeInfo.destinationWidth + " destinationHeight :" + routeInfo.destinationHeight);
            AegisLog.d(TAG, "destinationImage : " + routeInfo.destinationImage);
        }


        // waypointImage icon
        routeInfo.useStockWaypointImage = true;
        routeInfo.waypointWidth = params.get("waypointWidth");
        routeInfo.waypointHeight = params.get("waypointHeight");
        routeInfo.waypointImage = params.get("waypointImage");
        routeInfo.waypointImageAnchor = params.get("waypointImageAnchor");
        if(routeInfo.waypointWidth != null && routeInfo.waypointHeight != null && routeInfo.waypointImage != null && !routeInfo.waypointImage.isEmpty()) {
            routeInfo.useStockWaypointImage = false;
        }

        if(routeInfo.useStockWaypointImage == false) {
            AegisLog.d(TAG, "waypointWidth : " + routeInfo.waypointWidth + " waypointHeight :" + routeInfo.waypointHeight);
            AegisLog.d(TAG, "waypointImage : " + routeInfo.waypointImage);
        }

        // busImage icon
        routeInfo.useStockBusImage = true;
        routeInfo.busWidth = params.get("busWidth");
        routeInfo.busHeight = params.get("busHeight");
        routeInfo.busImage = params.get("busImage");
        routeInfo.busImageAnchor = params.get("busImageAnchor");
        if(routeInfo.busWidth != null && routeInfo.busHeight != null && routeInfo.busImage != null && !routeInfo.busImage.isEmpty()) {
            routeInfo.useStockBusImage = false;
        }
        if(routeInfo.useStockBusImage == false) {
            AegisLog.d(TAG, "busWidth : " + routeInfo.busWidth + " busHeight :" + routeInfo.busHeight);
            AegisLog.d(TAG, "busImage : " + routeInfo.busImage);
        }

        // railImage icon
        routeInfo.useStockRailImage = true;
        routeInfo.railWidth = params.get("railWidth");
        routeInfo.railHeight = params.get("railHeight");
        routeInfo.railImage = params.get("railImage");
        routeInfo.railImageAnchor = params.get("railImageAnchor");
        if(routeInfo.railWidth != null && routeInfo.railHeight != null && routeInfo.railImage != null && !routeInfo.railImage.isEmpty()) {
            routeInfo.useStockRailImage = false;
        }
        if(routeInfo.useStockRailImage == false) {
            AegisLog.d(TAG, "railWidth : " + routeInfo.railWidth + " railHeight :" + routeInfo.railHeight);
            AegisLog.d(TAG, "railImage : " + routeInfo.railImage);
        }

        // stops
        boolean bHaveValidStops = false;
        // stops is a flat list of latitude and longitude pairs: "22.30,114.10,22.40,114.20" splits
        // into four values, which is two stops, while an odd count such as three values rejects
        // the whole route. An absent or empty value means no stops.
        routeInfo.stops = params.get("stops");
        if(routeInfo.stops != null && !routeInfo.stops.isEmpty()) {
            String stopsArray[] = routeInfo.stops.split(",");
            if(stopsArray.length == 0) {
                return ok;
            }
            if(stopsArray.length % 2 != 0) {
                return ok;
            }
            AegisLog.d(TAG, "stops : " + routeInfo.stops);
            bHaveValidStops = true;
        }

        // Stop icon fields are cleared on every request, so without stops no stop image from an
        // earlier route is loaded.
        routeInfo.useStockStopImage = true;
        routeInfo.stopWidth = null;
        routeInfo.stopHeight = null;
        routeInfo.stopImage = null;
        routeInfo.stopImageAnchor = null;
        if(bHaveValidStops)
        {
            // stopImage icon
            routeInfo.stopWidth = params.get("stopWidth");
            routeInfo.stopHeight = params.get("stopHeight");
            routeInfo.stopImage = params.get("stopImage");
            routeInfo.stopImageAnchor = params.get("stopImageAnchor");
            if(routeInfo.stopWidth != null && routeInfo.stopHeight != null && routeInfo.stopImage != null && !routeInfo.stopImage.isEmpty()) {
                routeInfo.useStockStopImage = false;
            }
            if(routeInfo.useStockStopImage == false) {
                AegisLog.d(TAG, "stopWidth : " + routeInfo.stopWidth + " stopHeight :" + routeInfo.stopHeight);
                AegisLog.d(TAG, "stopImage : " + routeInfo.stopImage);
            }
        }
        
        // Icon loading and the search continue asynchronously; the true returned here only means
        // the parameters were accepted.
        new AddRouteAsyncTask().execute();

        AegisLog.d(TAG, "addRoute end");
        ok = true;
		return ok;
	}
	
	
	/**
	 * Removes the drawn route overlay if there is one and always returns true. bAddingRoute is
	 * left as it is, so a search already in flight still draws its result when it arrives.
	 */
	private boolean removeRoute(Map<String, String> params) {
		  boolean ok = false;
		  AegisLog.d(TAG, "removeRoute");
		    if (routeOverlay != null) {
	             routeOverlay.removeFromMap();
	             routeOverlay = null;
	         }   
	         ok = true;	  
	        return ok;
	}


    protected Bitmap GetIconBitmap(String iconWidth, String iconHeight, String iconUrl) {

        Bitmap bitmap = null;
        if(iconWidth == null || iconHeight == null || iconUrl == null) {
            return bitmap;
        }

        if(isNumeric(iconWidth) == false || isNumeric(iconHeight) == false) {
            return bitmap;
        }

        try {
            int iconW = Integer.valueOf(iconWidth);
            int iconH = Integer.valueOf(iconHeight);

            if(iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                // try-with-resources closes the network stream whether decoding and scaling
                // succeed or throw.
                try (InputStream input = new URL(iconUrl).openStream()) {
                    Bitmap origBitmap = BitmapFactory.decodeStream(input);
                    bitmap = Bitmap.createScaledBitmap(origBitmap, iconW, iconH, true);
                }
            } else {
                Bitmap origBitmap = BitmapFactory.decodeFile(iconUrl);
                bitmap = Bitmap.createScaledBitmap(origBitmap, iconW, iconH, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

	/**
	 * Called by the route search. A null result or any error reports error and resets the route
	 * state. Otherwise the first route line is drawn with the custom start and end icons, any
	 * earlier overlay is removed, the map zooms to fit the route, and success is reported with
	 * reset.
	 */
	@Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        AegisLog.d(TAG, "onGetDrivingRouteResult");
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ) {
        	fireOnAddRouteResult(true, "onGetDrivingRouteResult", "error");
        	return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
        	fireOnAddRouteResult(true, "AMBIGUOUS_ROURE_ADDR", "error");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	// Only the first returned route line is used; any alternatives in the result are
        	// ignored.
        	routeLine = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            if (routeOverlay != null) {
	             routeOverlay.removeFromMap();
	             routeOverlay = null;
	        }
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        	fireOnAddRouteResult(true, "SearchResult.ERRORNO.NO_ERROR", "success");
        } else {
        	fireOnAddRouteResult(true, "!SearchResult.ERRORNO", "error");
        }
    }

    /**
     * Same handling as the driving result, drawing the first line with MyTransitRouteOverlay.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
    	AegisLog.d(TAG, "onGetTransitRouteResult");
    	if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ) {
    		fireOnAddRouteResult(true, "onGetTransitRouteResult", "error");
    		return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
        	fireOnAddRouteResult(true, "AMBIGUOUS_ROURE_ADDR", "error");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	routeLine = result.getRouteLines().get(0);
            TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
            if (routeOverlay != null) {
  	             routeOverlay.removeFromMap();
  	             routeOverlay = null;
  	        }
              routeOverlay = overlay;
              overlay.setData(result.getRouteLines().get(0));
              overlay.addToMap();
              overlay.zoomToSpan();           
        	fireOnAddRouteResult(true, "SearchResult.ERRORNO.NO_ERROR", "success");
        } else {
        	fireOnAddRouteResult(true, "!SearchResult.ERRORNO", "error");
        }
    }

    /**
     * Same handling as the driving result, drawing the first line with MyWalkingRouteOverlay.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
    	AegisLog.d(TAG, "onGetWalkingRouteResult");
    	if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR ) {
    		fireOnAddRouteResult(true, "onGetWalkingRouteResult", "error");
    		return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
        	fireOnAddRouteResult(true, "AMBIGUOUS_ROURE_ADDR", "error");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	routeLine = result.getRouteLines().get(0);
            WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
            if (routeOverlay != null) {
  	             routeOverlay.removeFromMap();
  	             routeOverlay = null;
  	        }
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        	fireOnAddRouteResult(true, "SearchResult.ERRORNO.NO_ERROR", "success");
        } else {
        	fireOnAddRouteResult(true, "!SearchResult.ERRORNO", "error");
        }
    }	
	

    /**
     * Logs each parameter key and value at debug level before dispatch, with nothing filtered out.
     */
    private void dump(Map<String, String> params)
    {
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

        while(iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            AegisLog.d(TAG, "---> key-value : " + key + "==>" + value);
        }
    }
    
    /**
     * True when Double.parseDouble accepts the string, so "-12.5", "1e3" and values with
     * surrounding spaces all count. Callers that need integers parse again and can still fail
     * there.
     */
    public static boolean isNumeric(String str){
    	boolean bRet = false;
    	try {  
                Double.parseDouble(str);  
                bRet = true;
            } catch (NumberFormatException e) {  
            }
            return bRet;   
    }
    
 
    /**
     * Native callbacks, each taking nativePtr first and receiving every value as a string. All
     * calls to them in this class happen inside Runnables queued on the GL view.
     */
    private native void onLongPress(long nativePtr, String latitude, String longitude);
    private native void onAnnotationSelect(long nativePtr, String annotationId, String latitude, String longitude);
    private native void onCalloutClick(long nativePtr, String annotationId);
    private native void onRegionChangeReady(long nativePtr, String latitudeCenter, String longitudeCenter, String latitudeDelta, String longitudeDelta);
    private native void onAddRouteResult(long nativePtr, String result);
    private native void onAddAnnotationResult(long nativePtr, String annotationId, String result);

    
    /**
     * Per-annotation state held in mAnnotationMap. Numeric fields stay as the validated strings
     * and are parsed where used. marker is null until AddMarkerAsyncTask creates it and is set
     * back to null by removeAllAnnotations; the defaults match addAnnotationInternal's, selection
     * on and dragging and callout taps off.
     */
    public class AnnotationInfo
    {
    	public String annotationId;
    	public String images;
    	public String w;
    	public String h;
    	public String latitude;
    	public String longitude;
    	public String title;
    	public String imageAnchor;
    	public boolean selectEnabled;
    	public boolean dragEnabled;
    	public boolean calloutClickEnabled;
    	public String duration;

    	public  Marker marker;

    	public AnnotationInfo() {
    		annotationId = "";
    		images = "";
    		w = "";
    		h = "";
    		latitude = "";
    		longitude = "";
    		title = "";
    		imageAnchor = "";
    		selectEnabled = true;
    		dragEnabled = false;
    		calloutClickEnabled = false;
    		duration = "";
    		marker = null;
    	}
    }

    /**
     * State for the one route request in flight. bAddingRoute guards against overlap, the string
     * fields come from ADD-ROUTE, and the bitmaps are filled by AddRouteAsyncTask and read by the
     * overlays' getStartMarker and getTerminalMarker.
     */
    private class RouteInfo
    {
        public boolean bAddingRoute;
        /**
         * Coordinates parsed from source and destination; they remain GPS values until the search
         * runs and converts them.
         */
        public double fSrcLng;
        public double fSrcLat;
        public double fDstLng;
        public double fDstLat;
        public String source;
        public String destination;
        public String mode;
        public String city;

        public boolean useStockSourceImage;
        public String sourceWidth;
        public String sourceHeight;
        public String sourceImage;
        public String sourceImageAnchor;
        public String sourceTitle;

        public boolean useStockDestinationImage;
        public String destinationWidth;
        public String destinationHeight;
        public String destinationImage;
        public String destinationImageAnchor;
        public String destinationTitle;

        public boolean useStockWaypointImage;
        public String waypointWidth;
        public String waypointHeight;
        public String waypointImage;
        public String waypointImageAnchor;

        public boolean useStockBusImage;
        public String busWidth;
        public String busHeight;
        public String busImage;
        public String busImageAnchor;

        public boolean useStockRailImage;
        public String railWidth;
        public String railHeight;
        public String railImage;
        public String railImageAnchor;

        public boolean useStockStopImage;
        public String stops;
        public String stopWidth;
        public String stopHeight;
        public String stopImage;
        public String stopImageAnchor;

        public Bitmap sourceImageBitmap;
        public Bitmap destinationImageBitmap;
        public Bitmap waypointImageBitmap;
        public Bitmap busImageBitmap;
        public Bitmap railImageBitmap;
        public Bitmap stopImageBitmap;

        public RouteInfo()
        {
            this.Reset();
        }
        /**
         * Clears every field and sets every stock flag to false; addRouteInternal sets each flag
         * to true again before deciding, so that default never reaches a search. Bitmap references
         * are dropped too, so icons from a finished route are not reused.
         */
        public void Reset()
        {
            bAddingRoute            = false;
            fSrcLng                 = 0f;
            fSrcLat                 = 0f;
            fDstLng                 = 0f;
            fDstLat                 = 0f;
            source                  = null;
            destination             = null;
            mode                    = null;
            city                   	= null;
            useStockSourceImage     = false;
            sourceWidth             = null;
            sourceHeight            = null;
            sourceImage             = null;
            sourceImageAnchor       = null;
            sourceTitle             = null;
            useStockDestinationImage= false;
            destinationWidth        = null;
            destinationHeight       = null;
            destinationImage        = null;
            destinationImageAnchor  = null;
            destinationTitle        = null;
            useStockWaypointImage   = false;
            waypointWidth           = null;
            waypointHeight          = null;
            waypointImage           = null;
            waypointImageAnchor     = null;
            useStockBusImage        = false;
            busWidth                = null;
            busHeight               = null;
            busImage                = null;
            busImageAnchor          = null;
            useStockRailImage       = false;
            railWidth               = null;
            railHeight              = null;
            railImage               = null;
            railImageAnchor         = null;
            useStockStopImage       = false;
            stopWidth               = null;
            stopHeight              = null;
            stopImage               = null;
            stopImageAnchor         = null;
            stops                   = null;
            stopImageBitmap         = null;
            railImageBitmap         = null;
            busImageBitmap          = null;
            waypointImageBitmap     = null;
            destinationImageBitmap  = null;
            sourceImageBitmap       = null;
        }
    }
    
    /**
     * Loads the custom route icons on a worker thread, then starts the search from onPostExecute
     * on the UI thread. It reads the shared routeInfo rather than a copy, so those fields must not
     * change while it runs, which addRoute keeps by refusing a new request while bAddingRoute is
     * set.
     */
    private class AddRouteAsyncTask extends AsyncTask<Void, Void, Boolean> {

    	public AddRouteAsyncTask() {
            
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean ok = false;
            if (routeInfo == null) {
                return false;
            }

            if(routeInfo.useStockSourceImage == false) {
                routeInfo.sourceImageBitmap = GetIconBitmap(routeInfo.sourceWidth, routeInfo.sourceHeight, routeInfo.sourceImage);
                if(routeInfo.sourceImageBitmap == null) {
                    return false;
                }
            }

            if(routeInfo.useStockDestinationImage == false) {
                routeInfo.destinationImageBitmap = GetIconBitmap(routeInfo.destinationWidth, routeInfo.destinationHeight, routeInfo.destinationImage);
                if(routeInfo.destinationImageBitmap == null) {
                    return false;
                }
            }
            if(routeInfo.useStockBusImage == false) {
                routeInfo.busImageBitmap = GetIconBitmap(routeInfo.busWidth, routeInfo.busHeight, routeInfo.busImage);
                if(routeInfo.busImageBitmap == null) {
                    return false;
                }
            }

            if(routeInfo.useStockRailImage == false) {
                routeInfo.railImageBitmap = GetIconBitmap(routeInfo.railWidth, routeInfo.railHeight, routeInfo.railImage);
                if(routeInfo.railImageBitmap == null) {
                    return false;
                }
            }

            if(routeInfo.useStockWaypointImage == false) {
                routeInfo.waypointImageBitmap = GetIconBitmap(routeInfo.waypointWidth, routeInfo.waypointHeight, routeInfo.waypointImage);
                if(routeInfo.waypointImageBitmap == null) {
                    return false;
                }
            }

            if(routeInfo.useStockStopImage == false) {
                routeInfo.stopImageBitmap = GetIconBitmap(routeInfo.stopWidth, routeInfo.stopHeight, routeInfo.stopImage);
                if(routeInfo.stopImageBitmap == null) {
                    return false;
                }
            }
            ok = true;
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        
        	
			// A failed icon load, or a map destroyed while the icons loaded, ends the request with
			// error and reset, and no search is started.
			if (result == false || mMapView == null) {
				fireOnAddRouteResult(true, "failed to load image", "error");
				return;
			}
			
			// Source and destination are converted from GPS here, at search time, each with its
			// own converter.
			double fLatitude = Double.valueOf(routeInfo.fSrcLat);
	        double fLongitude = Double.valueOf(routeInfo.fSrcLng);
	        LatLng llSrcNew = new LatLng(fLatitude, fLongitude);
	        CoordinateConverter converterSrc  = new CoordinateConverter();
	        converterSrc.coord(llSrcNew);
	        converterSrc.from(CoordinateConverter.CoordType.GPS);
	        PlanNode sourceNode = PlanNode.withLocation(converterSrc.convert());
	        
	        fLatitude = Double.valueOf(routeInfo.fDstLat);
	        fLongitude = Double.valueOf(routeInfo.fDstLng);
	        LatLng llDstNew = new LatLng(fLatitude, fLongitude);
	        CoordinateConverter converterDst  = new CoordinateConverter();
	        converterDst.coord(llDstNew);
	        converterDst.from(CoordinateConverter.CoordType.GPS);
	        PlanNode destinationNode = PlanNode.withLocation(converterDst.convert());
	        
	        // Only driving passes the stops on, as passBy nodes; walking and transit searches
	        // ignore them, and transit also takes the city.
	        if (routeInfo.mode.equals("car")) {
	        	PlanNode stopNode = null;
	            List<PlanNode> stopsNodeList = null;
	            if(routeInfo.stops != null)
	            {
	                String stopsArray[] = routeInfo.stops.split(",");
	                if( stopsArray != null && stopsArray.length > 0 )
	                {
	                    if(stopsArray.length % 2 == 0)
	                    {
	                        stopsNodeList = new ArrayList<PlanNode>();
	                        // Values are read two at a time: 22.30,114.10,22.40,114.20 become
	                        // stops at 22.30, 114.10 and 22.40, 114.20, each converted from GPS in
	                        // list order.
	                        for(int i=0; i<stopsArray.length; i+=2)
	                        {
	                            double fLat = Double.valueOf(stopsArray[i]);
	                            double fLng = Double.valueOf(stopsArray[i+1]);
	                            LatLng llNew = new LatLng(fLat, fLng);
	                            CoordinateConverter stopConverter  = new CoordinateConverter();
	                            stopConverter.coord(llNew);
	                            stopConverter.from(CoordinateConverter.CoordType.GPS);
	                            stopNode = PlanNode.withLocation(stopConverter.convert());
	                            stopsNodeList.add(stopNode);
	                        }
	                    }
	                }
	            }
	        	
	        	if(stopsNodeList != null)
	                mSearch.drivingSearch((new DrivingRoutePlanOption())
	        			.from(sourceNode)
	        			.to(destinationNode).passBy(stopsNodeList));
	        	else
	                mSearch.drivingSearch((new DrivingRoutePlanOption())
	        			.from(sourceNode)
	        			.to(destinationNode));	        			
	        } else if (routeInfo.mode.equals("walk")) {
	        	mSearch.walkingSearch((new WalkingRoutePlanOption())
	                    .from(sourceNode)
	                    .to(destinationNode));
	        } else if (routeInfo.mode.equals("publicTransport")) {
	        	mSearch.transitSearch((new TransitRoutePlanOption())
	                    .city(routeInfo.city)
	                    .from(sourceNode)
	                    .to(destinationNode));
	        }
		}
    }
    
    /**
     * Loads the marker images off the UI thread. Images that fail are skipped, and the marker is
     * created only if at least one loads; if none does, the entry is dropped so the id is free.
     */
    private class AddMarkerAsyncTask extends AsyncTask<String, Void, ArrayList<Bitmap>> {

        /**
         * The entry this task was created for; onPostExecute compares it by reference with the
         * map's current entry for the same id.
         */
        AnnotationInfo annoInfo;
        public AddMarkerAsyncTask(AnnotationInfo annoInfo) {
            this.annoInfo = annoInfo;
        }

        /**
         * Splits the comma list and loads each image at the annotation's w by h. The loaded
         * bitmaps keep the input order, and the whole list is later passed to MarkerOptions.icons.
         */
        @Override
        protected ArrayList<Bitmap> doInBackground(String... urls) {
            String urldisplay = urls[0];
            ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

            String imagesList[] = urldisplay.split(",");
            for(String image : imagesList) {
                Bitmap bpIcon = GetIconBitmap(annoInfo.w, annoInfo.h, image);
                if(bpIcon != null) {
                    bitmapList.add(bpIcon);
                }
            }
            return bitmapList;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> iconsBmpList) {

            // The map is checked again, because the annotation may have been removed (and the same
            // id added again) while the images loaded. Unless the entry is still this task's own,
            // the marker is not added.
            AnnotationInfo annoInfoUpdate = mAnnotationMap.get(annoInfo.annotationId);
            if(annoInfoUpdate == annoInfo && mMapView != null) {
                ArrayList<BitmapDescriptor> bitmapDescriptorArray = new ArrayList<BitmapDescriptor>();

                for(Bitmap iconBmp : iconsBmpList ) {
                    BitmapDescriptor bdA = BitmapDescriptorFactory.fromBitmap(iconBmp);
                    bitmapDescriptorArray.add(bdA);
                }

                if(!bitmapDescriptorArray.isEmpty()) {
                    // The stored GPS position is converted only now, when the marker is created.
                    double fLatitude = Double.valueOf(annoInfo.latitude);
                    double fLongitude = Double.valueOf(annoInfo.longitude);
                    LatLng llA = new LatLng(fLatitude, fLongitude);
                    CoordinateConverter converter  = new CoordinateConverter();
                    converter.coord(llA);
                    converter.from(CoordinateConverter.CoordType.GPS);
                    LatLng baiduCoord = converter.convert();

                    // Each marker takes the next zIndex, and draggable follows dragEnabled.
                    OverlayOptions ooA = new MarkerOptions().position(baiduCoord).icons(bitmapDescriptorArray)
                            .zIndex(nAutoIncZIndex++).draggable(annoInfo.dragEnabled);
                    Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
                    if(annoInfo.title != null) {
                        mMarkerA.setTitle(annoInfo.title);
                    }
                    
                    // imageAnchor picks which point of the icon sits on the position, as fractions
                    // of the icon size: topCenter gives 0.5, 0; bottomCenter 0.5, 1; leftCenter 0,
                    // 0.5; rightCenter 1, 0.5. Anything else, including the "" default, centers
                    // the icon at 0.5, 0.5.
                    if(annoInfo.imageAnchor != null)
                    {
                    	if(annoInfo.imageAnchor.equals("topCenter")) {
                    		mMarkerA.setAnchor(0.5f, 0);
                    	} else if(annoInfo.imageAnchor.equals("bottomCenter")) {
                    		mMarkerA.setAnchor(0.5f, 1);
                    	} else if(annoInfo.imageAnchor.equals("leftCenter")) {
                    		mMarkerA.setAnchor(0, 0.5f);
                    	} else if(annoInfo.imageAnchor.equals("rightCenter")) {
                    		mMarkerA.setAnchor(1, 0.5f);
                    	} else {
                    		mMarkerA.setAnchor(0.5f, 0.5f);
                    	}
                    }
                    else {
                		mMarkerA.setAnchor(0.5f, 0.5f);
                    	
                    }
                    // Setting the marker ends the pending state: from here
                    // setAnnotationCoordinates and removeAnnotation can act on this annotation,
                    // and marker clicks can match it.
                    annoInfoUpdate.marker = mMarkerA;
                } else if(annoInfo != null && annoInfo.annotationId != null && !annoInfo.annotationId.isEmpty()) {
                    final String event_annotationId = annoInfo.annotationId;
                    mAnnotationMap.remove(event_annotationId);
                    mActivity.getAegisGLView().queueEvent(new Runnable(){
                            public void run() {
                                onAddAnnotationResult(nativePtr, event_annotationId, "error");
                            }});
                }
            }
            else {
                AegisLog.d(TAG, "already removed by REMOVE-ANNOTATION or REMOVE-ALL-ANNOTATIONS action, don't need to add");
            }
        }
    }

        /**
         * Supplies the loaded source and destination bitmaps as the route's start and end icons.
         * When no custom icon was loaded it returns null, and TransitRouteOverlay decides what to
         * draw.
         */
        private class MyTransitRouteOverlay extends TransitRouteOverlay {

            public MyTransitRouteOverlay(BaiduMap baiduMap) {
                super(baiduMap);
            }

            /**
             * A new BitmapDescriptor is made from the shared routeInfo bitmap on each call.
             */
            @Override
            public BitmapDescriptor getStartMarker() {
                BitmapDescriptor bitMapDescriptor = null;
                if(routeInfo.useStockSourceImage == false && routeInfo.sourceImageBitmap != null) {
                    bitMapDescriptor = BitmapDescriptorFactory.fromBitmap(routeInfo.sourceImageBitmap);
                }
                return bitMapDescriptor;
            }

            @Override
            public BitmapDescriptor getTerminalMarker() {
                BitmapDescriptor bitMapDescriptor = null;
                if(routeInfo.useStockDestinationImage == false && routeInfo.destinationImageBitmap != null) {
                    bitMapDescriptor =  BitmapDescriptorFactory.fromBitmap(routeInfo.destinationImageBitmap);
                }
                return bitMapDescriptor;
            }
        }

        /**
         * Same start and end icon rule as MyTransitRouteOverlay, used for walking routes.
         */
        private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

            public MyWalkingRouteOverlay(BaiduMap baiduMap) {
                super(baiduMap);
            }

            @Override
            public BitmapDescriptor getStartMarker() {
                BitmapDescriptor bitMapDescriptor = null;
                if(routeInfo.useStockSourceImage == false && routeInfo.sourceImageBitmap != null) {
                    bitMapDescriptor =  BitmapDescriptorFactory.fromBitmap(routeInfo.sourceImageBitmap);
                }
                return bitMapDescriptor;
            }

            @Override
            public BitmapDescriptor getTerminalMarker() {
                BitmapDescriptor bitMapDescriptor = null;
                if(routeInfo.useStockDestinationImage == false && routeInfo.destinationImageBitmap != null) {
                    bitMapDescriptor =  BitmapDescriptorFactory.fromBitmap(routeInfo.destinationImageBitmap);
                }
                return bitMapDescriptor;
            }
        }

        /**
         * Same start and end icon rule as MyTransitRouteOverlay, used for driving routes.
         */
        private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

            public MyDrivingRouteOverlay(BaiduMap baiduMap) {
                super(baiduMap);
            }

            @Override
            public BitmapDescriptor getStartMarker() {
                BitmapDescriptor bitMapDescriptor = null;
                if(routeInfo.useStockSourceImage == false && routeInfo.sourceImageBitmap != null) {
                    bitMapDescriptor =  BitmapDescriptorFactory.fromBitmap(routeInfo.sourceImageBitmap);
                }
                return bitMapDescriptor;
            }

            @Override
            public BitmapDescriptor getTerminalMarker() {
                BitmapDescriptor bitMapDescriptor = null;
                if(routeInfo.useStockDestinationImage == false && routeInfo.destinationImageBitmap != null) {
                    bitMapDescriptor =  BitmapDescriptorFactory.fromBitmap(routeInfo.destinationImageBitmap);
                }
                return bitMapDescriptor;
            }
        }
}
