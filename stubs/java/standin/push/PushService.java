package standin.push;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the push service that hands the app its channel id, which can't be had here.
 * Once started, it binds this install and hands back a new channel id, as the service does, on
 * the main thread.
 */
public class PushService {

    public interface OnBindListener {
        void onBind(String channelId);
    }

    public static void start(final OnBindListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBind(UUID.randomUUID().toString().replace("-", ""));
            }
        });
    }
}
