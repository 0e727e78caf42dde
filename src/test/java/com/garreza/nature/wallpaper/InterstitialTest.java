/*
 * Tests InterstitialHelperBase through a subclass whose readiness is fixed and whose pending
 * action is itself, so its run count shows when the action fired. Finished flows are counted as
 * AdLoader log entries, compared before and after. Other tests cover ActivityLauncher going
 * through an interstitial, the audio receiver's static handoff fields and Glide's decode format.
 */
package com.garreza.nature.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /** An interstitial whose mode and readiness a test sets; it counts the runs of its action. */
    private static final class Interstitial extends InterstitialHelperBase implements Runnable {
        final int mode;
        final boolean ready;
        int runs;
        /**
         * This stays -1 until isReady is first called. It then holds the run count at that moment,
         * which shows whether the action ran before or after the ready check.
         */
        int runsBeforeReadyCheck = -1;

        Interstitial(int mode, boolean ready) {
            this.mode = mode;
            this.ready = ready;
        }

        @Override
        public void run() {
            runs++;
        }

        @Override
        protected int getPendingActionMode() {
            return mode;
        }

        @Override
        protected boolean isReady() {
            runsBeforeReadyCheck = runs;
            return ready;
        }

        @Override
        protected boolean isLoaded() {
            return ready;
        }

        @Override
        protected boolean canShowAd(Activity activity) {
            return ready;
        }

        @Override
        protected void load() {
        }
    }

    /**
     * Counts every AdLoader log entry so far. Tests read it before and after a step to get how
     * many flows finished.
     */
    private static int finishedCount() {
        return ShadowLog.getLogsForTag("AdLoader").size();
    }

    @Test
    public void launchOpensTheScreenThroughTheInterstitial() throws Exception {
        Activity home = Screens.launch();
        int finished = finishedCount();
        Intent gallery = new Intent(home, Gallery129589.class);
        ActivityLauncher.start(home, gallery);
        // The very same Intent object must be started, so the launcher passes it on unchanged.
        assertSame(gallery, shadowOf(home).getNextStartedActivity());
        assertEquals(finished + 1, finishedCount());
    }

    @Test
    public void eachModeRunsTheActionOnceAtItsMomentAndTellsTheAdLoader() {
        Interstitial before = new Interstitial(PendingActionMode.BEFORE_SHOW, true);
        int finished = finishedCount();
        assertTrue(before.show(before));
        // BEFORE_SHOW: the action has already run once when isReady is asked.
        assertEquals(1, before.runsBeforeReadyCheck);
        assertEquals(finished + 1, finishedCount());

        Interstitial after = new Interstitial(PendingActionMode.AFTER_SHOW, true);
        assertTrue(after.show(after));
        // AFTER_SHOW: the action has not run at the ready check but has run once when show
        // returns, and onAdShown does not run it again.
        assertEquals(0, after.runsBeforeReadyCheck);
        assertEquals(1, after.runs);
        after.onAdShown();
        assertEquals(1, after.runs);

        Interstitial shown = new Interstitial(PendingActionMode.ON_SHOWN, true);
        shown.show(shown);
        // ON_SHOWN ignores a failure and runs the action once, on the first onAdShown only.
        shown.onAdFailed();
        assertEquals(0, shown.runs);
        shown.onAdShown();
        shown.onAdShown();
        assertEquals(1, shown.runs);

        Interstitial failed = new Interstitial(PendingActionMode.ON_SHOWN_OR_FAILED, true);
        failed.show(failed);
        assertEquals(0, failed.runs);
        // ON_SHOWN_OR_FAILED also runs the action on a failure.
        failed.onAdFailed();
        assertEquals(1, failed.runs);

        Interstitial notReady = new Interstitial(PendingActionMode.ON_SHOWN, false);
        // When the ad is not ready, show answers false and the action still runs, straight away.
        assertFalse(notReady.show(notReady));
        assertEquals(1, notReady.runs);
        // The five flows log eight AdLoader entries in all. The test fixes only that total, not
        // how it splits between the flows.
        assertEquals(finished + 8, finishedCount());
    }

    @Test
    public void audioReceiverStoresOnlyTheFirstPausedItemAfterItIsArmed() {
        Intent paused = new Intent("").putExtra("", AudioPlayerService.State.Paused.name());
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem earlier = new AudioItem();

        // Not armed: a paused broadcast leaves the pending item as it is.
        InterstitialHelperBase.pendingAudioItem = earlier;
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        assertSame(earlier, InterstitialHelperBase.pendingAudioItem);

        // Armed: the next paused broadcast clears the flag and replaces the pending item, which
        // ends up null here.
        InterstitialHelperBase.awaitingAudioItem = true;
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
        assertNull(InterstitialHelperBase.pendingAudioItem);

        // Once the flag is cleared, later broadcasts change nothing.
        InterstitialHelperBase.pendingAudioItem = earlier;
        receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
        assertSame(earlier, InterstitialHelperBase.pendingAudioItem);
    }

    @Test
    public void glideInitializedInTheAppDecodesInArgb8888() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Reads Glide's private decodeFormat field by reflection, so the test depends on that
        // field name.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(glide, "decodeFormat"));
    }
}
