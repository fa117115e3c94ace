// Stand-in for the AR SDK (not the real SDK): the options of an AREL scene.
package com.velrora.sdk.jni;

public class ARELSceneOptionVector extends java.util.ArrayList<String>
{
}
