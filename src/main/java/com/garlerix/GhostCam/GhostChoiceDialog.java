/*
 * Shows a dialog with a grid of ghost images to pick from. The grid holds the built-in drawable
 * resources from the given array first, then, when user ghosts are enabled, the image files listed
 * in GhostCam.gbGhostLib. A tap sends the position and id to the listener and closes the dialog.
 * For a user file it also passes the sample size used for the thumbnail and the thumbnail bitmap
 * itself. The constructor sets the static _isUserGhost before building the adapter, which reads it
 * to size the grid.
 */
package com.garlerix.GhostCam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class GhostChoiceDialog extends Dialog{

	int[] _ghostArray;
	private ITattooChooserDialogListener _m_dialogListener;
	/**
	 * Static so the static nested adapter can read it; the most recently constructed dialog's
	 * value applies to all instances.
	 */
	static boolean _isUserGhost = false;
	
	public interface ITattooChooserDialogListener {
		public void chooseItemEvent(int position, long id, int userScale, Bitmap bitmap);
	}
	
	public GhostChoiceDialog(Context context, ITattooChooserDialogListener listener,
							 int[] ghostArray, boolean isUserGhost){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ghost_choice_dialog);
		
		_m_dialogListener = listener;
		_isUserGhost = isUserGhost;
		_ghostArray = ghostArray;
		
		/* Prepare the data and communication with the GridView.*/
		GridView gridGhost = (GridView)findViewById(R.id.ghostGrid);
		gridGhost.setAdapter(new GhostListAdapter(context,ghostArray));
		gridGhost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (_isUserGhost){
					// Positions at or past the built-in count are user files; their ImageView
					// carries the decode scale as its tag, set in getView.
					if(pos >= _ghostArray.length){
						BitmapDrawable bmd = (BitmapDrawable) ((ImageView)view).getDrawable();
						_m_dialogListener.chooseItemEvent(pos,id,(Integer)view.getTag(),bmd.getBitmap());
					}
					else
						_m_dialogListener.chooseItemEvent(pos,id,0,null);
				}
				else{
					_m_dialogListener.chooseItemEvent(pos,id,0,null);
				}
				
				dismiss();
			}
		});
	}
	
	private static class GhostListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private int[] ghostList;
		private Context mContext;
		private int glen;
		
		public GhostListAdapter(Context context, int[] ghostArray) {
			mInflater = LayoutInflater.from(context);
			ghostList = ghostArray;
			mContext = context;
			// The count is fixed here, so later changes to gbGhostLib do not change this adapter's
			// size.
			if (!_isUserGhost)
				glen = ghostList.length;
			else
				glen = ghostList.length + GhostCam.gbGhostLib.size();			
		}
		
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			mInflater = null;
			ghostList = null;
			mContext = null;
			System.gc();
		}
		
		public int getCount() {
			return glen;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {			
			return position;
		}

        public View getView(int position, View convertView, ViewGroup parent) {
        	ImageView gi;
			if (convertView == null){
				gi = new ImageView(mContext);
				gi.setLayoutParams(new GridView.LayoutParams(126,126));
				gi.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			else {  
				gi = (ImageView) convertView;
			}
			// Built-in ghosts come straight from resources; only user files are decoded and
			// scaled.
			if (position < ghostList.length){
				gi.setImageResource(ghostList[position]);
			}
			else if (position - ghostList.length < GhostCam.gbGhostLib.size()){
				/*User item*/
				BitmapFactory.Options o;
				try{
					int idx = position - ghostList.length;
					o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(GhostCam.gbGhostLib.get(idx),o);
					int scale = 1;
					int picH = o.outHeight;
					int picW = o.outWidth;
					while(true){
						// User thumbnails are halved until they hold at most 126*126 pixels; each
						// thumbnail keeps its scale in its tag for the listener.
						if (picH * picW <= 126*126)
							break;
						picH /= 2;
						picW /= 2;
						scale *= 2;
					}
					o.inJustDecodeBounds = false;
					o.inSampleSize = scale;
					// The tag is an Integer read back by the click listener as the user scale.
					gi.setTag(scale);
					Bitmap usrGhost = BitmapFactory.decodeFile(GhostCam.gbGhostLib.get(idx), o);
					

					gi.setImageBitmap(usrGhost);
				}catch (Exception e){
					// When decoding throws, or the position lies past both lists, getView returns
					// null.
					gi = null;
				}
			}
			else{
				gi = null;
			}
			return gi;
        }	
	}
	
}
