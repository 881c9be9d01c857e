/*
 * Shows banner ads in a caller-supplied RelativeLayout, starting with a hidden MobFox banner and
 * falling back to an AdMob banner when MobFox fails or has no ad. The constructor clears the
 * layout and starts network location updates so AdMob requests can carry a position, then adds the
 * MobFox view. The MobFox listener reveals the layout on success and otherwise posts
 * requestAdmobAds, which swaps in a fresh AdMob view whose listener retries once. The host
 * activity forwards its lifecycle calls here, and onDestroy stops location updates and drops the
 * context.
 */
package com.garlerix.GalleryLib;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

public class AdTaskSep12 
{		
	//Ads Related vars
	private RelativeLayout _adlayout = null;
	private MobFoxView mobfoxView = null;	
	LocationListener locationListener = null;
	AdView adView = null;
	AdRequest adReq = null;	
	Location  whereru = null;
	LocationManager locationManager = null;
	/**
	 * Counts AdMob failures since the last success; a reload happens only while it is 0, so one
	 * failure streak gets one retry: fail (retry, 1), fail (no retry, 2). Both success callbacks
	 * reset it.
	 */
	int adRetry = 0;	
	boolean madFailed = false;	
	AsyncTask<Integer, Integer, Long> adSchdlr = null;	
	/**
	 * Replaced by the constructor argument when that is non-null.
	 */
	private String ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID"; // Default AdMob publisher ID
	private String MOBFOX_ID = "YOUR_MOBFOX_PUBLISHER_ID"; // Default MobFox publisher ID
	
	private Context _appContext; //Context of the activity from which this class is called. 
	
	//MobFoxView Listener
	BannerListener mobfoxLstnr = new BannerListener()
	{
		@Override
		public void adClicked() 
		{ }

		@Override
		public void bannerLoadFailed(RequestException error) 
		{
			try
			{
				// new Handler() needs a Looper on the callback's thread; without one it throws and
				// the catch skips the AdMob fallback.
				final Handler adfailchk = new Handler();
				adfailchk.post
				(
					new Runnable() 
					{
						@Override
						public void run()
						{
							requestAdmobAds();	
						}
					}
				);	
			}
			catch(Exception ex)
			{}
			
			Log.d("Ads" , "MOBFOX AD LOAD FAIL");
		}

		@Override
		public void bannerLoadSucceeded() 
		{			
			try
			{
				// The layout becomes visible only here or in onReceiveAd; the banner itself was
				// added GONE in loadMobFox.
				_adlayout.setVisibility(View.VISIBLE);
				
				if(mobfoxView != null)
					mobfoxView.setVisibility(View.VISIBLE);
				adRetry = 0;
			}	
			catch(Exception ex)
			{			
				// If revealing the banner throws, MobFox is asked for another ad instead.
				if(mobfoxView != null)
					mobfoxView.loadNextAd();
			}				
		}

		@Override
		public void noAdFound() 
		{		
			try
			{			
				final Handler adfailchk = new Handler();
				adfailchk.post
				(
					new Runnable() 
					{
						@Override
						 public void run() 
						{
							requestAdmobAds();	
						}
					}
				);	
			}	
			catch(Exception ex)
			{			
			}	
			Log.d("Ads" , "NO MOBFOX AD FOUND");			
		}
	};	
	//End MobFoxView Listener	
	//AdMobView Listener
	AdListener admobListener = new AdListener() 
	{
		@Override
		public void onDismissScreen(Ad ad) 
		{}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1) 
		{			
			try
			{
				// The retry request leaves out the location (gpssts false).
				if(adRetry < 1)
					ad.loadAd(getAdReq(false, false));									
				
				adRetry++;
			}	
			catch(Exception e)
			{}				
		}

		@Override
		public void onLeaveApplication(Ad ad) 
		{}

		@Override
		public void onPresentScreen(Ad ad) 
		{}

