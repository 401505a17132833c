package com.zallavan.livedramb.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.DexterActivity;
import com.yalantis.ucrop.UCrop;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.storage.PrefManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

/** A signed-in user picks and crops a profile picture from the drawer header; it is uploaded and served back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImagePickerTest.ShadowFdImageDecoder.class)
public class ImagePickerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Robolectric's image decoder (no native graphics on every machine) lacks SDK 35's file form: the file is read as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowFdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
                throws IOException {
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    @Test
    public void profilePictureIsUploadedAndServed() throws Exception {
        DeviceRun.boot();
        SettingsStore.setActivationType(context, "FG");
        SettingsStore.saveFgModel(context, new FGModel("123456"));
        MyInfoModel me = new MyInfoModel("pic" + System.nanoTime(), "pic@mail.example", "Pic", "pw", "m", "", "");
        PrefManager.saveUserInfo(context, me);
        PrefManager.setLoggedIn(context, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        ((NavigationView) home.findViewById(R.id.nvView)).getHeaderView(0).findViewById(R.id.chooseimage_imageView).performClick();
        // the permission check runs in Dexter's own activity; then the image chooser, then the crop screen
        Robolectric.buildActivity(DexterActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        DeviceRun.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 3_000);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        DeviceRun.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 3_000);
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
            png.writeTo(out);
        }
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        String saved = context.getString(R.string.message_image_saved_success);
        DeviceRun.await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        HttpURLConnection served = (HttpURLConnection) new URL(me.getAvatarUrl()).openConnection();
        assertEquals(200, served.getResponseCode());
        try (InputStream in = served.getInputStream()) {
            assertEquals(0xFF, in.read()); // a JPEG, as the app encodes it
            assertEquals(0xD8, in.read());
        }
    }
}
