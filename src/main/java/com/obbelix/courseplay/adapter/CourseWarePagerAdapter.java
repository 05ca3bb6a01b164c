/*
 * Pages through course-note tracks in a ViewPager, with one inflated page per track.
 * instantiateItem builds a ViewHolder, shows optional panels chosen by the track's page type, and
 * starts a Universal Image Loader request for the page URL. ImageLoadListener then rotates the
 * loaded bitmap, pads it onto a white 800:580 canvas and scales that to the view size. The canvas
 * and paint fields are shared by every load, and roomId must be set before type-4 pages are
 * created, because loadQrCode reads it at bind time.
 */
package com.obbelix.courseplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obbelix.courseplay.entity.CourseNoteTrack;
import com.obbelix.courseplay.model.QrCodeUploader;
import com.obbelix.courseplay.util.Size;
import com.obbelix.courseplay.util.SizeUtil;
import com.obbelix.res.R;
import com.obbelix.student_lib.util.ShadowHelper;
import com.obbelix.student_lib.web.ImageLoader;

import java.util.List;

public class CourseWarePagerAdapter extends PagerAdapter {
    private static final String TAG = CourseWarePagerAdapter.class.getSimpleName();
    private List<CourseNoteTrack> courseWares;
    private Context context;
    /**
     * Reused for each page by scaleBitmap, which points the canvas at a fresh bitmap before every
     * draw.
     */
    private Canvas canvas = new Canvas();
    private Paint paint = new Paint();
    /**
     * Disk caching is enabled so that revisited pages need not be downloaded again.
     */
    private DisplayImageOptions displayOptions;
    private int roomId;

    private OnAskClickListener listener;


    public CourseWarePagerAdapter(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();
    }


    /**
     * A holder is built for each instantiated page and is never recycled across pages.
     */
    class ViewHolder {
        ImageView courseWareImage;
        View itemView;
        View qrCodeAskLayout;
        View divider;
        View askQuestionView;
        ImageView qrCodeView;
        TextView draftArea;

        ViewHolder(View view) {
            this.itemView = view;
            courseWareImage = (ImageView) view.findViewById(R.id.view_course_ware);
            divider = view.findViewById(R.id.view_divide);
            qrCodeAskLayout = view.findViewById(R.id.layout_qr_code_ask);
            askQuestionView = view.findViewById(R.id.view_ask_question);
            qrCodeView = (ImageView) view.findViewById(R.id.view_qr_code);
            draftArea = (TextView) view.findViewById(R.id.view_student_draft_area);
        }
    }

    public interface OnAskClickListener {
        void onAskClick();
    }

