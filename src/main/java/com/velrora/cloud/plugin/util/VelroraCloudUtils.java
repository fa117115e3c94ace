package com.velrora.cloud.plugin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.velrora.cloud.plugin.VelroraCloudPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the plugin: memory log, word wrap, distances for people and saving bitmaps.
 */
public class VelroraCloudUtils
{
    private static final float METERS_PER_FOOT = 0.3048f;
    private static final float METERS_PER_MILE = 1609.344f;

    /**
     * Logs the memory that the app and the system have left
     */
    public static void checkMemory(Context context)
    {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        Runtime runtime = Runtime.getRuntime();
        // All values are in KB. Heap used is totalMemory minus freeMemory.
        VelroraCloudPlugin.log("Memory: system available %d KB (low: %b), heap used %d KB of %d KB",
                info.availMem / 1024, info.lowMemory,
                (runtime.totalMemory() - runtime.freeMemory()) / 1024, runtime.maxMemory() / 1024);
    }

    /**
     * Wraps the text at word boundaries into lines of at most charsPerLine characters; a word
     * longer than a line is split.
     */
    public static String[] wrapText(String text, int charsPerLine)
    {
        // A width below 1 is raised to 1, so the word split loop always advances.
        int width = Math.max(1, charsPerLine);
        List<String> lines = new ArrayList<String>();
        String line = "";
        // A run of whitespace counts as one gap. Empty or blank text gives a single empty line.
        for (String word : text.trim().split("\\s+"))
        {
            // With width 4, "abcdefghij" gives the lines "abcd" and "efgh", and "ij" goes on as an
            // ordinary word.
            while (word.length() > width)
            {
                if (line.length() > 0)
                {
                    lines.add(line);
                    line = "";
                }
                lines.add(word.substring(0, width));
                word = word.substring(width);
            }
            if (line.length() == 0)
                line = word;
            else if (line.length() + 1 + word.length() <= width)
                line += " " + word;
            else
            {
                lines.add(line);
                line = word;
            }
        }
        // The last line is always added, even when it is empty.
        lines.add(line);
        return lines.toArray(new String[0]);
    }

    /**
     * A distance in metres for people: metres or kilometres, or feet or miles when imperial.
     * With showAltitude, the altitude follows in the same units.
     */
    public static String getRelativeLocationString(float distance, float altitude, boolean showAltitude, boolean imperial)
    {
        String text = formatDistance(distance, imperial);
        return showAltitude ? text + " (" + formatDistance(altitude, imperial) + ")" : text;
    }

    private static String formatDistance(float meters, boolean imperial)
    {
        if (imperial)
        {
            float miles = meters / METERS_PER_MILE;
            // Below 0.1 mi, about 161 m, the distance is shown in feet: 100 m gives "328 ft". For
            // example, 2000 m gives "1.2 mi".
            if (miles < 0.1f)
                return Math.round(meters / METERS_PER_FOOT) + " ft";
            // Locale.US keeps the decimal point a dot whatever the device's language.
            return String.format(Locale.US, "%.1f mi", miles);
        }
        // Rounding before the comparison makes 999.6 m show as "1.0 km" rather than "1000 m".
        if (Math.round(meters) < 1000)
            return Math.round(meters) + " m";
        return String.format(Locale.US, "%.1f km", meters / 1000);
    }

    /**
     * Saves the bitmap as dir/fileName, making the folder when needed.
     *
     * @param overwrite whether an existing file is replaced; when false an existing file is kept
     * @return whether the file holds the image
     */
    public static boolean writeToFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String dir, String fileName, boolean overwrite)
    {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, fileName);
        // An existing file is kept and reported as written, without checking its content.
        if (file.exists() && !overwrite)
            return true;

        try (FileOutputStream out = new FileOutputStream(file))
        {
            return bitmap.compress(format, quality, out);
        }
        catch (Exception e)
        {
            VelroraCloudPlugin.log(Log.ERROR, "Could not write " + file, e);
            return false;
        }
    }
}
