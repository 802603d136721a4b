/*
 * Lets the user edit two lighting schedule entries, one for switching on and one for switching
 * off, each with a time and a set of weekdays, and returns them to the calling activity. The
 * starting values arrive as intent extras and are copied into fields. From there they are shown in
 * the two time labels, the weekday toggle rows and one shared time picker. Tapping a time label
 * chooses which entry the picker edits, and each picker change is written into that entry's fields
 * and label. Save packs the fields, the weekday masks read back from the toggles and two summary
 * strings from ScheduleFormatter into a result intent, then finishes.
 */
package com.velvalia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.bluguard.ximpleeye1.gcm.R;

/** The class <code>ActivityLightingSchedule</code> is derived from {@link Activity} and
 * provides a screen for editing the on/off lighting schedule.
 */

public class ActivityLightingSchedule extends Activity {
    private static final String TAG = "LightingSchedule";
    /**
     * In each week mask, bit n is set when the nth ToggleButton in that day row is checked;
     * children that are not toggles take no bit.
     */
    private int onHour, onMinute, onWeekMask, offHour, offMinute, offWeekMask;
    /**
     * editingOff chooses which entry the shared picker writes into: false means the on entry, true
     * the off entry.
     */
    private boolean onEnabled, offEnabled, editingOff;
    private TextView onTimeText, offTimeText;
    private TimePicker timePicker;
    private LinearLayout onDaysLayout, offDaysLayout;
    private ScheduleFormatter scheduleStore;
    private Button saveButton;
    private String onScheduleText, offScheduleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleStore = new ScheduleFormatter();
        bindViews();
        // Views must be bound first, because readIntentExtras writes the incoming values straight
        // into them.
        readIntentExtras();
    }

    // ---- view setup ----

    private void bindViews() {
        setContentView(R.layout.modify_lighting_schedule);
        onDaysLayout = (LinearLayout) findViewById(R.id.llRepeatWeekdayOn);
        offDaysLayout = (LinearLayout) findViewById(R.id.llRepeatWeekdayOff);
        onTimeText = (TextView) findViewById(R.id.tvScheduleOnTime);
        offTimeText = (TextView) findViewById(R.id.tvScheduleOffTime);
        timePicker = (TimePicker) findViewById(R.id.repeatWeekdayTimePicker);
        saveButton = (Button) findViewById(R.id.advtimeScheduleBtnSave);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        onEnabled   = intent.getBooleanExtra("onenabled", false);
        onHour      = intent.getIntExtra("onHour", 0);
        onMinute    = intent.getIntExtra("onMin", 0);
        onWeekMask  = intent.getIntExtra("onWeek", 0);
        offEnabled  = intent.getBooleanExtra("offenabled", false);
        offHour     = intent.getIntExtra("offHour", 0);
        offMinute   = intent.getIntExtra("offMin", 0);
        offWeekMask = intent.getIntExtra("offWeek", 0);

        // The formatter gets the incoming times before any label is formatted through it.
        scheduleStore.setSchedule(this, onHour, onMinute, offHour, offMinute);

        applyWeekMask(onWeekMask, onDaysLayout);
        applyWeekMask(offWeekMask, offDaysLayout);
        setTimeValues(false, onHour, onMinute);
        setTimeValues(true, offHour, offMinute);
        // editingOff is still false here, so the on label is highlighted and the picker starts at
        // the on time.
        updateTimeViews();

        // The change listener is attached only after updateTimeViews has set the picker, so the
        // start-up values do not trigger onTimePicked.
        timePicker.setIs24HourView(false);
        timePicker.setOnTimeChangedListener(timeChangedListener);
        onTimeText.setOnClickListener(timeClickListener);
        offTimeText.setOnClickListener(timeClickListener);
        saveButton.setOnClickListener(saveClickListener);
    }

    // ---- listeners ----

    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any other clicked view, in practice the on label, switches the picker back to the on
            // entry.
            editingOff = (view.getId() == R.id.tvScheduleOffTime);
            updateTimeViews();
        }
    };

    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hour, int minutes) {
            onTimePicked(hour, minutes);
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The formatter is refreshed with the times as edited, because the picker may have
            // changed them since onCreate.
            scheduleStore.setSchedule(ActivityLightingSchedule.this,
                    onHour, onMinute, offHour, offMinute);

            // readWeekMask calls appendDay for each checked day, so each row is read just before
            // the summary built from it: on days before buildStartSummary, off days before
            // buildEndSummary.
            onWeekMask = readWeekMask(onDaysLayout);
            onScheduleText = scheduleStore.buildStartSummary();
            offWeekMask = readWeekMask(offDaysLayout);
            offScheduleText = scheduleStore.buildEndSummary();

            Intent result = new Intent();
            result.putExtra("onenabled", onEnabled);
            result.putExtra("onHour", onHour);
            result.putExtra("onMin", onMinute);
            result.putExtra("onWeek", onWeekMask);
            result.putExtra("offenabled", offEnabled);
            result.putExtra("offHour", offHour);
            result.putExtra("offMin", offMinute);
            result.putExtra("offWeek", offWeekMask);
            result.putExtra("scheduleOfLightingOn", onScheduleText);
            result.putExtra("scheduleOfLightingOff", offScheduleText);
            setResult(RESULT_OK, result);
            finish();
        }
    };

    // ---- internal helpers ----

    private void updateTimeViews() {
        // The entry not being edited is dimmed to 0.3 alpha with no elevation, and the active one
        // is raised so it stands out.
        onTimeText.setAlpha(editingOff ? 0.3f : 1f);
        onTimeText.setElevation(editingOff ? 0f : 4f);
        onTimeText.setTranslationZ(editingOff ? 0f : 12f);

        offTimeText.setAlpha(editingOff ? 1f : 0.3f);
        offTimeText.setElevation(editingOff ? 4f : 0f);
        offTimeText.setTranslationZ(editingOff ? 12f : 0f);

        // setCurrentHour reports the old minute through onTimeChanged, so the minute is read first.
        int minute = editingOff ? offMinute : onMinute;
        timePicker.setCurrentHour(editingOff ? offHour : onHour);
        timePicker.setCurrentMinute(minute);
    }

    /**
     * Example: if the row holds toggles off, on, on, bits 1 and 2 are set, so the mask is 6 and
     * appendDay is called with 1 and then 2.
     */
    private int readWeekMask(LinearLayout layout) {
        int mask = 0;
        int bit = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            try {
                ToggleButton toggle = (ToggleButton) layout.getChildAt(i);
                if (toggle != null) {
                    if (toggle.isChecked()) {
                        // The bit counter advances only for ToggleButton children, so other views
                        // in the row do not shift the day numbering.
                        mask |= (1 << bit);
                        scheduleStore.appendDay(bit);
                    }
                    bit++;
                }
            } catch (ClassCastException e) {
                // skip non-toggle views
            }
        }
        return mask;
    }

    /**
     * This is the reverse of readWeekMask. Mask 5 checks the first and third toggles and clears
     * the others, and bits above the number of toggles have no effect.
     */
    private void applyWeekMask(int mask, LinearLayout layout) {
        int bit = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            try {
                ToggleButton toggle = (ToggleButton) layout.getChildAt(i);
                if (toggle != null) {
                    toggle.setChecked((mask & (1 << bit)) != 0);
                    bit++;
                }
            } catch (ClassCastException e) {
                // skip non-toggle views
            }
        }
    }

    private void onTimePicked(int hour, int minutes) {
        setTimeValues(editingOff, hour, minutes);
    }

    /**
     * Both the field pair and its label are updated together, so the label always shows the time
     * that Save will return.
     */
    private void setTimeValues(boolean isOff, int hour, int minutes) {
        if (isOff) {
            offHour = hour;
            offMinute = minutes;
            offTimeText.setText(scheduleStore.formatTime(hour, minutes));
        } else {
            onHour = hour;
            onMinute = minutes;
            onTimeText.setText(scheduleStore.formatTime(hour, minutes));
        }
    }
}
