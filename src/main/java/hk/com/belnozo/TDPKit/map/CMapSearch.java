/*
 * Runs Baidu map searches for the resident activity and returns their results as notification
 * maps. getNameForLoc turns a GPS latitude and longitude into an address by reverse geocoding, and
 * searchPOI finds points of interest by keyword within a city. Each request checks its map of
 * string parameters on the caller's thread, then posts the search to the UI thread. The SDK later
 * calls back into this same object, which clears the matching busy flag, formats the result and
 * passes it to sendNotificaiton. A busy flag for each kind of search is checked so that a new
 * request of that kind is refused while one is marked pending.
 */
package hk.com.belnozo.TDPKit.map;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CMapSearch implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {
    private static final String TAG = "TDPKit_CMapSearch";
    private TDPResidentActivity mActivity = null;

    private static CMapSearch _instance;   
    /**
     * Returns one shared instance; the activity passed on later calls is ignored.
     */
    public static synchronized CMapSearch getInstance(TDPResidentActivity pActivity) {
        if(_instance == null)
            _instance = new CMapSearch( pActivity );
        
        return _instance;
    }
    
    private PoiSearch mPoiSearch = null;
    /**
     * Set on the UI thread when a POI search is issued and cleared in onGetPoiResult; while it is
     * set, searchPOIInternal returns false.
     */
    private boolean bSearchingPOI = false;
    /**
     * Chosen by the last accepted searchPOI call and read by onGetPoiResult to pick XML or CSV
     * output.
     */
    private boolean bOutputXMLFormat = false;
    
    private GeoCoder mGeoSearch = null;
    /**
     * Set when a reverse geocode is issued and cleared in onGetReverseGeoCodeResult; while it is
     * set, getNameForLocInternal returns false.
     */
    private boolean bSearchingGeo = false;
    
    public CMapSearch(TDPResidentActivity pActivity) {              
        mActivity = pActivity;
    }

    /**
     * Returns true once the search is posted, not when it completes; the address arrives later as
     * a GET-NAME-FOR-LOC notification.
     */
    public boolean getNameForLoc(Map<String, String> map) {
        AegisLog.d(TAG, "getNameForLoc called");
        boolean bRet = getNameForLocInternal(map);
        if(bRet == false) {
            AegisLog.d(TAG, "getNameForLocInternal failed");            
        }        
        return bRet;
    }
    
    public boolean getNameForLocInternal(Map<String, String> mapParm) {
        boolean bRet = true;
        AegisLog.d(TAG, "getNameForLocInternal called");
        
        // Searches need the activity and its Baidu map API key flag; without them nothing is
        // queued.
        if( mActivity == null || mActivity.bHaveBaiduMapApiKey == false) return false;
        
        String strLatitude = mapParm.get("latitude");
        String strLongitude = mapParm.get("longitude");
        
        if(strLatitude == null || strLatitude.isEmpty() == true
                || strLongitude == null || strLongitude.isEmpty() == true) return false;
        
        // A pending reverse geocode makes this call fail instead of queuing behind it.
        if(bSearchingGeo == true) return false;
        
        // Non-numeric text makes Double.valueOf throw NumberFormatException, which is not caught
        // here.
        final double fLat = Double.valueOf(strLatitude);
        final double fLng = Double.valueOf(strLongitude);
        
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The geocoder is created once on the UI thread, with this object as its listener,
                // and is reused for later requests.
                if(mGeoSearch == null){
                    mGeoSearch = GeoCoder.newInstance();
                    mGeoSearch.setOnGetGeoCodeResultListener(CMapSearch.this);
                }
                
                bSearchingGeo = true;                
                
                AegisLog.d(TAG, "getNameForLocInternal::fLat ::" + fLat);
                AegisLog.d(TAG, "getNameForLocInternal::fLng ::" + fLng);
                
                // Input is GPS (WGS-84); Baidu expects its own coordinate system
                LatLng ptCenter = new LatLng(fLat, fLng);
                CoordinateConverter converter  = new CoordinateConverter(); 
                converter.coord(ptCenter);
                converter.from(CoordinateConverter.CoordType.GPS);
                LatLng baiduPtCenterCoord  = converter.convert();
               
                mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(baiduPtCenterCoord));
            }
        });
        return bRet;
    }
    
    public boolean searchPOI(Map<String, String> map) {
        boolean bRet = searchPOIInternal(map);
        if(bRet == false) {
            AegisLog.d(TAG, "searchPOIInternal failed");            
        }        
        return bRet;
    }
    
    /**
     * Returns true once the search is posted; the results come back through onGetPoiResult as a
     * SEARCH-POI notification.
     */
    public boolean searchPOIInternal(Map<String, String> mapParm) {
        boolean bRet = true;
        AegisLog.d(TAG, "searchPOIInternal called");
        
        if( mActivity == null || mActivity.bHaveBaiduMapApiKey == false) return false;
        
        String strMode = mapParm.get("mode");
        String strOutputFormat = mapParm.get("outputFormat");
        String strKeyword = mapParm.get("keyword");
        String strCity = mapParm.get("city");
        String strPageNo = mapParm.get("pageNo");
        String strItemsPerPage = mapParm.get("itemsPerPage");
        
        // Only mode "city" is accepted, and it also needs a non-empty city and keyword.
        if(strMode == null || strMode.isEmpty() == true) return false;
        if(strMode.equals("city") == false) return false;
        if(strMode.equals("city") && (strCity == null || strCity.isEmpty() == true)) return false;
        if(strKeyword == null || strKeyword.isEmpty() == true) return false;
        if(strPageNo == null || strPageNo.isEmpty() == true) strPageNo = "1";
        // A missing or non-positive page number becomes 1, e.g. "" or "0" gives 1; text that is
        // not an integer makes Integer.valueOf throw NumberFormatException.
        int nPageNo = Integer.valueOf(strPageNo);
        if(nPageNo <= 0) nPageNo = 1;
        if(strItemsPerPage == null || strItemsPerPage.isEmpty() == true) strItemsPerPage = "10";
        int nItemsPerPage = Integer.valueOf(strItemsPerPage);
        // Page size defaults to 10 and is kept within 1..50; for example, "60" or "0" also becomes
        // 10.
        if(nItemsPerPage <= 0 || nItemsPerPage > 50) nItemsPerPage = 10;
        
        if(strOutputFormat == null || strOutputFormat.isEmpty() == true) strOutputFormat = "csv";
        // Unknown formats fall back to csv. The chosen format is kept in a field and read when the
        // result arrives, so a later accepted request changes it.
        if(strOutputFormat.equals("csv") == false && strOutputFormat.equals("xml") == false)
            strOutputFormat = "csv";
        
        
        // The checks above run before the busy test, but the format is changed only after it, so a
        // refused call leaves the format of the search in flight alone.
        if(bSearchingPOI == true) return false;
        if(strOutputFormat.equals("xml") == true) bOutputXMLFormat = true;
        else bOutputXMLFormat = false;
        
        // Copied into final locals so that the runnable posted to the UI thread can read them.
        final int final_nPageNo = nPageNo;
        final int final_nItemsPerPage = nItemsPerPage;
                
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Uses the same lazy, reused setup as the geocoder: one PoiSearch with this object
                // as its listener.
                if(mPoiSearch == null){
                    mPoiSearch = PoiSearch.newInstance();
                    mPoiSearch.setOnGetPoiSearchResultListener(CMapSearch.this);
                }
                
                bSearchingPOI = true;                
                
                mPoiSearch.searchInCity((new PoiCitySearchOption())
                        .city(strCity).keyword(strKeyword).pageNum(final_nPageNo).pageCapacity(final_nItemsPerPage));
            }
        });
        return bRet;
    }
    
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {      
        AegisLog.d(TAG, "onGetPoiDetailResult");
        
        // Detail results are only logged; nothing is forwarded to the activity.
        if(result.error == SearchResult.ERRORNO.NO_ERROR) {
            AegisLog.d(TAG, "result.getName()" + result.getName());
            AegisLog.d(TAG, "result.getAddress()" + result.getAddress());
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        AegisLog.d(TAG, "onGetPoiResult");
        // The flag is cleared before the result is handled, so the next search can be accepted
        // even when this one failed.
        bSearchingPOI = false;
        
        // Not-found and ambiguous-keyword outcomes both reach the activity only as result=error;
        // the reason string is used just in the log.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            sendPOIResult("RESULT_NOT_FOUND", ""); 
            return;
        }        
        
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {            
            sendPOIResult("AMBIGUOUS_KEYWORD", "");                        
            return;
        }
        
        
        if(result.error == SearchResult.ERRORNO.NO_ERROR) {
            // CSV output is a flat list "name,lat,lng,name,lat,lng"; a name that holds a comma or
            // a double quote is quoted, with its quotes doubled. XML output escapes names.
            String searchedLocs = "";
            if(bOutputXMLFormat == true) searchedLocs += "<Locations>";
            boolean bfirstPoi = true;
            // Example in CSV: a POI named A,B at 22.3, 114.1 becomes "A,B",22.3000000,114.1000000,
            // and the next POI follows after a comma; a null name is written as the text null in
            // both formats.
            for( PoiInfo pi : result.getAllPoi() ) {       
                LatLng latLngPOI = pi.location;
                // Baidu coordinates -> GCJ-02 -> WGS-84
                EvilTransform.EvilLatLng ellMars = EvilTransform.bd_decrypt(latLngPOI.latitude, latLngPOI.longitude); 
                EvilTransform.EvilLatLng ellWgs84 = EvilTransform.gcj2wgs(ellMars.latitude, ellMars.longitude);
                if(bOutputXMLFormat == true) {
                    searchedLocs += "<Location>";
                    searchedLocs += "<Name>";
                    searchedLocs += TextUtils.htmlEncode(String.valueOf(pi.name));
                    searchedLocs += "</Name>";
                    searchedLocs += "<Latitude>";
                    // Locale.US keeps the decimal separator a dot in every device locale, with
                    // seven decimal places.
                    searchedLocs += (String.format(Locale.US, "%.7f", ellWgs84.latitude));
                    searchedLocs += "</Latitude>";
                    searchedLocs += "<Longitude>";
                    searchedLocs += (String.format(Locale.US, "%.7f", ellWgs84.longitude));
                    searchedLocs += "</Longitude>";
                    searchedLocs += "</Location>";                       
                }
                else {
                    if(bfirstPoi == true) {
                        bfirstPoi = false;
                    }
                    else {
                        searchedLocs += ",";
                    }
                    if(pi.name != null && (pi.name.contains(",") || pi.name.contains("\""))) searchedLocs += "\"" + pi.name.replace("\"", "\"\"") + "\"";
                    else searchedLocs += pi.name;
                    searchedLocs += ",";
                    searchedLocs += (String.format(Locale.US, "%.7f", ellWgs84.latitude));
                    searchedLocs += ",";
                    searchedLocs += (String.format(Locale.US, "%.7f", ellWgs84.longitude));
                }               
            }
            if(bOutputXMLFormat == true) searchedLocs += "</Locations>";
            // With no POIs, the CSV string stays empty and sendPOIResult reports an error, while
            // XML sends "<Locations></Locations>" and reports success.
            sendPOIResult("ok", searchedLocs);
        }
        else {
            // Any other SDK error code also ends as an error notification.
            sendPOIResult("what", "");
        }        
    }
    
    public void sendPOIResult(String reason, String searchedLocs) {

        AegisLog.d(TAG, "sendPOIResult :: reason :: " + reason);
        AegisLog.d(TAG, "sendPOIResult :: searchedLocs :: " + searchedLocs);
        
        if(mActivity == null) return;
        
        Map<String, String> params = new HashMap<String, String>();                                     
        params.put("type", "SEARCH-POI");
        // Success depends only on a non-empty result string, so the reason argument never reaches
        // the activity.
        if(searchedLocs != null && searchedLocs.isEmpty() == false) {
            params.put("searchedLocs", searchedLocs);
            params.put("result", "success");
        }
        else {
            params.put("result", "error");
        }
        mActivity.sendNotificaiton(params);        
    } 

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Cleared first so that a new reverse geocode can be accepted whatever this result holds.
        bSearchingGeo = false;
        
        Map<String, String> params = new HashMap<String, String>();                         
        params.put("type", "GET-NAME-FOR-LOC");
        // On success, each address part the SDK returned as non-null is added under its own key;
        // null parts are left out of the map rather than sent empty.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            params.put("result", "error");
        }
        else {
            params.put("result", "success");
            if(result.getAddress() != null) params.put("name", result.getAddress());
            if(result.getAddressDetail() != null) {
                if(result.getAddressDetail().streetNumber != null) params.put("streetNumber", result.getAddressDetail().streetNumber);
                if(result.getAddressDetail().street != null) params.put("streetName", result.getAddressDetail().street);
                if(result.getAddressDetail().district != null) params.put("district", result.getAddressDetail().district);
                if(result.getAddressDetail().city != null) params.put("city", result.getAddressDetail().city);
                if(result.getAddressDetail().province != null) params.put("province", result.getAddressDetail().province);
            }
        }
        // Every reverse geocode answer, success or error, is forwarded to the activity.
        sendGetNameForLocResult("onGetReverseGeoCodeResult::OK", params);        
    }
    
    public void sendGetNameForLocResult(String reason, Map<String, String> params) {

        AegisLog.d(TAG, "sendGetNameForLocResult :: reason :: " + reason);        
        if(mActivity == null || params == null) return;        
        mActivity.sendNotificaiton(params);        
    }

}
