/*
 * Sends location reports to a configured server over HTTP. sendReport fills client details and the
 * current latitude and longitude into a URL template and a post body, then runs a one-shot
 * AsyncTask for a POST or a GET. Each task makes one request in the background, logs the response
 * or prints the exception, and then notifies the registered OnFinishSendListener on the UI thread.
 * Client details are read when sendReport builds the URL, while the listener is read only when a
 * task finishes.
 */
package hk.com.belnozo.TDPKit.map;

import android.os.AsyncTask;

import hk.com.belnozo.TDPKit.AegisLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CReportServer {
	
	public static final String TAG = "TDPKit_ReportServer";
	
    private String  mGoqoId = null;
    private String  mGoqoVer = null;
    private String  mGoqoModel = null;            
    private String  mGoqoSessionId = null;
    
	/**
	 * Bundles the final URL and body so that a single object passes through AsyncTask's varargs;
	 * the tasks use only the first element.
	 */
	private class HttpTaskParams {
		String url;
		String postData;
		
		HttpTaskParams(String url, String postData) {
			this.url = url;
			this.postData = postData;
		}
	}
	
	private class CHttpPostAsyncTask extends AsyncTask<HttpTaskParams, Integer, String> {

		@Override
		protected String doInBackground(HttpTaskParams... params) {			
			// Protocol and I/O errors are caught inside makeHttpPost, so such failures still lead
			// to onPostExecute.
			makeHttpPost(params[0].url, params[0].postData);
			return "";
		}		
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the request whether or not it succeeded, so the listener
			// learns only that the send finished.
			if(mFinishSendListener != null) mFinishSendListener.onFinishSend( CReportServer.this );
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}
		
		public void makeHttpPost(final String url, String postData) {
			
			// A new client is made for each request and shut down after it, which releases the
			// connection and any unread response body.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost( url );
						
			try {
				httppost.setEntity(new StringEntity(postData));
				HttpResponse response = httpclient.execute(httppost);
				AegisLog.d(TAG, "http post response:" + response);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}		
		}		
	}	
	
	private class CHttpGetAsyncTask extends AsyncTask<HttpTaskParams, Integer, String> {

		@Override
		protected String doInBackground(HttpTaskParams... params) {
			makeGetRequest(params[0].url);
			return "";
		}		
		
		@Override
		protected void onPostExecute(String result) {
			if(mFinishSendListener != null) mFinishSendListener.onFinishSend( CReportServer.this );
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		private void makeGetRequest(final String url) {
			
			// Uses the same pattern as the POST path: one client per request, shut down in the
			// finally block.
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet( url );
			
			try {
				HttpResponse response = client.execute(request);
				AegisLog.d(TAG, "get response" + response.toString());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}		
		}
	}
	
	public interface OnFinishSendListener {
        public abstract void onFinishSend(CReportServer report);
    }
	
	 private OnFinishSendListener mFinishSendListener = null;
	 
	 public void setOnFinishSendListener(OnFinishSendListener listener) {
	        mFinishSendListener = listener;
	 }
	 
	 public boolean setClientInfo(final String goqoId, 
	                final String goqoVer, 
	                final String goqoModel, 
	                final String goqoSessionId ) {	        
	        mGoqoId = goqoId;
	        mGoqoVer = goqoVer;
	        mGoqoModel = goqoModel;
	        mGoqoSessionId = goqoSessionId;
	        return true;
	 }
	 
	 private String fillURLWithClientInfo(final String url) {
	        String modifiedURL = url;	
	        
	        // Filling in the client id also switches the URL to https
	        if(modifiedURL.contains("goqoId=") == true 
	                && mGoqoId != null && mGoqoId.isEmpty() == false)
	            modifiedURL = modifiedURL.replace("goqoId=", "goqoId=" + mGoqoId).replace("http://", "https://");
	        if(mGoqoVer != null && mGoqoVer.isEmpty() == false) modifiedURL = modifiedURL.replace("goqoVer=", "goqoVer=" + mGoqoVer);
	        if(mGoqoModel != null && mGoqoModel.isEmpty() == false) modifiedURL = modifiedURL.replace("goqoModel=", "goqoModel=" + mGoqoModel);
	        if(mGoqoSessionId != null && mGoqoSessionId.isEmpty() == false) modifiedURL = modifiedURL.replace("goqoSessionId=", "goqoSessionId=" + mGoqoSessionId);
	        
	        return modifiedURL;
	 }
	 
	public boolean sendReport(final String httpMethod, final String reportUrl, String postData, 
			String latitude, String longitude) {
		
        // The post body may be empty but not null; the method, URL and coordinates must all be
        // non-empty.
        if(httpMethod == null || reportUrl == null || postData == null
                || latitude == null || longitude == null) return false;
                
        if(httpMethod.isEmpty() == true || reportUrl.isEmpty() == true 
                || latitude.isEmpty() == true || longitude.isEmpty() == true) return false;
		
        AegisLog.d(TAG, "sendReport::httpMethod : "+ httpMethod);
        AegisLog.d(TAG, "sendReport::reportUrl : "+ reportUrl);
        AegisLog.d(TAG, "sendReport::postData : "+ postData);
        AegisLog.d(TAG, "sendReport::latitude : "+ latitude);
        AegisLog.d(TAG, "sendReport::longitude : "+ longitude);                
		
		HttpTaskParams httpTaskParams;
		String strFinalReportUrl = "";
		String strFinalPostData = "";	
		
		strFinalReportUrl = fillURLWithClientInfo(reportUrl);	
		// Every %latitude and %longitude is replaced in both the URL and the body; for example,
		// lat=%latitude with "22.3" gives lat=22.3.
		strFinalReportUrl = strFinalReportUrl.replace("%latitude", latitude);
		strFinalReportUrl = strFinalReportUrl.replace("%longitude", longitude);
		
		strFinalPostData = postData.replace("%latitude", latitude);	
		strFinalPostData = strFinalPostData.replace("%longitude", longitude);
		
		
		
		AegisLog.d(TAG, "sendReport::finalReportUrl : "+ strFinalReportUrl);
		AegisLog.d(TAG, "sendReport::finalPostData : "+ strFinalPostData);
		httpTaskParams = new HttpTaskParams(strFinalReportUrl, strFinalPostData);
		
		// Method names match case-sensitively: only "Post" and "Get" send, and anything else
		// returns false without sending.
		if(httpMethod.equals("Post")) {		
			new CHttpPostAsyncTask().execute(httpTaskParams);
		}
		else if(httpMethod.equals("Get")) {
			new CHttpGetAsyncTask().execute(httpTaskParams);
		}
		else {
			return false;
		}
		
		// True means the task was queued, not that the server accepted the report.
		return  true;
	}

}
