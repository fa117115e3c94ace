// Stand-in for the AR SDK (not the real SDK): the kinds of alert.
package com.velrora.sdk.jni;

public enum VelroraWorldAlertType
{
    VelroraWorldAlertSound, VelroraWorldAlertVibrate, VelroraWorldAlertClick
}
