/*
 * Lets the user search a P2P device's recorded events over a time range, page through the results,
 * delete selected events on the device, and download or play back one event. Requests go out
 * through sendIOCtrl_outer, and replies and connection changes come back through onRecvIOCtrlData
 * and updateAVInfo. Both repost them to the handler, whose switch on the message code runs on the
 * main thread and updates the shared events list, which the adapter renders. A search clears the
 * list and adds a loading footer that the next handler message removes; the scroll listener can
 * then offer a follow-up query that ends at the last listed event's time. A download sets
 * ActivityMain.liveViewMode to 3 until stopDownload, while a TimerRefresh tick recomputes the
 * speed and remaining-time text.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.DateFormat;
import com.jsw.sdk.general.Packet;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.IAVListener;
import com.jsw.sdk.p2p.device.IRecvIOCtrlListener;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.Ex_DayTime_t;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLListEventReq;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventListReq;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventReq;
import com.jsw.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventResq;
import com.jsw.sdk.ui.CompatDatePickerDialog;
import com.jsw.sdk.ui.CompatTimePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityEventList extends Activity implements TimerRefresh.IUpdate, IAVListener, IRecvIOCtrlListener {

    /**
     * Re-bound each time showSearchDialog inflates new dialog content; only its selected position
     * is read, when the search is confirmed.
     */
    private Spinner camSpinner;

    private Button startDateButton;
    private Button startTimeButton;
    private Button endDateButton;
    private Button endTimeButton;

    /**
     * Holds whichever dialog was built last (search, mobile-download tip, next page, delete
     * confirm or busy notice); the endFlag -1 branch dismisses it if it is still showing before
     * replacing it.
     */
    private DialogBuilder dialogBuilder;
    private ImageButton searchButton;
    private ImageButton delRecFileButton;
    private ImageButton delConfirmButton;
    private ImageButton delCancelButton;
    private ImageButton delSelAllButton;

    /**
     * Added by queryEvents and removed by the handler on any message, so it marks the span from
     * sending a request to the first reply or status message.
     */
    private View loadingFooter = null;
    private ListView eventListView = null;
    private EventListAdapter mEventAdapter;
    private LinearLayout barLayout;
    private ProgressDialog progressDialog = null;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm a", Locale.US);
    /**
     * True while the list is in delete mode: rows show checkboxes instead of download buttons, and
     * the handler keeps the search button disabled.
     */
    private volatile boolean isDelectEvent = false;
    /**
     * True only after select-all is toggled on and no checkbox has been unchecked since; it makes
     * the delete confirm send one range request instead of one request per event.
     */
    private volatile boolean m_bSelAll = false;

    /**
     * Camera index of the current search; it is kept across searches and reused for paging and for
     * the range delete.
     */
    private int camIndex = 0;
    /**
     * Taken from byte 9 of the latest event-list reply; 1 suppresses the next-page offer, and -1
     * (a 0xFF byte read as signed) brings up the busy dialog.
     */
    private int endFlag = 0;

    /**
     * Both calendars are recreated by each showSearchDialog call, and their zone is switched to
     * GMT once a search is confirmed.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * Position of the device in ActivityMain.devices, passed on to the playback screens; -1 when
     * the intent has no index.
     */
    private int devIndex = -1;
    private TextView systemNameText;
    private TextView filterText;

    private P2PDev p2pDev = null;

    private String tag = ActivityEventList.class.getSimpleName();
    private EventItem selectedEvent = null;
    private TimerRefresh timerRefresh = new TimerRefresh(this);
    /**
     * Backing list for the adapter; every row position, checkbox tag and download tag indexes into
     * it.
     */
    private List<EventItem> events = Collections.synchronizedList(new LinkedList<EventItem>());
    /**
     * Rows that were not selected for a per-item delete; they replace events once every delete
     * reply has arrived.
     */
    private LinkedList<EventItem> pendingEvents = null;
    /**
     * Number of per-item delete requests sent; delRespCount counts the replies received so far.
     */
    private int delCount = 0;
    private int delRespCount = 0;
    /**
     * Non-null only while a download is running; stopDownload nulls it, so a second call does not
     * dismiss the dialog or stop the timer again.
     */
    private DialogBuilder downloadDialog;
    private int timerCount = 0;
    /**
     * Packet total announced by the device when a download starts; the remaining-time estimate is
     * based on it.
     */
    private int totalPackets = 0;
    /**
     * Range of the last query; a select-all delete reuses it so the device removes the same span
     * that was listed.
     */
    private long query_time_start = 0;
    private long query_time_end = 0;
    private int datePickerTheme = 4;

    /**
     * Per-tick counter of progress messages, added to totalBytes and reset on every speed update;
     * totalKb sums per-tick rates and count counts ticks for the running average.
     */
    private long bytes = 0;
    private long totalBytes = 0;
    private long totalKb = 0;
    private long count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);
        // Keeps the screen on while this list is open, so long downloads and searches are not
        // interrupted by the display timing out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mEventAdapter = new EventListAdapter(this);
        eventListView = (ListView) this.findViewById(R.id.lstEventList);
        eventListView.setOnItemClickListener(itemClickListener);
        eventListView.setOnScrollListener(scrollListener);
        eventListView.setAdapter(mEventAdapter);

        barLayout = (LinearLayout) findViewById(R.id.layout_bar_text);
        searchButton = (ImageButton) findViewById(R.id.search_btn);
        delRecFileButton = (ImageButton) findViewById(R.id.del_recfile_btn);
        delConfirmButton = (ImageButton) findViewById(R.id.del_confirm_btn);
        delCancelButton = (ImageButton) findViewById(R.id.del_cancel_btn);
        delSelAllButton = (ImageButton) findViewById(R.id.del_selall_btn);
        searchButton.setOnClickListener(searchClickListener);
        delRecFileButton.setOnClickListener(delClickListener);
        delConfirmButton.setOnClickListener(confirmDelClickListener);
        delCancelButton.setOnClickListener(cancelDelClickListener);
        delSelAllButton.setOnClickListener(selAllClickListener);

        loadingFooter = getLayoutInflater().inflate(R.layout.loading_grid, null);

        systemNameText = (TextView) findViewById(R.id.txt_system_name);
        filterText = (TextView) findViewById(R.id.txt_filter);

        Intent intent = getIntent();
        // Both the non-negative check and the size check are needed; otherwise p2pDev stays null
        // and the activity finishes at once.
        devIndex = intent.getIntExtra("P2PDev_index", -1);
        if (devIndex >= 0 && ActivityMain.devices.size() > devIndex) {
            p2pDev = ActivityMain.devices.get(devIndex);
        }

        if (p2pDev != null) {

            // The title is built as the camera name followed by its device id in parentheses, for
            // example "Front(ABC123)".
            StringBuffer name = new StringBuffer(p2pDev.getCam_name()).append('(').append(p2pDev.getDev_id1()).append(')');
            systemNameText.setText(name.toString());
            // The listeners are registered before any request is sent, so the first replies
            // already reach the handler.
            p2pDev.regAVListener(this);
            p2pDev.regRecvIOCtrlListener(this);
            showSearchDialog();

            // Four zero bytes are sent with request type 5 as soon as the device is found.
            byte[] bData = new byte[4];
            Arrays.fill(bData, (byte) 0);
            p2pDev.sendIOCtrl_outer(5, bData, bData.length);

        } else {
            // Without a device there is nothing to query, so the screen closes.
            ActivityEventList.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows recheck fileExists each time they are bound, so this refresh updates the red
        // highlight for files saved while the screen was hidden.
        if (mEventAdapter != null) mEventAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Each exit path detaches this activity from the device's AV and IO-control callbacks
        // before handing off to the framework.
        if (p2pDev != null) {
            p2pDev.unregAVListener(this);
            p2pDev.unregRecvIOCtrlListener(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The download timer is stopped first so no speed update runs against a destroyed
        // activity.
        timerRefresh.stopTimer();
        if (p2pDev != null) {
            p2pDev.unregAVListener(this);
            p2pDev.unregRecvIOCtrlListener(this);
        }
        super.onDestroy();
    }

    private void closeActivity() {
        // The activity finishes here only when a device is attached; with no device the call does
        // nothing.
        if (p2pDev != null) {
            p2pDev.unregAVListener(this);
            p2pDev.unregRecvIOCtrlListener(this);
            ActivityEventList.this.finish();
        }
    }

    /**
     * Every search or page request goes through here; old rows are dropped before the request, so
     * results from different ranges are never mixed in one list.
     */
    private void queryEvents(long query_time_start, long query_time_end, int eventType, int camIndex) {
        if (p2pDev != null) {

            this.query_time_start = query_time_start;
            this.query_time_end = query_time_end;
            events.clear();
            // The footer count check keeps repeated searches from adding the loading footer twice.
            if (eventListView.getFooterViewsCount() == 0)
                eventListView.addFooterView(loadingFooter);
            // The adapter is set again after the footer is added, so the list rebuilds with the
            // loading row in place.
            eventListView.setAdapter(mEventAdapter);
            // Connection states from 5001 up to 5008 skip the request and post message 5005, which
            // makes the handler show the offline toast.
            if (p2pDev.getConnInfo() >= 5001 && p2pDev.getConnInfo() < 5009) {
                // device is not connected: report it through the handler
                Message msg = handler.obtainMessage();
                msg.what = 5005;
                msg.obj = p2pDev;
                handler.sendMessage(msg);
            } else {

                // The 24-byte request carries camera, start, end and event type 0; search stays
                // disabled until the handler gets any message back.
                byte[] bData = Ex_IOCTRLListEventReq.parseConent(camIndex, query_time_start, query_time_end, (byte) 0, (byte) eventType);
                p2pDev.sendIOCtrl_outer(10, bData, 24);
                searchButton.setEnabled(false);
            }
        }
    }

    /**
     * The checkbox only stores the preference; OK starts the download whether or not it is ticked,
     * and Cancel simply closes the dialog.
     */
    private void showDownloadTipDialog() {
        View layout = View.inflate(this, R.layout.check_box, null);
        dialogBuilder = new DialogBuilder(ActivityEventList.this);
        dialogBuilder.setCustomContent(layout);
        dialogBuilder.setCanceledOnTouchOutside(false);

        TextView textView = (TextView) layout.findViewById(R.id.textView_alert_msg);
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_dontShowAgain);
        checkBox.setText(R.string.tips_dont_show_again);
        textView.setText(R.string.tips_mobile_download);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                SharedPreferences sharedPref = getSharedPreferences("tips", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The key is written on every change, so unticking again brings the mobile tip
                // back.
                editor.putBoolean("mobile_download", checked);
                editor.commit();
            }
        });

        dialogBuilder.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
            public void onClick(View v) {
                startDownload();
            }
        }).setLeftButton(getResources().getString(R.string.btn_cancel), null).show();
    }

    private void startDownload() {
        // Downloading needs mounted external storage; without it only a toast is shown and
        // liveViewMode is not changed.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            p2pDev.startAV(3, selectedEvent.camIndex, selectedEvent.time, true);
            startDownloadProgress();
        } else {
            Toast.makeText(ActivityEventList.this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the active network's type name, or null when there is none; the caller compares it
     * with "mobile" using the literal's equalsIgnoreCase, which is false for null.
     */
    private String getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            return networkInfo.getTypeName();
        }
        return null;
    }

    /**
     * Builds the filter dialog from a fresh layout on every call, so picker buttons and calendars
     * always start from the current time rather than from the previous search.
     */
    private void showSearchDialog() {
        View view = View.inflate(ActivityEventList.this, R.layout.event_search, null);
        dialogBuilder = new DialogBuilder(ActivityEventList.this);
        dialogBuilder.setTitle(getResources().getString(R.string.dialog_event_filter))
                .setCustomContent(view).setCanceledOnTouchOutside(false)
                .setLeftButton(getText(R.string.btn_cancel), null)
                .setRightButton(getText(R.string.btn_ok), new OnClickListener() {
                    public void onClick(View v) {
                        // Equal start and end times pass; only a start strictly after the end is
                        // rejected.
                        if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                            String text = getText(R.string.tips_start_time_must_occur_earlier_than_stop_time).toString();
                            Toast.makeText(ActivityEventList.this, text, Toast.LENGTH_SHORT).show();
                        } else {
                            // The filter text is formatted before the zone change, so it shows
                            // local time; the instant was already fixed by getTime, and changing
                            // the zone afterwards does not move the milliseconds sent in the
                            // query.
                            filterText.setText(new StringBuffer(dateFormat.format(startCalendar.getTime())).append(' ').append(timeFormat.format(startCalendar.getTime())).append('~').append(dateFormat.format(endCalendar.getTime())).append(' ').append(timeFormat.format(endCalendar.getTime())).toString());
                            startCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                            endCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                            // When the spinner is hidden, its position is the one restored from
                            // camIndex when the dialog opened, so the previous camera index is
                            // reused (0 on the first search).
                            camIndex = camSpinner.getSelectedItemPosition();
                            queryEvents(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), 0, camIndex);
                        }
                    }
                });

        camSpinner = (Spinner) view.findViewById(R.id.spinner_cam_index);

        startDateButton = (Button) view.findViewById(R.id.btn_event_startdate);
        startTimeButton = (Button) view.findViewById(R.id.btn_event_starttime);
        endDateButton = (Button) view.findViewById(R.id.btn_event_enddate);
        endTimeButton = (Button) view.findViewById(R.id.btn_event_endtime);

        startDateButton.setOnClickListener(startDateClickListener);
        startTimeButton.setOnClickListener(startTimeClickListener);
        endDateButton.setOnClickListener(endDateClickListener);
        endTimeButton.setOnClickListener(endTimeClickListener);

        // Defaults to the last hour: the end is now and the start is one hour earlier, both in the
        // device's default zone.
        startCalendar = Calendar.getInstance(TimeZone.getDefault());
        endCalendar = Calendar.getInstance(TimeZone.getDefault());
        startCalendar.add(Calendar.HOUR, -1);

        startDateButton.setText(dateFormat.format(startCalendar.getTime()));
        startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
        endDateButton.setText(dateFormat.format(endCalendar.getTime()));
        endTimeButton.setText(timeFormat.format(endCalendar.getTime()));

        // The camera picker is shown only for model 2; other models keep whatever camIndex already
        // holds.
        if (p2pDev.getParam().getModel() == 2)
            camSpinner.setVisibility(View.VISIBLE);
        else
            camSpinner.setVisibility(View.GONE);

        camSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int index, long arg3) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Four fixed labels, so the selected position, and with it camIndex, is always 0 to 3.
        String[] cams = {"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityEventList.this,
                android.R.layout.simple_spinner_item, cams);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        camSpinner.setAdapter(adapter);
        // camIndex carries over between searches, so the picker reopens on the last searched camera.
        camSpinner.setSelection(camIndex);
        dialogBuilder.show();
    }

    /**
     * Entering edit mode only swaps the toolbar buttons; leaving it also clears every row's
     * selection and the select-all flag. Both cases redraw the list so the checkboxes appear or
     * disappear.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            delRecFileButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);

            delConfirmButton.setVisibility(View.VISIBLE);
            delCancelButton.setVisibility(View.VISIBLE);
            delSelAllButton.setVisibility(View.VISIBLE);
        } else {
            m_bSelAll = false;
            for (EventItem event_item : events) {
                event_item.selected = false;
            }
            barLayout.setVisibility(View.VISIBLE);
            delRecFileButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);

            delConfirmButton.setVisibility(View.GONE);
            delCancelButton.setVisibility(View.GONE);
            delSelAllButton.setVisibility(View.GONE);
        }
        mEventAdapter.notifyDataSetChanged();
    }

    /**
     * Setting liveViewMode to 3 blocks row clicks, and the rate counters are zeroed before the
     * timer starts, so each download's averages start fresh.
     */
    private void startDownloadProgress() {
        ActivityMain.liveViewMode = 3;
        downloadDialog = new DialogBuilder(ActivityEventList.this);
        // The type is the alarm kind (1-5); a photo's record carries its photo number (from 1) in
        // the status, a video's 0.
        downloadDialog.setTitle((selectedEvent.status == 0) ? getText(R.string.dialog_video_download) : getText(R.string.dialog_photo_download));

        downloadDialog.setLeftButton(getResources().getString(R.string.btn_cancel),
                new OnClickListener() {
                    public void onClick(View v) {
                        // Cancel stops the timer and asks the device to stop; the dialog itself is
                        // closed by stopDownload once the handler receives a result command.
                        timerRefresh.stopTimer();
                        p2pDev.manuel_stopDownload(true);
                    }
                });
        downloadDialog.show();
        timerCount = 0;
        totalBytes = 0;
        totalKb = 0;
        count = 0;
        timerRefresh.startTimer(1000);
    }

    /**
     * liveViewMode is set back to 1 on every call, even when no download dialog is open.
     */
    private synchronized void stopDownload() {
        ActivityMain.liveViewMode = 1;
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
            timerRefresh.stopTimer();
        }
    }

    /**
     * A new progress dialog replaces the reference each time; dismissDeletingProgress closes
     * whichever one is current.
     */
    private void showDeletingProgress() {
        progressDialog = null;
        progressDialog = ProgressDialog.show(this, "",
                getText(R.string.tips_deleting));
        System.out.println("ProgressDialog.show");
    }

    /**
     * The null check lets the delete replies and the offline messages call this whether or not a
     * deleting dialog is showing.
     */
    private synchronized void dismissDeletingProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The local path is storage path + name derived from the event time + video suffix; the
     * row-click handler builds the same path to open the file.
     */
    private boolean fileExists(long time) {
        File recFile = new File(p2pDev.getStoragePath() + p2pDev.parseVideoName(time) + p2pDev.getVideoSubName());
        return recFile.exists();
    }

    /**
     * One listed event as parsed from an event-list reply; selected marks it for deletion and
     * starts out false.
     */
    public class EventItem {
        private int camIndex = 0;
        private int eventType = 0;
        private long time = 0;
        private int status = 0;
        private boolean selected = false;

        public EventItem(int _camIndex, int _eventType, long _time, int _status) {
            camIndex = _camIndex;
            eventType = _eventType;
            time = _time;
            status = _status;
            selected = false;
        }
    }

    /**
     * Rows come straight from events, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class EventListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * The row position is carried in the checkbox tag; unchecking any row clears select-all,
         * so the delete then falls back to per-item requests.
         */
        private View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (index < 0) return;
                CheckBox checkBox = (CheckBox) v;

                events.get(index).selected = checkBox.isChecked();

                if (!checkBox.isChecked())
                    m_bSelAll = false;
            }
        };

        /**
         * Skips downloading when the file is already stored; on a mobile network the tip dialog is
         * shown first unless the user has ticked "don't show again".
         */
        private View.OnClickListener downloadClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                int index = (Integer) v.getTag();
                if (index < 0) return;
                selectedEvent = events.get(index);
                if (fileExists(selectedEvent.time)) {
                    String msg = getText(R.string.file_exists_already).toString();
                    Toast.makeText(ActivityEventList.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sharedPref = getSharedPreferences("tips", Context.MODE_PRIVATE);
                    //if using mobile network for downloading video , then a warning dialog will be shown to the use, otherwise no operation.
                    if ("mobile".equalsIgnoreCase(getNetworkType()) && !sharedPref.getBoolean("mobile_download", false)) {
                        showDownloadTipDialog();
                    } else {
                        startDownload();
                    }
                }
            }
        };

        public EventListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are disabled only when the list is empty; otherwise the base adapter's rule
         * applies.
         */
        @Override
        public boolean isEnabled(int position) {
            if (events.size() == 0) {
                return false;
            }
            return super.isEnabled(position);
        }

        /**
         * Recycled views keep their holder in the view tag, so the position tags and the checkbox
         * state are reassigned on every bind instead of only when the view is created.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EventItem event_item = (EventItem) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_list, null);
                holder = new ViewHolder();
                holder.eventText = (TextView) convertView.findViewById(R.id.event);
                holder.timeText = (TextView) convertView.findViewById(com.jsw.sdk.R.id.time);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_del);
                holder.checkBox.setOnClickListener(checkClickListener);
                holder.downloadButton = (TextView) convertView.findViewById(R.id.eventDownload);
                holder.downloadButton.setOnClickListener(downloadClickListener);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The download tag is refreshed only when the device supports downloads; the button is
            // hidden otherwise.
            if (ActivityEventList.this.p2pDev.getParam().isSupportDownloadVideoFile()) {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setTag(position);
            } else {
                holder.downloadButton.setVisibility(View.GONE);
            }


            // The checked state comes from the item, because a recycled checkbox would otherwise
            // show another row's selection.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(event_item.selected);

            StringBuffer time_time = new StringBuffer();
            // Models 1 and 2 prefix a one-based camera label, so camIndex 0 is shown as "camera 1,
            // ".
            if (p2pDev != null && (p2pDev.getParam().getModel() == 2 || p2pDev.getParam().getModel() == 1)) {
                time_time.append("camera ");
                time_time.append(event_item.camIndex + 1);
                time_time.append(", ");
            }
            time_time.append(DateFormat.getLocalTime(event_item.time));
            holder.eventText.setText(getEventTypeName(ActivityEventList.this, event_item.eventType));
            holder.timeText.setText(time_time.toString());
            // Events with status 0 get black type text and all others grey; only the colour
            // differs, since both use a normal typeface.
            if (event_item.status == 0) {
                holder.eventText.setTypeface(null, Typeface.NORMAL);
                holder.eventText.setTextColor(0xFF000000);
            } else {
                holder.eventText.setTypeface(null, Typeface.NORMAL);
                holder.eventText.setTextColor(0xFF999999);
            }

            // A locally saved file turns the time line bold red; this is checked on disk at every
            // bind.
            if (fileExists(event_item.time)) {
                holder.timeText.setTypeface(null, Typeface.BOLD);
                holder.timeText.setTextColor(0xFFFF0000);
            } else {
                holder.timeText.setTypeface(null, Typeface.NORMAL);
                holder.timeText.setTextColor(0xFF000000);
            }


            // In delete mode the download button is made INVISIBLE rather than GONE, so the row
            // keeps its width while the checkbox is shown.
            if (isDelectEvent) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                if (ActivityEventList.this.p2pDev.getParam().isSupportDownloadVideoFile())
                    holder.downloadButton.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        private final class ViewHolder {
            public TextView eventText;
            public TextView timeText;
            public CheckBox checkBox;
            public TextView downloadButton;
        }

        /**
         * Maps event types 0 to 5 to text; any other type gives an empty string.
         */
        private String getEventTypeName(Context context, int type) {
            String eventTypeName = "";
            switch (type) {
                case 0:
                    eventTypeName = context.getText(R.string.evttype_all).toString();
                    break;
                case 1:
                    eventTypeName = context.getText(R.string.evttype_motion_detection).toString();
                    break;
                case 2:
                    eventTypeName = context.getText(R.string.evttype_io_alarm).toString();
                    break;
                case 3:
                    eventTypeName = context.getText(R.string.evttype_video_lost).toString();
                    break;
                case 4:
                    eventTypeName = context.getText(R.string.evttype_video_resume).toString();
                    break;
                case 5:
                    eventTypeName = context.getText(R.string.evttype_sd_fault).toString();
                    break;
            }

            return eventTypeName;
        }

    }

    /**
     * A click opens a locally saved file in a video viewer; otherwise it starts remote playback of
     * the event on the device.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("listViewOnItemClickListener");
            // Guards positions past the end of the list, such as the loading footer.
            if (events.size() == 0 || events.size() <= position) {
                return;
            }

            // ignore clicks while a download is running
            if (ActivityMain.liveViewMode == 3)
                return;

            EventItem event_item = (EventItem) (events.get(position));

            // check the status of local recording file
            if (fileExists(event_item.time)) {
                // The file path matches fileExists, so the viewer opens the same file that
                // triggered the highlight.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(p2pDev.getStoragePath() + p2pDev.parseVideoName(event_item.time) + p2pDev.getVideoSubName());
                // From Android N on, file URIs cannot be passed to other apps, so the file is
                // shared through a FileProvider content URI with a read grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(
                            ActivityEventList.this,
                            "com.bluguard.ximpleeye1.gcm.fileprovider",
                            file);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "video/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                }
                startActivity(intent);

                return;
            }

            // Playback gets the device index, type 2, the camera and the event time; the screen is
            // chosen by the device's video suffix, with ".mp4" going to ActivityPlayBackMP4.
            Intent intent = new Intent();
            intent.putExtra("index", devIndex);
            intent.putExtra("LiveViewType", 2);
            intent.putExtra("CamIndex", event_item.camIndex);
            intent.putExtra("PlaybackTime", event_item.time);
            intent.setClass(ActivityEventList.this, p2pDev.getVideoSubName().equals(".mp4") ? ActivityPlayBackMP4.class : ActivityPlayBack.class);
            startActivity(intent);
        }
    };

    /**
     * Detects that the user has scrolled to the end of a finished result list and offers to query
     * again up to the last listed event.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Set once the last row comes into view, and cleared after the next idle state reaches the
        // end.
        boolean ScrollToLastItem = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // True when the visible window reaches the final row, for example rows 10 to 19 of 20:
            // 10 + 10 == 20.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                ScrollToLastItem = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // While the footer is attached, getCount is the number of events plus one (20 events
            // give 21), so this returns; after a reply removes it, getCount - 1 is the last event
            // index (19).
            if (events.size() == 0 || events.size() <= (view.getCount() - 1)) {
                return;
            }

            final EventItem event_item = (EventItem) (events.get(view.getCount() - 1));
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    && view.getLastVisiblePosition() == (view
                    .getCount() - 1) && ScrollToLastItem) {

                // An endFlag of 1 in the last reply means no follow-up page is offered.
                if (endFlag != 1) {
                    String time = new StringBuffer().append("Start Time: ").append(dateFormat.format(startCalendar.getTime())).append(' ').append(timeFormat.format(startCalendar.getTime())).append('\n').append("Stop Time: ").append(dateFormat.format(event_item.time)).append(' ').append(timeFormat.format(event_item.time)).toString();

                    dialogBuilder = new DialogBuilder(ActivityEventList.this);
                    dialogBuilder.setTitle(getResources().getString(R.string.dialog_next_page));
                    dialogBuilder.setContent(time)
                            .setCanceledOnTouchOutside(false)
                            .setLeftButton(getText(R.string.btn_back), null)
                            .setRightButton(getText(R.string.btn_ok), new OnClickListener() {
                                public void onClick(View v) {
                                    filterText.setText(dateFormat.format(startCalendar.getTime()) + " " + timeFormat.format(startCalendar.getTime()) + "~" + dateFormat.format(event_item.time) + " " + timeFormat.format(event_item.time));
                                    // The new query keeps the original start and ends at the last
                                    // listed event's time; the end calendar is then switched to
                                    // GMT like in a normal search.
                                    endCalendar.setTimeInMillis(event_item.time);
                                    endCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                                    queryEvents(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), 0, camIndex);
                                }
                            });

                    dialogBuilder.show();
                }
                ScrollToLastItem = false;
            }
        }
    };

    private OnClickListener searchClickListener = new OnClickListener() {
        public void onClick(View v) {
            System.out.println("searchOnClickListene");
            showSearchDialog();
        }
    };

    /**
     * Setting the date leaves the hour and minute untouched, so date and time can be picked in
     * either order.
     */
    private OnClickListener startDateClickListener = new OnClickListener() {
        public void onClick(View v) {
            new DatePickerDialog(ActivityEventList.this, datePickerTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    startCalendar.set(year, monthOfYear, dayOfMonth);
                    startDateButton.setText(dateFormat.format(startCalendar.getTime()));
                }
            }, startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH),
                    startCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * Only hour and minute change; the seconds taken from the creation time stay, unlike the
     * end-time picker.
     */
    private OnClickListener startTimeClickListener = new OnClickListener() {
        public void onClick(View v) {
            new TimePickerDialog(ActivityEventList.this, datePickerTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    startCalendar.set(Calendar.MINUTE, minute);
                    startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
                }
            }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false).show();
        }
    };

    private OnClickListener endDateClickListener = new OnClickListener() {
        public void onClick(View v) {
            new CompatDatePickerDialog(ActivityEventList.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    endCalendar.set(year, monthOfYear, dayOfMonth);
                    endDateButton.setText(dateFormat.format(endCalendar.getTime()));
                }
            }, endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH),
                    endCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * The end time zeroes seconds and milliseconds, so the end falls exactly on the picked minute.
     */
    private OnClickListener endTimeClickListener = new OnClickListener() {
        public void onClick(View v) {
            new CompatTimePickerDialog(ActivityEventList.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    endCalendar.set(Calendar.MINUTE, minute);
                    endCalendar.set(Calendar.SECOND, 0);
                    endCalendar.set(Calendar.MILLISECOND, 0);
                    endTimeButton.setText(timeFormat.format(endCalendar.getTime()));
                }
            }, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true).show();
        }
    };

    private OnClickListener delClickListener = new OnClickListener() {
        public void onClick(View v) {
            isDelectEvent = true;
            setEditMode(isDelectEvent);
        }
    };

    /**
     * Confirming with nothing selected only shows a toast and stays in edit mode.
     */
    private OnClickListener confirmDelClickListener = new OnClickListener() {
        public void onClick(View arg0) {
            boolean bSelectedRecords = false;
            for (EventItem event : events) {
                if (event.selected) {
                    bSelectedRecords = true;
                    break;
                }
            }

            if (bSelectedRecords == false) {
                Toast.makeText(ActivityEventList.this, getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
                return;
            }

            dialogBuilder = new DialogBuilder(ActivityEventList.this);
            dialogBuilder.setContent(getText(R.string.tips_del_events));
            dialogBuilder.setRightButton(getText(R.string.btn_yes),
                    new OnClickListener() {
                        public void onClick(View arg0) {
                            // Select-all sends one range request (106) for the last query's span
                            // and clears the list at once, without waiting for the reply.
                            if (m_bSelAll) {
                                byte[] bData = Ex_IOCTRLRemoveEventListReq.parseConent(camIndex, query_time_start, query_time_end, (byte) 0, (byte) 1);
                                p2pDev.sendIOCtrl_outer(106, bData, 24);
                                events.clear();
                                mEventAdapter.notifyDataSetChanged();
                            } else {
                                // Per-item path: each selected event gets its own 16-byte request
                                // (108) and is counted in delCount, while unselected ones are kept
                                // in pendingEvents. For example, 2 selected of 5 gives delCount 2
                                // and 3 pending rows.
                                delRespCount = 0;
                                delCount = 0;
                                pendingEvents = null;
                                pendingEvents = new LinkedList<EventItem>();
                                for (EventItem event : events) {
                                    if (event.selected) {
                                        delCount++;
                                        byte[] bData = Ex_IOCTRLRemoveEventReq.parseConent(event.camIndex, event.time, (byte) 1, 1);
                                        p2pDev.sendIOCtrl_outer(108, bData, 16);

                                        try {
                                            // brief pause between consecutive IOCTRL requests
                                            Thread.sleep(4);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        pendingEvents.add(event);
                                    }
                                }
                            }

                            // The requests are sent from this main-thread click, so the handler
                            // cannot process replies until it returns; the progress dialog is
                            // therefore always shown before any reply can dismiss it.
                            isDelectEvent = false;
                            showDeletingProgress();
                            setEditMode(isDelectEvent);
                        }
                    });
            // Declining leaves edit mode, which also clears all selections.
            dialogBuilder.setLeftButton(getText(R.string.btn_no),
                    new OnClickListener() {
                        public void onClick(View arg0) {
                            isDelectEvent = false;
                            setEditMode(isDelectEvent);
                        }
                    });

            dialogBuilder.show();
        }
    };

    private OnClickListener cancelDelClickListener = new OnClickListener() {
        public void onClick(View v) {
            isDelectEvent = false;
            setEditMode(isDelectEvent);
        }
    };

    /**
     * Toggles select-all and applies the new state to every row, so a second tap clears all
     * checkboxes.
     */
    private OnClickListener selAllClickListener = new OnClickListener() {
        public void onClick(View v) {
            m_bSelAll = !m_bSelAll;
            Iterator<EventItem> it = events.iterator();
            while (it.hasNext()) {
                EventItem file = (EventItem) it.next();
                file.selected = m_bSelAll;
            }
            System.out.println("delSelAllOnClickListener, m_bSelAll=" + m_bSelAll);
            mEventAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Created on the main thread, so all list, dialog and view changes made by the device
     * callbacks run there. IO-control types and AV status codes share one switch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The sender is the device for both kinds of message; IO-control replies also carry
            // their payload under the "data" key.
            P2PDev dev = (P2PDev) msg.obj;
            byte[] data = null;
            Bundle bd = msg.getData();
            if (bd != null) {
                data = bd.getByteArray("data");
            }

            // Any message ends the loading state; search is re-enabled unless delete mode is
            // active.
            eventListView.removeFooterView(loadingFooter);
            if (!isDelectEvent) {
                searchButton.setEnabled(true);
            }

            switch (msg.what) {
                // Codes 5002 and 5006 drop the device connection, stop any download and close the
                // screen.
                case 5002:
                case 5006:
                    if (dev != null) {
                        System.out.println("ActivityEventList, P2PDev.CONN_INFO_SESSION_CLOSED, " + dev.getDev_id1());
                        dev.abnormalDisconn();
                        System.out.println("ActivityEventList, will abnormalDisconn, " + dev.getDev_id1());
                    }

                    Toast.makeText(ActivityEventList.this, getText(R.string.toast_sys_offline), Toast.LENGTH_LONG).show();

                    stopDownload();
                    closeActivity();
                    break;
                // Codes 5003 to 5005, including the 5005 posted by queryEvents, only warn and
                // close the deleting dialog.
                case 5003:
                case 5004:
                case 5005:
                    Toast.makeText(ActivityEventList.this, getText(R.string.toast_sys_offline), Toast.LENGTH_SHORT).show();
                    dismissDeletingProgress();
                    break;
                case 8:
                    // record file download progress and result
                    if (data != null && data.length >= 12) {
                        Ex_IOCTRLPlayRecordResp record = new Ex_IOCTRLPlayRecordResp(data, 0);
                        // Command 16 starts a download and gives the packet total used for the
                        // remaining-time estimate.
                        if (record.getCmd() == 16) {
                            totalPackets = record.getFilePacket();
                            System.out.println("ActivityEventList, download start totalcount=" + totalPackets);
                        } else if (record.getCmd() == 20) {
                            mEventAdapter.notifyDataSetChanged();
                            stopDownload();
                            Toast.makeText(ActivityEventList.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();

                        } else if (record.getCmd() == 19) {
                            stopDownload();
                            Toast.makeText(ActivityEventList.this, R.string.tips_download_cancel, Toast.LENGTH_SHORT).show();
                        } else if (record.getCmd() == 15) {
                            if (downloadDialog != null) {
                                downloadDialog.showDownloadProgress(100, record.getPercentage())
                                        .setDownloadFraction(record.getPercentage(), 100)
                                        .setDownloadPercentage(record.getPercentage());
                                countPacket();
                            }
                        } else if (record.getCmd() == 240) {
                            stopDownload();
                            Toast.makeText(ActivityEventList.this, R.string.playback_void_file, Toast.LENGTH_LONG).show();
                            closeActivity();
                        } else if (record.getCmd() == 241) {
                            stopDownload();
                            Toast.makeText(ActivityEventList.this, R.string.toast_systembusy, Toast.LENGTH_LONG).show();
                        } else if (record.getCmd() == 255) {
                            stopDownload();
                            Toast.makeText(ActivityEventList.this, R.string.playback_unknow_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                // Range delete reply; the list was already cleared when the request was sent.
                case 107:
                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENTLIST_RESP");
                    dismissDeletingProgress();
                    break;
                case 109:
                    Log.v("ssssssssssssssssssssss", "ssssssssssssssssssssss");

                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 1");
                    // Each per-item delete reply is counted; with delCount 2, the list is replaced
                    // on the second reply.
                    delRespCount++;

                    // delCount > 0 keeps a reply outside a per-item batch from replacing the list.
                    if (delRespCount >= delCount && delCount > 0) {

                        events.clear();
                        if (pendingEvents != null)
                            events.addAll(pendingEvents);

                        System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + events.size());
                        mEventAdapter.notifyDataSetChanged();

                        if (progressDialog != null)
                            dismissDeletingProgress();
                    }

                    if (data != null && data.length >= 16) {
                        Ex_IOCTRLRemoveEventResq delirresp = new Ex_IOCTRLRemoveEventResq();
                        delirresp.setData(data, 0);
                        System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 2, result=" + delirresp.getResult() + ",files=" + delirresp.getRemovedFiles() + ",dirs=" + delirresp.getRemovedDirs());
                    }

                    break;
                case 11:
                    // event list response: 12-byte header followed by 12-byte records
                    if (data != null && data.length >= 12) {

                        // The reply's camera index is a little-endian int at offset 0 and applies
                        // to every record in it.
                        int index = Packet.byteArrayToInt_Little(data, 0);

                        // data[9] is a signed byte, so 0xFF reads as -1, which the busy branch
                        // below tests for.
                        endFlag = data[9];

                        // Record count and UTC flag are read as unsigned bytes; the flag is on
                        // only when its byte is exactly 1.
                        int num = data[10] & 0xff;
                        boolean bUTCTime = ((data[11] & 0xff) == 1) ? true : false;
                        System.out.println(" Handler(), num=" + num + ", bUTCTime=" + bUTCTime + ", endFlag=" + endFlag);
                        if (num > 0) {
                            for (int i = 0; i < num; i++) {
                                byte[] btemp = new byte[8];
                                int offset = 12 + (i * 12);
                                // Stops before a record whose time and type/status bytes would run
                                // past the payload; with 36 bytes, offsets 12 and 24 pass (24 + 10
                                // = 34).
                                if (offset + 10 > data.length) {
                                    break;
                                }
                                System.arraycopy(data, offset, btemp, 0, btemp.length);
                                Ex_DayTime_t et = new Ex_DayTime_t(btemp);
                                et.month--;// 接机器返回的月份比java中的月份大1

                                //java中的月份为0~11
                                int type = data[offset + 8];
                                int status = data[offset + 9];
                                System.out.println(" cam:" + index + ", event:" + type + ", status: " + status + " -> " + (int) et.year + "/" + (int) et.month + "/" + (int) et.day + " " + (int) et.hour + ":" + (int) et.minute + ":" + (int) et.second + ") ");
                                // The event time is converted to milliseconds as UTC or local time
                                // according to the flag.
                                EventItem item = new EventItem(index, type, et.getTimeInMillis(bUTCTime), status);
                                events.add(item);
                            }
                            mEventAdapter.notifyDataSetChanged();
                        }

                        // When endFlag is -1, any open dialog is replaced by a busy notice; an
                        // empty-result toast is shown only when the flag is not -1.
                        if (endFlag == -1) {
                            if (dialogBuilder != null && dialogBuilder.isShowing()) {
                                dialogBuilder.dismiss();
                            }
                            CharSequence tips = getText(R.string.toast_systembusy);
                            dialogBuilder = new DialogBuilder(ActivityEventList.this)
                                    .setContent(tips)
                                    .setRightButton(getText(R.string.btn_ok), new OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            dialogBuilder.dismiss();
                                        }
                                    });
                            dialogBuilder.show();
                        } else if (events.size() == 0) {
                            Toast.makeText(ActivityEventList.this, getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Called from the device side; it only forwards the status code and device to the handler so
     * the work happens on the main thread.
     */
    @Override
    public void updateAVInfo(int type, Object dev, int arg1, int arg2) {
        Message message = handler.obtainMessage();
        message.what = type;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = dev;
        handler.sendMessage(message);
    }

    @Override
    public void updateAVInfo2(int type, Object dev, int arg1, int arg2) {

    }

    @Override
    public void updateVFrame(Bitmap bmpFrame, Object obj) {

    }

    /**
     * The payload is put into a Bundle under "data", which the handler reads back before switching
     * on the type.
     */
    @Override
    public void onRecvIOCtrlData(int type, Object dev, byte[] data) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.obj = dev;
        if (data != null) {
            Bundle bd = new Bundle();
            bd.putByteArray("data", data);
            msg.setData(bd);
        }
        handler.sendMessage(msg);
    }

    /**
     * Each timer tick drives the download speed text.
     */
    @Override
    public void onTimerUpdate() {

        timerCount++;

        // Any count modulo 1 is zero, so every tick resets the count and updates the speed with an
        // interval of 1.
        if (timerCount % 1 == 0) {
            timerCount = 0;
            updateDownloadSpeed(1);
        }
    }

    /**
     * Synchronized with the block in updateDownloadSpeed, so an increment cannot fall between
     * reading and resetting bytes.
     */
    public synchronized void countPacket() {
        bytes++;
    }

    /**
     * Turns the progress messages counted since the last tick into a current rate, a running
     * average and a remaining time, and writes them into the download dialog.
     */
    public void updateDownloadSpeed(long interval) {
        count++;

        // totalBytes adds up progress messages over the whole download and is compared with
        // totalPackets.
        totalBytes = totalBytes + bytes;
        if (interval <= 0) {
            return;
        }
        synchronized (this) {
            // For example, 10 messages in an interval of 1 give (10 * 8 * 4) / 1 = 320.
            long kbps = (bytes * 8 * 4) / interval;
            totalKb = totalKb + kbps;

            // The average is the sum of per-tick rates divided by the ticks since the last reset;
            // three ticks of 320 give 960 / 3 = 320.
            long current_kb = totalKb / count;

            int seconds = 60;// default is 1 minutes

            if (current_kb != 0) {
                // With totalPackets 1000 and totalBytes 30, (970 * 4 * 8) / 320 = 97 seconds; with
                // a zero average, the 60-second default is kept.
                seconds = (int) ((totalPackets - totalBytes) * 4 * 8 / current_kb);
            }

            String tips;
            // Times of 60 seconds or more are shown in whole minutes, so 97 seconds shows as 1
            // minute.
            if (seconds >= 60) {
                tips = String.format(Locale.getDefault(), "%s\n\n%,d%s%s%,d%s\n%s%,d%s", getResources().getString(R.string.tips_waiting), kbps, " Kbps", "(avg. ", current_kb, " Kbps)", getText(R.string.txt_RemainingTime), (seconds / 60), getText(R.string.txt_minute));
            } else {
                tips = String.format(Locale.getDefault(), "%s\n\n%,d%s%s%,d%s\n%s%,d%s", getResources().getString(R.string.tips_waiting), kbps, " Kbps", "(avg. ", current_kb, " Kbps)", getText(R.string.txt_RemainingTime), seconds, getText(R.string.txt_seconds));
            }
            if (downloadDialog != null)
                downloadDialog.setContent(tips);
            bytes = 0;
            // A tick with no progress restarts the average, so a stall does not linger in later
            // estimates.
            if (kbps == 0) {
                totalKb = 0;
                count = 0;
            }
        }
    }
}
