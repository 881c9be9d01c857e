/*
 * Shows a banner ad in a layout, falling back from one ad library to the next, and loads a
 * Leadbolt icon ad sized to the screen. The constructor subscribes to network location fixes. If a
 * Madvertise view is passed, it starts a background poll that waits for Madvertise to flag failure
 * and then adds a hidden MobFox banner; otherwise the MobFox banner is added at once. A MobFox
 * failure posts a switch to an AdMob banner that targets the latest location, and an AdMob failure
 * retries once without it. The activity must forward its lifecycle calls, and nothing may be
 * called after onDestroy nulls the shared fields.
 */
package com.garlerix.GhostCam;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.Leadbolt.AdController;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

import de.madvertise.android.sdk.MadvertiseTracker;
import de.madvertise.android.sdk.MadvertiseView;



public class AdsTask {
	private RelativeLayout _adlayout = null;
	private MobFoxView mobfoxView = null;
	Handler updateHandler = null;
	LocationListener locationListener = null;
	AdView adView = null;
	AdRequest adReq = null;
	Location whereru = null;
	LocationManager locationManager = null;
	/**
	 * One retry counter shared by all three ad listeners; each success resets it to 0.
	 */
	int adRetry = 0;
	/**
	 * Set by the Madvertise callbacks and polled every 500 ms by AdSchedulerTask to trigger the
	 * MobFox fallback.
	 */
	boolean madFailed = false;
	AsyncTask<Integer, Integer, Long> adSchdlr = null;
    private MadvertiseTracker mTracker = null;
    MadvertiseView madView = null;

	BannerListener mobfoxLstnr = new BannerListener() {     	
    	public void noAdFound(){
    		//fall back to admob
    		updateHandler.post(new Runnable() {
    		public void run() {
    		requestAdmobAds();
    		}
    		});

    	}
    	
    	public void bannerLoadSucceeded(){
    		try{
    			// The banner is added as GONE, so it only becomes visible once an ad has loaded.
    			mobfoxView.setVisibility(View.VISIBLE);
    			adRetry = 0;
    		}
    		catch(Exception ex){if(mobfoxView != null){mobfoxView.loadNextAd();}}	
    	}
    	
    	public void bannerLoadFailed(RequestException e){
    		//fall back to admob
    		updateHandler.post(new Runnable() {
    		public void run() {
    		requestAdmobAds();
    		}
    		});

    	}
	};

