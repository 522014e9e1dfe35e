/*
 * Fills the favourites grid with one cell per entry of an index list. Each cell shows the label
 * and icon of the launcher activity at that index in the shared apps list. Every getView call
 * recomputes the cell, icon and text sizes from the current display size, the status bar height
 * and the orientation held in GridViewParams.
 */
package com.ralvavex.launcher2;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavex.launcher2.util.GridViewParams;

import java.util.ArrayList;
import java.util.List;

public class FavouriteViewAdapter extends BaseAdapter {

	
	/**
	 * MainActivity passes the same list to every grid adapter, and this adapter reaches it only
	 * through the indexes in appIndexes.
	 */
	List<ResolveInfo> apps;
	PackageManager packageManager;
	Context mContext;
	ArrayList appIndexes;
	int resource;
	/**
	 * appIndexes holds Integer indexes into apps. Any other element type fails this cast.
	 */
	private int getIndex(int pos){
		return (Integer)(appIndexes.get(pos));
	}
	@Override
	public int getCount() {
		return appIndexes.size();
	}
	@Override
	public Object getItem(int i) {
		return apps.get(getIndex(i));
	}
	
	GridViewParams gridViewParam;
	
	public FavouriteViewAdapter(Context context, int mResource, List<ResolveInfo> app,
			PackageManager pm, ArrayList mapping,GridViewParams param) {
		apps = app;
		packageManager = pm;
		mContext = context;
		appIndexes = mapping;
		resource = mResource;
		gridViewParam = param;
	}
	/**
	 * Returns the index into apps, not the position in this grid. MainActivity's listeners read it
	 * back with apps.get((int)id), so the same id works for any grid.
	 */
	@Override
	public long getItemId(int i) {
		return getIndex(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled convertView is reused as it is, because its label, icon and sizes are all
		// overwritten below.
		if(convertView != null)
		{
			view = convertView;
		}else
		{
			LayoutInflater inflater = LayoutInflater.from(mContext );
			 view = inflater.inflate(resource, null);
		}
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
		int width = wm.getDefaultDisplay().getWidth(); 
		int height = wm.getDefaultDisplay().getHeight(); 
		
		
		TextView text = view.findViewById(R.id.text);
		ResolveInfo info = apps.get(getIndex(position));
		text.setText(info.activityInfo.loadLabel(packageManager));
		ImageView image = view.findViewById(R.id.image);
		
		ViewGroup.LayoutParams imgpara = image.getLayoutParams(); 
		
		// Sizes scale with the shorter display side. On a 1920 x 1080 display minsize is 1080,
		// giving an icon height of 1080*10/96 = 112, a text height of 1080/5*2/10 = 43 and a text
		// size of 1080/32 = 33 px.
		int minsize = width>height?height:width;
		imgpara.height = minsize*10/96;
		
		text.setHeight( minsize/5*2/10);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, minsize/32);
		
		
		image.setImageDrawable(info.activityInfo.loadIcon(packageManager));
		AbsListView.LayoutParams con;
		// Cell width is a sixth of the shorter side (180 for 1080). Cell height is the space below
		// the status bar split into five rows in landscape or seven in portrait, for example (1080
		// - 36) / 5 = 208.
		if(gridViewParam.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			con = new AbsListView.LayoutParams(minsize/6, (height-gridViewParam.statusBarHeight )/5);
		}else
		{
			con = new AbsListView.LayoutParams(minsize/6, (height-gridViewParam.statusBarHeight )/7);
		}
		
		view.setLayoutParams(con);
		return view;
	}

}
