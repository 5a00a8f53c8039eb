package top.talsavo.schedulei.manage.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One placed widget, or one image file that no widget uses, as ManageActivity lists it.
 */
public class WidgetInfo {
    public int id;
    public String path;
    public boolean show;
    public String uri;
    public int alpha;
    private boolean mCheck;
    private Bitmap mCache;

    public WidgetInfo(int id, String path, boolean show, String uri, int alpha) {
        this.id = id;
        this.path = path;
        this.show = show;
        this.uri = uri;
        this.alpha = alpha;
    }

    public boolean isCheck() {
        return this.mCheck;
    }

    public void setCheck(boolean check) {
        this.mCheck = check;
    }

    /**
     * The picture at path, decoded on the first call and kept. Null when there is no path or no
     * such file.
     */
    public Bitmap getCache() {
        if (this.mCache == null && this.path != null) {
            this.mCache = BitmapFactory.decodeFile(this.path);
        }
        return this.mCache;
    }
}
