/*
 * Shows the sensors in a list, and turns taps on that list into numbered action requests for the
 * host activity. Each row shows an icon chosen from the sensor's type and alarm state, plus the
 * sensor's name. The adapter reads the static list held by FragmentActivitySensorSetup directly,
 * so the rows follow whatever that list holds when the ListView draws. onCreateView finds the
 * views and hides the title and list layouts. onActivityCreated then shows them if the list has
 * entries and attaches the adapter, so the two must run in that order. Neither the add button nor
 * a row tap acts here: each builds a Bundle with an "action" code and passes it to the handler
 * that onAttach takes from the host activity.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.jsw.sdk.p2p.device.extend.SensorInfo;

import java.util.List;

public class SensorListFragment  extends Fragment {
	
	private ImageView 	addSensorButton;
	private ListView 	sensorListView;
	private LinearLayout sensorTitleLayout, sensorListLayout;
	
	/**
	 * Built in onActivityCreated rather than at field setup, because it needs getActivity() for
	 * its LayoutInflater.
	 */
	private SensorAdapter    	adapter;    //数据源适配器
	/**
	 * Set in onAttach by casting the host activity, and used by both click listeners, so a click
	 * before attach would find it null.
	 */
	SensorActionHandler actionHandler = null;
	
	// The sensor list
	private List<SensorInfo> sensors = FragmentActivitySensorSetup.sensorList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_sensor_devices_list, container, false);

		addSensorButton = (ImageView)view.findViewById(R.id.ivAddSensor);
		sensorListView = (ListView)view.findViewById(R.id.list_sensor);
		sensorTitleLayout = (LinearLayout) view.findViewById(R.id.llSensorTitle);
		sensorListLayout = (LinearLayout) view.findViewById(R.id.llSensorList);
        // Both layouts start hidden, so an empty list shows only the add button until
        // onActivityCreated decides otherwise.
        sensorTitleLayout.setVisibility(View.GONE);
        sensorListLayout.setVisibility(View.GONE);
		addSensorButton.setOnClickListener(addSensorClickListener);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
 		// Visibility is decided once, from the list size at this moment, and nothing in this class
 		// shows the layouts again later.
 		if(sensors.size() > 0) {
			sensorTitleLayout.setVisibility(View.VISIBLE);
			sensorListLayout.setVisibility(View.VISIBLE);
		}
		DebugName.Debug(DebugName.SENSOR_QUANT,"onActivityCreated","FragmentSensorList");
		adapter = new SensorAdapter(getActivity());  //新建并配置数据源适配器
		sensorListView.setOnItemClickListener(itemClickListener);
		// The adapter holds no copy of the data, so it redraws from the shared list each time the
		// ListView asks for rows.
		sensorListView.setAdapter(adapter);          //装配数据源适配器
	}
	
	public class SensorAdapter extends BaseAdapter{
		private LayoutInflater inflater;  //布局装载器对象
		
		public SensorAdapter(Context context) {
			inflater = LayoutInflater.from(context);   //通过构造传入布局齐全的上下文信息，对其进行初始化
		}

		@Override
		public int getCount() {
			// The count follows the shared list, and getItem indexes the same list, so every
			// position the ListView passes is in range.
			return sensors.size() ;
		}

		@Override
		public Object getItem(int item) {
			return sensors.get(item);
		}
		
		/**
		 * Rows are not clickable while the list is empty; otherwise the BaseAdapter default
		 * applies.
		 */
		public boolean isEnabled(int item) {
			if(sensors.size() == 0) {
				return false;
			}
			return super.isEnabled(item);
		}

		@Override
		public long getItemId(int id) {
			// The row position doubles as the id, so an id stays tied to a sensor only while the
			// list order is unchanged.
			return id;
		}

		/**
		 * sensor_list布局中控件对象复用类。
		 */
		private final class ViewHolder{
			public ImageView icon;       //自定义item控件中的ImageView的引用
			public TextView nameText; //自定义item控件中的TextView引用
		}
		
		public View getView(int position, View view, ViewGroup listView) {
			final SensorInfo sensor = (SensorInfo) getItem(position);
			ViewHolder holder;
			if (view == null) {    //复用view为空，则初始化复用view，并把各个属性引用赋给ViewHolder
				view = inflater.inflate(R.layout.sensor_list, listView, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.sensor_icon);
				holder.nameText = (TextView) view.findViewById(R.id.sensor_name);
				view.setTag(holder);
			} else {               //复用view不为空，则利用已有的复用view的属性
				holder = (ViewHolder) view.getTag();
			}

			// Logs the type in hex, so a type of 16 appears as "10" in the output.
			DebugName.Debug(DebugName.SENSOR_INFO,"getView","FragmentSensorList","position="+position+" mType="+Integer.toHexString(sensor.mType));
			// An mAlarm of 0 picks the 03 drawable and any other value picks the 04 one. A type
			// not listed here gets no icon.
			if(sensor.mType == 16) {	//门磁
 				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_mag03_sensorsetup):getResources().getDrawable(R.drawable.img_mag04_sensorsetup));
			} else if(sensor.mType == 17) {	//人体
				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_pir03_sensorsetup):getResources().getDrawable(R.drawable.img_pir04_sensorsetup));
			} else if(sensor.mType == 38) {	//插座开关
				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_power_switch03_sensorsetup):getResources().getDrawable(R.drawable.img_power_switch04_sensorsetup));
			} else if(sensor.mType == 37) {	//本地报警开关
				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_indoor_siren03_sensorsetup):getResources().getDrawable(R.drawable.img_indoor_siren04_sensorsetup));
			} else if(sensor.mType == 55) {	//烟雾
				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_smork_detect03_sensorsetup):getResources().getDrawable(R.drawable.img_smork_detect04_sensorsetup));
			} else if(sensor.mType == 22) {	//报警键
				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_remoter03_sensorsetup):getResources().getDrawable(R.drawable.img_remoter04_sensorsetup));
			} else if(sensor.mType == 21) {	//按钮
				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_button03_sensorsetup):getResources().getDrawable(R.drawable.img_button04_sensorsetup));
			} else if(sensor.mType == 25) {	//紧急按钮
				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_tag03_sensorsetup):getResources().getDrawable(R.drawable.img_tag04_sensorsetup));
			} else if(sensor.mType == 40) {	//智能门铃
				holder.icon.setImageDrawable(sensor.mAlarm==0?getResources().getDrawable(R.drawable.img_chime03_sensorsetup):getResources().getDrawable(R.drawable.img_chime04_sensorsetup));
			} else {
				// Clearing the icon matters because a recycled row would otherwise keep the
				// previous sensor's icon.
				holder.icon.setImageDrawable(null);
			}
			holder.nameText.setText(sensor.mSensorName);
			
			// The else branch is needed because a recycled row hidden for a disabled sensor must
			// be shown again for an enabled one.
			if(sensor.mEnable == 0) {//未启用的sensor不显示
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			
			return view;
		}
	}
    
	View.OnClickListener addSensorClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Bundle args = new Bundle();

			// Add Sensor
			args.putInt("action", 1);
			// Action 1 asks the host activity to start adding a sensor.
			actionHandler.handleAction(args);
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle args = new Bundle();

			args.putInt("action", 4);
			args.putInt("listIndex", position);
			// Action 4 carries the tapped position as "listIndex", which indexes the same shared
			// list the adapter draws from.
			actionHandler.handleAction(args);
		}
	};
	
	@Override   
	public void onResume(){   
	  super.onResume();      
	}   
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a FragmentActivitySensorSetup fails this cast with a
		// ClassCastException.
		actionHandler = (FragmentActivitySensorSetup) activity;
	} 
}
