/*
 * Fills one page of the main app grid. Each cell shows the label and icon of the launcher activity
 * whose index into the shared apps list sits at that position in the page's index list. Icon and
 * text sizing match the favourites adapter, but the cell dimensions differ, and all of them are
 * recomputed from the display on every getView call.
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

public class MainGridViewAdapter extends BaseAdapter {

	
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
	
	public MainGridViewAdapter(Context context, int mResource, List<ResolveInfo> app,
			PackageManager pm, ArrayList mapping,GridViewParams param) {
		apps = app;
		packageManager = pm;
		mContext = context;
		appIndexes = mapping;
		resource = mResource;
		gridViewParam = param;
	}
	/**
	 * Returns the apps index rather than the position, which is what MainActivity's click and
	 * long-click listeners look up.
	 */
	@Override
	public long getItemId(int i) {
		return getIndex(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view keeps nothing stale, because text, icon and both sizes are set again
		// below.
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
		
		
		// minsize and maxsize are the shorter and longer display sides. Icon and text use the
		// shorter side, for example an icon height of 1080*10/96 = 112 on a 1080-high landscape
		// display.
		int minsize,maxsize;
		if(width> height){
			minsize = height;
			maxsize = width;
		}else {
			minsize = width;
			maxsize = height;			
		}
		
		imgpara.height = minsize*10/96;
		
		text.setHeight( minsize/5*2/10);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, minsize/32);
		
		image.setImageDrawable(info.activityInfo.loadIcon(packageManager));
		AbsListView.LayoutParams con;
		// Landscape cells are a seventh of the longer side wide and a quarter of the height below
		// the status bar tall, for example 1920/7 = 274 by (1080 - 36)/4 = 261. Portrait cells are
		// a quarter of the shorter side wide and a sixth tall, for example 1080/4 = 270 by (1920 -
		// 36)/6 = 314.
		if(gridViewParam.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){	
			con = new AbsListView.LayoutParams(maxsize/7, (height-gridViewParam.statusBarHeight )/4);
		}else
		{
			con = new AbsListView.LayoutParams(minsize/4, (height-gridViewParam.statusBarHeight )/6);
		}
		
		view.setLayoutParams(con);
		return view;
	}

}
