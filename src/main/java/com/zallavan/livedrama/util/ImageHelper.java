/*
 * Reads, reshapes, caches, saves and uploads images. loadBitmap and its circular and drawable
 * wrappers read "img_" + name + "." + ext from an app-private directory, falling back to a
 * resource id, and saveImageToStorage writes that same path, so the two work as a local cache.
 * loadImage passes that cached drawable to Glide's Y call, fetches the url, and on a bitmap result
 * writes it back through saveImageToStorage. saveImageExternal writes the same file name under a
 * path built from the external pictures directory, which loadBitmap never reads. uploadImage
 * shrinks a bitmap to JPEG, Base64-encodes it and POSTs it through Volley, reporting the outcome
 * as an ImageUploaded event.
 */
package com.zallavan.livedrama.util;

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
import com.zallavan.livedrama.chat.model.event.ImageUploaded;
import com.zallavan.livedrama.helper.ActivityUtils;
import com.zallavan.livedrama.helper.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageHelper {

    /**
     * scanFile takes an array, so the single path is wrapped; no MIME types or completion callback
     * are passed.
     */
    private static void scanMedia(Context context, String path) {
        final String[] allPaths = new String[1];
        File file = new File(path);
        allPaths[0] = file.toString();
        // Ask the media scanner to index the file.
        MediaScannerConnection.scanFile(
            context,
            allPaths,
            null,
            null
        );
    }

    /**
     * Keeps only the pixels inside an oval spanning the whole bitmap, so a non-square input gives
     * an ellipse. The input is recycled and must not be used afterwards.
     */
    private static Bitmap toCircle(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        // The canvas starts fully transparent, so pixels outside the oval stay see-through.
        canvas.drawARGB(0, 0, 0, 0);

        // Only the oval's opaque alpha matters; with SRC_IN the next draw keeps source pixels just
        // where that oval was painted.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return result;
    }

    public static Bitmap loadCircularBitmap(Context context, String filename, String ext, int defaultImg) {
        Bitmap image = loadBitmap(context, filename, ext, defaultImg);
        // The bitmap from loadBitmap is recycled inside toCircle; only the returned copy is
        // usable.
        return toCircle(image);
    }

    public static Drawable loadDrawable(Context context, String filename, String ext, int defaultImg) {
        Bitmap image = loadBitmap(context, filename, ext, defaultImg);
        return new BitmapDrawable(context.getResources(), image);
    }

    public static Bitmap loadBitmap(Context context, String filename, String ext, int defaultImg) {
        // Uses the same naming as saveImageToStorage: filename "42" with ext "jpg" reads
        // img_42.jpg from the private directory.
        String finalFilename = "img_" + filename + "." + ext;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("dramalive3", Context.MODE_PRIVATE);
        try {
            File f = new File(directory, finalFilename);
            // Only a missing file falls back to defaultImg; a file that exists but cannot be
            // decoded makes decodeStream return null.
            return BitmapFactory.decodeStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            return BitmapFactory.decodeResource(context.getResources(), defaultImg);
        }
    }

    /**
     * AppUtils.isBlank returns true for a null or blank string, so this branch runs only for a
     * non-blank url.
     */
    public static void loadImage(Activity activity, final Context context, String url, final String filename, int defaultImg, final ImageView imgView) {
        if (!AppUtils.isBlank(url) &&
                imgView != null &&
                ActivityUtils.isContextAlive(activity)) {
            // Keeps everything after the last dot, so a url ending in photo.png gives "png". With
            // no dot, lastIndexOf is -1 and the whole url is kept.
            final String ext = url.substring(url.lastIndexOf(".") + 1);
            m.a.a.a("kira_test: ext: %s", ext);

            Glide.with(activity)
                    .load(url)
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .Y(ImageHelper.loadDrawable(context, filename, ext, defaultImg))
                    .D0(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's usual path.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (!StringUtils.isEmpty(filename) && resource instanceof BitmapDrawable) {
                                // Only a BitmapDrawable is saved; other drawables, such as animated GIFs, are skipped.
                                Bitmap image = ((BitmapDrawable) resource).getBitmap();
                                if (context != null) {
                                    ImageHelper.saveImageToStorage(context, image, filename, ext);
                                }
                            }
                            // Returning false lets Glide still put the resource into imgView.
                            return false;
                        }
                    })
                    .j()
                    .into(imgView);
        } else if (imgView != null) {
            // For a blank url or a dead activity, the default resource is shown directly, without
            // Glide.
            imgView.setImageResource(defaultImg);
        }
    }

    public static void saveImageExternal(Context context, Bitmap image, String imageName, String extension) {
        // The file name matches the private cache, but loadBitmap never looks in this directory.
        imageName = "img_" + imageName + "." + extension;
        // Get the app's external pictures directory path
        String storagePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "dramalive3";

        // Create a file to save the image
        File dir = new File(storagePath);
        boolean isDirectoryExist = dir.exists();
        if (!isDirectoryExist) {
            isDirectoryExist = dir.mkdirs();
        }
        // If the directory cannot be made, nothing is written and no scan runs.
        if (isDirectoryExist) {
            File file = new File(dir, imageName);
            String absolutePath = file.getAbsolutePath();

            try {
                OutputStream fOut = new FileOutputStream(file);
                // Only the exact lowercase "png" selects PNG. Any other extension, including
                // "PNG", is written as JPEG at quality 100.
                if (extension.equals("png")) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                }else{
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                }
                fOut.close();
            } catch (Exception e){

            }

            // The scan runs even when the write above threw, since the catch swallows the
            // exception.
            ImageHelper.scanMedia(context, absolutePath);
        }
    }

    public static void saveImageToStorage(Context context, Bitmap image, String imageName, String extension) {
        // Catches Throwable, so nothing raised while saving reaches the caller, which may be a
        // Glide callback.
        try {
            if (context != null) {
                String finalFilename = "img_" + imageName + "." + extension;
                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("dramalive3", Context.MODE_PRIVATE);
                boolean isDirectoryExist = directory.exists();
                if (!isDirectoryExist) {
                    isDirectoryExist = directory.mkdirs();
                }
                if (isDirectoryExist) {
                    File file = new File(directory, finalFilename);
                    String absolutePath = file.getAbsolutePath();


                    try {
                        OutputStream fOut = new FileOutputStream(file);
                        if (extension.equals("png")) {
                            image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        }else{
                            image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        }
                        fOut.close();
                    } catch (Exception e){
                        m.a.a.a("kira_test: saveImageToStorage Exception: %s", e.getMessage());
                    }

                    // The media scanner is also asked to index this app-private file.
                    ImageHelper.scanMedia(context, absolutePath);
                }
            }
        } catch (Throwable e) {
            m.a.a.a("xmpp: saveImageToStorage: error = %s", e.getMessage());
        }
    }

    public static void uploadImage(final Context context,
            Bitmap bitmap,
            final String type,
            final String filename,
            final String url) {

        // A new RequestQueue is created for every upload.
        final RequestQueue rq = Volley.newRequestQueue(context);
        JSONObject jsonBody = new JSONObject();

        // Quality starts at 90 and drops by 10 while the output exceeds 25,000 bytes. If 90 gives
        // 60,000 bytes, 80 gives 40,000 and 70 gives 24,000, quality 70 is sent; at 10 the image
        // is sent whatever its size.
        int quality = 90;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // lower the JPEG quality until the image is at most 25 KB or quality reaches 10
        while(baos.size() > 25 * 1000 && quality > 10) {
            quality = quality - 10;
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // Base64.DEFAULT wraps its output with line breaks, and they are sent as part of the
        // string.
        final String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        try {
            jsonBody.put("name", filename);
            jsonBody.put("image", imageEncoded);
            jsonBody.put("type", type);
        } catch (JSONException e) {
            m.a.a.a("xmpp: uploadImage: error %s", e.getMessage());
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
            response -> {
                // The event holds type next to "success", which tells uploads of different types
                // apart.
                EventBus.getDefault().n(new ImageUploaded(type, "success"));
                // Clears this per-call queue's cache once the server has answered.
                rq.getCache().clear();
            },
            error -> {
                EventBus.getDefault().n(new ImageUploaded(type, "error"));
                m.a.a.a("xmpp: uploadImage: volleyError %s",error.getMessage());
            });
        // The request is asynchronous: the method returns at once, and the result arrives only
        // through the ImageUploaded event.
        rq.add(postRequest);
    }

}
