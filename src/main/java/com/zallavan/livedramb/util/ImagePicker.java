/*
 * Lets a screen pick one image and crop it before use. pickImage asks for storage permission, plus
 * camera permission when the device has any camera, then opens a bottom-sheet picker. The chosen
 * Uri goes to cropImage, which starts the crop screen and writes a JPEG into the app cache. The
 * crop result returns to the activity's onActivityResult under the same requestCode, which also
 * chooses the crop shape. The activity has to be a FragmentActivity, because the picker casts it.
 */
package com.zallavan.livedramb.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zallavan.livedramb.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class ImagePicker {
    /**
     * Opens the bottom-sheet picker on the activity. A null Uri from the listener is ignored, so
     * backing out of the picker does nothing.
     */
    private static void openGalleryForCrop(final Context context, final Activity activity, final int requestCode) {
        TedBottomPicker.with((FragmentActivity) activity).show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Uri uri) {
                if (uri != null) {
                    cropImage(context, activity, uri, requestCode);
                }
            }
        });
    }

    public static void pickImage(final Context context, final Activity activity, final int requestCode) {
        Timber.d("Mira_test: 1");
        // Camera permission is requested only when the device reports a camera; otherwise both
        // branches act the same. If any permission is denied, the flow ends silently. When a
        // rationale is needed, the shared dialog either continues or cancels the request.
        // onSameThread delivers the listener callbacks on the thread that called check.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                openGalleryForCrop(context, activity, requestCode);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(final List<PermissionRequest> permissions, final PermissionToken token) {
                            PermissionRationale.showPermissionRationale(activity, token);
                        }
                    }).onSameThread().check();
        } else {
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                openGalleryForCrop(context, activity, requestCode);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(final List<PermissionRequest> permissions, final PermissionToken token) {
                            PermissionRationale.showPermissionRationale(activity, token);
                        }
                    }).onSameThread().check();
        }
    }

    /**
     * Each crop writes to a new cache file named from a random number below 100000, the current
     * time in millis and "_image.jpg", such as 4213_<millis>__image.jpg, so crops rarely collide.
     * requestCode 1 gives a square crop capped at 200x200 px, 2 gives a 3:4 ratio, and any other
     * code keeps the crop screen's default ratios. The toolbar and status bar use the app's accent
     * colours.
     */
    private static void cropImage(Context context, Activity activity, Uri uri, int requestCode) {
        final String mCroppedFileName = String.format(
                "%d_%d_%s",
                new Random().nextInt(100000),
                Calendar.getInstance().getTimeInMillis(),
                "_image.jpg");

        File cacheDir = context.getCacheDir();
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(cacheDir, mCroppedFileName)));
        final UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.colorAccent));
        options.setToolbarColor(ContextCompat.getColor(context, R.color.colorAccent));
        options.setToolbarWidgetColor(ContextCompat.getColor(context, R.color.white_blue));
        if (requestCode == 1) {
            options.withMaxResultSize(200, 200);
            options.setAspectRatioOptions(0, new AspectRatio("", 1, 1));
        } else if (requestCode == 2) {
            options.setAspectRatioOptions(0, new AspectRatio("", 3, 4));
        }
        uCrop.withOptions(options).start(activity, requestCode);
    }
}
