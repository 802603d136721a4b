/*
 * Builds schedule summaries such as "Mon/Fri 09:30" followed by the AM or PM string. The call
 * order is setSchedule first, to store the activity and the start and end times. Then appendDays
 * fills a shared day buffer from a weekday bitmask. Then buildStartSummary or buildEndSummary
 * trims the trailing slash, appends the time and empties the buffer. Because each build empties
 * the buffer, appendDays must run again before the second summary, or that summary falls back to
 * the please_setup string.
 */
package com.velvalia.main;

import android.app.Activity;

import com.bluguard.ximpleeye1.gcm.R;

public class ScheduleFormatter {
    private Activity activity;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private String startSummary;
    private String endSummary;

    /**
     * Holds day names, each ending in "/". The build methods consume and clear it.
     */
    private StringBuilder selectedDays = new StringBuilder("");

    public void setSchedule(Activity act, int startHour, int startMinute,int endHour, int endMinute) {
        this.activity = act;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    // bit n of activeDays marks weekday n, starting with Sunday
    public void appendDays (int activeDays) {
        int shift = 0;
        // Only bits 0 to 6 produce a day, because appendDay ignores higher positions. For example,
        // 34 (binary 100010) sets bits 1 and 5 and appends "Mon/Fri/".
        for(int i = 0; i < 13; i++) {
            if (((1 << shift) & activeDays) != 0)
                appendDay(shift);
            shift++;
        }
    }

    /**
     * With an empty buffer this returns the please_setup string. Otherwise "Mon/Fri/" becomes
     * "Mon/Fri" plus a space and the formatted start time.
     */
    public String buildStartSummary() {
        startSummary = activity.getString(R.string.please_setup);

        if (selectedDays.length() != 0) {
            selectedDays.delete(selectedDays.length() - 1, selectedDays.length());
            startSummary = selectedDays.append(" " + formatTime(startHour, startMinute)).toString();
            // Clearing here leaves nothing for buildEndSummary unless the days are appended again.
            selectedDays.delete(0, selectedDays.length());
        }
        return startSummary;
    }

    /**
     * Same steps as buildStartSummary, using the end hour and minute.
     */
    public String buildEndSummary() {
        endSummary = activity.getString(R.string.please_setup);
        if (selectedDays.length() != 0) {
            selectedDays.delete(selectedDays.length() - 1, selectedDays.length());
            endSummary = selectedDays.append(" " + formatTime(endHour, endMinute)).toString();
            selectedDays.delete(0, selectedDays.length());
        }
        return endSummary;
    }

    /**
     * Positions 0 to 6 run Sunday to Saturday. Any other value appends nothing.
     */
    public void appendDay(int position) {
        switch(position) {
            case 0:
                selectedDays.append("Sun/");
                break;
            case 1:
                selectedDays.append("Mon/");
                break;
            case 2:
                selectedDays.append("Tue/");
                break;
            case 3:
                selectedDays.append("Wed/");
                break;
            case 4:
                selectedDays.append("Thu/");
                break;
            case 5:
                selectedDays.append("Fri/");
                break;
            case 6:
                selectedDays.append("Sat/");
                break;
        }
    }

    /**
     * 12-hour form: hours from 12 get the PM suffix, the rest AM, and hour 0 or 12 shows as 12.
     * 13:05 becomes "01:05" plus PM, 0:30 "12:30" plus AM, and 9:30 "09:30" plus AM.
     */
    public String formatTime(int hour, int minute) {
        String h = twoDigits(hour % 12 == 0 ? 12 : hour % 12);
        String m = twoDigits(minute);
        return h + ":" + m + (hour >= 12 ? activity.getString(R.string.timeSchedulePM) : activity.getString(R.string.timeScheduleAM));
    }

    /**
     * Values 0 to 9 get a leading zero, so 5 becomes "05". Values of 10 and above are returned
     * unchanged.
     */
    private static String twoDigits(int n) {
        return (n >= 10) ? String.valueOf(n) : ("0" + String.valueOf(n));
    }
}
