package com.pelvavik.wizard;

import android.content.ContentValues;
import android.content.Context;

import com.jsw.sdk.database.DatabaseHelper;
import com.jsw.sdk.p2p.device.P2PDev;

import java.util.List;

/**
 * Registers a camera: its row in TabCameras and its entry in the camera list.
 */
public class DeviceAdder {
    /**
     * Adds dev under name and returns its index in devices, or -1 when the database refuses it.
     * For "edit_device", or a DID the list already holds, the entry at that index is updated
     * instead (name and view password).
     */
    public int addDevice(Context ctx, P2PDev dev, String name, String action, List<P2PDev> devices, int index) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDev_id1().equals(dev.getDev_id1())) {
                index = i;
            }
        }
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        values.put("dev_id1", DatabaseHelper.encodeString(dev.getDev_id1()));
        values.put("view_pwd", DatabaseHelper.encodeString(dev.getView_pwd()));
        try {
            if (action.equals("edit_device") || index >= 0) {
                P2PDev listed = devices.get(index);
                listed.setCam_name(name);
                listed.setView_pwd(dev.getView_pwd());
                DatabaseHelper.update(ctx, "TabCameras", values, (int) listed.get_id());
                return index;
            }
            dev.set_id(DatabaseHelper.insert(ctx, "TabCameras", values));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        dev.setCam_name(name);
        devices.add(dev);
        return devices.size() - 1;
    }
}
