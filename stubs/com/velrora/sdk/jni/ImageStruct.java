// Stand-in for the AR SDK (not the real SDK): an image (e.g. a camera frame).
package com.velrora.sdk.jni;

public class ImageStruct
{
    private final int width, height;

    public ImageStruct(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }
}
