/*
 * Carries page counters for a client: current, total and since-reset counts plus the last reset
 * time. Instances are immutable and can be parsed from a comma-separated string, with all -1
 * values standing for no data.
 */
package scanclient.model.notification;

import scanclient.util.StringUtils;

/**
 * Used to notify clients of updated page counts.
 */
public class PageCountNotification extends UserNotification {

    private final int pageCount;
    private final int totalPageCount;
    private final int resetPageCount;
    private final long lastResetTime;

    /**
     * Argument order differs from field order: lastResetTime is third and resetPageCount fourth.
     */
    public PageCountNotification(int pageCount, int totalPageCount, long lastResetTime, int resetPageCount) {
        this.pageCount = pageCount;
        this.totalPageCount = totalPageCount;
        this.lastResetTime = lastResetTime;
        this.resetPageCount = resetPageCount;
    }

    @Override
    public UserNotificationType getType() {
        return UserNotificationType.PAGE_COUNT;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public int getResetPageCount() {
        return resetPageCount;
    }

    public long getLastResetTime() {
        return lastResetTime;
    }

    /**
     * Expects pageCount,totalPageCount,lastResetTime,resetPageCount; "12,340,900,5" gives counts
     * 12, 340 and 5 with reset time 900. With limit 4 any extra commas stay in the last part and
     * make parseInt fail, and fewer than four parts throws ArrayIndexOutOfBoundsException.
     */
    public static PageCountNotification fromString(String s) {
        if (StringUtils.nullOrEmpty(s)) {
            return PageCountNotification.empty();
        }
        String[] parts = s.split(",", 4);
        return new PageCountNotification(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Long.parseLong(parts[2]), Integer.parseInt(parts[3]));
    }

    public static PageCountNotification empty() {
        return new PageCountNotification(-1, -1, -1, -1);
    }
}
