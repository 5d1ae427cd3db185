/*
 * Holds one grid entry: its media type code, file path and thumbnail path.
 */
package hk.com.belnozo.TDPKit.photopicker;

public class MediaItem {
    public int type; //1: Photo, 2: Video
    public String path;
    public String thumbnail;
}
