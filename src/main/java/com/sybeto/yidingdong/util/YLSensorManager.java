/*
 * Lazily creates one shared holder for the system SensorManager and the default proximity sensor,
 * and registers or unregisters listeners on that sensor at normal delay. getInstance builds the
 * holder from the first context passed; later contexts are ignored.
 */
package com.sybeto.yidingdong.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class YLSensorManager {

    private SensorManager mSensorManager = null;
    private Sensor mSensor = null;
    static YLSensorManager sensorManager = null;

    private YLSensorManager(Context context){
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // On a device without a proximity sensor this is null.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public static YLSensorManager getInstance(Context context){
        if (sensorManager == null){
            sensorManager = new YLSensorManager(context);
        }
        return sensorManager;
    }

    public void registerListener(SensorEventListener listener){
        // Both methods act on the static instance rather than this, and a null listener is
        // ignored.
        if (sensorManager != null && listener != null)
            sensorManager.mSensorManager.registerListener
                    ( listener , sensorManager.mSensor , SensorManager.SENSOR_DELAY_NORMAL );
    }

    public void unRegisterListener(SensorEventListener listener){
        if (sensorManager != null && listener != null)
            sensorManager.mSensorManager.unregisterListener( listener );

    }
}
