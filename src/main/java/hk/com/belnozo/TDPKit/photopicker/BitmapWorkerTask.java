/*
 * Loads an image for one ImageView on a background thread and shows it once loading is done. For
 * type 1 it decodes a picture file with the given options. For type 2 it makes a small video
 * thumbnail, may save it as a PNG, and may draw the play overlay on top. Other type values give no
 * drawable. The view is held weakly, and the result is dropped if the task was cancelled or the
 * view is gone.
 */
package hk.com.belnozo.TDPKit.photopicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Drawable> {
	  private final WeakReference<ImageView> imageViewReference;
	  public String filepath;
	  public String outputpath;
	  private BitmapFactory.Options options;
	  private int type;
	  private Bitmap overlayplay;

	  /**
	   * The options and overlay bitmap are used as given. The overlay is only drawn for videos.
	   */
	  public BitmapWorkerTask(ImageView imageView,Bitmap playOverlay, int nType, String path,String outputPath,BitmapFactory.Options opts) {
	      // Use a WeakReference to ensure the ImageView can be garbage collected
	      imageViewReference = new WeakReference<ImageView>(imageView);
	      filepath = path;
	      options = opts;
	      type = nType;
	      outputpath=outputPath;
	      overlayplay=playOverlay;
	  }
	 
	  // Decode image in background.
	  @Override
	  protected Drawable doInBackground(Integer... params) {
		  Drawable retDrawable = null;
		  
		  // Any other type value leaves retDrawable null, so onPostExecute changes nothing.
		  if (this.type == 1 )
		  {
			  Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
			  retDrawable = new BitmapDrawable(bitmap);
		  }else if(this.type == 2)
		  {
			  Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Images.Thumbnails.MINI_KIND);
			  // An empty output path skips saving, and so does a null bitmap when no thumbnail
			  // could be made.
			  if (outputpath.length()>0 && bitmap != null)
			  {
				  try {  
					  FileOutputStream out = new FileOutputStream(outputpath);  
					  // PNG is lossless, so the quality value 90 has no effect.
					  bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);  
					  out.close();
	        	    } catch (Exception e) {  
	        	        e.printStackTrace();  
	        	    }
			  }

			  if (overlayplay != null)
			  {
				  // LayerDrawable draws its layers in array order, so the play overlay sits above
				  // the thumbnail.
				  Drawable[] array = new Drawable[] {
					      new BitmapDrawable(bitmap),
					      new BitmapDrawable(overlayplay)
					  };
				  retDrawable = new LayerDrawable(array);
			  }
			  else
				  retDrawable = new BitmapDrawable(bitmap);
		  }
		  
		  return retDrawable;
	  }
	 
	  // Once complete, set the imageView for UI
	  @Override
	  protected void onPostExecute(Drawable drawable) {

	      // If the task was cancelled, a late result is thrown away so it cannot overwrite the
	      // view.
	      if (isCancelled()) {
	          drawable = null;
	      }
	 
	      if (imageViewReference != null && drawable != null) {
	          final ImageView imageView = imageViewReference.get();
	          
	          // The ImageView may have been garbage-collected while the task ran.
	          if (imageView != null) {
	              imageView.setImageDrawable(drawable);
	          }
	      }
	  }
	}
