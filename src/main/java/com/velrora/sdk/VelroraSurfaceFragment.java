/*
 * Keeps one VelroraSurfaceView for the fragment's whole life and ties it to the fragment
 * lifecycle. The view is built in onCreate, and every onCreateView call returns that same
 * instance. Pause and resume are forwarded to it. The host activity is registered as its callback
 * in onStart, and in onAttach when the view already exists. The callback is cleared in onStop and
 * onDetach, so the view drops the activity reference when the fragment stops or detaches.
 */
package com.velrora.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrora.cloud.plugin.VelroraCloudPlugin;

public class VelroraSurfaceFragment extends Fragment
{

	private VelroraSurfaceView mVelroraSurfaceView;
	
	
	/**
	 * Returns 0 until onCreate has built the view; after that it returns the view's height, which
	 * is also 0 until the view has been laid out.
	 */
	public int getSurfaceHeight()
	{
		if (mVelroraSurfaceView != null)
		{
			return mVelroraSurfaceView.getHeight();
		}
		
		return 0;
	}
	
	
	public VelroraSurfaceView getSurfaceView()
	{
		return mVelroraSurfaceView;
	}
	
	
	public int getSurfaceWidth()
	{
		if (mVelroraSurfaceView != null)
		{
			return mVelroraSurfaceView.getWidth();
		}
		
		return 0;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		VelroraCloudPlugin.log("VelroraSurfaceFragment", "onActivityCreated");
	}

	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		VelroraCloudPlugin.log("VelroraSurfaceFragment", "onAttach");

		// The view exists here only when the fragment is attached again after onCreate has run,
		// because the first onAttach comes before onCreate.
		if (mVelroraSurfaceView != null)
		{
			mVelroraSurfaceView.registerCallback((VelroraSurfaceView.Callback)activity);
		}
	}
	
	
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		VelroraCloudPlugin.log("VelroraSurfaceFragment", "onCreateView");

		// The surface view is created once per fragment in onCreate, not in onCreateView. The host
		// activity must implement both VelroraSurfaceView.Callback and View.OnTouchListener, or the
		// casts throw.
		mVelroraSurfaceView = new VelroraSurfaceView(getActivity());
		mVelroraSurfaceView.registerCallback((VelroraSurfaceView.Callback)getActivity());
		mVelroraSurfaceView.setKeepScreenOn(true);
		mVelroraSurfaceView.setOnTouchListener((View.OnTouchListener)getActivity());
		
		//disable HW acceleration
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mVelroraSurfaceView.setLayerType (View.LAYER_TYPE_SOFTWARE, null);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Puts the surface above the window's other media surfaces while normal views still draw
		// over it.
		mVelroraSurfaceView.setZOrderMediaOverlay(true);
		return mVelroraSurfaceView;
	}
	
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		VelroraCloudPlugin.log("VelroraSurfaceFragment", "onDetach");
		if (mVelroraSurfaceView != null)
		{
			// Drops the reference to the activity the fragment is leaving.
			mVelroraSurfaceView.registerCallback(null);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		VelroraCloudPlugin.log("VelroraSurfaceFragment", "onPause");
		// Forwards the pause to the surface view; onResume makes the matching call.
		mVelroraSurfaceView.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		VelroraCloudPlugin.log("VelroraSurfaceFragment", "onResume");
		mVelroraSurfaceView.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		VelroraCloudPlugin.log("VelroraSurfaceFragment", "onStart");
		// Registered again on every start because onStop clears it.
		mVelroraSurfaceView.registerCallback((VelroraSurfaceView.Callback)getActivity());
	}

	
	@Override
	public void onStop() 
	{
		super.onStop();
		VelroraCloudPlugin.log("VelroraSurfaceFragment", "onStop");
		mVelroraSurfaceView.registerCallback(null);
	}

}
