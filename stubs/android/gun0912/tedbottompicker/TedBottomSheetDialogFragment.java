// Stand-in for TedBottomPicker (gun0912.ted:tedbottompicker), which no registry serves: own code, written from the
// app's callers.
package gun0912.tedbottompicker;

import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * The picker: instead of the library's bottom sheet of thumbnails it opens the system's image chooser (GET_CONTENT,
 * image/*), reports the picked image and removes itself.
 */
public class TedBottomSheetDialogFragment extends Fragment {

    OnImageSelectedListener listener;

    private final ActivityResultLauncher<String> chooser =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) chooser.launch("image/*");
    }

    private void onPicked(Uri uri) {
        if (uri != null && listener != null) listener.onImageSelected(uri);
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }
}
