package com.obvino.common;

/**
 * Measures the time elapsed since start() and shows times as hours:minutes:seconds.
 */
public class Stopwatch {

    /**
     * This starts counting at construction, so getTime works even without start().
     */
    private long startTime = System.currentTimeMillis();

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds since start.
     */
    public long getTime() {
        return System.currentTimeMillis() - startTime;
    }

    public String getHMS() {
        return getHMS(getTime());
    }

    /**
     * Formats milliseconds as h:mm:ss, e.g. 3723000 gives "1:02:03".
     */
    public String getHMS(long millis) {
        long seconds = millis / 1000;
        long m = (seconds / 60) % 60;
        long s = seconds % 60;
        // Hours are neither padded nor limited to 24: 90000000 gives "25:00:00".
        return (seconds / 3600) + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
    }
}
