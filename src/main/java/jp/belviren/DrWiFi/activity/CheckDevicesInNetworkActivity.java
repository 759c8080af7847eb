/*
 * Scans the local network for devices, shows them in a list split into a registered section and a
 * found section, and sends the user on to the next screen. onCreate sets up the views and the
 * DeviceRegistry, then calls startSearch. startSearch resets the registry, redraws the list,
 * checks airplane mode and Wi-Fi, and then runs a DeviceSearchTask on the thread pool. Each device
 * the scanner reports reaches addFoundDevices on the UI thread; new devices also get a
 * HelpNaviCheckTask, whose answer comes back through onCheckResult. When the scan ends or is
 * cancelled, the task picks a dialog, opens CheckInternetActivity automatically, or leaves the
 * choice to the user; menuEnabled switches the refresh item off while a scan runs.
 */
package jp.belviren.DrWiFi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.discovery.AirStationScanner;
import app.helper.DeviceView;
import app.helper.Logger;
import insetscompat.InsetsApplier;
import jp.belviren.DrWiFi.R;
import jp.belviren.DrWiFi.activity.troubleshooting.DeviceNotFoundActivity;
import jp.belviren.DrWiFi.common.HelpNaviCheckTask;
import jp.belviren.DrWiFi.common.HelpNaviSupportChecker;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceRegistry;
import jp.belviren.stationradar.device.DeviceService;

public class CheckDevicesInNetworkActivity extends BaseActivity implements HelpNaviCheckTask.ResultListener {
	/**
	 * Runs one scan. It is also the scanner's listener and the click listener of the progress
	 * dialog's Cancel button, so both device reports and the user's cancel come back to this
	 * object.
	 */
	private class DeviceSearchTask extends AsyncTask<Void,DeviceInfo,Void> implements DeviceService.DeviceServiceListener,DialogInterface.OnClickListener {
		private ProgressDialog progressDialog;
		private final Context context;
		private AirStationScanner searcher;
		/**
		 * Set only by the Cancel button in onClick, so that handleSearchResult skips all result
		 * handling after a user cancel.
		 */
		private boolean cancelled = false;

		public DeviceSearchTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			Logger.logWithCaller(Log.DEBUG, "start onPreExecute in MainActivity");
			// Disables refresh for the whole scan; invalidateOptionsMenu makes
			// onPrepareOptionsMenu swap the refresh icon for a progress view.
			CheckDevicesInNetworkActivity.this.menuEnabled = false;
			CheckDevicesInNetworkActivity.this.invalidateOptionsMenu();

			this.searcher = new AirStationScanner();

			this.progressDialog = new ProgressDialog(this.context);
			this.progressDialog.setMessage(getString(R.string.MESSAGE_SEARCHING));
			// The back key cannot close the dialog, so the negative button, which calls this
			// task's onClick, is the only way to stop it from here.
			this.progressDialog.setCancelable(false);
			this.progressDialog.setIndeterminate(true);

