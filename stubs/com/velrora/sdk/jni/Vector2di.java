// Stand-in for the AR SDK (not the real SDK): a 2D int vector.
package com.velrora.sdk.jni;

public class Vector2di
{
    private final int x, y;

    public Vector2di(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
