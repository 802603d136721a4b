/*
 * Adds extra quick-action menu entries that open product manuals, but only when the running app's
 * package name equals one fixed value. getExtraItems builds five entries with ids 1 to 5.
 * getItemUri turns such an id back into a manual address. The ids and the ManualMenuId array share
 * one order, so id n means index n - 1. The context is taken from MainApplication when the helper
 * is constructed.
 */
package com.velvalia.main;

import android.content.Context;
import android.net.Uri;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.extend.DebugName;
import com.quickaction.menu.QuickActionExtraItem;

import java.util.ArrayList;
import java.util.List;

public class QuickActionHelper {

	
    private Context context=null;
    public QuickActionHelper(){
    	context =MainApplication.getAppContext();
    }
	/**
	 * Returns a List of QuickActionExtraItem for the matching package and null for any other
	 * package. The declared type is Object, so callers must check for null and cast the result.
	 */
	public Object getExtraItems(){
		DebugName.Debug(DebugName.QUICK_ACTION,"getExtraItems","QuickActionExtraItem","package name = "+context.getPackageName());
		if(context.getPackageName().equals("com.abus.app2camplus.gcm")){
			QuickActionExtraItem item1 = new QuickActionExtraItem(1,context.getText(R.string.manual_tvac19000).toString(),context.getResources().getDrawable(R.drawable.menu_about));
			QuickActionExtraItem item2 = new QuickActionExtraItem(2,context.getText(R.string.manual_tvac19100).toString(),context.getResources().getDrawable(R.drawable.menu_about));
			QuickActionExtraItem item3 = new QuickActionExtraItem(3,context.getText(R.string.manual_PPIC32020).toString(),context.getResources().getDrawable(R.drawable.menu_about));
			QuickActionExtraItem item4 = new QuickActionExtraItem(4,context.getText(R.string.manual_PPIC32520).toString(),context.getResources().getDrawable(R.drawable.menu_about));
			QuickActionExtraItem item5 = new QuickActionExtraItem(5,context.getText(R.string.manual_PPIC34520).toString(),context.getResources().getDrawable(R.drawable.menu_about));
			List<QuickActionExtraItem> itemList = new ArrayList<QuickActionExtraItem>();

			itemList.add(item1);
			itemList.add(item2);
			itemList.add(item3);
			itemList.add(item4);
			itemList.add(item5);

			return itemList;
			
		}else{
			return null;
		}
	};	
	
	/**
	 * actionId must be 1 to 5. For example, 2 maps to index 1, "MENU_ID_MANUAL_19100", and its
	 * manual page. An id of 0 or above 5 indexes outside the array and throws. The debug log also
	 * indexes the array, so this happens for every package name.
	 */
	public Uri getItemUri(int actionId){ //actionId => start from 1.
		String url="";
		String[] ManualMenuId = {"MENU_ID_MANUAL_19000", "MENU_ID_MANUAL_19100", "MENU_ID_MANUAL_PPIC32020",
				"MENU_ID_MANUAL_PPIC32520", "MENU_ID_MANUAL_PPIC34520"};
		
		// For other package names url keeps its initial value.
		if(context.getPackageName().equals("com.abus.app2camplus.gcm")){
			if(ManualMenuId[actionId-1].equals("MENU_ID_MANUAL_19100")){
				url="http://www.manuals.example/product/TVAC19100A";
			}else if(ManualMenuId[actionId-1].equals("MENU_ID_MANUAL_19000")){
				url="http://www.manuals.example/product/TVAC19000A";
			}else if(ManualMenuId[actionId-1].equals("MENU_ID_MANUAL_PPIC32020")){
				url="http://www.manuals.example/product/PPIC32020";
			}else if(ManualMenuId[actionId-1].equals("MENU_ID_MANUAL_PPIC32520")){
				url="http://www.manuals.example/product/PPIC32520";
			}else if(ManualMenuId[actionId-1].equals("MENU_ID_MANUAL_PPIC34520")){
				url="http://www.manuals.example/product/PPIC34520";
			}
		}
		Uri uri  = Uri.parse(url);	
		DebugName.Debug(DebugName.QUICK_ACTION,"getItemUri","QuickActionExtraItem","actionId = "+(actionId-1)+" Item: "+ManualMenuId[actionId-1]);
		return uri;
	}
	
}
