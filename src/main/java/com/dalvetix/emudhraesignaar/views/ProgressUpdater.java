/*
 * Polls the consent screen's media player about every 10 ms and sets the seek bar to the
 * percentage played. It keeps looping until stop() sets a flag that the loop checks on each pass.
 */
package com.dalvetix.emudhraesignaar.views;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.util.CryptoUtils;

import java.util.concurrent.atomic.AtomicBoolean;

class ProgressUpdater implements Runnable {

    private AtomicBoolean stopped;

    final AadhaarConsent consent;

    ProgressUpdater(AadhaarConsent consent) {
        this.consent = consent;
        stopped = new AtomicBoolean(false);
    }


    @Override
    public void run() {
        while (!stopped.get()) {
            // The cast to double keeps the fraction: 1500 ms of 3000 ms gives 0.5, so progress is
            // 50, where integer division would give 0.
            AadhaarConsent.getSeekBar(consent).setProgress((int) (((double) AadhaarConsent.getMediaPlayer(consent)
                    .getCurrentPosition() / AadhaarConsent.getMediaPlayer(consent).getDuration()) * 100));
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                CryptoUtils.showToast(consent, consent.getResources().getString(R.string.msg_exception));
            }
        }
    }

    public void stop() {
        stopped.set(true);
    }

}
