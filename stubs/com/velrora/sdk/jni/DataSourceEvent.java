// Stand-in for the AR SDK (not the real SDK): the data source's events.
package com.velrora.sdk.jni;

public enum DataSourceEvent
{
    DSE_SERVER_ERROR, DSE_CONNECTION_LOST
}
