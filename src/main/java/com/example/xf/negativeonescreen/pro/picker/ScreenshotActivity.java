/*
 * Takes one screenshot through MediaProjection and lets the user crop, save or share it. The user
 * first marks up the screen or picks crop mode. Tapping finish asks for capture permission, and
 * onActivityResult then mirrors the display into imageReader. Half a second later captureFrame
 * copies the newest frame into bitmap, cuts it to the crop rectangle if needed, and animates it to
 * the centre over a darkening backdrop. Save and share write bitmap as a JPEG and end the
 * activity.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.ImageUtils;
import com.example.xf.negativeonescreen.pro.util.Toaster;
import com.example.negativeonescreen.pro.widget.CropView;
import com.example.negativeonescreen.pro.widget.ScribbleView;

import java.nio.ByteBuffer;

public class ScreenshotActivity extends Activity implements View.OnClickListener
{
    private LinearLayout operateLayout1, operateLayout2;
    private ScribbleView paintView;
    private CropView cropView;
    private ImageView imageView;

    private TextView paintTextView, finishView, cropTextView, cancelTextView, shareTextView, saveTextView;

    private MediaProjectionManager projectionManager;
    /**
     * onActivityResult never checks this code and acts on any OK result.
     */
    private int resultRequestCode = 1;
    private int screenWidth, screenHeight, screenDensity;
    private boolean cropMode;
    private ImageReader imageReader;
    private MediaProjection mediaProjection;
    /**
     * resultCode and resultData are kept from the permission result so createProjection can build
     * the projection from them.
     */
    private int resultCode;
    private Intent resultData;

    /**
     * Holds the captured, possibly cropped frame that save and share write out. It stays null
     * until captureFrame has run.
     */
    private Bitmap bitmap;

    /* Layout event */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        findViews();

        bindClicks();
    }

    private void findViews()
    {
        operateLayout1 = findViewById(R.id.ll_operate1);
        operateLayout2 = findViewById(R.id.ll_operate2);
        paintView = findViewById(R.id.paint_view);
        cropView = findViewById(R.id.crop_view);
        imageView = findViewById(R.id.iv_image);
        paintTextView = findViewById(R.id.tv_paint);
        finishView = findViewById(R.id.tv_finish);
        cropTextView = findViewById(R.id.tv_crop);
        cancelTextView = findViewById(R.id.tv_cancle);
        shareTextView = findViewById(R.id.tv_share);
        saveTextView = findViewById(R.id.tv_save);

        // 录屏配置
        projectionManager =
                (MediaProjectionManager) getApplication().getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);
        WindowManager windowManager =
                (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Capture size is the default display size in pixels. The reader holds up to 2 RGBA_8888
        // frames, matching the ARGB_8888 bitmap built in captureFrame.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
    }

    private void bindClicks()
    {
        paintTextView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        cropTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        shareTextView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Any onStop finishes the activity, so it never comes back from the background holding an
        // old capture.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The captured bitmap is already copied out, so the reader's buffers can go.
        imageReader.close();
    }

    /* Screen capture */

    private void createMirror()
    {
        // The virtual display renders into imageReader's surface at the screen's own size and
        // density.
        mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight,
                screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(),
                null, null);
    }

    private void captureFrame()
    {
        Image image = imageReader.acquireLatestImage();
        // No frame queued yet: there is nothing to show, as with a null bitmap below.
        if (image == null)
        {
            mediaProjection.stop();
            finish();
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Buffer rows can be wider than the image. With width 1080, pixelStride 4 and rowStride
        // 4352, rowPadding is 32 bytes. The temporary bitmap is therefore 1088 pixels wide to take
        // the raw copy, and the next createBitmap cuts it back to 1080.
        int rowPadding = rowStride - pixelStride * width;
        bitmap =
                Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        image.close();

        // Stopping the projection right after the first copy means only one frame is ever taken.
        mediaProjection.stop();

        if (bitmap == null)
        {
            finish();
            return;
        }

        if (cropMode)
        {
            int[] pixels = new int[width];
            // Only the top row is scanned. Zero pixels count as empty side bands: contentLeft
            // becomes the first non-zero column and contentRight the last. If the whole row is zero, the
            // values stay 0 and width.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, 1); // 截去两边黑色区域
            int contentLeft = 0, contentRight = width;
            for (int i = 0; i < pixels.length; i++)
                if (pixels[i] != 0)
                {
                    contentLeft = i;
                    break;
                }
            for (int i = pixels.length - 1; i >= 0; i--)
            {
                if (pixels[i] != 0)
                {
                    contentRight = i;
                    break;
                }
            }

            // These factors map crop-view coordinates to bitmap pixels. With contentLeft 40,
            // contentRight 1040 and a crop view 1080 wide, px is 1000/1080 ≈ 0.926, so a crop
            // rectangle starting at 100 begins at pixel 40 + 92 = 132. The vertical factor uses
            // the full height, since no bands are removed vertically.
            float px = (contentRight - contentLeft) * 1.f / cropView.getMeasuredWidth() * 1.f;
            float py = bitmap.getHeight() * 1.f / cropView.getMeasuredHeight() * 1.f;
            RectF cropRect = cropView.getCropRect();
            bitmap =
                    Bitmap.createBitmap(bitmap, (int) (contentLeft + cropRect.left * px),
                            (int) (cropRect.top * py), (int) (cropRect.width() * px),
                            (int) (cropRect.height() * py));

            // The image view starts where the crop rectangle sat on screen, and the animation
            // below moves it from there.
            imageView.setTranslationX(cropRect.left);
            imageView.setTranslationY(cropRect.top);
        }

        imageView.setImageBitmap(bitmap);

        final float ix = imageView.getTranslationX(), iy = imageView.getTranslationY();
        // The distance from the current translation to a centred position uses integer division. A
        // 1080-wide view with a 500-wide bitmap gives (1080 - 500) / 2 = 290, minus the current
        // translation.
        final float px = (cropView.getMeasuredWidth() - bitmap.getWidth()) / 2 - ix;
        final float py = (cropView.getMeasuredHeight() - bitmap.getHeight()) / 2 - iy;
        // The second action bar starts below the crop view's bottom and slides up to its laid-out
        // place as p goes from 0 to 1.
        operateLayout2.setTranslationY(cropView.getMeasuredHeight() - operateLayout2.getTop());
        operateLayout2.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float p = (float) animation.getAnimatedValue();
                imageView.setTranslationX(ix + px * p);
                imageView.setTranslationY(iy + py * p);
                operateLayout2.setTranslationY((cropView.getMeasuredHeight() - operateLayout2.getTop())
                        * (1 - p));
                // Alpha rises from 0 to 255 with RGB 0, so at p = 0.5 the color is 0x7F000000, a
                // half-transparent black.
                getWindow().getDecorView().setBackgroundColor((int) (255 * p) << 24 | 0);
            }
        });
        valueAnimator.start();
    }

    public void startCapture()
    {
        if (mediaProjection == null)
            createProjection();
        createMirror();
    }

    public void createProjection()
    {
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK)
            return;
        this.resultCode = resultCode;
        this.resultData = data;

        // The first action bar and crop frame are hidden before mirroring starts. The drawing view
        // stays visible until the delayed task, so the markup can appear in the mirrored frame.
        operateLayout1.setVisibility(View.INVISIBLE);
        cropView.setVisibility(View.INVISIBLE);

        // 捕接帧
        startCapture();

        // 记录屏幕帧任务
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                paintView.setVisibility(View.INVISIBLE);
                // The 500 ms delay gives the virtual display time to queue a frame. If none is
                // there, captureFrame stops and finishes.
                captureFrame();
            }
        }, 500);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.tv_paint:
            cropMode = false;
            cropView.setVisibility(View.INVISIBLE);
            break;
        case R.id.tv_finish:
            // Capture begins only after the system permission screen returns OK; see
            // onActivityResult.
            startActivityForResult(projectionManager.createScreenCaptureIntent(),
                    resultRequestCode);
            break;
        case R.id.tv_crop:
            cropMode = true;
            cropView.setVisibility(View.VISIBLE);
            break;
        case R.id.tv_cancle:
            finish();
            break;
        case R.id.tv_save:
        case R.id.tv_share:
            // Both save and share write a timestamped .jpg under the screenshot folder, show its
            // path and ask the media scanner to index it. Share then also opens the file.
            String path =
                    ImageUtils.saveBitmap(bitmap, PathConstants.ROOT_PATH + "screenshot/",
                            System.currentTimeMillis() + ".jpg");
            Toaster.showShort(getString(R.string.save_to) + path);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + path)));
            if (v.getId() == R.id.tv_share)
                startActivity(CommonUtils.createOpenFileIntent(path));
            finish();
            break;
        }
    }
}
