package com.velvalia.data;

/**
 * The camera entry an advanced-settings screen works on.
 */
public class DeviceEntry {
}
