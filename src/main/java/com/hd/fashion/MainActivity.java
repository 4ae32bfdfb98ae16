/*
 * Builds a layered picture inside a frame layout that holds several image views and a text view.
 * Each picker is started for a result with its own request code. onActivityResult then loads the
 * returned path into the matching image view through the shared image loader, and a later pick
 * replaces an earlier one. Saving renders the whole frame layout into one bitmap, so the file
 * holds exactly the views as they are drawn.
 */
package com.hd.fashion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.nameart.dpandstatus.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * The editor. Started with "text_path" (the text itself) or with "image_path" and "crop_path" (a
 * file path or a URL; the cropped one is shown). The border, sticker and texture pickers change
 * the picture; save writes it as a PNG into the album folder and opens the share screen, whose
 * RESULT_OK finishes this screen with RESULT_OK. Back leaves without saving.
 */
public class MainActivity extends LocalBaseActivity {
    /**
     * These request codes let onActivityResult tell which screen answered; they only need to
     * differ from each other.
     */
    private static final int REQUEST_BORDER = 501;
    private static final int REQUEST_STICKER = 502;
    private static final int REQUEST_TEXTURE = 503;
    private static final int REQUEST_SHARE = 504;

    private String logTag = getClass().getSimpleName();
    private ImageLoader imageLoader;
    private FrameLayout canvasLayout;
    private ImageView textureView;
    private ImageView pictureView;
    private ImageView stickerView;
    private ImageView borderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        imageLoader = ImageLoader.getInstance();

        canvasLayout = findViewById(R.id.lay_canvas);
        textureView = findViewById(R.id.img_texture);
        pictureView = findViewById(R.id.img_picture);
        stickerView = findViewById(R.id.img_sticker);
        borderView = findViewById(R.id.img_border);
        // The text view is kept only as a local: it is set or hidden once here and never changed
        // later.
        TextView textView = findViewById(R.id.txt_text);

        // With no extras at all, the text view keeps its layout state and no picture is loaded.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String text = getIntent().getStringExtra("text_path");
            if (text != null) {
                Logger.debug(logTag, "text_path:" + text);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
            }
            // Only the cropped file is displayed; image_path is merely logged.
            String cropPath = getIntent().getStringExtra("crop_path");
            if (cropPath != null) {
                Logger.debug(logTag, "crop_path:" + cropPath);
                Logger.debug(logTag, "image_path:" + getIntent().getStringExtra("image_path"));
                imageLoader.displayImage(toImageUri(cropPath), pictureView);
            }
        }

        findViewById(R.id.btn_border).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithAd(getActivityContext(), new Intent(getActivityContext(), BorderActivity.class), REQUEST_BORDER);
            }
        });
        findViewById(R.id.btn_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithAd(getActivityContext(), new Intent(getActivityContext(), StickerActivity.class), REQUEST_STICKER);
            }
        });
        findViewById(R.id.btn_texture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithAd(getActivityContext(), new Intent(getActivityContext(), TextureActivity.class), REQUEST_TEXTURE);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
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

    /**
     * A plain file path gets the "file://" scheme the image loader needs; "assets://", "file://"
     * and http addresses are returned unchanged.
     */
    private String toImageUri(String path) {
        return path.startsWith("/") ? "file://" + path : path;
    }

    /**
     * Draws the canvas into a PNG in the album folder, adds it to the media store and opens the
     * share screen with it.
     */
    private void saveImage() {
        try {
            // The bitmap takes the layout's current size, so the layout must already be measured.
            // A zero width or height makes createBitmap throw, and the catch turns that into the
            // save-failed message.
            Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
            // draw renders the layout together with all its children, so every visible layer ends
            // up in the file.
            canvasLayout.draw(new Canvas(bitmap));

            File folder = AppUtils.getSaveFolder();
            if (!folder.exists()) {
                // mkdirs also creates any missing parent folders.
                folder.mkdirs();
            }
            File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
            AppUtils.savePng(bitmap, file);
            // Recycling frees the pixels as soon as they are written; the bitmap must not be used
            // after this line.
            bitmap.recycle();
            Logger.debug(logTag, "saved:" + file.getAbsolutePath());
            ((MyApplication) getApplication()).refreshGalleryQuietly(file);

            // The share screen gets the saved file's absolute path and a flag saying it was opened
            // from the editor.
            Intent intent = new Intent(getActivityContext(), ShareActivity.class);
            intent.putExtra("image_uri", file.getAbsolutePath());
            intent.putExtra("from_main", true);
            startActivityWithAd(getActivityContext(), intent, REQUEST_SHARE);
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(getActivityContext(), getString(R.string.msg_save_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a cancelled share leaves the picture as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SHARE) {
            // The share screen's done button: back to home with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else if (data != null) {
            if (requestCode == REQUEST_BORDER && data.getStringExtra("border_path") != null) {
                Logger.debug(logTag, "border_path:" + data.getStringExtra("border_path"));
                imageLoader.displayImage(toImageUri(data.getStringExtra("border_path")), borderView);
            } else if (requestCode == REQUEST_STICKER && data.getStringExtra("sticker_path") != null) {
                Logger.debug(logTag, "sticker_path:" + data.getStringExtra("sticker_path"));
                imageLoader.displayImage(toImageUri(data.getStringExtra("sticker_path")), stickerView);
            } else if (requestCode == REQUEST_TEXTURE && data.getStringExtra("texture_path") != null) {
                Logger.debug(logTag, "texture_path:" + data.getStringExtra("texture_path"));
                imageLoader.displayImage(toImageUri(data.getStringExtra("texture_path")), textureView);
            }
        }
    }
}