	AdListener admobListener = new  AdListener(){
		public void onReceiveAd(Ad arg0) { // loaded
			adRetry = 0;
		}
		public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) { // failed (no fill)
            //retry once without location
        	if(adRetry < 1){arg0.loadAd(getAdReq(false,false));}		
    		adRetry++;
		}
		public void onPresentScreen(Ad arg0) { // Full Screen				
		}
		public void onDismissScreen(Ad arg0) { // Full Screen dismissed
		}
		public void onLeaveApplication(Ad arg0) { // pushed background	
		}
	};

    MadvertiseView.MadvertiseViewCallbackListener _madViewCbLstnr = new MadvertiseView.MadvertiseViewCallbackListener() {
        @Override
        public void onLoaded(boolean succeed, MadvertiseView view) {
            if (succeed) {
            	view.setVisibility(View.VISIBLE);
            } else {
            	try{
            		// Starting from 0, the first failed load raises adRetry to 1, which passes the
            		// check. So one failure stops Madvertise and releases the scheduler.
            		adRetry++;
            		if(adRetry > 0){
            				view.stopRequestThread();
            				view.removeMadViewCallbackListener();
            				adRetry = 0;  
            				madFailed = true;
            		}
            	}
            	catch(Exception ex){}
            	Log.d("MAD_LOG1","Ad could not be loaded:"+adRetry);
            }
        }
        
        @Override
        public void onIllegalHttpStatusCode(int statusCode, String url) {
        	Log.d("MAD_LOG1","IllegalHttp error:"+adRetry+":"+url);
        }
        
        @Override
        public void onError(Exception ex) {
        	// Takes two errors: the first goes 0→1 and is only logged; the second goes 1→2, stops
        	// requests and sets madFailed.
        	adRetry++;
        	if(adRetry > 1){
        		try{
    				madView.stopRequestThread();
    				madView.removeMadViewCallbackListener();
    				adRetry = 0; 
    				madFailed = true;
        		}
        		catch(Exception exc){}
        	}
        	Log.d("MAD_LOG1","OnError:"+adRetry+":"+ex.getMessage());
        }
    };
    
    AdController _myController;
    private Context _appContext;

    
	public AdsTask(Context appContext, View adlayout, View madlayout){
    	_appContext = appContext;
    	_adlayout = (RelativeLayout)adlayout;
    	_adlayout.removeAllViews();
        updateHandler = new Handler();
        
  		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
 		locationListener = new LocationListener() {
 			public void onLocationChanged(Location location) {
 				whereru = location;
 		    }
 		    public void onStatusChanged(String provider, int status, Bundle extras) {}
 		    public void onProviderEnabled(String provider) {}
 		    public void onProviderDisabled(String provider) {}
 		};
 		// minTime and minDistance are 0, so every network fix overwrites whereru. The last known
 		// fix seeds it now and may be null.
 		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
 		whereru = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

 		// Whether a Madvertise view is supplied decides which library the fallback chain starts
 		// with.
 		if(madlayout != null){
			madView = (MadvertiseView)madlayout;
	        madView.setMadvertiseViewCallbackListener(_madViewCbLstnr);
	        mTracker = MadvertiseTracker.getInstance(appContext);
	        mTracker.reportLaunch();
			// doInBackground does not read the integer arguments.
			adSchdlr = new AdSchedulerTask().execute(new Integer(1),new Integer(2));
 		}
 		else{
		    mobfoxView = new MobFoxView(_appContext, "YOUR_MOBFOX_PUBLISHER_ID", false, true);
		    mobfoxView.setBannerListener(mobfoxLstnr); 
			mobfoxView.setVisibility(View.GONE);  
		    _adlayout.addView(mobfoxView);
 		}
		
		//determine the right ad to use
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)_appContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		String myAdId = "YOUR_LEADBOLT_SECTION_ID";
		// Example: a 480 px wide display gets the wide section, while a 320 px display keeps the
		// standard one.
		if(screenWidth >= 468) {myAdId = "YOUR_LEADBOLT_WIDE_SECTION_ID";}
		
		_myController = new AdController(_appContext.getApplicationContext(), myAdId);
		_myController.setAsynchTask(true);
		_myController.loadIcon();
		
	}
	
	public void onResume(){
		if(_adlayout!= null){_adlayout.removeAllViews();}
		// Clearing the layout also drops any AdMob banner, so resuming always shows MobFox again
		// when it exists.
		if(mobfoxView!=null){_adlayout.addView(mobfoxView);mobfoxView.loadNextAd();}
	}

	public void onPause(){
	       if(mobfoxView != null){mobfoxView.pause();}
	       System.gc();
	}
	
	public void onDestroy(){
		if(_myController != null){_myController.destroyAd();}
		_myController = null;
		// cancel(true) interrupts the polling sleep, which breaks the loop; a cancelled AsyncTask
		// does not run onPostExecute, so no MobFox view is created afterwards.
		if(adSchdlr != null){adSchdlr.cancel(true);}
		if(mTracker != null){mTracker.reportStop();}
		if(adView!=null){adView.destroy();}
		adView = null;
		adReq = null;
		if(whereru!=null){whereru.reset();}
	    if(mobfoxView!=null){mobfoxView.pause();mobfoxView = null;}
		whereru = null;
		// Updates are removed while locationManager is still set; it is nulled only on the next
		// line.
		if(locationListener!=null){locationManager.removeUpdates(locationListener);}
		locationListener = null;
		locationManager = null;
	    updateHandler = null;
	    _appContext = null;
	}

	public void onStart(){
	    if(mTracker != null){mTracker.reportActive();}
	}

	public void onStop(){
	    if(mTracker != null){mTracker.reportInactive();}
	}
	
	public void onConfigurationChanged(){
	       if(mobfoxView != null){mobfoxView.pause();mobfoxView.resume();}
	}
	
	void requestAdmobAds()
    {
		// Exceptions are swallowed, so a failure here leaves the layout empty with no further
		// fallback.
		try{
			_adlayout.removeAllViews();
		    // Requires the context passed to the constructor to be an Activity, as the
		    // display-metrics cast there also does.
		    adView = new AdView((Activity)_appContext, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		    _adlayout.addView(adView);
			adView.setAdListener(admobListener);
			adView.loadAd(getAdReq(true,false));
		}
		catch(Exception ex){}
    }

	AdRequest getAdReq(boolean useLocation, boolean useGender)
	{
	    AdRequest ads = new AdRequest();

	   	// Location is attached only when asked for, and whereru may still be null if no fix has
	   	// arrived.
	   	if(useLocation){ads.setLocation(whereru);}
	    
	    return ads;
	}

	private class AdSchedulerTask extends AsyncTask<Integer, Integer, Long> {

	     // waits until madvertise gives up, then switches to mobfox
	     protected Long doInBackground(Integer... urls) {
	    		// Ends only when a Madvertise callback sets madFailed or the sleep is interrupted
	    		// by cancel.
	    		while(madFailed == false){
	    			try {Thread.sleep(500);} catch (InterruptedException e) {break;}
	    		}
	         return new Long(0);
	     }

	     protected void onProgressUpdate(Integer... progress) {
	     }

	     /**
	      * Runs on the UI thread after the poll ends and builds the same hidden MobFox banner as
	      * the constructor's else-branch, wired to the same AdMob fallback.
	      */
	     protected void onPostExecute(Long result) {
	     		try{
		   		  	mobfoxView = new MobFoxView(_appContext, "YOUR_MOBFOX_PUBLISHER_ID", false, true);
		   		  	mobfoxView.setBannerListener(mobfoxLstnr); 
		   		  	mobfoxView.setVisibility(View.GONE);  
		   		  	_adlayout.addView(mobfoxView);
	   		   }
	   		   catch(Exception ex){}
	     }
}
}