			this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.TEXT_CANCEL), this);

			this.progressDialog.show();

			super.onPreExecute();
		}

		protected Void searchDevices(Void... arg0) {
			Logger.logWithCaller(Log.DEBUG, "start doInBackground in MainActivity");
			// Passing this as the listener routes every device the scanner reports through
			// onDeviceUpdated.
			if (!this.isCancelled()) {
				this.searcher.search(null, this.context, this);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(DeviceInfo... values) {
			// onProgressUpdate runs on the UI thread, which is why the list views are changed here
			// and not in onDeviceUpdated.
			addFoundDevices(values);
		}

		protected void handleSearchResult(Void v) {
			if (cancelled) {
				super.onPostExecute(v);
				return;
			}
			try {
				// A NullPointerException from stopping the scanner is printed and ignored, so the
				// result handling below still runs.
				this.searcher.stopSearch();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			List<DeviceInfo> devicelist = deviceManager.getDevices();
			int duplicateIndex = 0;
			List<String> duplicateIpAddres = new ArrayList<String>();
			boolean hasDuplicate = false;
			List<DeviceInfo> SearchHelpNaviDevices = new ArrayList<DeviceInfo>();

			// Eligible devices are found ones that support both the smartphone web UI and the
			// helper page; only they can open CheckInternetActivity.
			for (DeviceInfo info : (List<DeviceInfo>) deviceManager.getDevices()) {
				if (info.isFound() && info.getIsSupportSmartphoneWebUI() && info.getIsSupportHelper()) {
					SearchHelpNaviDevices.add(info);
				}

				// ip address duplicate check; duplicateIndex is this device's own position

				hasDuplicate = isDuplicateIp(devicelist, info, duplicateIndex);

				if (hasDuplicate) {
					duplicateIpAddres.add(info.getIpAddress());
				}

				duplicateIndex++;
			}

			// Every device whose IP address is shared with another entry loses helper support and
			// is saved and redrawn. For example, two entries at the same address both become
			// ineligible. Because each shared address is listed once per device, the same device
			// can be updated more than once.
			for (String address : duplicateIpAddres) {
				for (DeviceInfo info : devicelist) {
					if (address.equals(info.getIpAddress())) {
						info.setIsSupportHelper(false);
						deviceManager.addOrUpdateDevice(info);
						addDeviceToList(info, true);
					}
				}
			}

			// The duplicate path shows the unsupported-device alert, enables the menu again,
			// closes the progress dialog and returns before the not-found and auto-open branches.
			if (hasDuplicate) {
				hintView.setVisibility(View.VISIBLE);

				String title = getString(R.string.TEXT_DISCOVER_RESULT);
				String message = getString(R.string.STRING_UNSUPPORTED);
				String positiveMessage = getString(R.string.TEXT_HELP);

				showAlertDialogThenFinish(title, message, positiveMessage, false);

				CheckDevicesInNetworkActivity.this.menuEnabled = true;
				CheckDevicesInNetworkActivity.this.invalidateOptionsMenu();

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				super.onCancelled();
				return;
			}

			// With no eligible device, the positive button starts a new scan, and the neutral help
			// button has no listener.
			if (SearchHelpNaviDevices.size() == 0) {
				// retry for helpnavi supported device

				String title = getString(R.string.STRING_DEVICE_NOT_FOUND);
				String message = getString(R.string.MESSAGE_FAQ_TOP);
				String positiveMessage = getString(R.string.TEXT_RETRY);
				String negativeMessage = getString(R.string.TEXT_HELP);

				showConfirmDialogWithNeutral(title, message, positiveMessage,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startSearch();
							}
						}, negativeMessage, null);

			} else if (SearchHelpNaviDevices.size() == 1) {

				// Exactly one eligible device opens CheckInternetActivity directly. With two or
				// more, nothing opens, and the user picks a row, which onClick handles.
				startRootActivityWithData(CheckInternetActivity.class, SearchHelpNaviDevices.get(0));
				// Passing 0 for both resources turns off the transition animation.
				overridePendingTransition(0, 0);

			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			CheckDevicesInNetworkActivity.this.menuEnabled = true;
			CheckDevicesInNetworkActivity.this.invalidateOptionsMenu();

			// Counts the listed devices that are not eligible. For example, 3 devices with 1
			// eligible gives 2, so the hint is shown.
			int size = deviceManager.getDevices().size() - SearchHelpNaviDevices.size();

			if (size > 0) {
				hintView.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(v);
		}

		/**
		 * Compares the IP address of info with every entry except the one at position
		 * duplicateIndex. For example, with addresses [A, B, A], index 0 gives true and index 1
		 * gives false.
		 */
		private boolean isDuplicateIp(List<DeviceInfo> devicelist, DeviceInfo info , int duplicateIndex) {
			boolean ipRes = false;
			int index = 0;

			for (DeviceInfo listItem : devicelist) {

				if (duplicateIndex != index && listItem.getIpAddress().equals(info.getIpAddress())) {
					ipRes = true;
				}
				index++;
			}

			return ipRes;
		}

		/**
		 * Every reported device is stored and drawn. Only found devices with the smartphone web UI
		 * get helper support copied from the registry or probed.
		 */
		protected void addFoundDevices(DeviceInfo... infos) {
			for (DeviceInfo info : infos) {
				Logger.logWithCaller(Log.DEBUG, "[" + info.getName() + "]");
				if (info.isFound() && !this.isCancelled()
						&& (info.getIsSupportSmartphoneWebUI())) {
					// 登録済みデバイスの場合はHelperページ可否情報を更新しない
					boolean known = false;
					for (DeviceInfo registerdInfo : (List<DeviceInfo>) deviceManager.getDevices()) {
						if (registerdInfo.isSameDeviceAs(info)) {
							info.setIsSupportHelper(registerdInfo.getIsSupportHelper());
							known = true;
							break;
						}
					}
					if (!known) {
						// An unknown device probes its helper page asynchronously. Its helper flag
						// stays as reported until onCheckResult sets it to true on success.
						fetchHelperPage(info);
					}
				}
				// This also runs for unsupported devices, so they appear in the list too and count
				// toward the hint in the result handling.
				deviceManager.addOrUpdateDevice(info);
				addDeviceToList(info, true);
			}
		}

		@Override
		public void onServiceChanged(DeviceService service) {
		}

		@Override
		public void onDeviceUpdated(DeviceService device, DeviceInfo deviceInfo) {
			Logger.logWithCaller(Log.DEBUG, "start onFoundDevice in MainActivity");
			// publishProgress passes the device to onProgressUpdate on the UI thread. Reports that
			// arrive after cancel are dropped.
			if (!this.isCancelled()) {
				this.publishProgress(deviceInfo);
			}
		}

		/**
		 * Used by the activity's cancelSearch, which catches a NullPointerException from stopping
		 * the scanner. Unlike onClick, this does not set cancelled.
		 */
		public void cancelSearchTask() {
			this.cancel(true);
			this.searcher.stopSearch();
		}

		@Override
		protected void onCancelled() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			List<DeviceInfo> devicelist = deviceManager.getDevices();
			int duplicateIndex = 0;
			List<String> duplicateIpAddres = new ArrayList<String>();
			boolean hasDuplicate = false;
			List<DeviceInfo> SearchHelpNaviDevices = new ArrayList<DeviceInfo>();

			for (DeviceInfo info : devicelist) {
				if (info.isFound() && info.getIsSupportSmartphoneWebUI() && info.getIsSupportHelper()) {
					SearchHelpNaviDevices.add(info);
				}

				hasDuplicate = isDuplicateIp(devicelist, info, duplicateIndex);

				if (hasDuplicate) {
					duplicateIpAddres.add(info.getIpAddress());
				}

				duplicateIndex++;
			}

			for (String address : duplicateIpAddres) {
				for (DeviceInfo info : devicelist) {
					if (address.equals(info.getIpAddress())) {
						info.setIsSupportHelper(false);
						deviceManager.addOrUpdateDevice(info);
						addDeviceToList(info, true);
					}
				}
			}

			if (hasDuplicate) {
				hintView.setVisibility(View.VISIBLE);

				String title = getString(R.string.TEXT_DISCOVER_RESULT);
				String message = getString(R.string.STRING_UNSUPPORTED);
				String positiveMessage = getString(R.string.TEXT_HELP);

				showAlertDialogThenFinish(title, message, positiveMessage, false);

				CheckDevicesInNetworkActivity.this.menuEnabled = true;
				CheckDevicesInNetworkActivity.this.invalidateOptionsMenu();

				super.onCancelled();
				return;
			}

			// The same retry dialog as after a normal finish, shown when a cancelled scan found no
			// eligible device.
			if (SearchHelpNaviDevices.size() == 0) {
				// retry for helpnavi supported device

				String title = getString(R.string.STRING_DEVICE_NOT_FOUND);
				String message = getString(R.string.MESSAGE_FAQ_TOP);
				String positiveMessage = getString(R.string.TEXT_RETRY);
				String negativeMessage = getString(R.string.TEXT_HELP);

				showConfirmDialogWithNeutral(title, message, positiveMessage,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startSearch();
							}
						}, negativeMessage, null);

			}

			CheckDevicesInNetworkActivity.this.menuEnabled = true;
			CheckDevicesInNetworkActivity.this.invalidateOptionsMenu();

			int size = deviceManager.getDevices().size() - SearchHelpNaviDevices.size();

			if (size > 0) {
				hintView.setVisibility(View.VISIBLE);
			}

			super.onCancelled();
		}

		/**
		 * Cancel button of the progress dialog. Marking the task cancelled and calling
		 * cancel(true) leads AsyncTask to call onCancelled, which closes the dialog.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			this.cancelled = true;

			this.cancel(true);
			try {
				this.searcher.stopSearch();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The background thread only runs the scanner; all view work happens in the callbacks
			// on the UI thread.
			return this.searchDevices(arg0);
		}

		@Override
		protected void onPostExecute(Void v) {
			this.handleSearchResult(v);
		}
	};

	/**
	 * Holds the running scan, or null. startSearch sets it and cancelSearch clears it.
	 */
	private DeviceSearchTask searchTask = null;
	private TextView hintView = null;
	private Button notFoundButton = null;
	private DeviceRegistry deviceManager = null;
	/**
	 * The header tags are compared by reference with == in addDeviceToList; this tells header
	 * views apart from device rows, which are tagged with their DeviceInfo.
	 */
	private static final Integer registeredHeaderTag = 0;
	private static final Integer unregisteredHeaderTag = 1;
	/**
	 * Read by onPrepareOptionsMenu. The search task sets it to false at the start and back to true
	 * when it finishes or is cancelled.
	 */
	private boolean menuEnabled = true;

	@Override
	public void onUserLeaveHint() {
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		super.onUserLeaveHint();
	}

	@Override
	public void onClick(final View v) {
		Object tag = v.getTag();
		DeviceInfo selectedDevice = null;
		if (tag != null && tag instanceof DeviceInfo) {
			selectedDevice = (DeviceInfo) tag;

		}

		Logger.logWithCaller(Log.DEBUG, "onClick!!!");

		if (v.getId() != R.id.deviceFoundInternet_DevicesNotFound_button) { // DevicesNotFound_button
			cancelSearch();
			if (selectedDevice != null
					&& selectedDevice.isFound()
					&& selectedDevice.getIsSupportSmartphoneWebUI()
					&& selectedDevice.getIsSupportHelper()) {
				startRootActivityWithData(CheckInternetActivity.class,
						selectedDevice);
				overridePendingTransition(0, 0);
			}
		} else {
			startActivityWithDataAndFade(DeviceNotFoundActivity.class,
					selectedDevice, Fade.GO_BACK);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar(R.layout.base_activity_ex, R.string.TEXT_APP_NAME, ActionBarMode.NO_ICON);
		// Android 15（API 35）以降の Edge-to-edge 対応インセット処理
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			View main = findViewById(R.id.observed_ll);
			// Applies insets as padding to the top area, the login area and the scroll area.
			InsetsApplier.applyPadding(main,
				5);
			View loginLinear = findViewById(R.id.internetList_login_linear);
			InsetsApplier.applyPadding(loginLinear,
				5);
			View scrollLayout = findViewById(R.id.ScrollLayout_checkdevicesinnetwork);
			InsetsApplier.applyPadding(scrollLayout,
				InsetsApplier.Defaults.getDefaultInsetTypes());
		}

		// apply custom animation
		this.startScanAnimation();
		this.hintView = (TextView) this.findViewById(R.id.deviceFound_Hint_TextView);
		this.hintView.setVisibility(View.GONE);

		// check registered devices

		this.deviceManager = new DeviceRegistry(this);

		this.notFoundButton = (Button) findViewById(R.id.deviceFoundInternet_DevicesNotFound_button);
		this.notFoundButton.setOnClickListener(this);

		startSearch();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		MenuInflater menuInflator = getMenuInflater();
		menuInflator.inflate(R.menu.common_menu, pMenu);
		return super.onCreateOptionsMenu(pMenu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (this.searchTask != null) {
					this.searchTask.cancel(true);
				}
			default:

				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pMenuItem) {
		Logger.logWithCaller(Log.DEBUG, String.format("%d", pMenuItem.getItemId()));
		switch (pMenuItem.getItemId()) {
			case R.id.menu_refresh:
				startSearch();
				break;
			case R.id.menu_info:
				this.cancelSearch();
				startActivityWithFade(AboutActivity.class,Fade.OPEN_CLOSE);
				break;

			default:
				return super.onOptionsItemSelected(pMenuItem);
		}

		return false;
	}

	@Override
	protected void onPause() {
		this.cancelSearch();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu){
		Logger.logWithCaller(Log.DEBUG, "onPrepareOptionsMenu >>");
		MenuItem refreshItem = pMenu.findItem(R.id.menu_refresh);
		LayoutInflater inflater = getLayoutInflater();
		// A null action view brings back the plain refresh icon; a non-null one shows the spinner
		// layout instead.
		final View progressView = this.menuEnabled ? null : inflater.inflate(R.layout.progress_action_refresh, null);

		refreshItem.setActionView(progressView);
		refreshItem.setEnabled(this.menuEnabled);
		Logger.logWithCaller(Log.DEBUG, "onPrepareOptionsMenu <<");
		return super.onPrepareOptionsMenu(pMenu);
	}

	@Override
	protected void onResume(){
		super.onResume();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	private void startScanAnimation() {
        ImageView image= (ImageView) findViewById(R.id.device_search_ImageView);
        // The frame animation is set as the image's background and started from there.
        image.setBackgroundResource(R.animator.device_search_anim);
        AnimationDrawable frameAnimation = (AnimationDrawable) image.getBackground();
        frameAnimation.start();
    }

	/**
	 * Drops unregistered devices, clears found flags and saves them, so the list redraws with only
	 * registered devices before the scan fills it again. A task is created only if the connection
	 * checks pass.
	 */
	private void startSearch() {
		this.deviceManager.removeUnregisteredDevices();
		for (DeviceInfo info : (List<DeviceInfo>) this.deviceManager.getDevices()) {
			info.setFound(false);
		}
		this.deviceManager.saveDevices();

		this.refreshDeviceList();

		if (this.validateWifiConnection()) {
			Logger.logWithCaller(Log.DEBUG, "finish validate in MainActivity");
			this.searchTask = new DeviceSearchTask(this);
			Logger.logWithCaller(Log.DEBUG, "execute m_apSearchTask in MainActivity");

			// The thread pool lets this task run at the same time as the HelpNaviCheckTask probes
			// started during the scan.
			this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Airplane mode is checked first and offers the wireless settings. After that, connection
	 * states 1 and 2 block the scan and offer the Wi-Fi settings; any other state lets the scan
	 * start.
	 */
	private boolean validateWifiConnection() {

		if(isAirplaneModeOn(this)){
			showConfirmDialog(getString(R.string.MESSAGE_AIRPLANEMODE_DEVICESEARCH), getString(R.string.MESSAGE_IFSETTINGS_AIRPLANEMODE), getString(R.string.TEXT_SETTINGS), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialog, int pWhich) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}, getString(R.string.TEXT_CLOSE));
			return false;
		}
		Logger.logWithCaller(Log.DEBUG, "check Wi-Fi connection in MainActivity");
		if (this.getWifiConnectionState(this) != 2 && this.getWifiConnectionState(this) != 1) {
			return true;
		} else {
			showConfirmDialog(getString(R.string.MESSAGE_WIFIOFF_DEVICESEARCH), getString(R.string.MESSAGE_IFSETTINGS_WIFIOFF), getString(2131755054), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialog, int pWhich) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}, getString(R.string.TEXT_CLOSE));
			return false;
		}
	}

	/**
	 * Removes every row, headers included, and hides the hint. Found or registered devices are
	 * then re-added without animation, and addDeviceToList rebuilds the headers.
	 */
	protected void refreshDeviceList() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.devicesListLinearLayout);
		layout.removeAllViews();
		this.hintView.setVisibility(View.GONE);

		for (DeviceInfo info : (List<DeviceInfo>) this.deviceManager.getDevices()) {
			if (info.isFound() || info.isRegistered()) {
				this.addDeviceToList(info, false);
			}
		}
	}

	/**
	 * A device already shown, matched by isSameDeviceAs, is only invalidated and never added
	 * twice.
	 */
	public void addDeviceToList(DeviceInfo info, boolean animate) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.devicesListLinearLayout);

		boolean found = false;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			Object tag = child.getTag();
			if (tag instanceof DeviceInfo) {
				if (info.isSameDeviceAs((DeviceInfo) tag)) {
					// already registered
					child.invalidate();
					found = true;
				}
			}
		}

		if (found) {
			return;
		}

		int registeredHeaderIndex = -1;
		int unregisteredHeaderIndex = -1;
		// Finds both headers. If the one this device needs is missing, it is inserted and the loop
		// scans again, because the insert shifts indexes. The loop leaves only once that header
		// exists.
		do {
			for (int i = 0; i < layout.getChildCount(); i++) {
				Object tag = layout.getChildAt(i).getTag();
				if (tag == registeredHeaderTag) {
					registeredHeaderIndex = i;
				} else if (tag == unregisteredHeaderTag) {
					unregisteredHeaderIndex = i;
				}
			}
			if (info.isRegistered()) {
				if (registeredHeaderIndex == -1) {
					Logger.logWithCaller(Log.DEBUG, "HEADER_REGISTERED_DEVICES");
					View headerView = View.inflate(this,R.layout.header_textview, null);
					TextView titleTextView = (TextView) headerView.findViewById(R.id.header_textview);
					titleTextView.setText(getString(R.string.TEXT_REGISTERED_DEVICES));
					// 登録済みデバイスは先頭に追加
					layout.addView(headerView, 0);
					headerView.setTag(registeredHeaderTag);
					continue;
				}
			} else {
				if (unregisteredHeaderIndex == -1) {
					Logger.logWithCaller(Log.DEBUG, "HEADER_UNREGISTERED_DEVICES");
					View headerView = View.inflate(this,R.layout.header_textview,null);
					TextView titleTextView = (TextView) headerView.findViewById(R.id.header_textview);
					titleTextView.setText(getString(R.string.TEXT_FOUND_DEVICES));
					layout.addView(headerView);
					headerView.setTag(unregisteredHeaderTag);
					continue;
				}
			}
			break;
		} while (true);

		DeviceView deviceView = new DeviceView(this, this, this);
		int insertPoint;
		// The walk starts at the section header. A registered device stops at the found header, so
		// it can never be placed in the found section.
		if (info.isRegistered())
			insertPoint = registeredHeaderIndex;
		else
			insertPoint = unregisteredHeaderIndex;
		for (; insertPoint < layout.getChildCount(); insertPoint++) {
			Object childTag = layout.getChildAt(insertPoint).getTag();

			if (childTag == unregisteredHeaderTag && info.isRegistered()) {
				break;
			}

			// A labelled device goes before the first row that has no label or a label that sorts
			// after it. For example, with rows "Den" and "Office", "Kitchen" goes before "Office".
			// An unlabelled device goes before an unlabelled row whose product name sorts after
			// its own. If no row matches, insertPoint reaches the child count and the row is
			// appended.
			if (childTag instanceof DeviceInfo) {
				DeviceInfo deviceInfo = (DeviceInfo) childTag;
				String label0 = info.getLabel();
				String label1 = deviceInfo.getLabel();
				if (label0 == null || label0.length() <= 0) {
					if (label1 == null || label1.length() <= 0) {
						String name0 = info.getProductName();
						String name1 = deviceInfo.getProductName();
						if (name1 != null && name0 != null) {
							if (name1.compareTo(name0) > 0)
								break;
						}
					}
				} else if (label1 == null || label1.length() == 0
						|| label1.compareTo(label0) > 0) {
					break;
				}
			}
		}

		layout.addView(deviceView, insertPoint);
		// Tagging the row with its DeviceInfo is what later duplicate lookups, header scans and
		// onClick depend on.
		deviceView.setTag(info);

		if (animate) {
			deviceView.playAnimation();
		}

		deviceView.invalidate();
	}

	public void fetchHelperPage(DeviceInfo pDeviceInfo) {
		// The probe reports back to this activity through onCheckResult, because the activity is
		// the task's ResultListener.
		HelpNaviCheckTask task = new HelpNaviCheckTask(this, "/helper.html");

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DeviceInfo[] { pDeviceInfo });

	}

	protected void cancelSearch() {

		// Clearing the reference after cancelling lets the next startSearch create a new task. A
		// NullPointerException while stopping is printed and ignored.
		synchronized (this) {
			try{
				if (this.searchTask != null) {
					this.searchTask.cancelSearchTask();
				}
			} catch(NullPointerException e) {
				e.printStackTrace();
			}

			this.searchTask = null;
		}
	}

	@Override
	public void onCheckResult(HelpNaviSupportChecker.Result result, DeviceInfo device, DeviceService body) {
		if (result == HelpNaviSupportChecker.Result.HTTP_CONNECTION_SUCCESS) {
			if (device != null) {
				Logger.logWithCaller(Log.DEBUG, "HTTP Connection is OK!! []");
				Logger.logWithCaller(Log.DEBUG, "[" + device.getName() + "]");
				device.setIsSupportHelper(true);
				deviceManager.addOrUpdateDevice(device);

				this.addDeviceToList(device, true);
			}
		} else if (result == HelpNaviSupportChecker.Result.HTTP_CONNECTION_DEVICE_NOT_FOUND) {
			getWifiConnectionState(this);
		} else if (result == HelpNaviSupportChecker.Result.HTTP_CONNECTION_FAILURE ||  result == HelpNaviSupportChecker.Result.HTTP_CONNECTION_TIMEOUT) {
			if (getWifiConnectionState(this) != 2
					&& getWifiConnectionState(this) != 0) {
				getWifiConnectionState(this);
			}
		}
	}
}
