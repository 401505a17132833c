/*
 * Shows one image, given by the "image_url" intent extra, full screen under a toolbar and lets the
 * user save it from the menu. onCreate loads the URL with Glide, showing a placeholder from
 * ImageHelper while loading. When the load ends with a BitmapDrawable, the request listener stores
 * its bitmap in the shared field. The save menu item reads that field: while it is null only an
 * error toast appears; otherwise checkPermissionAndSave asks Dexter for write permission and saves
 * the bitmap under the URL's base name with a "jpg" extension.
 */
package com.zallavan.livedramb.activities;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.storage.ImageHelper;
import com.zallavan.livedramb.util.PermissionRationale;
import com.zallavan.livedramb.util.WindowUtils;

import org.apache.commons.io.FilenameUtils;

public class FullScreenActivity extends AppCompatActivity {
    /**
     * Written by the Glide listener when the image is ready. It is null until then and stays null
     * if loading fails, if no URL extra was given, or if the drawable is not a BitmapDrawable.
     */
    private Bitmap bitmap = null;
    /**
     * Base name of the image URL with folders and extension removed, e.g. "pics/cat.png" gives
     * "cat". It is used both to look up the placeholder and as the saved file name, and stays null
     * without a URL extra.
     */
    private String imageFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_full_screen);
        // Must follow setContentView, because the toolbar is looked up in the inflated layout.
        setupToolbar();

        ImageView mImageView = findViewById(R.id.photo_view);

        // Without this extra nothing is loaded, the view stays empty and bitmap stays null, so
        // saving always shows the error toast.
        if (getIntent().getStringExtra("image_url") != null) {
            String url = getIntent().getStringExtra("image_url");
            imageFileName = FilenameUtils.getBaseName(url);

            RequestBuilder<Drawable> requester = Glide.with(this).load(url);

            DrawableTransitionOptions options = new DrawableTransitionOptions();
            options.transition(R.anim.fade_in);

            // The placeholder is looked up by the same base name and "jpg", with ic_image_default
            // passed as the fallback drawable.
            requester
                    .transition(options)
                    .placeholder(ImageHelper.loadCircularDrawable(this, imageFileName, "jpg", R.drawable.ic_image_default))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's own handling; bitmap
                            // is not touched.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only a BitmapDrawable yields a bitmap to save; any other drawable
                            // type leaves it unset.
                            if (resource instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                bitmap = bitmapDrawable.getBitmap();
                            }
                            // Returning false lets Glide go on to set the drawable on the
                            // ImageView; true would mean the listener consumed it and the view
                            // would not be updated.
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mImageView);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_full_screen__menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The toolbar's up arrow arrives as android.R.id.home and acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.save_to_gallery) {
            // bitmap is still null while the image loads or after a failed load, so saving is
            // refused with a toast instead of asking for permission.
            if (bitmap != null) {
                checkPermissionAndSave();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
            }
        }

        // Every item, including unknown ids, is reported as handled.
        return true;
    }

    private void checkPermissionAndSave() {
        // onSameThread makes Dexter call the listener on the calling thread, so the toast and save
        // run on the UI thread here.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_image_saved_success), Toast.LENGTH_SHORT).show();
                        ImageHelper.saveImageToExternalStorage(getApplicationContext(), bitmap, imageFileName, "jpg");
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }


                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The token is handed on so the pending request can be continued or
                        // cancelled once the rationale has been shown.
                        PermissionRationale.showPermissionRationale(FullScreenActivity.this, token);
                    }
                }).onSameThread().check();
    }

    private void setupWindow() {
        Window window = getWindow();
        // The status and navigation bar colour setters exist only from API 21, and they take
        // effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }
        // Runs on every API level and is given the current orientation.
        WindowUtils.setupBackground(getApplicationContext(), window, getResources().getConfiguration().orientation);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The up arrow is shown while the app icon in the bar is hidden.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }
}
