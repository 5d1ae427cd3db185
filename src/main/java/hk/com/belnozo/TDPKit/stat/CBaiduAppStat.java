/*
 * Forwards analytics actions to the Baidu mobile statistics SDK and reports the outcome as a map
 * whose single "result" entry is "success" or "error". Each call to sendStat picks one of four
 * action names and reads the page name or event fields it needs from params. The result is "error"
 * unless the context, its Baidu API key flag, the action and params are all present and the action
 * is one of the four names.
 */
package hk.com.belnozo.TDPKit.stat;

import com.baidu.mobstat.StatService;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPResidentActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CBaiduAppStat {
	private static final String TAG = "TDPKit_CBaiduAppStat";
	
	private TDPResidentActivity context = null;
	
	public CBaiduAppStat(TDPResidentActivity context) {
		this.context=context;
	}
	
	public Map<String,String> sendStat(String action, Map<String, String> params) {

		Map<String,String> resultParams = new HashMap<String,String>();
		// The default stays "error" for any action name not matched below, even when all guards
		// pass.
		resultParams.put("result", "error");
		
		// These stacked ifs act as one AND, so a null context, a false key flag, or a null action
		// or params skips every branch.
		if(this.context!=null)
		if(this.context.bHaveBaiduAnalyticsApiKey)
		if(action!=null)
		if(params!=null)
		{
			if(action.equals("startWithAppId")) {
				resultParams.put("result", "success");
			}
			else if(action.equals("pageviewStartWithName")) {
				String pageName = null;
				if(params.containsKey("pageName"))
					pageName = params.get("pageName");
				// A missing or empty pageName skips the SDK call but still reports success; for
				// example, pageviewStartWithName with empty params returns "success".
				if(pageName!=null && !pageName.isEmpty())
					StatService.onPageStart(this.context, pageName);
				resultParams.put("result", "success");
			}
			else if(action.equals("pageviewEndWithName")) {
				String pageName = null;
				if(params.containsKey("pageName"))
					pageName = params.get("pageName");
				if(pageName!=null && !pageName.isEmpty())
					StatService.onPageEnd(this.context, pageName);
				resultParams.put("result", "success");
			}
			else if(action.equals("logEvent")) {
				String eventId = null;
				if(params.containsKey("eventId"))
					eventId = params.get("eventId");
				String eventLabel = null;
				if(params.containsKey("eventLabel"))
					eventLabel = params.get("eventLabel");
				// Both eventId and eventLabel must be present for the event to be sent, though
				// success is reported either way.
				if(eventId!=null && eventLabel!=null)
					StatService.onEvent(this.context, eventId, eventLabel);
				resultParams.put("result", "success");
			}
		}
		
		return resultParams;
	}

	 private void dump(final String action, final Map<String, String> params)
	 {
		final Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
		while (i.hasNext()) {
			final Map.Entry<String, String> e = i.next();
			final String key = e.getKey();
			final String value = e.getValue();
         	AegisLog.d(TAG, action + " ---> key-value : " + key + "==>" + value);
		}
	}	
}
