// Stand-in for the AR SDK (not the real SDK): a 3D geometry, here a textured billboard.
package com.velrora.sdk.jni;

import com.velrora.sdk.VelroraDebug;

import java.io.File;

public class IGeometry
{
    public static final int ANCHOR_TR = 6;

    private String texture;

    public IGeometry(String texturePath)
    {
        texture = texturePath;
    }

    /** @return whether the file exists */
    public boolean setTexture(String path)
    {
        VelroraDebug.log("IGeometry.setTexture: " + path);
        texture = path;
        return path != null && new File(path).exists();
    }

    public String getTexture()
    {
        return texture;
    }
}