    /**
     * Returns null for null input; otherwise it returns a copy turned by the given degrees through
     * a Matrix, without filtering.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (null == bitmap) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap newBitmap;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (newBitmap.equals(bitmap)) {

        }
        return newBitmap;
    }

    /**
     * Builds a white RGB_565 canvas with the target aspect ratio that is large enough for the
     * bitmap in its limiting dimension, and draws the bitmap unscaled at the top-left. For
     * example, a 500x1000 bitmap against 800x580 takes the else branch: h = max(1000, 580) = 1000
     * and w = (int)(1000 * 800/580) = 1379, so the page sits at the left with a white band on the
     * right. A bitmap smaller than the target in both dimensions gets a canvas of at least
     * 800x580.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int bitmapWidth, int bitmapHeight, int width, int height) {
        int w = width;
        int h = height;
        float ratio = (float) w / h;
        float bitmapRatio = (float) bitmapWidth / bitmapHeight;
        if (bitmapRatio > ratio) {
            w = bitmapWidth > width ? bitmapWidth : width;
            h = (int) (w / ratio);
        } else {
            h = bitmapHeight > height ? bitmapHeight : height;
            w = (int) (h * ratio);
        }

        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        canvas.setBitmap(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return newBitmap;
    }


    /**
     * Post-processes each loaded page: rotate by its rotation, pad to 800:580, then fit the
     * result to the view.
     */
    class ImageLoadListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Post-processing needs a laid-out view and a non-empty bitmap. Any failed guard
            // returns early, and the bitmap is then neither rotated, recycled nor replaced.
            if (view == null || loadedImage == null) {
                return;
            }

            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }
            int bitmapWidth = loadedImage.getWidth();
            int bitmapHeight = loadedImage.getHeight();

            if (bitmapWidth == 0 || bitmapHeight == 0) {
                return;
            }

            Bitmap displayBitmap = null;
            // The tag is the page position stored in instantiateItem, and it selects the matching
            // track for its rotation.
            int position = (Integer) view.getTag();
            CourseNoteTrack note = courseWares.get(position);
            int rotation = note.getRotation();

            // rotation 0 to 3 selects a turn of 0, 90, 180 or 270 degrees. Any other value shows
            // the page unturned.
            switch (rotation) {
                case 0:
                default: {
                    displayBitmap = loadedImage;
                    break;
                }
                case 1: {
                    displayBitmap = rotateBitmap(loadedImage, 90);
                    break;
                }
                case 2: {
                    displayBitmap = rotateBitmap(loadedImage, 180);
                    break;
                }
                case 3: {
                    displayBitmap = rotateBitmap(loadedImage, 270);
                    break;
                }
            }

            int w = displayBitmap.getWidth();
            int h = displayBitmap.getHeight();
            // The bitmap's own dimensions are passed so that padding is computed after rotation,
            // when width and height may have swapped.
            Bitmap scaledBitmap = scaleBitmap(displayBitmap, w, h, 800, 580);

            // For rotation 0 or an out-of-range value, displayBitmap is loadedImage itself, and
            // skipping it here avoids recycling the same bitmap twice.
            if (displayBitmap != loadedImage) {
                displayBitmap.recycle();
            }

            loadedImage.recycle();


            Size originSize = new Size(800, 580);
            Size imageModelSize = new Size(viewWidth, viewHeight);
            // The final size comes from SizeUtil.fitSize, using the 800x580 reference size and the
            // view's measured size.
            Size size = SizeUtil.fitSize(originSize, imageModelSize);

            // Filtering is on for a smoother downscale, and only the fitted bitmap stays alive
            // once the padded one is recycled.
            Bitmap fittedBitmap = Bitmap.createScaledBitmap(scaledBitmap, size.width, size.height, true);

            scaledBitmap.recycle();
            ((ImageView) view).setImageBitmap(fittedBitmap);
        }

    }

    private void loadQrCode(final ViewHolder holder) {
        // The callback captures this page's holder, and the returned URL is loaded into that
        // holder's QR-code view.
        QrCodeUploader.uploadQrCode(roomId, new QrCodeUploader.QrCodeCallback() {
            @Override
            public void onQrCodeUrl(String qrCodeUrl) {
                ImageLoader.getInstance(context).display(qrCodeUrl, holder.qrCodeView);
            }
        });
    }

    /**
     * Every optional view is hidden first, then pageType picks the extras. 4 shows the QR-code
     * ask panel and fetches the code, 5 shows the divider and draft area, and any other value
     * shows none.
     */
    private void bindView(CourseNoteTrack noteTrack, final ViewHolder holder) {
        int pageType = noteTrack.getPageType();
        holder.qrCodeAskLayout.setVisibility(View.GONE);
        // The shadow is applied on every bind, even when the ask panel stays hidden.
        ShadowHelper.getInstance(context)
                .applyShadow(holder.qrCodeAskLayout, 1.0f, 4.0f, ContextCompat
                        .getColor(context, R.color.shadow_color), Color.WHITE);
        holder.divider.setVisibility(View.GONE);
        holder.draftArea.setVisibility(View.GONE);

        switch (pageType) {
            case 4: {
                holder.qrCodeAskLayout.setVisibility(View.VISIBLE);
                loadQrCode(holder);
                break;
            }
            case 5: {
                holder.divider.setVisibility(View.VISIBLE);
                holder.draftArea.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * The track argument is not used. The ask view forwards taps to the adapter's listener, which
     * is read at tap time and skipped when null.
     */
    private void bindClick(CourseNoteTrack noteTrack, ViewHolder holder) {
        holder.askQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAskClick();
                }
            }
        });
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setOnAskClickListener(OnAskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the list reference only. After notifyDataSetChanged, getItemPosition makes the pager
     * rebuild every page.
     */
    public void setData(List<CourseNoteTrack> data) {
        this.courseWares = data;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it detaches the
        // whole page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return courseWares == null ? 0 : courseWares.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is reported as gone, so a data change always recreates pages instead
        // of keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with a null root ignores the layout's root params; the container applies its
        // own defaults in addView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_course_ware_item, null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        CourseNoteTrack noteTrack = courseWares.get(position);
        // ImageLoadListener reads this tag to find the track whose rotation applies to the loaded
        // image.
        viewHolder.courseWareImage.setTag(position);

        bindView(noteTrack, viewHolder);
        bindClick(noteTrack, viewHolder);

        // The page URL is passed as the image URI.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(noteTrack.getPageUrl(),
                viewHolder.courseWareImage, displayOptions, new ImageLoadListener());
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the key object for each page.
        return view == object;
    }

}
