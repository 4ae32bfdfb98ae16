/*
 * Decodes the image named by the incoming path, shows it in an image view and lays a square frame
 * view over it, sized once layout has placed the picture. Dragging moves the frame only through
 * its translation. Done inverts the image view's matrix to map the frame back into bitmap pixels,
 * clips that region to the bitmap, cuts it out and writes it into the cache folder. The bitmap
 * field and the image matrix are shared by the sizing step and the crop, so both work in the same
 * coordinates.
 */
package com.hd.fashion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.nameart.dpandstatus.R;

import java.io.File;

/**
 * Shows the picture from "image_uri" (a file path) with a square crop frame the user can drag.
 * Done writes the framed part to a PNG and returns RESULT_OK with "crop_path" (that file) and
 * "image_path" (the original). Back cancels.
 */
public class CropActivity extends LocalBaseActivity {
    private String logTag = getClass().getSimpleName();
    private String imagePath;
    private Bitmap bitmap;
    private ImageView cropImageView;
    private View frameView;
    /**
     * These hold the finger position at ACTION_DOWN and the frame's translation at that moment.
     * Each MOVE adds the finger's travel to the start translation, so the frame keeps its offset
     * under the finger instead of jumping to it.
     */
    private float touchX, touchY, startTranslationX, startTranslationY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        imagePath = getIntent().getStringExtra("image_uri");
        Logger.debug(logTag, "image_uri:" + imagePath);
        bitmap = AppUtils.decodeImage(imagePath);
        if (bitmap == null) {
            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_fail_to_load_image));
            finish();
            return;
        }

        cropImageView = findViewById(R.id.img_crop);
        cropImageView.setImageBitmap(bitmap);
        frameView = findViewById(R.id.view_crop_frame);
        // After layout: a square of 80% of the shown picture's shorter side, centred on it.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                // Mapping the bitmap's bounds through the image matrix gives the picture's
                // rectangle on screen. For example, if a 1000x500 bitmap is shown at 400x200, then
                // side = 200 × 0.8 = 160.
                RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                cropImageView.getImageMatrix().mapRect(shown);
                int side = (int) (Math.min(shown.width(), shown.height()) * 0.8f);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                params.width = side;
                params.height = side;
                frameView.setLayoutParams(params);
                // The top-left translation puts the frame's centre on the picture's centre; a
                // centre of (200,150) with side 160 gives (120,70).
                frameView.setTranslationX(shown.centerX() - side / 2f);
                frameView.setTranslationY(shown.centerY() - side / 2f);
            }
        });
        frameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are screen-based, so they stay steady while the frame moves
                // under the finger; view-local coordinates would shift with every translation.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    startTranslationX = v.getTranslationX();
                    startTranslationY = v.getTranslationY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setTranslationX(startTranslationX + event.getRawX() - touchX);
                    v.setTranslationY(startTranslationY + event.getRawY() - touchY);
                }
                // Returning true consumes the gesture, so the MOVE events that follow keep
                // arriving here.
                return true;
            }
        });

        findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    /**
     * Maps the frame back onto the bitmap, keeps the part inside the picture and returns it.
     */
    private void cropImage() {
        try {
            // The frame's rectangle is built from its translation and size in view coordinates;
            // the inverse image matrix then maps it into bitmap pixels.
            RectF frame = new RectF(frameView.getTranslationX(), frameView.getTranslationY(),
                    frameView.getTranslationX() + frameView.getWidth(), frameView.getTranslationY() + frameView.getHeight());
            Matrix inverse = new Matrix();
            cropImageView.getImageMatrix().invert(inverse);
            inverse.mapRect(frame);
            // Rounds to whole pixels. When the rectangle partly overlaps the bitmap, intersect
            // clips it in place, so a frame half off the picture keeps only the overlapping part.
            Rect area = new Rect(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right), Math.round(frame.bottom));
            // A frame dragged off the picture crops nothing, so the whole picture is kept.
            if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                area.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            // The area is never empty here, because it was either clipped to a real overlap or
            // reset to the full bitmap, so its width and height are positive.
            Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());

            // A timestamped name in the cache folder gives each crop its own file.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
            AppUtils.savePng(cropped, file);
            Logger.debug(logTag, "crop_path:" + file.getAbsolutePath());

            Intent intent = new Intent();
            intent.putExtra("crop_path", file.getAbsolutePath());
            intent.putExtra("image_path", imagePath);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // On any failure the screen stays open with a message, and no result is set.
            Logger.logException(e);
            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_save_failed));
        }
    }
}
