// Stand-in for the AR SDK (not the real SDK): a 2D float vector.
package com.velrora.sdk.jni;

public class Vector2d
{
    private final float x, y;

    public Vector2d()
    {
        this(0, 0);
    }

    public Vector2d(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public void delete()
    {
    }
}
