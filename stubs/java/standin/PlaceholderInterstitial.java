// Stand-in for an ad SDK's interstitial (nend, i-mobile, AdMob and AppLovin extend it): load()
// reports success on the main looper; show() is a plain Dialog, a coloured box with the ad's name,
// whose dismissal is the ad's close (with the activity finishing or gone, it closes at once).
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class PlaceholderInterstitial {
    public interface Listener {
        void onLoaded();
        void onClosed();
    }

    private final Activity activity;
    private final String label;
    private final int color;
    private Listener listener;

    protected PlaceholderInterstitial(Activity activity, String label, int color) {
        this.activity = activity;
        this.label = label;
        this.color = color;
    }

    public void load(final Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onLoaded();
            }
        });
    }

    public void show() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onClosed();
            return;
        }
        TextView box = new TextView(activity);
        box.setText(label);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(color);
        box.setMinimumWidth(300);
        box.setMinimumHeight(250);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(box);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                listener.onClosed();
            }
        });
        dialog.show();
    }
}
