// Stand-in for TedBottomPicker (gun0912.ted:tedbottompicker), which no registry serves: own code, written from the
// app's callers.
package gun0912.tedbottompicker;

import androidx.fragment.app.FragmentActivity;

/** Lets the user pick one image and hands its Uri to the listener. */
public class TedBottomPicker {

    private final FragmentActivity activity;

    private TedBottomPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static TedBottomPicker with(FragmentActivity activity) {
        return new TedBottomPicker(activity);
    }

    public void show(TedBottomSheetDialogFragment.OnImageSelectedListener listener) {
        TedBottomSheetDialogFragment picker = new TedBottomSheetDialogFragment();
        picker.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(picker, TedBottomSheetDialogFragment.class.getName()).commitAllowingStateLoss();
    }
}