		@Override
		public void onReceiveAd(Ad ad) 
		{
			_adlayout.setVisibility(View.VISIBLE);
			adRetry = 0;			
		}	
	};
	//End AdMobView Listener	

	//Constructor and Initializer
	public AdTaskSep12(Context context, View adView, View madV, String admobid, String mobfoxid) 
	{
		_appContext = context;
		
		if(admobid != null)
			ADMOB_ID = admobid;
		
		if(mobfoxid != null)
			MOBFOX_ID = mobfoxid;
			
		// The view must be a RelativeLayout; this cast is outside any try, so a wrong type throws
		// from the constructor.
		_adlayout = (RelativeLayout)adView;
		_adlayout.removeAllViews();
		
		//Get last Location of the user
		try
		{
			// A missing permission or provider throws here, leaving whereru null, and getAdReq
			// then builds requests without a location.
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);	
			// Define a listener that responds to location updates
			locationListener = new LocationListener() 
			{
			    @Override
				public void onLocationChanged(Location location) 
			    {
			      // Called when a new location is found by the network location provider.
			      whereru = location;
			    }
			    @Override
			    public void onStatusChanged(String provider, int status, Bundle extras) {}
			    @Override
				public void onProviderEnabled(String provider) {}
			    @Override
				public void onProviderDisabled(String provider) {}
			};
			
			// Register the listener with the Location Manager to receive location updates
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);	
			// Seeds the last known fix so a position exists before the first update; the result
			// may be null.
			whereru = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	
		}	
		catch(Exception locX)
		{
			//Location retrieval failed, ads are requested without it
		}	
		// MobFox loading starts after location setup, so a known fix can already be attached when
		// the AdMob fallback runs.
		loadMobFox();
	}	
	//End Constructor Definition	


	private void loadMobFox()
	{
		try
		{	
			// Create an instance of a Banner and set its ad unit id to the given value:
			mobfoxView = new MobFoxView(_appContext, MOBFOX_ID, false,true);		
			mobfoxView.setBannerListener(mobfoxLstnr);
			// Kept hidden until bannerLoadSucceeded shows it.
			mobfoxView.setVisibility(View.GONE);		
			_adlayout.addView(mobfoxView);
		}
		catch(Exception e2)
		{}
	}
	
	//Wait until madFailed is set, then create a new MobFox banner
	private class AdSchedulerTask extends AsyncTask<Integer, Integer, Long> 
	{		
	    @Override
		protected Long doInBackground(Integer... integers) 
	    {
	    	// Polls every 500 ms until madFailed turns true; an interrupt from cancel(true) ends the
	    	// wait early, and the cancelled task then skips onPostExecute.
	    	while(!madFailed)
	    	{
	    		try 
	    		{
	    			Thread.sleep(500);
				} 
	    		catch (InterruptedException e) 
				{
	    			break;
				}
	    	}
	    		    	
	        return new Long(0L); 
	    }    
	    @Override
		protected void onProgressUpdate(Integer... progress) 
	    {}	    
	    @Override
		protected void onPostExecute(Long result) 
	    {
	    	try
	    	{
	    		// Builds a new hidden MobFox banner the same way loadMobFox does; onPostExecute
	    		// runs on the UI thread.
	    		mobfoxView = new MobFoxView(_appContext, MOBFOX_ID, false,true);				
	    		mobfoxView.setBannerListener(mobfoxLstnr);
	    		mobfoxView.setVisibility(View.GONE);				
	    		_adlayout.addView(mobfoxView);	    		
	    	}
	    	catch(Exception e)
	    	{}
	    }
	}
	//End mobAdFail Check
	
		public void DestroyAds()
		{
			try
			{
				_adlayout.removeAllViews();
			}	
			catch(Exception ex)
			{}	
		}
		public void onResume()
		{	
			try
			{		
				// Clearing first detaches the MobFox view so it can be added again, and also drops
				// any AdMob fallback view, before a fresh MobFox ad is requested.
				_adlayout.removeAllViews();		
				if(mobfoxView != null)
				{
					_adlayout.addView(mobfoxView);		
					mobfoxView.loadNextAd();		
				}		
			}	
			catch(Exception ex)
			{}	
		}

		public void onPause()
		{	
			try
			{		
				if(mobfoxView != null)
				{
					mobfoxView.pause();
				}
				System.gc();//Release Memory Blocks
			}	
			catch(Exception ex)
			{}	
		}

		public void onDestroy()
		{
			// Cancelling with true interrupts the sleep in doInBackground.
			if(adSchdlr != null) adSchdlr.cancel(true);
			if(adView != null) adView.destroy();
			adView = null; 
			adReq = null;
		
			if(whereru != null)
			{
				whereru.reset();
			}
			if(mobfoxView != null)
			{
				mobfoxView.pause();
				mobfoxView = null; 
			}
			whereru = null;
			if(locationListener != null)
			{
				// Stops location callbacks that would otherwise keep writing whereru after
				// teardown.
				locationManager.removeUpdates(locationListener);
			}
			locationListener = null; 
			locationManager = null;
			_appContext = null;
		}
	
		public void onStart()
		{
		}

		public void onStop()
		{
		}	
		public void onConfigurationChanged()
		{
			if(mobfoxView != null) 
			{
				// Pausing and resuming restarts the banner after the configuration change.
				mobfoxView.pause();
				mobfoxView.resume();
			} 		
		}

		
	void requestAdmobAds()
	{				
		try
		{
			if(_adlayout != null)
			{
				// Clearing removes the MobFox banner too, so only the AdMob view remains.
				_adlayout.removeAllViews();		
				// The previous AdMob view is destroyed before being replaced on a repeated
				// fallback.
				if(adView != null) adView.destroy();
				// Requires an Activity context; otherwise the cast throws and the catch leaves the
				// layout empty.
				adView = new AdView((Activity)_appContext, AdSize.BANNER, ADMOB_ID);	
				_adlayout.addView(adView);		
				adView.setAdListener(admobListener);	
				adView.loadAd(getAdReq(true,false));			
			}	
		}	
		catch(Exception ex)
		{}	
	}
	
	//Utilitiy Functions
	AdRequest getAdReq(boolean gpssts, boolean setGender)
	{		
		// Returns null if building the request throws; setGender is never read.
		AdRequest tmpReq = null;		
		try
		{
			tmpReq = new AdRequest();			
			// Location is attached only when asked for and a fix exists, e.g. getAdReq(true,
			// false) with whereru null gives a plain request.
			if(gpssts == true)
			{
				if(whereru != null)
				{
					tmpReq.setLocation(whereru);
				}			
			}				
		}
		catch(Exception z)
		{
			tmpReq = null;
		}	
		
		return tmpReq;
	}

}
