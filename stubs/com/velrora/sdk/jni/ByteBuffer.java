// Stand-in for the AR SDK (not the real SDK): a buffer of bytes (e.g. an image).
package com.velrora.sdk.jni;

public class ByteBuffer
{
    private final byte[] buffer;

    public ByteBuffer(byte[] buffer)
    {
        this.buffer = buffer;
    }

    public byte[] getBuffer()
    {
        return buffer;
    }
}
