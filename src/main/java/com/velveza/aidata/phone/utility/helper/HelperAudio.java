package com.velveza.aidata.phone.utility.helper;

/**
 * Converts between a player's position and the seek bar's 0-100 progress.
 */
public class HelperAudio {

    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
