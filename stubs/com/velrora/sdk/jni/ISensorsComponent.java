// Stand-in for the AR SDK (not the real SDK): the interface of the sensors component.
package com.velrora.sdk.jni;

public interface ISensorsComponent
{
    int SENSOR_HEADING = 1, SENSOR_LOCATION = 2, SENSOR_GRAVITY = 4, SENSOR_DEVICE_MOVEMENT = 8;

    /** @param sensors a mask of SENSOR_* */
    void start(int sensors);

    void stop(int sensors);

    void pause();

    void resume();

    LLACoordinate getLocation();
}
