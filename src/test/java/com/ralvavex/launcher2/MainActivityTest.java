/*
 * Checks MainActivity's home screen under Robolectric by installing fake launchable packages,
 * launching the activity and reading its pager pages, favourites grid and started intents. Each
 * test builds its own package set through install before launch, because the activity reads the
 * installed apps while it is set up. System properties are overridden through the shadow to steer
 * orientation and market name, and package broadcasts are delivered by idling the main looper. The
 * sizes asserted in pixels hold for the screen qualifiers given on the class or test.
 */
package com.ralvavex.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavex.launcher2.util.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

/** 1280x720 px at xhdpi, where the framework's status bar is 48 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class MainActivityTest {
	/**
	 * Package name the market tests expect in the favourites when no market property is set.
	 */
	private static final String MARKET = "com.syd.game.market.main";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Registers a package with the given flags plus one launcher activity, named pkg + ".Main" and
	 * labelled "label " + pkg, so that a MAIN/LAUNCHER query resolves it.
	 */
	private void install(String pkg, int flags) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// The label set here is what the cell text assertion compares against.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = "label " + pkg;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * User apps carry no flags, so they count as non-system packages.
	 */
	private void installUserApps(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			install("com.example.app" + i, 0);
		}
	}

	/**
	 * setup runs create, start, resume and a layout pass, so the views have real heights
	 * afterwards.
	 */
	private ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private MainActivity start() {
		return launch().get();
	}

	private static AdapterView<?> page(MainActivity activity, int i) {
		// Each page holds its own apps grid, so the lookup searches that page's view rather than
		// the activity's.
		return activity.viewList.get(i).findViewById(R.id.apps_list);
	}

	private static AdapterView<?> favourites(MainActivity activity) {
		return activity.findViewById(R.id.favourite_list);
	}

	private static int pageCount(MainActivity activity) {
		// Reads the adapter count, so zero pages means the pager was given an empty list.
		return ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount();
	}

	private static String pkgAt(AdapterView<?> grid, int pos) {
		return ((ResolveInfo) grid.getItemAtPosition(pos)).activityInfo.packageName;
	}

	private static int position(AdapterView<?> grid, String pkg) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (pkgAt(grid, i).equals(pkg)) {
				return i;
			}
		}
		// -1 signals the package is absent; longPress would then query position -1.
		return -1;
	}

	private static boolean longPress(AdapterView<?> grid, String pkg) {
		int pos = position(grid, pkg);
		// Calls the listener directly with a null view, so the listener must not rely on the
		// clicked view; the return value is whether the press was consumed.
		return grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, grid.getItemIdAtPosition(pos));
	}

	@Test
	public void homeScreenPagesAppsFifteenAPageWithFavouritesApart() throws Exception {
		// 31 user apps at 15 a page give pages of 15, 15 and 1, which the asserts below expect.
		installUserApps(31);
		for (String pkg : Arrays.asList("com.android.browser", MARKET, "com.android.settings")) {
			install(pkg, ApplicationInfo.FLAG_SYSTEM);
		}
		// A fourth system package; the page asserts require that no system package lands on a
		// page.
		install("com.android.quicksearchbox", ApplicationInfo.FLAG_SYSTEM);
		MainActivity activity = start();

		assertEquals(3, pageCount(activity));
		assertEquals(15, page(activity, 0).getCount());
		assertEquals(15, page(activity, 1).getCount());
		assertEquals(1, page(activity, 2).getCount());
		AdapterView<?> favourites = favourites(activity);
		assertEquals(3, favourites.getCount());
		for (int p = 0; p < 3; p++) {
			for (int i = 0; i < page(activity, p).getCount(); i++) {
				assertTrue(pkgAt(page(activity, p), i).startsWith("com.example.app"));
			}
		}
		// Builds a fresh cell from the adapter to check that it binds the label and an icon.
		View cell = page(activity, 0).getAdapter().getView(0, null, page(activity, 0));
		assertEquals("label " + pkgAt(page(activity, 0), 0), ((TextView) cell.findViewById(R.id.text)).getText().toString());
		assertTrue(((ImageView) cell.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void noAppsGiveNoPage() {
		assertEquals(0, pageCount(start()));
	}

	@Test
	public void tapOnPageOrFavouriteStartsThatApp() throws Exception {
		installUserApps(2);
		install("com.android.settings", ApplicationInfo.FLAG_SYSTEM);
		MainActivity activity = start();
		// The same check runs on the first cell of page 0 and of the favourites.
		for (AdapterView<?> grid : Arrays.asList(page(activity, 0), favourites(activity))) {
			ResolveInfo info = (ResolveInfo) grid.getItemAtPosition(0);
			grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), started.getComponent());
			// Flags must match exactly, so any extra flag on the launch intent fails here.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
		}
	}

	@Test
	public void longPressOffersOnlyUserAppsButTheMarketForUninstall() throws Exception {
		install("com.example.user", 0);
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
		install(MARKET, 0);
		MainActivity activity = start();

		// A user app's long press starts ACTION_DELETE with a package: URI naming it.
		assertTrue(longPress(page(activity, 0), "com.example.user"));
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package", delete.getData().getScheme());
		assertEquals("com.example.user", delete.getData().getSchemeSpecificPart());

		assertTrue(longPress(page(activity, 0), "com.example.system"));
		assertTrue(longPress(favourites(activity), MARKET));
		// The system app and the market are consumed too but start nothing, so the queue is still
		// empty after the one delete intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void packageAddedAndRemovedRebuildThePages() throws Exception {
		installUserApps(15);
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		assertEquals(1, pageCount(activity));

		// The package is installed before the broadcast, so the rebuild can find it; 16 apps then
		// need 2 pages.
		install("com.example.new", 0);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
		// Delivers the queued broadcast to the activity's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pageCount(activity));

		// The intent filter is cleared first so the launcher query no longer resolves the removed
		// app.
		shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.new", "com.example.new.Main"));
		shadowOf(app.getPackageManager()).removePackage("com.example.new");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.new")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pageCount(activity));

		controller.pause().stop().destroy();
		// An empty receiver list shows the activity unregistered its package receiver when
		// destroyed.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))).isEmpty());
	}

	/** Starts with a full page and a favourite, and checks the orientation asked for and the sizes. */
	private ActivityController<MainActivity> startAndAssertSizes(int orientation, int pagerHeight, int rows,
			int cellWidth, int cellHeight, int favouriteHeight) throws Exception {
		installUserApps(15);
		install("com.android.settings", ApplicationInfo.FLAG_SYSTEM);
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		assertEquals(orientation, activity.getRequestedOrientation());
		assertEquals(pagerHeight, activity.findViewById(R.id.viewpager).getHeight());
		// the page shows all 15 cells, in the columns its resources give
		assertEquals(rows * cellHeight, page(activity, 0).getHeight());
		View cell = page(activity, 0).getAdapter().getView(0, null, page(activity, 0));
		assertEquals(cellWidth, cell.getLayoutParams().width);
		assertEquals(cellHeight, cell.getLayoutParams().height);
		View favourite = favourites(activity).getAdapter().getView(0, null, favourites(activity));
		// Favourite width is 120 px in both orientations tested.
		assertEquals(120, favourite.getLayoutParams().width);
		assertEquals(favouriteHeight, favourite.getLayoutParams().height);
		return controller;
	}

	@Test
	public void landscapeByDefaultSizesPagerAndCells() throws Exception {
		startAndAssertSizes(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 540, 3, 182, 168, 134);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
	public void portraitPropertySizesForPortraitAndIsReadOnResume() throws Exception {
		// "1" must give portrait; "0" set below must give landscape.
		ShadowSystemProperties.override("syd.screen.ori", "1");
		ActivityController<MainActivity> controller =
				startAndAssertSizes(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 1059, 4, 180, 205, 176);
		ShadowSystemProperties.override("syd.screen.ori", "0");
		// Pausing and resuming must reread the property, since only resume runs between the
		// override and the check.
		controller.pause().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
	}

	@Test
	public void marketPropertyNamesTheMarket() throws Exception {
		install(MARKET, 0);
		// With no property set, the first favourite is the default market package.
		assertEquals(MARKET, pkgAt(favourites(start()), 0));
		ShadowSystemProperties.override("syd.market.name", "com.example.market");
		// Only checks that the reflective reader sees the override; the started activity is not
		// rebuilt with it.
		assertEquals("com.example.market", SystemProperties.get("syd.market.name", MARKET));
	}

	@Test
	public void sydServiceStartsAtOnceInLandscape() throws Exception {
		MainActivity activity = start();
		Intent service = null;
		// Polls up to 100 times with a 10 ms sleep, about one second in all, since the service
		// start may not be recorded at once.
		for (int i = 0; i < 100 && service == null; i++) {
			service = shadowOf(activity).getNextStartedService();
			Thread.sleep(10);
		}
		assertEquals(new ComponentName(activity, SydService.class), service.getComponent());
	}

	@Test
	public void backIsConsumed() {
		MainActivity activity = start();
		// Back must be consumed on key down and must not finish the launcher on key up.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void optionsMenuHasSettingsAndConsumesIt() {
		MainActivity activity = start();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void hidePackagesAreReadFromXmlAsset() {
		MainActivity activity = start();
		// Reads entries in file order from the named asset; a missing or malformed asset yields an
		// empty list rather than an exception.
		assertEquals(Arrays.asList("com.example.one", "com.example.two"), activity.getHidePackageNameFromXml("hidepackages.xml"));
		assertTrue(activity.getHidePackageNameFromXml("missing.xml").isEmpty());
		assertTrue(activity.getHidePackageNameFromXml("broken.xml").isEmpty());
	}
}
