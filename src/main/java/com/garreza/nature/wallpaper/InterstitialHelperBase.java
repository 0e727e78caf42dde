/*
 * Base for interstitial ad helpers, which runs a caller's action at a point chosen by the subclass
 * and signals AdLoader when each interstitial attempt ends. show stores the action, and
 * getPendingActionMode decides whether it runs before showing, right after show, when the ad is
 * shown, or also when the ad fails. Subclasses report results through onAdShown and onAdFailed.
 * The static fields hold state shared by every helper, including an audio item captured by
 * AudioServiceReceiver.
 */
package com.garreza.nature.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static Context appContext;
    private Runnable pendingAction;
    boolean shouldShow = true;
    static boolean awaitingAudioItem;
    static AudioItem pendingAudioItem;
    static AudioServiceReceiver audioReceiver;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * When the broadcast's state extra names Paused while awaitingAudioItem is set, it stores
         * the parcelable item in pendingAudioItem and clears the flag. As a result, only the first
         * such pause after the flag is raised is captured.
         */
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String stateStr = intent.getStringExtra("");
                AudioPlayerService.State state = AudioPlayerService.State.valueOf(stateStr);
                switch (state) {
                    case Paused:
                        if (InterstitialHelperBase.awaitingAudioItem) {
                            InterstitialHelperBase.pendingAudioItem = intent.getParcelableExtra("");
                            InterstitialHelperBase.awaitingAudioItem = false;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    protected void onDismissed() {
    }

    /**
     * Clears the action after running it, so later calls for the same show are no-ops.
     */
    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    protected abstract int getPendingActionMode();

    protected abstract boolean isLoaded();

    protected abstract boolean isReady();

    protected abstract boolean canShowAd(Activity activity);

    protected abstract void load();

    /**
     * Runs the stored action only in the ON_SHOWN and ON_SHOWN_OR_FAILED modes. The finished
     * signal is sent in every mode.
     */
    protected final void onAdShown() {
        if (getPendingActionMode() == PendingActionMode.ON_SHOWN || getPendingActionMode() == PendingActionMode.ON_SHOWN_OR_FAILED) {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }

    protected final void onAdFailed() {
        // Under ON_SHOWN the action is not run here and stays stored.
        if (getPendingActionMode() == PendingActionMode.ON_SHOWN_OR_FAILED) {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }

    /**
     * Returns whether an ad was ready to show. With AFTER_SHOW and a ready ad, the action runs at
     * once and true is returned. With ON_SHOWN and no ready ad, the action also runs at once,
     * because no ad will call onAdShown, and false is returned.
     */
    public final boolean show(Runnable onDismissed) {
        boolean willShow;
        this.pendingAction = onDismissed;
        if (getPendingActionMode() == PendingActionMode.BEFORE_SHOW) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }
        willShow = isReady();
        if (!(willShow) || getPendingActionMode() == PendingActionMode.AFTER_SHOW) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }
        return willShow;
    }
}
