/*
 * Acts as a home screen. It queries every launcher activity, files their indexes either into a
 * favourites list (three fixed packages) or into pages of at most fifteen other apps, and shows
 * each page as a grid in a ViewPager, with the favourites in a separate grid. All adapters share
 * the apps list and use indexes into it as item ids, so one pair of click listeners serves every
 * grid: a click launches the app and a long press offers to uninstall it. A receiver for package
 * installs and removals reloads the list and rebuilds every view. A background thread starts
 * SydService.
 */
package com.ralvavex.launcher2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.ralvavex.launcher2.uiComponent.GridviewNoScroll;
import com.ralvavex.launcher2.util.GridViewParams;
import com.ralvavex.launcher2.util.PackageUtils;
import com.ralvavex.launcher2.util.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends Activity {
	private static final boolean Debug = true;
	private static final String TAG = "sydlauncher2";
	private List<ResolveInfo> apps;
	private int gridViewNum;
	private ViewPager mViewPager;
	private int mStatusBarHeight;
	private Context mContext;
	GridviewNoScroll mGrid;
	private PackageReceiver packageReceiver;
	/**
	 * Read from a system property once, when the class loads. It names the market package, which
	 * is a favourite and is never offered for uninstall.
	 */
	private static final String SYD_MARKET = SystemProperties.get("syd.market.name", "com.syd.game.market.main");	
	/**
	 * Filled during instance construction, before onCreate runs. loadApps keeps these packages out
	 * of the paged grids.
	 */
	private List<String> hiddenlist = getHiddenPackageName();
	List<View> viewList;
	/**
	 * Holds one ArrayList of Integer indexes into apps per page, built by loadApps. Page i feeds
	 * the adapter of viewList entry i.
	 */
	private ArrayList appsInGrids;
	/**
	 * Integer indexes into apps for the favourite packages, kept in the order
	 * queryIntentActivities returned them.
	 */
	private ArrayList favoList;
	private ArrayList otherList;
	private List<String> getHiddenPackageName(){
		List<String> list = new ArrayList<String>();		
		list.add("com.android.quicksearchbox");
		return list;
	}
	/**
	 * Returns the status bar height in pixels, or 0 if any step of the lookup throws. With 0, the
	 * layout heights below use the full display height.
	 */
	private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // read the hidden framework dimension through reflection
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
            Log.d("getStatusBarHeight","bar height is " + statusBarHeight);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }
	private float getDensity(){
		String str = "";

		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;

		str += "屏幕分辨率为:" + dm.widthPixels + " * " + dm.heightPixels + "\n";
		str += "绝对宽度:" + String.valueOf(screenWidth) + "pixels\n";
		str += "绝对高度:" + String.valueOf(screenHeight) + "pixels\n";
		str += "逻辑密度:" + String.valueOf(density) + "\n";
		str += "X 维 :" + String.valueOf(xdpi) + "像素每英尺\n";
		str += "Y 维 :" + String.valueOf(ydpi) + "像素每英尺\n";

        Log.d(TAG,str);
		return xdpi;
	}


	Intent startIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.d(TAG, "onCreate");
		// initPagerView and both grid setups subtract this height, so it is read first.
		mStatusBarHeight = getStatusBarHeight();
		setOrientation();
		registerPackageReceiver();		
        // The order of these calls matters. loadApps sets gridViewNum, appsInGrids and favoList;
        // initPagerView builds viewList from gridViewNum; initGridView reads viewList and sets
        // mContext, which initFavouriteView then hands to its adapter.
        loadApps();
        
        initPagerView();
        
        initGridView();
        
        initFavouriteView();
        
        // On a separate thread, so the portrait delay in StartServiceTask does not block the UI
        // thread.
        startIntent = new Intent(this, SydService.class);
		new Thread(new StartServiceTask(), "thread").start();
	}
	
	private boolean isOrientationLandscape(){
	  // A property value of 0, which is also the default when the property is unset, means
	  // landscape; any other value means portrait.
	  if(SystemProperties.getInt("syd.screen.ori", 0) == 0){
		  return true;
	  }else
		  return false;
	}
	private void setOrientation(){
		if(isOrientationLandscape()){
			// A change is requested only when it differs from the current request, because a new
			// requested orientation can recreate the activity.
			if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
		        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );		       
		        Log.d(TAG, "ORI landscape");
		    }  
		}else
		{
			if ( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
				Log.d(TAG, "ORI portrait");
		        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );		        
		    }  
		}
	}
	@Override
	protected void onResume() {
		// All three views are rebuilt on every resume, including the first resume right after
		// onCreate, so the adapters pick up the current orientation and display size.
		setOrientation();
		initPagerView();
		initGridView();
		initFavouriteView();
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back keeps the home screen from being finished.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);  
	}
	private void registerPackageReceiver(){
		packageReceiver = new PackageReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter matches them only with this
        // scheme.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
	}
	private void initPagerView(){
  		LayoutInflater mInflater = LayoutInflater.from(this);
		 // Builds a fresh list on each call, inflating one page per page counted by loadApps. With
		 // zero other apps the pager is empty.
		 viewList = new ArrayList<View>(); 
		 
		 for(int i = 0; i<gridViewNum; i++)
		 {
			 View v1 = mInflater.inflate(R.layout.grid_view, null);
			 viewList.add(v1);
		 }
        
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new AppPagerAdapter(viewList));  
        mViewPager.setCurrentItem(0);
        
        ViewGroup.LayoutParams viewPagerParams = mViewPager.getLayoutParams(); 
        WindowManager wm = this.getWindowManager(); 
        if(isOrientationLandscape()){
        	// The pager gets 4/5 (landscape) or 6/7 (portrait) of the height below the status bar,
        	// plus 3 pixels. These are the same fifths and sevenths FavouriteViewAdapter uses for
        	// its cell height. For a height of 1080 and a bar of 36, this gives 1044*4/5+3 = 838.
        	viewPagerParams.height = (wm.getDefaultDisplay().getHeight()-mStatusBarHeight)*4/5+3;
        }else
        {
        	viewPagerParams.height = (wm.getDefaultDisplay().getHeight()-mStatusBarHeight)*6/7+3;
        }
        
	}
	private void initGridView(){
		
		// mContext is set here and used afterwards by initFavouriteView, the long-click listener
		// and getHidePackageNameFromXml, so this method must run before them.
		mContext = this.getApplicationContext();
		for(int i =0; i< gridViewNum; i++)
		{
			
			// mGrid is a shared field; after this loop and initFavouriteView it points at the
			// favourites grid.
			mGrid = viewList.get(i).findViewById(R.id.apps_list);
			WindowManager wm = this.getWindowManager(); 
			Log.e("launcher2", "grid views height is" +wm.getDefaultDisplay().getHeight() );
			
			GridViewParams gridViewParams = new GridViewParams();
			gridViewParams.statusBarHeight = mStatusBarHeight;
			
			if(isOrientationLandscape()){
				gridViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	        }else
	        {
	        	gridViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	        }	
			// Each page's adapter gets the whole apps list plus its own index list, so item ids
			// stay indexes into apps.
			MainGridViewAdapter mainGridViewAdapter = new MainGridViewAdapter(mContext, R.layout.grid_view_item, apps, getPackageManager(), (ArrayList)(appsInGrids.get(i)),gridViewParams);

			mGrid.setAdapter(mainGridViewAdapter);
			mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));	
			mGrid.setOnItemClickListener(listener);
			mGrid.setOnItemLongClickListener(longClickListener);
		}
	}
	private void initFavouriteView(){
    	// This grid is found in the activity layout, not inside a pager page.
    	mGrid = findViewById(R.id.favourite_list);
		GridViewParams gridViewParams = new GridViewParams();
		gridViewParams.statusBarHeight = mStatusBarHeight;
		
		if(isOrientationLandscape()){
			gridViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }else
        {
        	gridViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }	
		// Shares the same listeners as the page grids, which works because both adapters report
		// apps indexes as item ids.
		FavouriteViewAdapter favouriteViewAdapter = new FavouriteViewAdapter(mContext, R.layout.favorite_view_item, apps, getPackageManager(), favoList,gridViewParams);
		mGrid.setAdapter(favouriteViewAdapter);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));	
		mGrid.setOnItemClickListener(listener);
		mGrid.setOnItemLongClickListener(longClickListener);
    }

	/**
	 * id is the adapter's getItemId value, an index into apps, not the position within the clicked
	 * grid.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ResolveInfo info = apps.get((int)id);
			Log.d(TAG, "start apk at id = "+id);
			String pkg = info.activityInfo.packageName;
			String cls = info.activityInfo.name;

			ComponentName component = new ComponentName(pkg, cls);

			Intent i = new Intent();
			i.setComponent(component);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(i);
		}
	};
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int pos, long id) {
			Log.d(TAG, "delete apk at id = "+id);
			ResolveInfo info = apps.get((int)id);
			String pkg = info.activityInfo.packageName;
			String cls = info.activityInfo.name;
			// System apps and the market package are skipped. For any other app, ACTION_DELETE
			// with a package URI asks the system to uninstall it.
			if(!(PackageUtils.isSystemApplication(mContext, pkg) || pkg.equals(SYD_MARKET))){
				   Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkg, cls));
				   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);  
				   startActivity(intent);
			}
			// Returns true in every case, so the long press is consumed and no click follows it.
			return true;
		}
		
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Reads an XML asset and collects the text of the first child of each hidepackage element. On
	 * an I/O or parse error it returns whatever was collected so far, which may be an empty list.
	 * The finally block closes the stream whenever it was opened.
	 */
	public List<String> getHidePackageNameFromXml(String xmlconfigfile){
		List<String> hidepackages = new ArrayList<String>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder;
	    Document doc;
	    Element element;
	    Element hidePackage;
	    NodeList nodes;
	    InputStream fis = null;
		try {
			builder = factory.newDocumentBuilder();
			fis = mContext.getResources().getAssets().open(xmlconfigfile);
			doc = builder.parse(fis);
			element = doc.getDocumentElement();
			nodes = element.getElementsByTagName("hidepackage");
			for(int i = 0; i< nodes.getLength(); i++){
				hidePackage = (Element)nodes.item(i);
				hidepackages.add(hidePackage.getFirstChild().getNodeValue());	
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}finally{
			try {
				if(fis != null){
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return hidepackages;
	}
	private void loadApps() {
		final int maxNumOfAppInGridView = 15;
		final String favoPkgName1 = "com.android.browser";
		final String favoPkgName2 = SYD_MARKET;
		final String favoPkgName3 = "com.android.settings";
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// apps is replaced on every call, and the adapters built afterwards index into the new
		// list.
		apps = this.getPackageManager().queryIntentActivities(mainIntent, 0);
		
		favoList = new ArrayList();
		otherList = new ArrayList();	
		appsInGrids = new ArrayList();
		for(int f=0; f<apps.size(); f++)
		{
			ResolveInfo info = apps.get(f);
			String pkg = info.activityInfo.packageName;
			
			Log.d(TAG,f+"  pkgname = "+pkg);
			// Favourites are matched by package, so a package with several launcher activities
			// puts each of them into favoList.
			if( pkg.equals(favoPkgName1)||pkg.equals(favoPkgName2)||pkg.equals(favoPkgName3)){
				//is favourite
				favoList.add(f);
				Log.d(TAG,f+ "add favolist "+pkg);
			}else
			{
				// f is added once for each hidden name that differs from pkg. With the single name
				// in hiddenlist, a visible app is added once and the hidden package is skipped.
				for(String packagename:hiddenlist){
					if(!packagename.equals(pkg)){
						otherList.add(f);
					} else
						Log.d(TAG,"hide pkgname =  "+pkg);
				}		
			}
		}
		
		// Ceiling division: 32 other apps gives 32/15+1 = 3 pages, 30 gives 2, and 0 gives 0.
		gridViewNum=(otherList.size()%maxNumOfAppInGridView==0)?(otherList.size()/maxNumOfAppInGridView):(otherList.size()/maxNumOfAppInGridView+1);
		
		for(int j=0;j<gridViewNum;j++){
			ArrayList arr = new ArrayList();			
			for(int i=0;i<maxNumOfAppInGridView;i++){
				// The last page holds the remainder, for example otherList entries 30 and 31 when
				// there are 32 apps.
				if(maxNumOfAppInGridView*j+i<otherList.size()){
					arr.add(i,otherList.get(maxNumOfAppInGridView*j+i));
				}
			}
			appsInGrids.add(j,arr);
		}
    }
 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(packageReceiver);
	}
	private class PackageReceiver extends BroadcastReceiver {
		  @Override
		  public void onReceive(Context ctx, Intent intent) 
		  {
		    // An install and a removal both trigger the same full reload and rebuild of every
		    // view.
		    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) 
		    {
		      String packageName = intent.getDataString();
		      Log.d(TAG, "安装了:" + packageName + "包名的程序");
		      loadApps();
		      initPagerView();
		      initGridView();
		      initFavouriteView();
		    }
		    if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) 
		    {
		      String packageName = intent.getDataString();
		      Log.d(TAG, "卸载了:" + packageName + "包名的程序");
		      loadApps();
		      initPagerView();
		      initGridView();
		      initFavouriteView();
		    }
		  }
	}
	
	private class StartServiceTask implements Runnable {  
		  
	    public void run() {  
	        try {  
	        	// In landscape the service starts at once; in portrait the thread waits two
	        	// seconds first. If the sleep is interrupted, the service is still started.
	        	if(isOrientationLandscape()){
	  		      Log.d(TAG,"orii not sleep");
	    		}
	    		else{
	    			Thread.sleep(2000, 0);  
	    			Log.d(TAG,"orii sleep");
	    		}
	    		
	        } catch (InterruptedException e) {  
	            e.printStackTrace();  
	        }  
	        // startIntent is assigned in onCreate before this thread starts.
	        startService(startIntent);  
	    }  
	}  
}
