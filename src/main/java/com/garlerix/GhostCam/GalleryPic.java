/*
 * Shows a full-screen viewer for the image files in one folder, with a strip of thumbnails and
 * share and delete buttons laid over a large background image of the selected picture. onCreate
 * builds the path list with loadPictureList and sizes a parallel bitmap list to match. It then
 * shows the picture named by the launching intent's data, or else the first one. _pictureList,
 * _bitmapGalList and _currPicIdx are shared by the adapter, the click listeners and the delete
 * dialog, so a removal must update both lists and clamp the index. While the activity is resumed,
 * a background thread posts a tick to _threadHandler about once a second. Each tick counts
 * _timeout down, and at zero the strip and menu are hidden until the background image is tapped;
 * gallery touches and button clicks reset the count.
 */
package com.garlerix.GhostCam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GalleryPic extends Activity implements Runnable {
	private ImageView _bgImage;
	private Gallery _gallery;
	private ImageAdapter _imageAdapter;
	private Bitmap _imageBitmap = null;
	private List<String> _pictureList = new ArrayList<String>();
	/**
	 * Counted in handler ticks of about one second each, so the strip and menu hide after roughly
	 * ten seconds without interaction.
	 */
	private final int GAL_GRID_TIMEOUT = 10;	
	private int _timeout = GAL_GRID_TIMEOUT;
	private Uri _intentData;
	/**
	 * Volatile because run() reads these on the background thread while onPause and onResume write
	 * them on the UI thread.
	 */
	private volatile boolean _isRunning;
	private volatile Thread _thread;
	private LinearLayout _menuHolder;
	private LayoutInflater layoutInflater = null;
	private ImageButton _shareMenu;
	private ImageButton _delMenu;
	/**
	 * Index into _pictureList of the picture shown in the background; share and delete both act on
	 * this entry.
	 */
	private int _currPicIdx = 0;
	private final int DIALOG_DELETE_PIC = 0;
	/**
	 * Holds one slot per entry of _pictureList. onCreate fills it with nulls, and deletions remove
	 * the same index from both lists, so the two stay the same length.
	 */
	private List<Bitmap> _bitmapGalList;
        AdTaskSep12 _adTask = null;
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gallery);
		getMemInfo();	
		/*Inflate menu controls.*/
	    this.layoutInflater = LayoutInflater.from(getBaseContext());
	    // The menu layout is added as a second content view over the gallery layout, filling the
	    // screen on top of it.
	    View galMenu = this.layoutInflater.inflate(R.layout.gallery_menu, null);
	    ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	    this.addContentView(galMenu, layoutParamsControl);
	    
	    _shareMenu = (ImageButton)findViewById(R.id.galMenuShare);
	    _delMenu = (ImageButton)findViewById(R.id.galMenuDel);
	    _menuHolder = (LinearLayout)findViewById(R.id.galLOMenuHolder);
	    _bgImage = (ImageView)findViewById(R.id.galleryBG);
		_gallery = (Gallery) findViewById(R.id.gallery);
		/* Listners for the menu buttons*/
		_delMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_timeout = GAL_GRID_TIMEOUT;
				if (_pictureList.size()!= 0){
					// Removing the cached dialog first makes onCreateDialog run again, so the
					// message names the current picture rather than the one shown the first time.
					GalleryPic.this.removeDialog(DIALOG_DELETE_PIC);
					GalleryPic.this.showDialog(DIALOG_DELETE_PIC);
				}
			}
		});
		
		_shareMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_timeout = GAL_GRID_TIMEOUT;
				if (_pictureList.size() != 0){
					/*Share current image*/
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + _pictureList.get(_currPicIdx)));
					startActivity(Intent.createChooser(share, "Share photo via"));
				}
			}
		});
		/*--------*/
		_intentData = getIntent().getData();
		// The list must be loaded before the bitmap slots and the adapter are created, since both
		// size themselves from it.
		loadPictureList();
		/* Initialize gallery image array*/
		_bitmapGalList = new ArrayList<Bitmap>(_pictureList.size());
		int listsize = _pictureList.size();
		for(int i = 0;i < listsize;i++)
			_bitmapGalList.add(i,null);
		
		_imageAdapter  = new ImageAdapter(this);
		
		_gallery.setAdapter(_imageAdapter);

		_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				// For example, tapping the third thumbnail of twelve shows "[3/12]".
				Toast.makeText(GalleryPic.this, "["+(position+1)+"/"+_pictureList.size()+"]", Toast.LENGTH_SHORT).show();
				_currPicIdx = position;
				setPictureImage(position);
				_timeout = GAL_GRID_TIMEOUT;
			}
		});		
				
		_gallery.setOnTouchListener(
				new View.OnTouchListener(){					
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// Returning false lets the Gallery still handle the touch for scrolling
						// and clicks; the listener only restarts the hide countdown.
						_timeout = GAL_GRID_TIMEOUT;
						return false;
					}
				});
		
		// With an empty folder nothing is decoded, because setPictureImage indexes into the list.
		if (_pictureList.size() > 0){
			if (_intentData != null){
				_currPicIdx = getFileIndex();
				setPictureImage(_currPicIdx);
			}
			else{
				setPictureImage(0);
				_currPicIdx = 0;
			}
		}
		_bgImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Tapping the background only brings back hidden controls; while they are visible
				// the tap does nothing.
				if (!_gallery.isShown()){
					_gallery.setVisibility(View.VISIBLE);
					_gallery.startLayoutAnimation();
					_menuHolder.setVisibility(View.VISIBLE);
					_menuHolder.startLayoutAnimation();					
					_timeout = GAL_GRID_TIMEOUT;
				}
			}	
		});
		getMemInfo();	
		_adTask = new AdTaskSep12(this, findViewById(R.id.adcontent), null);
		getMemInfo();	
	}
	
	private void getMemInfo(){
	}
	
	/**
	 * When intent data is present, loadPictureList reads the intent file's own parent folder, so
	 * names in the list are unique and a name match finds exactly that file.
	 */
	private int getFileIndex(){
		if(_intentData != null){
			File file = new File(_intentData.getPath());
			int size = _pictureList.size();
			for (int i = 0; i < size; i++){
				// Matching compares file names; with no match index 0 is used.
				if (new File(_pictureList.get(i)).getName().equals(file.getName())){
					return i;
				}
			}
			
		}
		return 0;
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		// Clearing the flag ends the loop in run() within one 10 ms sleep.
		_isRunning = false;
                if(_adTask != null)
                    _adTask.onPause();
	}
	
	@Override 
	protected void onResume(){
		super.onResume();
		_isRunning = true;
		/*Prepare the bookeeping thread.*/
		_thread = new Thread(this); 
		if (!_thread.isAlive()){
			_thread.start();
		}
                if(_adTask != null)
                    _adTask.onResume();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		getMemInfo();
		/*Cleanup gallery bitmap resources*/
		if (_gallery != null){
			// Each child is an ImageView from ImageAdapter.getView holding a BitmapDrawable of a
			// decoded thumbnail. Recycling it frees the pixel memory before the views are removed.
			int childCount = _gallery.getChildCount();			
			int i;
			for (i = 0; i < childCount; i++){
				BitmapDrawable childDrawable = (BitmapDrawable)((ImageView)_gallery.getChildAt(i)).getDrawable();				
				if (childDrawable != null){
					Bitmap bm = childDrawable.getBitmap();
					if (bm != null && bm.isRecycled() == false) 
						bm.recycle();
				}
				unbindDrawables(_gallery.getChildAt(i));
			}
			_gallery.removeAllViewsInLayout();
		}
		
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (_imageBitmap != null && _imageBitmap.isRecycled() == false){
			_imageBitmap.recycle();
		}
		
		_imageBitmap  = null;
		_bgImage.setImageBitmap(null);
				
		int sizegal = _bitmapGalList.size();	
		for(int i = 0; i < sizegal; i++){
			Bitmap bm = _bitmapGalList.get(i);
			if (bm != null){
				try{
					if (bm.isRecycled() == false) bm.recycle();			
				}catch (Exception e) {
					e.getMessage();
				}
			}
		}
		_bitmapGalList.clear();
		_bitmapGalList = null;
		
		// Detaches background callbacks and empties every view group under the two root layouts.
		unbindDrawables(findViewById(R.id.RootView));
	    unbindDrawables(findViewById(R.id.RootViewGalMenu));
	    
	    _imageAdapter = null;
		_bgImage = null;
		_pictureList = null;
		_thread = null;
		_gallery = null;
		layoutInflater = null;
		_intentData = null;
		unbindDrawables(_menuHolder);
		_menuHolder = null;
		unbindDrawables(_shareMenu);
		// unbindDrawables only touches backgrounds and children, so the button's image drawable is
		// still set here and its callback is cleared separately.
		BitmapDrawable shareDrawable = (BitmapDrawable)_shareMenu.getDrawable();
		
		if (shareDrawable != null)
			shareDrawable.setCallback(null);
		_shareMenu = null;
		unbindDrawables(_delMenu);
		BitmapDrawable deleteDrawable = (BitmapDrawable)_delMenu.getDrawable();
		if (deleteDrawable != null)
			deleteDrawable.setCallback(null);
		_delMenu = null;
                if(_adTask != null)
                    _adTask.onDestroy();
                _adTask = null;
		System.gc();
		getMemInfo();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
                if(_adTask != null)
                    _adTask.onConfigurationChanged();
	}
	
	@Override 
	protected void onStart(){
		super.onStart();
                if(_adTask != null)
                    _adTask.onStart();
	}
	
	@Override 
	protected void onStop(){
		super.onStop();
                if(_adTask != null)
                    _adTask.onStop();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        switch (id){
	        // The message is built from _currPicIdx when the dialog is created, which is why the
	        // delete button removes the cached dialog before showing it.
	        case DIALOG_DELETE_PIC:
	        	String msg = "Are you sure want to delete " + 
	        	      _pictureList.get(_currPicIdx) + " ?";
	    		dialog = new AlertDialog.Builder(this)
	    		.setIcon(R.drawable.alert_dialog_icon)
	    		.setTitle("Confirm delete")
	    		.setMessage(msg)
	    		.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
                                		File file = new File(_pictureList.get(_currPicIdx));
                                        dialog.dismiss();
                                		// If the file exists but cannot be deleted, both lists
                                		// stay unchanged. A file already gone from disk is still
                                		// removed from the lists.
                                		if (file.exists() && !file.delete())
                                			return;
	    					/*Update the UI*/	    					
	    					_pictureList.remove(_currPicIdx);
	    					// Both lists drop the same index so they stay aligned.
	    					_bitmapGalList.remove(_currPicIdx);
	    					_imageAdapter.notifyDataSetChanged();
	    					_gallery.invalidate();
	    					if (_pictureList.size() > 0){
		    					// Deleting the last entry moves the index back: with 5 pictures at
		    					// index 4, four remain and the index becomes 3. Deleting the only
		    					// picture closes the activity.
		    					if (_currPicIdx >= _pictureList.size())
		    						_currPicIdx = _pictureList.size()-1;
		    					setPictureImage(_currPicIdx);
	    					}
	    					else{
	    						finish();
	    					}
	    				}
	    			})
	    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    					dialog.dismiss();
	                       }
	             	}).create();
	            break;
		}
		return dialog;
	}

        
        /** Unbinds the resources from the UI elements.*/
	private void unbindDrawables(View view) {
		// Walks the view tree depth first. For each view it clears the background drawable's
		// callback so the drawable no longer refers to the view, then empties each group. Groups
		// such as AdapterView throw UnsupportedOperationException from removeAllViews, and that is
		// caught and ignored.
		if (view.getBackground() != null) {
		    view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
		    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		        unbindDrawables(((ViewGroup) view).getChildAt(i));
		    }
		    try{
		    	((ViewGroup) view).removeAllViews();
		    }
		    catch (UnsupportedOperationException e) {
				e.getMessage();
			}
		  }
		}
	
        /* Load the picture from the sdcard.*/
	void loadPictureList(){
		// The folder is the intent file's parent when launched with data; otherwise it is the
		// saved path from Prefs, resolved under external storage.
		_pictureList.clear();
		String saveDirConf = Prefs.getSavedPath(GalleryPic.this);
                        
                // A saved path of exactly "/sdcard" becomes empty. A longer path starting with
                // "/sdcard" loses that prefix plus the next character, making it relative to the
                // external storage directory; for example, "/sdcard/GhostCam" becomes "GhostCam".
                if (saveDirConf.length() == 7) {
                    if (saveDirConf.equals("/sdcard"))
                        saveDirConf = "";
                }
                else
                  if (saveDirConf.length() > 7){
                    if(saveDirConf.substring(0,7).equals("/sdcard"))
                        saveDirConf = saveDirConf.substring(8, saveDirConf.length());
                }
                /*-----------------*/
		
         
		File saveDir;
		if (_intentData != null){
			File argFName = new File(_intentData.getPath());
			saveDir = new File(argFName.getParent()); 
		}
		else{
        
                
			saveDir = new File(
					Environment.getExternalStorageDirectory(),
					saveDirConf);
		}

		// Creating a missing folder means listFiles normally returns an empty array rather than
		// null; null is still checked below.
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}

		File[] files = saveDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				// Keeps names longer than four characters that end in .jpg, .jpeg, .png, .gif or
				// .bmp, ignoring case; "IMG.JPG" passes, while ".jpg" alone is rejected.
				if (filename.length() > 4){
					int len = filename.length();
					return filename.regionMatches(true, len - 4 , ".jpg" , 0, 4)
						|| filename.regionMatches(true, len - 5 , ".jpeg" , 0, 5)
						|| filename.regionMatches(true, len - 4 , ".png" , 0 , 4)
						|| filename.regionMatches(true, len - 4 , ".gif" , 0 , 4)
						|| filename.regionMatches(true, len - 4 , ".bmp" , 0 , 4);
				}
				else return false;	
			}
		});
		
		if (files != null){
			for (int i = 0; i < files.length; i++){
				// Positions follow the order listFiles returns, which is not guaranteed to be
				// sorted.
				_pictureList.add(files[i].getPath());
			}		
		}		
	}
	
	
        /** Apply the currently selected picture on the background image view.*/
	void setPictureImage(int position){
		// The first decode sets inJustDecodeBounds, so it only reads the dimensions used to pick
		// the sample size.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_pictureList.get(position),o);
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		while (true) 
			{
				// Halves both sides until the pixel count fits the budget; e.g. a 2048x1536 image
				// (3,145,728 pixels) takes two halvings to 512x384 and decodes with inSampleSize
				// 4.
				if(width_tmp * height_tmp <= 409920) break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
		o.inJustDecodeBounds = false;
		o.inSampleSize = scale;
		// inPurgeable lets the system drop the pixel data under memory pressure and decode it
		// again when needed.
		o.inPurgeable = true;
                
		
		// The old bitmap is recycled before the new decode, so two full-size bitmaps are never
		// held at once.
		if (_imageBitmap != null && _imageBitmap.isRecycled() == false){
		            _imageBitmap.recycle();
		}
		_imageBitmap = BitmapFactory.decodeFile(_pictureList.get(position),o);
		_bgImage.setImageBitmap(_imageBitmap);		
	}
		
	/*Gallery Menu Timeout thread main loop.*/
	public void run(){
		int count = 0;
		// The loop ends when onPause clears _isRunning or onResume replaces _thread with a newer
		// thread.
		while (_isRunning && _thread == Thread.currentThread()){
			count++;
			try{
				// The loop sleeps 10 ms per pass, so a message goes out about every 100 passes,
				// roughly once a second, while _isRunning stays true and no newer worker has started.
				if (count % 100 == 0){
					// After the reset to 1, the next message comes 99 passes later.
					count = 1;
					// The Handler was created on the UI thread, so handleMessage runs there and
					// may change the views.
					_threadHandler.sendEmptyMessage(0);
				}
				Thread.sleep(10);
			}
			catch(InterruptedException e){
				e.printStackTrace();
			}			
		}
		
	}
		
	/*Handles the gallery menu display*/
	private Handler _threadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg1) {			
			// _timeout stops at zero, and while it stays zero each tick hides the gallery and menu
			// again.
			if ( _timeout > 0){
				_timeout--;
			}
			if ( _timeout == 0){
				_gallery.setVisibility(View.GONE);
				_menuHolder.setVisibility(View.GONE);
			}
		}
	};
	
	/*------------------------------------------------------------------*/
	/* Gallery Adapter*/
	public class ImageAdapter extends BaseAdapter {
		private Context mContext = null;
		int mGalleryItemBackground;
		int lastPos = -1;
		public ImageAdapter(Context context) {
			// Reads the item background from the HelloGallery styleable of the activity's theme;
			// index 0 gives its resource id, or 0 when absent.
			TypedArray a = obtainStyledAttributes(R.styleable.HelloGallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}
		
		/*Make sure references are freed.*/
	    @Override
		protected void finalize() throws Throwable {
	    	super.finalize();
			mContext = null;
			mGalleryItemBackground = 0;
		}

		public int getCount() {
			// Reads the live list, so notifyDataSetChanged after a delete shrinks the strip.
			return _pictureList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {			
			return position;
		}

		
		/*Load the pictures from gallery*/
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;
			// A reused view keeps its size and background; only its bitmap is replaced below.
			if (convertView == null){
				i = new ImageView(getApplicationContext());				
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				i.setLayoutParams(new Gallery.LayoutParams(120, 120));
				i.setBackgroundResource(mGalleryItemBackground);
			}
			else{
				i = (ImageView) convertView;
			}			 
			
			Bitmap picSlot = null;			
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;					
			BitmapFactory.decodeFile(_pictureList.get(position),o);
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			while (true) 
				{
					// Thumbnails are held to 50,000 pixels. For example, a 640x480 image halves to
					// 320x240 (76,800 pixels) and then to 160x120 (19,200 pixels), so inSampleSize
					// is 4.
					if(width_tmp * height_tmp <= 50000) break;
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
			o.inJustDecodeBounds = false;
			o.inSampleSize = scale;
			o.inPurgeable = true;
			o.inInputShareable = true;
			try{
				// On OutOfMemoryError picSlot stays null and the view is shown empty; any other
				// exception makes getView return null.
				picSlot = BitmapFactory.decodeFile(_pictureList.get(position), o);
			}
			catch(OutOfMemoryError e){
			}
			catch(Exception e){
				return null;
			}
			i.setImageBitmap(picSlot);						
			return i;
		}
	}

	
}
