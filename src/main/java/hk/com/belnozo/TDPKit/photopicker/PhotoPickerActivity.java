/*
 * Shows a grid of media for the user to pick one item, then returns that item's path to the
 * calling activity. The "type" extra ("photo", "video", "photoAndVideo") becomes code 1, 2 or 3
 * and is passed to ImageAdapter. Tapping a cell ends the activity with RESULT_OK.
 */
package hk.com.belnozo.TDPKit.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import hk.com.belnozo.TDPKit.R;

public class PhotoPickerActivity extends Activity  {
	private static final String TAG = "TDPKit_PhotoPickerActivity";
    private GridView gridview;
    private int nType=1;
    
	/**
	 * The caller reads the picked value from the "result" string extra.
	 */
	private void finishWithResult(String sRet)
	{
		Bundle conData = new Bundle();  
        conData.putString("result", sRet);  
        Intent intent = new Intent();  
        intent.putExtras(conData);  
        setResult(RESULT_OK, intent);  
        finish();  
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.tdpkit_gridview);
  	
    	// A missing bundle or an unknown type string leaves photo mode (1) as the default.
    	nType=1;
    	Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	String type = extras.getString("type", "photo");
        	if (type.equals("photo"))
        	  nType=1;
        	else if (type.equals("video"))
        	  nType=2;
        	else if (type.equals("photoAndVideo"))
        	  nType=3;
        }
        
        gridview = (GridView) findViewById(R.id.tdpkit_gridview);
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                MediaItem oitem=(MediaItem) gridview.getItemAtPosition(position);
                String sRet=oitem.path;
                if (oitem.type == 1)
                {
                	sRet=oitem.path;
                }
                else if(oitem.type==2)
                {
                	// Video picks return both paths, for example thumbnail "/t.png" and path
                	// "/v.mp4" give "v,/t.png,/v.mp4". Photos, and any other type, return the bare
                	// path.
                	sRet="v," + oitem.thumbnail + "," +oitem.path;
                }
            	
                finishWithResult(sRet);
            }
        });
    	
        gridview.setAdapter(new ImageAdapter(this,nType));
    }
}
