// Stand-in for the Vungle publisher SDK's VunglePub: video ads are an outside service that this device does
// not reach. An ad is always playable, and playAd() shows nothing: it tells the registered listeners, on
// the calling thread, that an ad started and ended, fully watched. Written from the app's callers
// (BankActivity, HomeActivity, CategoryActivity, MainActivity); only the members they use.
package com.vungle.publisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    /** The length this stand-in reports for its (unshown) video. */
    static final int VIDEO_MILLIS = 30000;

    private static final VunglePub INSTANCE = new VunglePub();

    private final List<EventListener> listeners = new ArrayList<>();

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public synchronized void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public synchronized void clearEventListeners() {
        listeners.clear();
    }

    public boolean isAdPlayable() {
        return true;
    }

    public void playAd() {
        List<EventListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (EventListener listener : current) {
            listener.onAdStart();
        }
        for (EventListener listener : current) {
            listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
            listener.onAdEnd(true, false);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
