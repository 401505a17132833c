/*
 * Loads, shows, stores and uploads user images. Local copies live in the app-private "dramalive3"
 * directory as "img_<name>.<extension>", and loadBitmap and saveImageToStorage build that file
 * name the same way, so a bitmap saved under a name and extension is read back by the same pair.
 * loadImageInto shows the cached copy as Glide's placeholder while it fetches the URL, then writes
 * each fetched bitmap back to that cache. uploadImage shrinks a bitmap as a JPEG, sends it
 * Base64-encoded in a JSON POST through Volley, and reports the outcome as an ImageUploaded event
 * on the default EventBus.
 */
package com.zallavan.livedramb.storage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.zallavan.livedramb.chat.model.event.ImageUploaded;
import com.zallavan.livedramb.util.AppUtils;
import com.zallavan.livedramb.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ImageHelper {

    /**
     * Asks the media scanner to index the written file, passing no MIME type and no completion
     * callback, so the call returns without waiting for the scan.
     */
    private static void scanMediaFile(final Context context, final String path) {
        MediaScannerConnection
                .scanFile(context, new String[]{new File(path).toString()},
                        null, null);
    }

    /**
     * Crops bmp to an oval that fills its full bounds, so a square input gives a circle and a
     * non-square one gives an ellipse. The result is a new ARGB_8888 bitmap of the same size.
     */
    private static Bitmap toCircle(Bitmap bmp) {
        Bitmap circleBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas c = new Canvas(circleBitmap);

        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Initially transparent
        c.drawARGB(0, 0, 0, 0);

        // Only the paint's opaque alpha matters here: SRC_IN keeps the bitmap's colour wherever
        // the oval was drawn, so red never shows in the output.
        int color = Color.RED;
        paint.setColor(color);

        c.drawOval(rectF, paint);

        // With SRC_IN, source pixels survive only where the destination already has coverage,
        // which is the oval drawn just above; everything outside it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bmp, rect, rect, paint);

        // The input bitmap is recycled, so callers must not draw or read bmp after this call.
        bmp.recycle();

        return circleBitmap;
    }

    /**
     * Gives the circular crop of the cached image, or of the placeholder when no cached file
     * exists.
     */
    public static Bitmap loadCircularBitmap(Context context, String name, String extension, int placeHolderRes) {
        Bitmap originalBitmap = loadBitmap(context, name, extension, placeHolderRes);

        return toCircle(originalBitmap);
    }

    /**
     * Wraps the cached bitmap, or the placeholder, in a BitmapDrawable without cropping it.
     */
    public static Drawable loadCircularDrawable(Context context, String name, String extension, int placeHolderRes) {
        Bitmap originalBitmap = loadBitmap(context, name, extension, placeHolderRes);

        return new BitmapDrawable(context.getResources(), originalBitmap);
    }

    /**
     * Reads the cache file written by saveImageToStorage. A missing file makes FileInputStream
     * throw FileNotFoundException, and the placeholder resource is decoded instead.
     */
    public static Bitmap loadBitmap(Context context, String name, String extension, int placeHolderRes) {
        // Example: name "42" with extension "jpg" gives the file name "img_42.jpg".
        String fileName = "img_" + name + "." + extension;

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("dramalive3", Context.MODE_PRIVATE);

        try {
            File f = new File(directory, fileName);
            return BitmapFactory.decodeStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            return BitmapFactory.decodeResource(context.getResources(), placeHolderRes);
        }
    }

    /**
     * Shows the image at url in imageView and refreshes the local cache as a side effect. A blank
     * url, a null view or a dead activity skips loading; in those cases the placeholder resource
     * is set on the view when the view exists.
     */
    public static void loadImageInto(Activity activity, Context context, String url, String name, int placeholderRes, ImageView imageView) {
        if (MiscUtils.isBlank(url) || imageView == null || !AppUtils.isActivityAlive(activity)) {
            if (imageView != null) {
                imageView.setImageResource(placeholderRes);
            }

            return;
        }

        // Takes everything after the last dot as the extension, for example "jpg" from
        // ".../photo.jpg". Any query string stays attached, so ".../a.png?v=2" gives "png?v=2".
        // With no dot, lastIndexOf returns -1 and the whole URL becomes the extension.
        String extension = url.substring(url.lastIndexOf(".") + 1);
        Timber.d("dev_test: ext: %s", extension);

        // The current time as signature gives each call a new cache key, so Glide never reuses an
        // earlier result for this URL. The locally saved copy is shown as the placeholder while
        // the fetch runs.
        Glide.with(activity)
                .load(url)
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .placeholder(ImageHelper.loadCircularDrawable(context, name, extension, placeholderRes))
                .listener(new RequestListener<Drawable>() {

                    // Returning false lets Glide handle the failure itself, so the placeholder set
                    // above stays in the view.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    // Returning false lets Glide still put the resource into imageView after this
                    // callback has run.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only plain bitmap drawables are cached, and only when a name exists,
                        // because the name forms the cache file name that loadBitmap later reads.
                        if (!StringUtils.isEmpty(name) && resource instanceof BitmapDrawable) {
                            BitmapDrawable drawable = (BitmapDrawable) resource;
                            Bitmap bitmap = drawable.getBitmap();
                            if (context != null) {
                                ImageHelper.saveImageToStorage(context, bitmap, name, extension);
                            }
                        }

                        return false;
                    }
                })
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Writes the bitmap under the app's external pictures location with the same
     * "img_<name>.<extension>" naming, then asks the media scanner to index it. The scan is
     * requested even when compressing or writing fails, because the exception is swallowed.
     */
    public static void saveImageToExternalStorage(Context context, Bitmap finalBitmap, String name, String extension) {
        String fileName = "img_" + name + "." + extension;

        File myDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "dramalive3");

        boolean isDirectoryCreated = true;
        if (!myDir.exists()) {
            isDirectoryCreated = myDir.mkdirs();
        }

        if (isDirectoryCreated) {
            File file = new File(myDir, fileName);
            final String path = file.getAbsolutePath();

            try {
                OutputStream out = new FileOutputStream(file);
                // Only the exact lowercase "png" selects PNG; any other extension, including
                // "PNG", is written as JPEG at quality 100.
                if (extension.equals("png")) {
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.close();
            } catch (Exception e) {
            }

            scanMediaFile(context, path);
        }
    }

    /**
     * Writes the bitmap to the private "dramalive3" cache that loadBitmap reads. If the directory
     * cannot be created, nothing is written.
     */
    public static void saveImageToStorage(Context context, Bitmap avatar, String name, String extension) {
        if (context == null) {
            return;
        }

        // The outer Throwable catch also covers failures outside the inner stream block, such as a
        // null bitmap or extension, so this method logs them instead of throwing.
        try {
            String fileName = "img_" + name + "." + extension;

            ContextWrapper cw = new ContextWrapper(context);
            File myDir = cw.getDir("dramalive3", Context.MODE_PRIVATE);

            boolean isDirectoryCreated = true;
            if (!myDir.exists()) {
                isDirectoryCreated = myDir.mkdirs();
            }

            if (isDirectoryCreated) {
                File file = new File(myDir, fileName);
                final String path = file.getAbsolutePath();

                try {
                    OutputStream out = new FileOutputStream(file);
                    if (extension.equals("png")) {
                        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else {
                        avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    out.close();
                } catch (Exception e) {
                    Timber.d("dev_test: saveImageToStorage Exception: %s", e.getMessage());
                }

                // The media scan is requested even when the write above failed.
                scanMediaFile(context, path);
            }
        } catch (Throwable e) {
            Timber.d("xmpp: saveImageToStorage: error = %s", e.getMessage());
        }
    }

    /**
     * Sends the bitmap as Base64 JPEG inside a JSON POST. The result arrives on the Volley
     * callbacks as an ImageUploaded event that carries userId. A new RequestQueue is created on
     * every call.
     */
    public static void uploadImage(Context context, Bitmap bitmap, String userId, String imgB64, String uploadUrl) {
        RequestQueue queue = Volley.newRequestQueue(context);

        JSONObject object = new JSONObject();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

        byte[] imageBytes = baos.toByteArray();
        long size = baos.size();

        // Lower the JPEG quality step by step until the image is small enough
        int quality = 90;
        // Quality falls 90, 80, … down to 10, so there are at most eight recompressions. For
        // example, 60000 bytes at 90, 30000 at 80 and 20000 at 70 stops at 70. An image still
        // above 25000 bytes at quality 10 is sent as it is.
        while (size > 25000 && quality > 10) {
            quality -= 10;
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            imageBytes = baos.toByteArray();
            size = baos.size();
        }

        // Base64.DEFAULT inserts line breaks into the encoded string, and these become part of the
        // "image" value.
        String imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        try {
            // The fields are filled as written: "name" gets imgB64 and "type" gets userId.
            object.put("name", imgB64);
            object.put("image", imageString);
            object.put("type", userId);
        } catch (JSONException e) {
            Timber.d("xmpp: uploadImage: error %s", e.getMessage());
        }

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, uploadUrl, object,
                        response -> {
                            // Listeners receive "success" together with userId, and the queue's
                            // response cache is then cleared.
                            EventBus.getDefault().post(new ImageUploaded(userId, "success"));
                            queue.getCache().clear();
                        },
                        volleyError -> {
                            // Listeners receive "error" for any Volley failure, such as a timeout
                            // or an error status from the server.
                            EventBus.getDefault().post(new ImageUploaded(userId, "error"));
                            Timber.d("xmpp: uploadImage: volleyError %s", volleyError.getMessage());
                        });

        queue.add(jsonObjectRequest);
    }

}
