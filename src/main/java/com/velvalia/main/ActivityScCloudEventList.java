/*
 * Lists one camera's cloud-drive video and photo events for a chosen time range, and lets the user
 * download, play back or delete them. onCreate resolves the camera and DriveObject from the
 * intent, then opens the search dialog or shows a no-storage or no-connection placeholder. A
 * search runs as a chain of JswDriveManager callbacks: initDrive, then OnInitSuccess,
 * getDriveFolder, OnGetFolderSuccess, getDriveFiles and OnGetFileSuccess, which fills the shared
 * events list that EventAdapter renders. Downloads go from a row's download text through a
 * mobile-network warning and a storage check to downloadFile, with a progress dialog fed by
 * OnDownloadProgress and a one-second TimerRefresh. Deletion collects the selected rows on a
 * worker thread and then prunes the list on the UI thread; selectMode, selectAll and selectedEvent
 * carry state between these steps.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.jsw.sdk.cloud.drive.DriveObject;
import com.jsw.sdk.cloud.drive.JswDriveFileEnum;
import com.jsw.sdk.cloud.drive.JswDriveFileInfo;
import com.jsw.sdk.cloud.drive.JswDriveFolderInfo;
import com.jsw.sdk.cloud.drive.JswDriveManager;
import com.jsw.sdk.cloud.drive.OnJswDriveListener;
import com.jsw.sdk.general.DateFormat;
import com.jsw.sdk.general.TimerRefresh;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.ui.CompatDatePickerDialog;
import com.jsw.sdk.ui.CompatTimePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityScCloudEventList extends Activity implements OnJswDriveListener, TimerRefresh.IUpdate {

    /**
     * One row of the list, built from a drive file in OnGetFileSuccess; time drives the displayed
     * date, the local-file lookup and the download file name, and isSelected holds the checkbox
     * state while in select mode.
     */
    public class EventItem {
        private int cameraIndex =0;
        private int eventType =0;
        private long time =0;
        private int bytes = 0;
        private boolean isSelected;
        private String downloadUrl;
        private String thumbUrl;
        private String id;

        //photoNum: counted from 1
        private int photoNum = 1;

        /**
         * Used for videos, so photoNum keeps its default of 1.
         */
        public EventItem(int cameraIndex, int eventType, long time, int bytes, String downloadUrl, String thumbUrl, String id) {
            this.cameraIndex = cameraIndex;
            this.eventType = eventType;
            this.time = time;
            this.bytes = bytes;
            this.isSelected = false;
            this.downloadUrl = downloadUrl;
            this.thumbUrl = thumbUrl;
            this.id = id;
        }

        /**
         * Used for photos, with the drive's photo number that later becomes the "-N.jpg" suffix of
         * the local file.
         */
        public EventItem(int cameraIndex, int eventType, long time, int bytes, String downloadUrl, String thumbUrl, String id, int photoNum) {
            this.cameraIndex = cameraIndex;
            this.eventType = eventType;
            this.time = time;
            this.bytes = bytes;
            this.isSelected = false;
            this.downloadUrl = downloadUrl;
            this.thumbUrl = thumbUrl;
            this.id = id;
            this.photoNum = photoNum;
        }
    }

    /**
     * Reads the activity's events list directly rather than holding a copy, so list changes appear
     * only after notifyDataSetChanged.
     */
    public class EventAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public EventAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int count = events.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            if (events.size() == 0) {
                return false; //no item is selectable when Loading
            }
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            EventItem listItem = (EventItem) getItem(position);

            // Rows are recycled: listeners are attached once per inflated row, and the per-row
            // position travels in view tags refreshed on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_list, null);
                holder = new ViewHolder();
                // TIME, EVENT and DOWNLOAD are the distinct indices 0..2 of the three-slot
                // textviews array; CHECKBOX is index 0 of the one-slot checkboxes array.
                holder.textviews[EVENT] = (TextView)convertView.findViewById(R.id.event);
                holder.textviews[TIME] = (TextView)convertView.findViewById(com.jsw.sdk.R.id.time);
                holder.checkboxes[CHECKBOX] = (CheckBox) convertView.findViewById(R.id.check_del);
                holder.checkboxes[CHECKBOX].setOnClickListener(checklistener);
                holder.textviews[DOWNLOAD] = (TextView)convertView.findViewById(R.id.eventDownload);
                holder.textviews[DOWNLOAD].setOnClickListener(downloadListener);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // eventType 0 is a video and any other value a photo, matching OnGetFileSuccess, which
            // maps VIDEO to 0 and IMAGE to 1.
            String sEvent = (listItem.eventType == 0) ? "Video" : "Photo";

            holder.textviews[EVENT].setText(sEvent);
            holder.textviews[EVENT].setTypeface(null, Typeface.NORMAL);
            holder.textviews[EVENT].setTextColor(Color.BLACK);
            holder.textviews[EVENT].setVisibility(View.VISIBLE);

            StringBuffer text = new StringBuffer();
            // Only multi-channel devices get a camera prefix, shown 1-based: cameraIndex 0 gives
            // "camera 1, " before the local time.
            if (device != null && device.isMultipleChannelSupported()) {
                text.append("camera ");
                text.append(listItem.cameraIndex + 1);
                text.append(", ");
            }
            text.append(DateFormat.getLocalTime(listItem.time));
            holder.textviews[TIME].setText(text.toString());

            // A row whose file already exists at the device's cloud file path is shown bold red;
            // this file check runs on every bind, which is why onResume and OnDownloadFinish
            // refresh the adapter.
            if (hasLocalFile(listItem.time, listItem.eventType, listItem.photoNum)) {
                holder.textviews[TIME].setTypeface(null, Typeface.BOLD);
                holder.textviews[TIME].setTextColor(Color.RED);
            }else {
                holder.textviews[TIME].setTypeface(null, Typeface.NORMAL);
                holder.textviews[TIME].setTextColor(Color.BLACK);
            }

            // Tags must be reset on each bind because a recycled row may now stand for a different
            // position than when its listeners were attached.
            holder.textviews[DOWNLOAD].setTag(position);
            holder.checkboxes[CHECKBOX].setTag(position);
            // The checkbox is restored from the item rather than left as the recycled view had it,
            // so selections survive scrolling.
            holder.checkboxes[CHECKBOX].setChecked(listItem.isSelected);

            // In select mode the download text turns INVISIBLE, keeping its space, while outside
            // it the checkbox is GONE and takes no space.
            if(selectMode){
                holder.textviews[DOWNLOAD].setVisibility(View.INVISIBLE);
                holder.checkboxes[CHECKBOX].setVisibility(View.VISIBLE);
            }else{
                holder.textviews[DOWNLOAD].setVisibility(View.VISIBLE);
                holder.checkboxes[CHECKBOX].setVisibility(View.GONE);
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView[] textviews = new TextView[3];
            public CheckBox[] checkboxes = new CheckBox[1];
        }

        /**
         * Copies the checkbox state into the item; unchecking any row clears selectAll, so the
         * next select-all press selects every row instead of clearing them.
         */
        private View.OnClickListener checklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // A negative tag position means no row to update.
                if (position < 0) {
                    return ;
                }

                CheckBox cb = (CheckBox) v;
                EventItem listItem = events.get(position);

                listItem.isSelected = cb.isChecked();
                if (!cb.isChecked()) {
                    selectAll = false;
                }
            }

        };

        /**
         * Remembers the clicked item in selectedEvent, which downloadFile and showDownloadProgress
         * read later; an existing local file only produces a toast.
         */
        private View.OnClickListener downloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedNum = (Integer) v.getTag();
                selectedEvent = events.get(clickedNum);
                if (hasLocalFile(selectedEvent.time, selectedEvent.eventType, selectedEvent.photoNum)) {

                    String localFile = ActivityScCloudEventList.this.getText(R.string.file_exists_already).toString();
                    Toast.makeText(ActivityScCloudEventList.this, localFile, Toast.LENGTH_SHORT).show();
                } else {

                    // The "tips" preferences hold the "mobile_download" flag written by the
                    // don't-show-again checkbox in showMobileDownloadWarning.
                    SharedPreferences sp = instance.getSharedPreferences("tips", MODE_PRIVATE);
                    // A null network type, meaning no active network, is not "mobile", so the
                    // download starts with no warning.
                    if ("mobile".equalsIgnoreCase(getNetworkTypeName()) && !sp.getBoolean("mobile_download", false)) {
                        showMobileDownloadWarning();
                    } else {
                        startDownloadWhenMounted();
                    }
                }
            }
        };

    }

    /**
     * Holds the most recently built dialog; each of the confirm, warning and search dialogs
     * replaces it.
     */
    private DialogBuilder dialog;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Comes from the intent; its binding type picks the initial UI in onCreate, and its binding
     * drive and token configure JswDriveManager.
     */
    private DriveObject driveObject;

    private ImageButton searchButton;
    private ImageButton delRecFileButton;
    private ImageButton delConfirmButton;

    private ImageButton delCancelButton;
    private ImageButton delSelAllButton;

    private Button startTimeButton;
    private Button endTimeButton;

    private Button startDateButton;
    private Button endDateButton;

    private TextView filterText;
    private LinearLayout barLayout;

    /**
     * Static reference set in onCreate and cleared in onDestroy; used as the Context for the
     * pickers, the download dialog and the preference reads.
     */
    private static ActivityScCloudEventList instance;

    /**
     * Footer row shown while a search is running; added in searchEvents and removed when results
     * or a failure arrive.
     */
    private View loadingView = null;

    private EventAdapter adapter;
    private ListView listView = null;

    private ProgressDialog deleteDlg = null;
    private ProgressDialog downloadDlg = null;

    /**
     * Locale.US keeps the digits ASCII; these formats use the device's default zone, and "HH:mm"
     * gives a 24-hour clock such as 14:05.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat twelveTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);

    private final static int TIME = 0;
    private final static int DOWNLOAD = 2;
    private final static int EVENT = 1;

    private final static int CHECKBOX = 0;
    /**
     * Volatile because it is written from click listeners and from the post-delete runnable and
     * read in getView.
     */
    private volatile boolean selectMode = false;
    private volatile boolean selectAll = false;
    /**
     * Index from the "P2PDev_index" extra, -1 if absent; selects the device in
     * ActivityMain.devices and is passed to playback.
     */
    private int cameraIndex = -1;
    private P2PDev device = null;

    /**
     * Must be set by a download click before downloadFile or showDownloadProgress run, since both
     * dereference it.
     */
    private EventItem selectedEvent = null;

    /**
     * Calls onTimerUpdate; started at 1000 ms by showDownloadProgress and stopped on dismissal or
     * cancel.
     */
    private TimerRefresh timer = new TimerRefresh(this);
    /**
     * Re-fetched with the binding drive before each search and download, and its listener is set
     * to this activity each time.
     */
    private JswDriveManager driveManager =null;
    /**
     * Search range in milliseconds, saved by searchEvents so OnGetFolderSuccess can pass it on.
     */
    private long startTime,endTime =0;
    /**
     * Cleared by searchEvents, filled by OnGetFileSuccess and pruned after deletion.
     */
    private List<EventItem> events = Collections.synchronizedList(new LinkedList<EventItem>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);
        // Keeps the screen on for as long as this window is shown, for example during long
        // downloads.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        instance = this;

        adapter = new EventAdapter(this);
        listView = (ListView) findViewById(R.id.lstEventList);
        listView.setOnItemClickListener(listViewOnItemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(adapter);

        barLayout = (LinearLayout) findViewById(R.id.layout_bar_text);

        searchButton = (ImageButton) findViewById(R.id.search_btn);
        delRecFileButton = (ImageButton) findViewById(R.id.del_recfile_btn);
        delConfirmButton = (ImageButton) findViewById(R.id.del_confirm_btn);
        delCancelButton = (ImageButton) findViewById(R.id.del_cancel_btn);
        delSelAllButton = (ImageButton) findViewById(R.id.del_selall_btn);

        searchButton.setOnClickListener(searchOnClickListener);
        delRecFileButton.setOnClickListener(enterSelectModeListener);
        delConfirmButton.setOnClickListener(confirmDeleteListener);
        delCancelButton.setOnClickListener(delCancelOnClickListener);
        delSelAllButton.setOnClickListener(delSelAllOnClickListener);

        // Inflated once and reused as the footer for every search.
        loadingView = getLayoutInflater().inflate(R.layout.loading_grid, null);

        TextView textView = (TextView) findViewById(R.id.txt_system_name);
        filterText = (TextView) findViewById(R.id.txt_filter);

        Intent intent = getIntent();
        cameraIndex = intent.getIntExtra("P2PDev_index", -1);
        this.driveObject = (DriveObject) intent.getSerializableExtra("DriveObject");
        // An index outside ActivityMain.devices closes the activity at once, so later code can
        // assume device is non-null.
        if (cameraIndex >= 0 && ActivityMain.devices.size() > cameraIndex) {
            device = ActivityMain.devices.get(cameraIndex);
            StringBuffer sb = new StringBuffer(device.getCam_name()).append('(').append(device.getDev_id1()).append(')');
            textView.setText(sb.toString());
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Binding type 0 opens the search dialog straight away; -2 shows the
                    // no-storage placeholder and any other value the no-connection one, with
                    // search and delete disabled so no drive call can start.
                    if (driveObject.getBindingType() == 0) {
                        showSearchDialog();
                    } else {
                        View view = null;
                        int layoutId = 0;
                        if (driveObject.getBindingType() == -2) { //no storage
                            view = findViewById(R.id.noCloudStorage);
                            layoutId = getNoStorageLayout(device);
                        } else { //no connection
                            view = findViewById(R.id.noConnectionDetected);
                            layoutId = getNoConnectionLayout(device);
                        }
                        // The placeholder is swapped for a device-specific layout chosen by isDdv.
                        replaceView(view, layoutId);
                        view.setVisibility(View.VISIBLE);
                        searchButton.setEnabled(false);

                        delRecFileButton.setEnabled(false);
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Rebinding rows lets the local-file highlight reflect files created or removed while the
     * activity was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the progress dialogs are dismissed here; the timer and any drive transfer are not
     * touched.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points to this activity, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    private void releaseDialogs() {
        if (deleteDlg != null) {
            deleteDlg.dismiss();
            deleteDlg = null;
        }

        if (downloadDlg != null) {
            downloadDlg.dismiss();
            downloadDlg = null;
        }
    }

    private int getNoStorageLayout(P2PDev device) {
        return device.isDdv() ? R.layout.sc_no_cloud_storage_rvdp
                : R.layout.sc_no_cloud_storage;
    }

    private int getNoConnectionLayout(P2PDev device) {
        return device.isDdv() ? R.layout.sc_no_connection_detected_rvdp
                : R.layout.sc_no_connection_detected;
    }

    /**
     * Inflating with the parent gives the new view matching layout params without attaching it,
     * and inserting at the old index keeps sibling order; the view passed in must have a ViewGroup
     * parent.
     */
    private void replaceView(View view, int layoutId) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        parent.removeView(view);
        View v = getLayoutInflater().inflate(layoutId, parent, false);
        parent.addView(v, index);
    }

    /**
     * Starts the search chain; with no device nothing happens. The search button stays disabled
     * until showSearchEmpty or OnGetFileSuccess re-enables it.
     */
    private void searchEvents(long startTime, long endTime, int channelIndex) {
        if (device != null) {
            this.startTime = startTime;
            this.endTime = endTime;
            events.clear();
            // The footer count check stops repeated searches from stacking several loading
            // footers.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(loadingView);
            }

            // Setting the adapter again after adding the footer makes the ListView wrap it
            // together with the footer and redraw from the now empty list.
            listView.setAdapter(adapter);
            Log.d("JswEvent","Search By Time");
            // The listener is set before initDrive so that OnInitSuccess or OnInitFail reach this
            // activity.
            driveManager = JswDriveManager.getInstatnce(this,driveObject.getBindingDrive());
            driveManager.setListener(this);
            driveManager.initDrive(driveObject.getDriveToken());
            searchButton.setEnabled(false);
        }
    }

    /**
     * Needs at least one selected row, otherwise it only shows a toast; "yes" starts the deletion
     * and "no" leaves select mode, clearing every selection.
     */
    private View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(tag, "onClick: ");
            boolean isOneChecked = false;
            for (EventItem listItem : events) {
                if (listItem.isSelected) {
                    isOneChecked = true;
                    break;
                }
            }
            if (isOneChecked) {
                dialog = new DialogBuilder(ActivityScCloudEventList.this);
                dialog.setContent(getText(R.string.tips_del_events));
                dialog.setRightButton(getText(R.string.btn_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("JswEvent", "Confirm to delete");
                        showDeleteDlg();

                        // The drive delete calls run off the UI thread; deleteSelectedEvents posts
                        // the list changes back to it.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteSelectedEvents();
                            }
                        });
                        thread.start();

                    }
                });
                dialog.setLeftButton(getText(R.string.btn_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // select mode off
                        selectMode = false;
                        setSelectMode(selectMode);

                    }
                });
                dialog.show();
            } else {
                Toast.makeText(ActivityScCloudEventList.this, getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Toggles all rows together: the first press selects every row and the next clears them,
     * unless a checkbox was unchecked in between, which resets the toggle.
     */
    private View.OnClickListener delSelAllOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectAll = !selectAll;
            for (Iterator<EventItem> iter = events.iterator(); iter.hasNext();) {
                EventItem listItem = iter.next();
                listItem.isSelected = selectAll;
            }
            System.out.println("delSelAllOnClickListener, m_bSelAll=" + selectAll);
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener enterSelectModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectMode = true;
            setSelectMode(selectMode);
        }
    };

    private View.OnClickListener delCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectMode = false;
            setSelectMode(selectMode);

        }
    };

    private View.OnClickListener searchOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            System.out.println("searchOnClickListene");
            showSearchDialog();
        }
    };

    /**
     * The checkbox writes "mobile_download" as soon as it changes, even if the user then cancels;
     * OK starts the download and Cancel only closes the dialog.
     */
    private void showMobileDownloadWarning() {
        View checkBoxLayout = View.inflate(this, R.layout.check_box, null);
        dialog = new DialogBuilder(ActivityScCloudEventList.this);
        dialog.setCustomContent(checkBoxLayout);
        dialog.setCancelable(false);
        TextView tipMsg = (TextView) checkBoxLayout.findViewById(R.id.textView_alert_msg);
        CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.checkBox_dontShowAgain);
        checkBox.setText(R.string.tips_dont_show_again);
        tipMsg.setText(R.string.tips_mobile_download);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = instance.getSharedPreferences("tips", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("mobile_download", isChecked);
                // commit writes synchronously, so the flag is stored before the next download
                // click reads it.
                edit.commit();
            }
        });
        dialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadWhenMounted();
            }
        });
        dialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
        dialog.show();
    }

    /**
     * Downloads need mounted external storage; otherwise only the tips_save1 toast is shown.
     */
    private void startDownloadWhenMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            downloadFile();
            showDownloadProgress();
        } else {
            Toast.makeText(this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
        }
    }
   
    /**
     * The local name is "photo_" or "video_" plus the event time as yyyyMMddHHmmss in the device
     * zone; a photo with photoNum 2 and formatted time T is saved as folder/photo_T-2.jpg, and a
     * video as folder/video_T.mp4.
     */
    private void downloadFile()
    {
        driveManager = JswDriveManager.getInstatnce(this,driveObject.getBindingDrive());
        driveManager.setListener(this);   //set listener before start download 
        JswDriveFileInfo fileInfo;
        String timeString = formatTime(selectedEvent.time, null)  ;
        if(selectedEvent.eventType == 1)
        {
            fileInfo = new JswDriveFileInfo("photo_" + timeString, "",
                                            selectedEvent.downloadUrl,"",JswDriveFileEnum.IMAGE);
        }
        else
        {
            fileInfo = new JswDriveFileInfo("video_" + timeString, "",
                                            selectedEvent.downloadUrl,"",JswDriveFileEnum.VIDEO);
        }
        String folderPath = device.getCloudFolderPath();
        File fileDir = new File(folderPath);
        // If creating the folder throws SecurityException, the method returns without starting the
        // drive download.
        if (!fileDir.exists()) {
                try {
                   fileDir.mkdirs();
                } catch (SecurityException se) {
                    return;
                }
        }
        
        String extString = (selectedEvent.eventType == 1)? "-"+selectedEvent.photoNum+".jpg": ".mp4";
        String defaultFilePath = folderPath + "/" + fileInfo.getTitle()+extString;
        driveManager.startDownloadFile(defaultFilePath, fileInfo);
        
        
    }
    /**
     * Returns the active network's type name, such as "WIFI" or "MOBILE", or null when no network
     * is active.
     */
    private String getNetworkTypeName() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni != null) {
            return ni.getTypeName();
        }
        return null;
    }

    private String tag = ActivityScCloudEventList.class.getSimpleName();

    /**
     * Builds the filter dialog; OK checks that the start is not after the end (equal times pass)
     * and then runs searchEvents over that range.
     */
    private void showSearchDialog() {
        Log.d(tag, "searchDialog: ");
        View searchLayout = View.inflate(ActivityScCloudEventList.this, R.layout.event_search, null);

        dialog = new DialogBuilder(ActivityScCloudEventList.this);
        dialog.setTitle(getResources().getString(R.string.dialog_event_filter))
        .setCustomContent(searchLayout)
        .setCancelable(false)
        .setLeftButton(getText(R.string.btn_cancel), null)
        .setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                    Toast.makeText(ActivityScCloudEventList.this, getText(R.string.tips_start_time_must_occur_earlier_than_stop_time).toString(), Toast.LENGTH_SHORT).show();
                } else {
                    // The filter bar shows the range as "yyyy-MM-dd HH:mm~yyyy-MM-dd HH:mm" in the
                    // device zone.
                    filterText.setText(
                    dateFormat.format(startCalendar.getTime())
                    + " "
                    + twelveTimeFormat.format(startCalendar.getTime())
                    + "~"
                    + dateFormat.format(endCalendar.getTime())
                    + " "
                    + twelveTimeFormat.format(endCalendar.getTime()));

                    startCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                    endCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));

                    // Channel 0 is always passed here.
                    searchEvents(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), 0);
                }
            }
        });

        Spinner spinnerCamListFilter = (Spinner) searchLayout.findViewById(R.id.spinner_cam_index);

        startDateButton = (Button) searchLayout.findViewById(R.id.btn_event_startdate);
        startTimeButton = (Button) searchLayout.findViewById(R.id.btn_event_starttime);

        endDateButton = (Button) searchLayout.findViewById(R.id.btn_event_enddate);
        endTimeButton = (Button) searchLayout.findViewById(R.id.btn_event_endtime);

        startDateButton.setOnClickListener(startDateClickListener);
        startTimeButton.setOnClickListener(startTimeClickListener);

        endDateButton.setOnClickListener(endDateClickListener);
        endTimeButton.setOnClickListener(endTimeClickListener);

        // Both calendars are recreated on each opening, so earlier picks are dropped and the
        // default range is the last hour up to now.
        startCalendar = Calendar.getInstance(TimeZone.getDefault());
        endCalendar = Calendar.getInstance(TimeZone.getDefault());

        startCalendar.add(Calendar.HOUR, -1);

        startDateButton.setText(dateFormat.format(startCalendar.getTime()).toString());
        startTimeButton.setText(twelveTimeFormat.format(startCalendar.getTime()).toString());

        endDateButton.setText(dateFormat.format(endCalendar.getTime()).toString());
        endTimeButton.setText(twelveTimeFormat.format(endCalendar.getTime()).toString());

        // The camera spinner is shown only for model 2 devices and lists four fixed camera names.
        if (device.getParam().getModel() == 2) {
            spinnerCamListFilter.setVisibility(View.VISIBLE);
        } else {
            spinnerCamListFilter.setVisibility(View.GONE);
        }

        String[] camNames = { "Camera 1", "Camera 2", "Camera 3", "Camera 4" };
        ArrayAdapter<String> camArray = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, camNames);

        camArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCamListFilter.setAdapter(camArray);
        dialog.show();
    }

    /**
     * Opens ActivityScPlayBack: with a local file present it sends type 3 and the file path,
     * otherwise type 2, along with the download url and the event details.
     */
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("listViewOnItemClickListener");
            // The loading footer sits at position events.size(), so this bound keeps a footer tap
            // from reaching events.get.
            if (events.size() != 0 && events.size() > position) {
                EventItem listItem = events.get(position);
                Intent intent = new Intent();
                intent.putExtra("index", cameraIndex);
                intent.putExtra("time", listItem.time);
                intent.putExtra("url",listItem.downloadUrl);
                intent.putExtra("eventType",listItem.eventType);
                intent.putExtra("photoNumber",listItem.photoNum);
                if (hasLocalFile(listItem.time, listItem.eventType, listItem.photoNum)) {
                    intent.putExtra("filePath", device.getCloudFilePath(listItem.time, listItem.eventType,listItem.photoNum));
                    intent.putExtra("type", 3);
                } else {
                    intent.putExtra("type", 2);
                }
                intent.putExtra("bindingDrive", driveObject.getBindingDrive());
                intent.setClass(ActivityScCloudEventList.this, ActivityScPlayBack.class);
                startActivity(intent);

            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (events.size() != 0 && events.size() > view.getCount() - 1) {
                return;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Entering select mode hides the filter bar, delete and search buttons and shows confirm,
     * cancel and select-all; leaving it clears every selection and selectAll, then restores the
     * bar. Rows rebind either way to swap the download text and checkbox.
     */
    private void setSelectMode(boolean mode) {
        if (mode == true) { //select mode?
            barLayout.setVisibility(View.INVISIBLE);
            delRecFileButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            delConfirmButton.setVisibility(View.VISIBLE);
            delCancelButton.setVisibility(View.VISIBLE);
            delSelAllButton.setVisibility(View.VISIBLE);

        } else {
            selectAll = false;
            for (EventItem eventItem : events) {
                eventItem.isSelected = selectAll;
            }
            barLayout.setVisibility(View.VISIBLE);
            delRecFileButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            delConfirmButton.setVisibility(View.GONE);
            delCancelButton.setVisibility(View.GONE);
            delSelAllButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes only year, month and day, keeping the time of day; the picker opens on the
     * calendar's current date.
     */
    private View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new CompatDatePickerDialog(instance, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are 0-based like Calendar.MONTH, so monthOfYear is passed
                    // through unchanged.
                    startCalendar.set(year, monthOfYear, dayOfMonth);
                    startDateButton.setText(dateFormat.format(startCalendar.getTime()).toString());
                }
            }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    private View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new CompatDatePickerDialog(instance, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    endCalendar.set(year, monthOfYear, dayOfMonth);
                    endDateButton.setText(dateFormat.format(endCalendar.getTime()).toString());
                }
            }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * Seconds and milliseconds are zeroed so a picked bound is a whole minute; until a time is
     * picked, the defaults keep the current seconds. The true argument selects the 24-hour picker.
     */
    private View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new CompatTimePickerDialog(instance, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    startCalendar.set(Calendar.MINUTE, minute);
                    startCalendar.set(Calendar.SECOND, 0);
                    startCalendar.set(Calendar.MILLISECOND, 0);

                    startTimeButton.setText(twelveTimeFormat.format(startCalendar.getTime()).toString());
                }
            }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true).show();

        }
    };

    private View.OnClickListener endTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            new CompatTimePickerDialog(instance, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    endCalendar.set(Calendar.MINUTE, minute);
                    endCalendar.set(Calendar.SECOND, 0);
                    endCalendar.set(Calendar.MILLISECOND, 0);

                    endTimeButton.setText(twelveTimeFormat.format(endCalendar.getTime()).toString());
                }
            }, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true).show();

        }
    };

    /**
     * Replaces any open download dialog with a horizontal bar that starts at 0 and is fed
     * percentages by OnDownloadProgress; Cancel stops both the timer and the drive download.
     */
    private void showDownloadProgress() {
        if (downloadDlg != null) {
            downloadDlg.dismiss();
        }
        downloadDlg = new ProgressDialog(instance);
        downloadDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        int event = (selectedEvent.eventType == 0) ? R.string.dialog_video_download
                : R.string.dialog_photo_download;
        downloadDlg.setTitle(event);

        downloadDlg.setCancelable(false);
        downloadDlg.setProgress(0);
        downloadDlg.setButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timer.stopTimer();
                driveManager.stopDownloadFile();
            }
        });
        downloadDlg.setMessage(getResources().getString(R.string.tips_waiting));
        downloadDlg.show();

        // Speed counters are reset so each download starts its average from zero before the
        // one-second timer begins.
        counter = 0;
        totalBytesAcc = 0l;
        accumulatedRate = 0l;
        iterationCounter = 0l;
        timer.startTimer(1000);
    }

    /**
     * Safe to call twice; the null check makes later dialog dismissals no-ops, and the timer is
     * stopped on every call.
     */
    private synchronized void dismissDownloadProgress() {
        // Holding this activity's lock, the same one as updateDownloadSpeed's block, stops that
        // block from seeing the dialog between its null check and setMessage while it is cleared
        // here.
        if (downloadDlg != null) {
            downloadDlg.dismiss();
            downloadDlg = null;
        }
        timer.stopTimer();
    }

    /**
     * Shows an untitled spinner dialog; it is closed by the runnable posted from
     * deleteSelectedEvents or by onPause.
     */
    private void showDeleteDlg() {

        deleteDlg = null;
        deleteDlg = ProgressDialog.show(ActivityScCloudEventList.this, "", ActivityScCloudEventList.this.getText(R.string.tips_deleting));
        System.out.println("ProgressDialog.show");
    }

    private synchronized void dismissDeleteDlg() {
        if (deleteDlg != null) {
            deleteDlg.dismiss();
            deleteDlg = null;
        }
    }

    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * tz only picks the calendar's zone; the formatter is set to the device zone on each call, so
     * the result is the local wall time of the instant whichever tz is given.
     */
    private String formatTime(long time, TimeZone tz) {
        Calendar calendar;
        if (tz == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance(tz);
        }

        calendar.setTimeInMillis(time);
        fileNameFormat.setTimeZone(TimeZone.getDefault());
        return fileNameFormat.format(calendar.getTime());
    }

    /**
     * Existence check at device.getCloudFilePath for the event, which needs device to be set, as
     * onCreate ensures before any row exists.
     */
    public boolean hasLocalFile(long time, int eventType, int photoNum) {
        File file = new File(device.getCloudFilePath(time, eventType, photoNum));
        return file.exists();
    }

    private int counter = 0;

    /**
     * With an interval of 1, counter % 1 is always 0, so each one-second tick resets counter and
     * calls updateDownloadSpeed(1).
     */
    @Override
    public void onTimerUpdate() {
        counter++;
        int adjust_intervel = 1;
        if (counter % adjust_intervel == 0) {
            counter = 0;
            updateDownloadSpeed(adjust_intervel);
        }
    }

    /**
     * Adds one per call; OnDownloadProgress calls it once per progress event while the download
     * dialog is open.
     */
    public synchronized void countReceivedBytes() {
        ++totalBytesReceived;
    }

    private int totalBytes = 0;
    private long totalBytesReceived = 0;
    private long totalBytesAcc = 0;
    private long accumulatedRate = 0;
    private long iterationCounter = 0;

    /**
     * totalBytesAcc grows before the interval check, so a zero interval still records the count
     * but skips the rate.
     */
    public void updateDownloadSpeed(long interval) {
        iterationCounter++;
        totalBytesAcc += totalBytesReceived;
        if (interval <= 0) {
            return;
        }
        synchronized (this) {
            // The rate is the number of progress calls in the interval times 32, divided by the
            // interval: 5 calls in 1 s give 160, and 3 in the next give 96, making the average 256
            // / 2 = 128.
            long rate = totalBytesReceived * 8 * 4 / interval;
            accumulatedRate += rate;
            long averageRate = accumulatedRate / iterationCounter;
            // A zero average would divide by zero, so the remaining time falls back to 60.
            int remainSecond = (averageRate != 0) ? (int) ((totalBytes - totalBytesAcc) * 4 * 8 / averageRate) : 60;

            String About = "(avg. ";
            String Kbps = " Kbps)";

            // the detailed speed text is built but not shown
            if (remainSecond >= 60) {
                String.format(Locale.getDefault(), "%s\n\n%,d%s%s%,d%s\n%s%,d%s",
                        getResources().getString(R.string.tips_waiting), rate, " Kbps", About, averageRate, Kbps,
                        getText(R.string.txt_RemainingTime), remainSecond / 60, getText(R.string.txt_minute));
            } else {
                String.format(Locale.getDefault(), "%s\n\n%,d%s%s%,d%s\n%s%,d%s",
                        getResources().getString(R.string.tips_waiting), rate, " Kbps", About, averageRate, Kbps,
                        getText(R.string.txt_RemainingTime), remainSecond, getText(R.string.txt_seconds));
            }

            // The dialog message is set to the plain tips_waiting text on every tick.
            String downloadMsg = String.format("%s", getResources().getString(R.string.tips_waiting));

            if (downloadDlg != null) {
                downloadDlg.setMessage(downloadMsg);
            }

            // The per-interval count restarts; a tick with no progress calls also resets the
            // running average, so it starts again from the next tick.
            totalBytesReceived = 0;
            if(rate == 0){
                accumulatedRate =0;
                iterationCounter =0;
            }
        }
    }

    /**
     * Second step of the search chain: asks for the drive folder for the device's getDev_id1
     * value.
     */
    @Override
    public void OnInitSuccess() {
        Log.d("JswEvent","Init drive success");
        driveManager.getDriveFolder(device.getDev_id1());
    }
    @Override
    public void OnInitFail(int code) {
        Log.d("JswEvent","Init drivefail");
        showSearchEmpty();
    }
    /**
     * Shared end point for every failed step and for an empty result: re-enables search, drops the
     * footer and reports no events, all on the UI thread.
     */
    private void showSearchEmpty()
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
              searchButton.setEnabled(true);  
              listView.removeFooterView(loadingView);
              Toast.makeText(ActivityScCloudEventList.this, getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
            }
            
        });
    }
    /**
     * Third step: lists that folder's files within the range saved by searchEvents.
     */
    @Override
    public void OnGetFolderSuccess(JswDriveFolderInfo folder) {
       Log.d("JswEvent","Target DID="+this.device.getDev_id1());
       this.driveManager.getDriveFiles(folder, startTime, endTime);
        
    }
    
    @Override
    public void OnGetFolderFail(int errorCode) {
        Log.d("JswEvent","get drive folder fail");
        showSearchEmpty();
        
    }
    
    /**
     * Keeps only VIDEO and IMAGE files, appending them in the order the drive returns; each new
     * item gets camera index 0 and 0 bytes, and photos also carry their photo number.
     */
    @Override
    public void OnGetFileSuccess(List<JswDriveFileInfo> fileList) {
        for(int i = 0; i < fileList.size() ;i++)
        {
            JswDriveFileInfo info = fileList.get(i);
            if(info.getType() == JswDriveFileEnum.VIDEO || info.getType() == JswDriveFileEnum.IMAGE)
            {
                long time = info.getDateTime();
                Log.d("JswEvent","Event Time is "+time);
                int type= (info.getType() == JswDriveFileEnum.VIDEO)? 0 : 1;
                EventItem newevent = (info.getType() == JswDriveFileEnum.VIDEO) ? new EventItem(0, type, time, 0, info.getDownloadUrl(), info.getThumbUrl(), info.getId()) : new EventItem(0, type, time, 0, info.getDownloadUrl(), info.getThumbUrl(), info.getId(),
                info.getPhotoNumber());
                events.add(newevent);
            }
            Log.d("JswEvent","File Info DID="+info.getTitle());
        }
        // UI changes go through runOnUiThread, which also works when this callback arrives off the
        // main thread.
        if(!(events==null || events.isEmpty()))
        {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    listView.removeFooterView(loadingView);
                    searchButton.setEnabled(true);
                    adapter.notifyDataSetChanged();
                    
                }
            });
        }
        else
        {
            showSearchEmpty();
        }
        
    }
    @Override
    public void OnGetFileFail(int erroCode) {

        Log.d("JswEvent","get drive file fail");
        showSearchEmpty();
        
    }
    /**
     * Progress arrives as a percentage for the bar; it is counted for the speed display only while
     * the dialog exists.
     */
    @Override
    public void OnDownloadProgress(int percent) {
        if (downloadDlg != null) {
            downloadDlg.setProgress(percent);
            countReceivedBytes();
        }
    }
    
    /**
     * Refreshing the list turns the downloaded row bold red; the toast shows the folder with the
     * external storage root stripped, so a folder just under the root appears as a path beginning
     * with "/".
     */
    @Override
    public void OnDownloadFinish(String fileName) {
        adapter.notifyDataSetChanged();
        dismissDownloadProgress();
        String displayPath = device.getCloudFolderPath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        Toast.makeText(this, getText(R.string.playback_download_success) + displayPath, Toast.LENGTH_SHORT).show();

        
    }
    /**
     * Runs on the worker thread started from the confirm dialog; the result of each
     * deleteDriveFile call is not checked, so every selected row is removed from the list
     * afterwards.
     */
    private void deleteSelectedEvents()
    {
        Log.d("JswEvent", "Start delete files");
        // Rows are gathered into a separate list so that events is not changed while it is being
        // iterated; the removal happens later on the UI thread, where the adapter reads the list.
        final List<EventItem> deleteEvent = Collections.synchronizedList(new LinkedList<EventItem>());

        for (EventItem listItem : events) {
            if (listItem.isSelected) {
                Log.d("JswEvent","delete file "+listItem.id);
                deleteEvent.add(listItem);
                // Uses the manager left by the last search or download; rows exist only after a
                // search has set it.
                this.driveManager.deleteDriveFile(listItem.id);
            }
        }

        // The list update, dialog dismissal and exit from select mode must run on the UI thread
        // because they touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (EventItem listItem : deleteEvent) {
                    events.remove(listItem);
                }
                adapter.notifyDataSetChanged();

                if (deleteDlg != null) {
                    dismissDeleteDlg();
                }
                //select mode off
                selectMode = false;
                setSelectMode(selectMode);
            }
        });
    }
    
    @Override
    public void OnDownloadFail(int errorcode) {
        
    }

}
