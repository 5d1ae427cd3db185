package hk.com.belnozo.TDPKit.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hk.com.belnozo.TDPKit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over the device's photos (type 1), videos (type 2) or both (type 3), newest first.
 * Thumbnails load through BitmapWorkerTask; a video's task writes its thumbnail to the cache
 * folder, at the path kept in its MediaItem.
 */
public class ImageAdapter extends BaseAdapter {
    private static final int CELL_HEIGHT_DP = 100;

    private Context mContext;
    private List<MediaItem> mItems = new ArrayList<MediaItem>();
    private List<Long> mDates = new ArrayList<Long>();
    private Bitmap mPlayOverlay;
    private BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private String mThumbnailDir;
    private int mCellHeight;

    public ImageAdapter(Context context, int type) {
        mContext = context;
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        mThumbnailDir = dir.getPath();
        mPlayOverlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.tdpkit_playoverlay);
        mOptions.inSampleSize = 8;
        mCellHeight = (int) (CELL_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        if (type == 1 || type == 3) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        }
        if (type == 2 || type == 3) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2);
        }
    }

    // Merges the rows, newest first, into the items already read.
    private void query(Uri uri, int type) {
        String[] columns = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED };
        Cursor cursor = mContext.getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        int i = 0;
        while (cursor.moveToNext()) {
            long date = cursor.getLong(2);
            while (i < mDates.size() && mDates.get(i) >= date) {
                i++;
            }
            MediaItem item = new MediaItem();
            item.type = type;
            item.path = cursor.getString(1);
            if (type == 2) {
                item.thumbnail = mThumbnailDir + "/video_thumbnail_" + cursor.getLong(0) + ".png";
            }
            mItems.add(i, item);
            mDates.add(i, date);
            i++;
        }
        cursor.close();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // A reused view drops the load still running for its previous item.
            imageView = (ImageView) convertView;
            ((BitmapWorkerTask) imageView.getTag()).cancel(false);
        }
        imageView.setImageDrawable(null);
        MediaItem item = mItems.get(position);
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, mPlayOverlay, item.type, item.path,
                item.type == 2 ? item.thumbnail : "", mOptions);
        imageView.setTag(task);
        task.execute();
        return imageView;
    }
}
