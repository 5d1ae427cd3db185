// Stand-in for the Baidu map SDK's MapPoi (the real SDK is not served here).
package com.baidu.mapapi.map;

public class MapPoi {
}
