package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Covers the screen with an invisible overlay dialog while locked.
 */
public class HomeKeyLocker {

    private OverlayDialog mOverlayDialog;

    //Evitar utilizar boton home
    public void lock(Activity activity) {
        // Only one overlay at a time; a repeated lock is a no-op.
        if (mOverlayDialog == null) {
            mOverlayDialog = new OverlayDialog(activity);
            mOverlayDialog.show();
        }
    }

    //Usado para el home
    public void unlock() {
        if (mOverlayDialog != null) {
            mOverlayDialog.dismiss();
            // Cleared so a later lock creates a new overlay.
            mOverlayDialog = null;
        }
    }

    private static class OverlayDialog extends AlertDialog {
        public OverlayDialog(Activity activity) {
            super(activity, R.style.OverlayDialog);

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            attrs.dimAmount = 0.0f;
            // Zero size and no dimming make the overlay invisible.
            attrs.width = 0;
            attrs.height = 0;
            attrs.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(attrs);
            // The 0xFFFFFF mask also clears every other flag in those bits; only the two listed
            // stay set.
            getWindow().setFlags(0
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    , 0xFFFFFF);

            if (Build.VERSION.SDK_INT >= 26) {
                getWindow().addFlags(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }

            setOwnerActivity(activity);
            // The back key cannot dismiss it; only unlock does.
            setCancelable(false);
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            FrameLayout view = new FrameLayout(this.getContext());
            view.setBackgroundColor(0x00000000);
            this.setContentView(view);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent ev) {
            // Consumes every touch that reaches the dialog.
            return true;
        }
    }
}
