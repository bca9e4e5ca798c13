package com.briravio.callrecorder.utils;

/**
 * Time and progress arithmetic for the recordings list and the player's seek bar.
 */
public class MediaUtilities {

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on. For example, 65,000 ms gives
     * "1:05" and 3,725,000 ms gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String secondsString = (seconds < 10) ? "0" + seconds : "" + seconds;
        if (hours > 0) {
            String minutesString = (minutes < 10) ? "0" + minutes : "" + minutes;
            return hours + ":" + minutesString + ":" + secondsString;
        }
        return minutes + ":" + secondsString;
    }

    /**
     * Played share of the recording as a whole percentage from 0 to 100, e.g. 30,000 of 120,000 ms
     * gives 25.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        long currentSeconds = currentDuration / 1000;
        long totalSeconds = totalDuration / 1000;
        Double percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    /**
     * Turns a seek bar position (0 to 100) back into a playback position in whole-second
     * milliseconds, e.g. 25 of 120,000 ms gives 30,000.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int totalSeconds = totalDuration / 1000;
        int currentSeconds = (int) ((((double) progress) / 100) * totalSeconds);
        return currentSeconds * 1000;
    }
}
