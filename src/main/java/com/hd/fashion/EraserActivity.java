/*
 * Decodes the incoming image, makes a mutable ARGB_8888 copy and hands it to an inner view that
 * both draws and edits it. The view keeps a matrix that fits the bitmap into its own size, plus
 * the inverse of that matrix. Touches are mapped through the inverse into bitmap pixels and drawn
 * as clearing lines onto a canvas that wraps the bitmap. Done saves that same edited bitmap as a
 * PNG in the cache folder, so the cleared pixels stay transparent.
 */
package com.hd.fashion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.nameart.dpandstatus.R;

import java.io.File;

/**
 * Shows the picture from "image_uri" (the cropped file); touching it rubs parts out to
 * transparent. Done writes a PNG and returns RESULT_OK with "erase_path" (that file). Back
 * cancels.
 */
public class EraserActivity extends LocalBaseActivity {
    private String logTag = getClass().getSimpleName();
    private EraseView eraseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        String imagePath = getIntent().getStringExtra("image_uri");
        Logger.debug(logTag, "image_uri:" + imagePath);
        Bitmap bitmap = AppUtils.decodeImage(imagePath);
        if (bitmap == null) {
            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_fail_to_load_image));
            finish();
            return;
        }

        // A Canvas can only draw into a mutable bitmap, and ARGB_8888 has the alpha channel that
        // cleared pixels need; a decoded bitmap may be neither, hence the copy.
        eraseView = new EraseView(getActivityContext(), bitmap.copy(Bitmap.Config.ARGB_8888, true));
        ((FrameLayout) findViewById(R.id.lay_eraser)).addView(eraseView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btn_erase_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    private void saveImage() {
        try {
            File file = new File(getCacheDir(), "erase_" + System.currentTimeMillis() + ".png");
            // This is the bitmap the strokes were drawn into, so the file holds every erase, and
            // PNG keeps its transparency.
            AppUtils.savePng(eraseView.bitmap, file);
            Logger.debug(logTag, "erase_path:" + file.getAbsolutePath());

            Intent intent = new Intent();
            intent.putExtra("erase_path", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_save_failed));
        }
    }

    /**
     * Draws the bitmap fitted and centred; a finger clears round strokes of it along its path.
     */
    private static class EraseView extends View {
        private final Bitmap bitmap;
        /**
         * This canvas wraps the bitmap itself, so drawing on it changes the same pixels that are
         * shown and saved.
         */
        private final Canvas bitmapCanvas;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final float brushSize;
        private float lastX, lastY;

        EraseView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            bitmapCanvas = new Canvas(bitmap);
            // CLEAR mode makes the covered pixels fully transparent instead of painting a colour.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setStyle(Paint.Style.STROKE);
            clearPaint.setStrokeCap(Paint.Cap.ROUND);
            // Converts 24 dp to screen pixels, for example 72 px at a density of 3.
            brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // CENTER fits the whole bitmap and centres it. A 2000x1000 bitmap in a 1000x1000 view
            // is scaled by 0.5 and shifted 250 px down.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // The inverse turns view points into bitmap points. With a 0.5 scale it doubles
            // lengths, so a 72 px brush becomes 144 bitmap pixels.
            matrix.invert(inverse);
            // The brush keeps its on-screen size whatever the picture's scale.
            clearPaint.setStrokeWidth(inverse.mapRadius(brushSize));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // On DOWN the last point is set to the touch itself, so the first line has zero
            // length, and the round cap turns it into a dot.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = point[0];
                lastY = point[1];
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                // Joining each event to the one before gives a continuous stroke even when MOVE
                // events arrive far apart.
                bitmapCanvas.drawLine(lastX, lastY, point[0], point[1], clearPaint);
                lastX = point[0];
                lastY = point[1];
                invalidate();
            }
            // Returning true keeps the gesture's later events coming to this view.
            return true;
        }
    }
}
