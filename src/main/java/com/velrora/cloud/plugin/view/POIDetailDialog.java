/*
 * onCreate builds the whole layout in code from the POI that the data manager holds when the
 * screen is created. It finishes at once when there is none. The distance follows the shared
 * imperial setting, and the thumbnail is only decoded from the asset cache, never downloaded here.
 */
package com.velrora.cloud.plugin.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.cloud.plugin.util.VelroraCloudUtils;
import com.velrora.sdk.jni.VelroraWorldPOI;

/**
 * Shows the POI that the data manager holds as selected: its name, its distance and its
 * thumbnail when that is downloaded. Closing it returns to the AR view.
 */
public class POIDetailDialog extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        VelroraWorldPOI poi = VelroraCloudPlugin.getDataManager().getSelectedPOI();
        if (poi == null)
        {
            // Returning right after finish skips building the layout, so setContentView never runs
            // for an empty selection.
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);

        TextView name = new TextView(this);
        name.setText(poi.getName());
        name.setTextSize(20);
        layout.addView(name);

        TextView distance = new TextView(this);
        // Altitude 0 with showAltitude false gives the distance alone, so 1234 m becomes "1.2 km"
        // and 999.4 m becomes "999 m".
        distance.setText(VelroraCloudUtils.getRelativeLocationString(poi.getCurrentDistance(), 0.0f, false,
                VelroraCloudPlugin.Settings.useImperialUnits));
        layout.addView(distance);

        // The manager stays null until the plugin first gets a context through getSensorsManager,
        // so without this check an early open would dereference null.
        Bitmap thumbnail = VelroraCloudPlugin.remoteAssetsManager != null ?
                VelroraCloudPlugin.remoteAssetsManager.getImage(poi.getThumbnailURL()) : null;
        if (thumbnail != null)
        {
            ImageView image = new ImageView(this);
            image.setImageBitmap(thumbnail);
            layout.addView(image);
        }

        setContentView(layout);
        // Only a screen that showed a POI reports RESULT_OK. The early finish keeps the default
        // cancelled result.
        setResult(RESULT_OK);
    }
}
