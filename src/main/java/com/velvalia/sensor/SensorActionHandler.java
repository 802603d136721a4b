package com.velvalia.sensor;

/**
 * What the sensor setup fragments hand their actions to; FragmentActivitySensorSetup implements it.
 */
public interface SensorActionHandler extends CallbackAction {
}
