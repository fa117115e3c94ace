// Stand-in for the AR SDK (not the real SDK): the app's assets as files.
package com.velrora.tools.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager
{
    private static Context appContext;

    public static void init(Context context)
    {
        appContext = context.getApplicationContext();
    }

    /** @return the path of the asset's copy, made once, or null when the app has no such asset */
    public static synchronized String getAssetPath(String assetPath)
    {
        if (appContext == null)
            return null;
        File file = new File(appContext.getFilesDir(), "assets/" + assetPath);
        if (file.exists())
            return file.getAbsolutePath();
        try (InputStream in = appContext.getAssets().open(assetPath))
        {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file))
            {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        }
        catch (IOException e)
        {
            file.delete();
            return null;
        }
    }
}
