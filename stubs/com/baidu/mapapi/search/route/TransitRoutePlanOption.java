// Stand-in for the Baidu map SDK's TransitRoutePlanOption (the real SDK is not served here).
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    String mCity;
    PlanNode mFrom;
    PlanNode mTo;

    public TransitRoutePlanOption city(String city) {
        mCity = city;
        return this;
    }

    public TransitRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }
}
