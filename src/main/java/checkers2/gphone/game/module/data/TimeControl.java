/*
 * Countdown clock in milliseconds, advanced by the caller through reduceMS, with a once-per-second
 * tick callback and a time-up callback.
 */
package checkers2.gphone.game.module.data;

public class TimeControl {
    private int timeLeftMS;
    /**
     * Time left at the last tick; a tick fires once 1000 ms have passed since then.
     */
    private int oldTimeLeftMS;
    private Runnable timeUpListener;
    private Runnable tickListener;

    public TimeControl(int timeMS) {
        setTimeMS(timeMS);
        timeUpListener = null;
        tickListener = null;
    }

    public void setTimeUpListener(Runnable timeUpListener) {
        this.timeUpListener = timeUpListener;
    }

    public void setTickListener(Runnable tickListener) {
        this.tickListener = tickListener;
    }

    public void setTimeMS(int timeMS) {
        timeLeftMS = timeMS;
        oldTimeLeftMS = timeMS;
    }

    public int getTimeMS() {
        return timeLeftMS;
    }

    public void reduceMS(float elapseMS) {
        // The compound assignment truncates to int: 5000 minus 16.7 gives 4983.
        timeLeftMS -= elapseMS;
        // A single 2500 ms step fires only one tick.
        if (oldTimeLeftMS - timeLeftMS >= 1000) {
            oldTimeLeftMS = timeLeftMS;
            if (tickListener != null) tickListener.run();
        }
        // After clamping to 0, any later positive elapse goes below zero again and fires time-up
        // again.
        if (timeLeftMS < 0) {
            timeLeftMS = 0;
            if (timeUpListener != null) timeUpListener.run();
        }
    }

    public void increaseMS(int timeMS) {
        timeLeftMS += timeMS;
    }

    public void timeDelay() {
        // Raises the clock to a 10 s floor and also resets the tick baseline.
        if (timeLeftMS < 10000) setTimeMS(10000);
    }

    public String toString() {
        // Example: 125400 ms becomes 125 s, which gives "02:05".
        int timeSec = timeLeftMS / 1000;
        String min = String.format("%02d", timeSec / 60);
        String sec = String.format("%02d", timeSec%60);
        return (min + ":" + sec);
    }

    public static String toString(int timeMS) {
        int timeSec = timeMS / 1000;
        String min = String.format("%02d", timeSec / 60);
        String sec = String.format("%02d", timeSec%60);
        return (min + ":" + sec);
    }
}
