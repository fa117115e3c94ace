// Stand-in for the AR SDK (not the real SDK): a 3D float vector.
package com.velrora.sdk.jni;

public class Vector3d
{
    private final float x, y, z;

    public Vector3d(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getZ()
    {
        return z;
    }
}
