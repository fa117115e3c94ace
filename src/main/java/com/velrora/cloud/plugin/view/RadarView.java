package com.velrora.cloud.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.sdk.jni.LLACoordinate;
import com.velrora.sdk.jni.VelroraWorldPOI;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class RadarView extends ImageView {

	private Bitmap mRadarImage = null;
	private Bitmap mRadarImageAugmented = null;

	Paint mPaint;
	private float mPreviousCompass = 0;

	private HashMap<String, Location> mObjects = new HashMap<String, Location>();
	private LLACoordinate mCurrentLocation = null;

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mPaint.setColor(0xFFFFD200);
		mPaint.setStyle(Paint.Style.FILL);

	}

	/**
	 * Add a POI to the radar view. The POI is converted to an Android location
	 * and the internal location list is updated to show the POI on the radar
	 * 
	 * @param poi
	 */
	public void addPOI(VelroraWorldPOI poi) {
		Location location = new Location("");
		location.setAltitude(poi.getLocation().getAltitude());
		location.setLatitude(poi.getLocation().getLatitude());
		location.setLongitude(poi.getLocation().getLongitude());

		// A POI with an existing pid replaces the earlier location.
		mObjects.put(poi.getPid(), location);

		updateRadar();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		Matrix matrix = new Matrix();
		// Rotation is about the view center. mPreviousCompass already holds the negated azimuth,
		// so the radar turns against the device.
		matrix.setRotate(mPreviousCompass, getWidth() / 2, getHeight() / 2);

		// Draw the image set last: the augmented background, or the plain one after removeAllObjects
		if (getDrawable() instanceof BitmapDrawable) {
			canvas.drawBitmap(((BitmapDrawable) getDrawable()).getBitmap(), matrix, new Paint());
		}
		canvas.restore();
	}

	/**
	 * Release the radar background image
	 */
	public void recycle() {
		if (mRadarImage != null) {
			mRadarImage.recycle();
		}
	}

	/**
	 * Remove all POI from the radar view
	 */
	public void removeAllObjects() {
		mObjects.clear();

		// Show the plain background again
		if (mRadarImage != null)
			setImageBitmap(mRadarImage);

		// Recycle old image
		if (mRadarImageAugmented != null) {
			mRadarImageAugmented.recycle();
			mRadarImageAugmented = null;
		}

	}

	/**
	 * Remove a POI from the radar view
	 * 
	 * @param pid
	 */
	public void removePOI(String pid) {
		// The radar is redrawn only when the pid was present.
		Location location = mObjects.remove(pid);
		if (location != null)
			updateRadar();
	}

	/**
	 * Set the background image for the radar
	 * 
	 * @param resource
	 */
	public void setBackgroundImage(int resource) {
		mRadarImage = BitmapFactory.decodeResource(getResources(), resource);
	}

	/**
	 * Set the background image for the radar
	 * 
	 * @param background
	 */
	public void setBackgroundImage(Bitmap background) {
		mRadarImage = background;
	}

	/**
	 * Set the current LLA coordinates used by the radar.
	 * 
	 * @param ll
	 *            LLACoordinate
	 */
	public void updateCurrentLocation(LLACoordinate ll) {
		if (mCurrentLocation != null) {
			mCurrentLocation.delete();
			mCurrentLocation = null;
		}

		// The coordinate is copied, so the caller keeps ownership of ll. The previous native copy
		// is deleted first.
		mCurrentLocation = new LLACoordinate(ll);
	}

	/**
	 * Update the radar with the current device rotation (azimuth)
	 * 
	 * @param compassAzimuth
	 */
	public void updateOrientation(float compassAzimuth) {
		// Stored negated so that onDraw rotates the image opposite to the heading.
		mPreviousCompass = -compassAzimuth;
		invalidate();
	}

	/**
	 * Update the radar background image and draw all POI
	 */
	public void updateRadar() {
		try {

			// Without a background or a current location nothing can be drawn, so the radar stays
			// unchanged.
			if (mRadarImage == null || mCurrentLocation == null) {
				return;
			}

			setImageBitmap(mRadarImage);

			// Recycle old image
			if (mRadarImageAugmented != null) {
				mRadarImageAugmented.recycle();
				mRadarImageAugmented = null;
			}

			// Create our own editable copy
			mRadarImageAugmented = mRadarImage.copy(Bitmap.Config.ARGB_8888,
					true);

			// Draw POI onto the radar
			Canvas canvas = new Canvas(mRadarImageAugmented);

			float[] distance = new float[3];
			float[] distanceDrawable = new float[mObjects.size()];
			float[] angle = new float[mObjects.size()];

			// Start values lie outside any real distance, so the first POI sets both the maximum
			// and the minimum.
			float maxDistance = -1000000;
			float minDistance = 1000000000;

			// Find distance between current points
			int i = 0;
			Collection<Location> values = mObjects.values();
			for (Iterator<Location> it = values.iterator(); it.hasNext();) {
				Location loc = it.next();

				Location.distanceBetween(mCurrentLocation.getLatitude(),
						mCurrentLocation.getLongitude(), loc.getLatitude(),
						loc.getLongitude(), distance);

				// Distances are rounded to whole meters before scaling.
				distanceDrawable[i] = Math.round(distance[0]);
				// Element 2 holds the final bearing from the current location to the POI, in
				// degrees.
				angle[i] = distance[2];

				if (distanceDrawable[i] > maxDistance)
					maxDistance = distanceDrawable[i];

				if (distanceDrawable[i] < minDistance)
					minDistance = distanceDrawable[i];

				i++;
			}

			// Radius in pixels, keeping a 4 pixel margin on each side of the background width.
			int radius = (mRadarImage.getWidth() - 8) / 2;
			float radiusStep;

			// Scales the farthest POI to the rim. If every POI is at distance 0 or the map is
			// empty, all points are drawn at the center and division by zero is avoided.
			if (maxDistance > 0) {
				radiusStep = radius / maxDistance;
			} else {
				radiusStep = 0;
			}

			// Draw all points into the radar
			for (int j = 0; j < values.size(); j++) {
				// Adding 180 degrees turns the bearing before projecting it onto x and y, relative
				// to the image center.
				float x_ = (float) (distanceDrawable[j] * radiusStep * Math
						.cos(Math.toRadians(180 + angle[j])));
				float y_ = (float) (distanceDrawable[j] * radiusStep * Math
						.sin(Math.toRadians(180 + angle[j])));

				canvas.drawCircle(x_ + mRadarImageAugmented.getWidth() / 2, y_
						+ mRadarImageAugmented.getHeight() / 2, 2, mPaint);
			}

			// Update ImageView with augmented background
			setImageBitmap(mRadarImageAugmented);

		} catch (Exception e) {
			// All failures are logged, and the previous image stays shown.
			VelroraCloudPlugin.log(Log.ERROR, "Error updating radar: " + e.getMessage());
		}
	}
}
