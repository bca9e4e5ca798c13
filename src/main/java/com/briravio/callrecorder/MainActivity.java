/*
 * Lists the call recordings kept in the local database and lets the user play, share, delete,
 * favourite, copy to external storage or upload each one to a Google Drive folder. At start a
 * one-time legal warning is shown and the permission set is checked; only when every permission is
 * held does the list load and the recording service start. Tapping a row opens a bottom popup
 * whose buttons call the per-record methods. Playback shares the player, handler, seek bar and
 * duration labels with a task that polls every 100 ms. An upload stores the record and its row
 * index, connects a Drive client, and on connection finds or creates the target folder before
 * writing the file into it.
 */
package com.briravio.callrecorder;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.kobakei.ratethisapp.RateThisApp;
import com.briravio.callrecorder.adapters.RecordListAdapter;
import com.briravio.callrecorder.adapters.RecyclerTouchListener;
import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.database.DBHelper;
import com.briravio.callrecorder.listener.ClickListener;
import com.briravio.callrecorder.settings.SettingActivity;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.briravio.callrecorder.utils.CustomTypeface;
import com.briravio.callrecorder.utils.MediaUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the drawer, seek bar and Drive client callback interfaces so that this activity
 * receives menu selections, seek bar drags and connection events itself.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SeekBar.OnSeekBarChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "MainActivity";
	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private RecordListAdapter mAdapter;
	/**
	 * Every entry must be granted before the list is loaded and the service started, because
	 * hasPermissions fails on the first missing one; the allow button requests this same array
	 * again.
	 */
	String[] permission = {
			android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.READ_CONTACTS,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.PROCESS_OUTGOING_CALLS
	};
	/**
	 * Request code sent with the permission request and matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUES = 12;
	private RelativeLayout permissionLayout;
	private Button mBtnAllowPermission;
	private RelativeLayout mRelativeLayout;
	private FloatingActionButton fab;
	private PopupWindow mPopupWindow;
	private ImageView backgroundImage;
	/**
	 * One player shared by every popup; it stays null until the first play, and playRecord picks
	 * its branch from whether it exists, is playing or is paused.
	 */
	private MediaPlayer mediaPlayer;
	private SeekBar songProgressBar;
	/**
	 * Created when the activity is constructed, so it posts to the main thread, where
	 * mUpdateTimeTask can safely touch views.
	 */
	private Handler mHandler = new Handler();
	private ImageButton imbPlay;
	/**
	 * Together with length, this tells playRecord to resume from a stored position rather than
	 * start a fresh player; length holds milliseconds and is also set by a seek bar drag.
	 */
	private boolean isPause = false;
	private int length = 0;
	private TextView tvCurrentDuration;
	private TextView tvTotalDuration;
	/**
	 * The rows on screen; a position passed to the popup indexes into this list, so every filter
	 * replaces it rather than only the adapter.
	 */
	private ArrayList<CallRecord> listOfRecords;
	/**
	 * path and fileName are filled by uploadRecord, deleteRecord and moveToSD;
	 * create_file_in_folder reads them later from an asynchronous callback, so they must still
	 * describe the record being uploaded when that callback runs.
	 */
	private String path;
	private String fileName;
	private GoogleApiClient mGoogleApiClient;
	private static final int REQUEST_CODE = 0;
	/**
	 * Passed to startResolutionForResult and checked in onActivityResult to reconnect the Drive
	 * client.
	 */
	private int RESOLVE_CONNECTION_REQUEST_CODE = 1;
	/**
	 * Record waiting to be uploaded; when it is non-null, onConnected starts uploading it.
	 */
	private CallRecord callRecordGlobal = null;
	/**
	 * Row index of callRecordGlobal, used to update or remove that row once the upload finishes.
	 */
	private int position;
	static String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view lookups must come before managePermissions, which changes the visibility of
		// fab, permissionLayout and backgroundImage.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById();
		managePermissions();
		initializeAppRate();
	}

	// Initialize the App Rate
	private void initializeAppRate() {
		// The library's rate dialog gets its title, message and three button labels from string
		// resources.
		RateThisApp.Config config = new RateThisApp.Config();
		config.setTitle(R.string.rate_title);
		config.setMessage(R.string.rate_message);
		config.setYesButtonText(R.string.yes);
		config.setNoButtonText(R.string.later);
		config.setCancelButtonText(R.string.cancel);
		RateThisApp.init(config);
		// The launch is recorded with the library first, so the following call can decide from its
		// stored state whether the dialog is due.
		RateThisApp.onCreate(this);
		RateThisApp.showRateDialogIfNeeded(this);
	}

	/**
	 * Overloads the framework's findViewById(int), which it calls for each view, and attaches the
	 * button, fab and row listeners; it must run before any of these fields are used.
	 */
	private void findViewById() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		permissionLayout = (RelativeLayout) findViewById(R.id.permissionLayout);
		mBtnAllowPermission = (Button) findViewById(R.id.btnAllowPermission);
		recyclerView = (RecyclerView) findViewById(R.id.record_recycle_list);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.content_main);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		// The allow button gets the app's regular typeface from CustomTypeface.
		mBtnAllowPermission.setTypeface(new CustomTypeface().getRegularTypeface(MainActivity.this));
		mBtnAllowPermission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the whole set again; the answer arrives in onRequestPermissionsResult
				// under MY_PERMISSIONS_REQUES.
				ActivityCompat.requestPermissions(MainActivity.this, permission, MY_PERMISSIONS_REQUES);
			}
		});
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DIAL with a bare "tel:" opens the dialer with no number filled in, and it
				// needs no call permission.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"));
				startActivity(callIntent);
			}
		});

		//Add touch listener to show or hide the popup
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ClickListener() {

			// The position indexes listOfRecords, which at this moment holds whichever filtered
			// list is displayed.
			@Override
			public void onClick(View view, final int position) {
				final CallRecord objCallRecord = listOfRecords.get(position);
				// A tap while a popup is showing only dismisses it; a second tap is needed to open
				// the popup for the tapped row.
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						openPopup(objCallRecord, position);
					}
				} else {
					openPopup(objCallRecord, position);
				}
			}

			// Long presses are ignored.
			@Override
			public void onLongClick(View view, int position) {

			}
		}));
	}

	// Show startup warning and check permissions
	private void managePermissions() {
		// The warning flag is read with a default of false, so on first launch the dialog is shown
		// and the fab and permission layout stay hidden until the user answers.
		final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
		boolean isWarningShown = objCustomSharedPreference.getBooleanFromPrefs("is_warning_shown", false);
		if (!isWarningShown) {
			fab.setVisibility(View.GONE);
			permissionLayout.setVisibility(View.GONE);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.imp_startup_message);
			alert.setMessage("Recording call without consent of other person is illegal in some countries.If recording call is legal in your country then press OK otherwise press NO to exit the application" +
					" \n \n" +
					"If you are unable to record call then try to change Audio Source from Recording Settings" +
					"\n\n" +
					"App store 100 records by-default but you can change limit up-to 500 from Recording Settings");
			// Not cancelable, so the user must press OK or NO; NO closes the activity.
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The flag is saved before the permission check, so the warning is not shown
					// again on later launches even if permissions are still missing.
					objCustomSharedPreference.storeBooleanInPrefs("is_warning_shown", true);
					// With permissions missing, the permission layout with its allow button
					// replaces the list and the background image.
					if (!hasPermissions(permission)) {
						fab.setVisibility(View.GONE);
						permissionLayout.setVisibility(View.VISIBLE);
						backgroundImage.setVisibility(View.GONE);
					} else {
						initializeRecycleView();
						startService();
					}
				}
			});
			alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			alert.create().show();

		} else if (!hasPermissions(permission)) {
			fab.setVisibility(View.GONE);
			permissionLayout.setVisibility(View.VISIBLE);
			backgroundImage.setVisibility(View.GONE);
		} else {
			initializeRecycleView();
			startService();
		}

	}

	// Start auto recording service
	private void startService() {
		// Besides starting the service, this wires the drawer toggle and navigation listener, so
		// drawer selections reach onNavigationItemSelected only after permissions were found
		// granted. It overloads Context.startService(Intent), which it calls at the end.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// A null tint list keeps the menu icons in their own colours instead of tinting them.
		navigationView.setItemIconTintList(null);
		// Start the auto recording service
		Intent intent = new Intent(getApplicationContext(), TService.class);
		// Starts TService by explicit intent.
		startService(intent);

	}

	@Override
	protected void onResume() {
		// Reloads the full list each time the activity returns to the front while permissions are
		// held, so new recordings appear; this also drops any drawer filter back to all records.
		super.onResume();
		if (hasPermissions(permission)) {
			initializeRecycleView();
		}
	}


	@Override
	protected void onStop() {
		// The Drive client is disconnected when the activity leaves the screen; the next upload
		// tap sees it not connected and calls connect again.
		super.onStop();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the open drawer first, then a showing popup, and only otherwise leaves the
		// activity.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			if (mPopupWindow != null) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}


	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Each list case opens the helper, reads, shows the result and closes it again before the
		// drawer is closed.
		DBHelper dbHelper = new DBHelper(this);
		int id = item.getItemId();
		switch (id) {
			case R.id.nav_All:
				dbHelper.open();
				listOfRecords = dbHelper.getRecordList();
				setListToRecycle(listOfRecords);
				dbHelper.close();
				break;
			// Today, Tomorrow and SevenDays pass 0, 1 and 7 to showRecordsInTimeLimit, which
			// compares them with the number of days back from today.
			case R.id.nav_Today:
				dbHelper.open();
				listOfRecords = dbHelper.getRecordList();
				showRecordsInTimeLimit(listOfRecords, 0);
				dbHelper.close();
				break;
			case R.id.nav_Tomorrow:
				dbHelper.open();
				listOfRecords = dbHelper.getRecordList();
				showRecordsInTimeLimit(listOfRecords, 1);
				dbHelper.close();
				break;
			case R.id.nav_SevenDays:
				dbHelper.open();
				listOfRecords = dbHelper.getRecordList();
				showRecordsInTimeLimit(listOfRecords, 7);
				dbHelper.close();
				break;
			// Favourites come from their own query and are shown unfiltered by date.
			case R.id.nav_Favourite:
				dbHelper.open();
				listOfRecords = dbHelper.getFavouriteRecordList();
				setListToRecycle(listOfRecords);
				dbHelper.close();
				break;
			case R.id.nav_Setting:
				startActivity(new Intent(getApplicationContext(), SettingActivity.class));
				break;
			case R.id.nav_share:
				// Builds a plain-text message with the store link for this package and lets the
				// user pick the sharing app.
				final String appPackageName = getPackageName();
				String shareBody = "I am using Feedback on Call Recorder - Record, Hide, Upload and it's awesome! Please install it" + " https://play.google.com/store/apps/details?id=" + appPackageName;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Feedback on Call Recorder - Record, Hide, Upload");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
				break;
			case R.id.nav_rateus:
				final String appPackageNameRate = getPackageName();
				// Tries the store's market scheme first; if no activity handles it,
				// ActivityNotFoundException falls back to the web page for the same package.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageNameRate)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageNameRate)));
				}
				break;
			case R.id.nav_feedback:
				// The email body carries device details: kernel version with build increment, API
				// level, device, model with product, and the display country of the current
				// locale.
				String str = "Device Info:";
				str += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
				str += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
				str += "\n Device: " + android.os.Build.DEVICE;
				str += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
				str += "\n Country: " + getResources().getConfiguration().locale.getDisplayCountry();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@callrecorder.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Call Recorder - Record, Hide, Upload");
				intent.putExtra(Intent.EXTRA_TEXT, str);
				startActivity(Intent.createChooser(intent, "Send Email"));
				break;
		}
		// The drawer is closed after every item, including those that launch another screen;
		// returning true marks the item as selected.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	// Initialize Recycle view to show list of call recordings
	private void initializeRecycleView() {
		// Called again from onResume, so a new layout manager and list are set each time; the list
		// comes from the full database query.
		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		DBHelper mDBHelper = new DBHelper(this);
		mDBHelper.open();
		listOfRecords = mDBHelper.getRecordList();
		mDBHelper.close();
		setListToRecycle(listOfRecords);
	}

	// Set Record List or show the empty view
	private void setListToRecycle(ArrayList<CallRecord> listOfRecords) {
		// An empty list shows the background image and the dial button and hides the list; any
		// other size hides both and binds a new adapter over the given list.
		if (listOfRecords.size() <= 0) {
			fab.setVisibility(View.VISIBLE);
			permissionLayout.setVisibility(View.GONE);
			backgroundImage.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			fab.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			backgroundImage.setVisibility(View.GONE);
			permissionLayout.setVisibility(View.GONE);
			mAdapter = new RecordListAdapter(listOfRecords, this);
			recyclerView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns from the Play Services resolution screen. The client is connected again only
		// when the user completed it and the client is neither connecting nor connected, so a
		// cancelled resolution is not retried and a second connect attempt is not started.
		if (requestCode == RESOLVE_CONNECTION_REQUEST_CODE && resultCode == RESULT_OK) {
			if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		}
	}


	// permission method.
	private boolean hasPermissions(String... permissions) {
		// Below Android M permissions are granted at install, so the check passes; a null array
		// also passes. Otherwise the first permission not granted makes it fail.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	// Permission check.
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUES:
				// Only the first result is checked here; hasPermissions then rechecks the whole
				// array, so a partial grant changes nothing and the permission layout stays.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (hasPermissions(permission)) {
						// The drawer and service are set up before the list is loaded.
						startService();
						initializeRecycleView();
					}
				}
				break;
		}
	}

	// Show list of records within the time limit
	private void showRecordsInTimeLimit(final ArrayList<CallRecord> callRecordList, int daysLimit) {
		// The field is replaced by the filtered list so that popup positions match the rows shown.
		listOfRecords = new ArrayList<>();

		// Each record's stored timestamp is tested against the day limit, and matching records
		// keep their original order.
		for (int iCount = 0; iCount < callRecordList.size(); iCount++) {
			long dateTime = callRecordList.get(iCount).getDateTime();
			boolean isInTimePeriod = recordIsInTimeFrame(daysLimit, dateTime);
			if (isInTimePeriod) {
				listOfRecords.add(callRecordList.get(iCount));
			}
		}

		setListToRecycle(listOfRecords);
	}

	// Return boolean flag for date calculation
	private boolean recordIsInTimeFrame(int daysLimit, long recordDate) {
		Calendar recordTime = Calendar.getInstance();
		recordTime.setTimeInMillis(recordDate);
		Calendar now = Calendar.getInstance();
		// Whole days from the record's day to today, counted across month and year ends
		recordTime.set(Calendar.HOUR_OF_DAY, 12);
		now.set(Calendar.HOUR_OF_DAY, 12);
		// Only the hour is moved to noon, so minutes stay, and rounding absorbs that and any
		// daylight-saving hour. Example: a record at 23:50 yesterday and now at 00:10 become 12:50
		// and 12:10, 23 h 20 min apart, which is 0.97 days and rounds to 1.
		long days = Math.round((now.getTimeInMillis() - recordTime.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
		// A limit of 0 keeps today's records, 1 keeps records exactly one day back, 7 keeps any
		// day difference up to 7, and any other limit matches nothing.
		if (daysLimit == 0) {
			return days == 0;
		} else if (daysLimit == 1) {
			return days == 1;
		} else if (daysLimit == 7) {
			return days <= 7;
		}
		return false;
	}

	// Open popup with the actions for a record
	private void openPopup(final CallRecord objCallRecord, final int position) {
		//LayoutInflater to call external xml layout ()
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the popup supplies its size at construction.
		View customView = inflater.inflate(R.layout.record_popup, null);
		// These fields are reassigned for every popup, so playback and the timer task always
		// update the views of the popup opened last.
		imbPlay = (ImageButton) customView.findViewById(R.id.imvPlay);
		ImageView imvShare = (ImageView) customView.findViewById(R.id.imvShare);
		ImageView imvDelete = (ImageView) customView.findViewById(R.id.imvDelete);
		ImageView imvUpload = (ImageView) customView.findViewById(R.id.imvUpload);
		ImageView imvMoveToSD = (ImageView) customView.findViewById(R.id.imvMoveToSD);
		ImageView imvFavourite = (ImageView) customView.findViewById(R.id.imvFavourite);
		TextView tvName = (TextView) customView.findViewById(R.id.tvName);
		tvTotalDuration = (TextView) customView.findViewById(R.id.tvDuration);
		tvCurrentDuration = (TextView) customView.findViewById(R.id.tvCurrentDuration);
		TextView tvShare = (TextView) customView.findViewById(R.id.tvShare);
		TextView tvDelete = (TextView) customView.findViewById(R.id.tvDelete);
		TextView tvUpload = (TextView) customView.findViewById(R.id.tvUpload);
		TextView tvMoveToSD = (TextView) customView.findViewById(R.id.tvMoveToSD);
		final TextView tvFavourite = (TextView) customView.findViewById(R.id.tvFavourite);
		songProgressBar = (SeekBar) customView.findViewById(R.id.seekBar);
		songProgressBar.setOnSeekBarChangeListener(MainActivity.this);
		// The favourite label follows the record's current flag, so it matches what addToFavourite
		// will do on the next tap.
		if (objCallRecord.getIsFavourite() == Constants.NOT_FAVOURITE) {
			tvFavourite.setText("Add To Favorite");
		} else {
			tvFavourite.setText("Remove Favorite");
		}
		// Falls back to the number when the record has no contact name.
		if (objCallRecord.getContactName() != null) {
			tvName.setText(objCallRecord.getContactName());
		} else {
			tvName.setText(objCallRecord.getNumber());
		}
		MediaUtilities objMediaUtilities = new MediaUtilities();
		// The stored duration is formatted by MediaUtilities until playback replaces it with the
		// player's own duration.
		tvTotalDuration.setText(objMediaUtilities.milliSecondsToTimer(objCallRecord.getDuration()));
		CustomTypeface objCustomTypeface = new CustomTypeface();
		tvName.setTypeface(objCustomTypeface.getRegularTypeface(MainActivity.this));
		tvTotalDuration.setTypeface(objCustomTypeface.getRegularTypeface(MainActivity.this));
		tvCurrentDuration.setTypeface(objCustomTypeface.getRegularTypeface(MainActivity.this));
		tvShare.setTypeface(objCustomTypeface.getRegularTypeface(MainActivity.this));
		tvDelete.setTypeface(objCustomTypeface.getRegularTypeface(MainActivity.this));
		tvUpload.setTypeface(objCustomTypeface.getRegularTypeface(MainActivity.this));
		tvMoveToSD.setTypeface(objCustomTypeface.getRegularTypeface(MainActivity.this));
		tvFavourite.setTypeface(objCustomTypeface.getRegularTypeface(MainActivity.this));
		tvCurrentDuration.setText("0.00");

		imbPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playRecord(objCallRecord);
			}
		});

		imvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareRecord(objCallRecord);
			}
		});
		imvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRecord(objCallRecord, position);
			}
		});

		imvFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToFavourite(objCallRecord, position, tvFavourite);
			}
		});

		imvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record and row are saved before connecting, because connect returns at once
				// and onConnected later picks them up to start the upload.
				callRecordGlobal = objCallRecord;
				MainActivity.this.position = position;
				// The client is built once, on the first upload tap, with the Drive API and file
				// scope, and is reused afterwards.
				if (mGoogleApiClient == null) {
					mGoogleApiClient = new GoogleApiClient.Builder(MainActivity.this)
							.addApi(Drive.API)
							.addScope(Drive.SCOPE_FILE)
							.addConnectionCallbacks(MainActivity.this)
							.addOnConnectionFailedListener(MainActivity.this)
							.build();
				}

				// A connected client uploads at once; otherwise connect leads to onConnected, or
				// to onConnectionFailed when it fails.
				if (mGoogleApiClient.isConnected()) {
					uploadRecord(objCallRecord, position);
				} else {
					mGoogleApiClient.connect();
				}
			}
		});

		imvMoveToSD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToSD(objCallRecord, position);
			}
		});

		// Initialize Popup window
		mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Touches outside the popup dismiss it; the second background call replaces the first one.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.dailog_background_2));
		// Dismissing stops playback, cancels the polling task and resets the labels and bar; with
		// isPause false, the next play in any popup takes the fresh-player branch of playRecord.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				isPause = false;
				mHandler.removeCallbacks(mUpdateTimeTask);
				tvCurrentDuration.setText("0.00");
				tvTotalDuration.setText("0.00");
				songProgressBar.setProgress(0);
			}
		});
		// Elevation is only available from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mPopupWindow.setElevation(5.0f);
		}
		// Shown at the bottom of the main content layout.
		mPopupWindow.showAtLocation(mRelativeLayout, Gravity.BOTTOM, 0, 0);
	}


	// Share record through other apps
	private void shareRecord(CallRecord objCallRecord) {
		// The temporary share folder is emptied of earlier copies on every share, then created if
		// it does not exist.
		File SDCard = Environment.getExternalStorageDirectory();
		File appFolder = new File(SDCard, "RecordProTemp");
		if (appFolder.isDirectory()) {
			String[] children = appFolder.list();
			for (int i = 0; i < children.length; i++) {
				new File(appFolder, children[i]).delete();
			}
		}
		if (!appFolder.exists()) {
			appFolder.mkdir();
		}
		File fileSrc = new File(objCallRecord.getFilePath());
		String outputFormat = objCallRecord.getAudioSource();
		String extension = "";
		// The stored format picks the extension: three_gpp gives .3gp, amr gives .amr, mpeg_4
		// gives .mp4, and any other value leaves the name without one.
		if (outputFormat.equalsIgnoreCase("three_gpp")) {
			extension = ".3gp";
		} else if (outputFormat.equalsIgnoreCase("amr")) {
			extension = ".amr";
		} else if (outputFormat.equalsIgnoreCase("mpeg_4")) {
			extension = ".mp4";
		}
		File fileDest = new File(appFolder, objCallRecord.getFileName() + extension);
		// The streams are closed when the copy fails as well, and a failed copy is not shared.
		try (InputStream is = new FileInputStream(fileSrc);
			 OutputStream os = new FileOutputStream(fileDest)) {
			// Copies in 1 KB chunks until read returns -1 at the end of the file.
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
		} catch (Exception exception) {
			Log.e(TAG, "Exception while copying record to SD card : " + exception);
			return;
		}
		// The MIME type is set from the same format strings; for an unmatched format no type is
		// set.
		Uri uri = Uri.fromFile(fileDest);
		Intent share = new Intent(Intent.ACTION_SEND);
		if (objCallRecord.getAudioSource().equalsIgnoreCase("mpeg_4")) {
			share.setType("audio/mp4");
		}
		if (objCallRecord.getAudioSource().equalsIgnoreCase("three_gpp")) {
			share.setType("audio/3gp");
		}
		if (objCallRecord.getAudioSource().equalsIgnoreCase("amr")) {
			share.setType("audio/amr");
		}
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share Recording"));
	}

	// Play and pause audio on click event.
	private void playRecord(CallRecord objCallRecord) {
		// Three cases when a player exists: playing pauses and saves the position in length,
		// paused seeks back to length and resumes, and anything else starts over with a new
		// player.
		String path = objCallRecord.getFilePath();
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					isPause = true;
					mediaPlayer.pause();
					length = mediaPlayer.getCurrentPosition();
					imbPlay.setImageResource(R.mipmap.ic_play_white);
					// The bar always runs 0 to 100 because the timer task sets a percentage.
					songProgressBar.setMax(100);
				} else if (isPause) {
					isPause = false;
					mediaPlayer.seekTo(length);
					mediaPlayer.start();
					imbPlay.setImageResource(R.mipmap.ic_pause_white);
					songProgressBar.setMax(100);
				} else {
					isPause = false;
					// This branch is reached when the previous player finished or was stopped by
					// dismissing the popup, so the old one is released and a fresh player created
					// instead of restarting it.
					mediaPlayer.release();
					mediaPlayer = new MediaPlayer();
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					// prepare blocks until the local file is ready, so start can follow directly.
					mediaPlayer.prepare();
					mediaPlayer.start();
					imbPlay.setImageResource(R.mipmap.ic_pause_white);
					songProgressBar.setProgress(0);
					songProgressBar.setMax(100);
				}
				// Every case, including pause, schedules the polling task.
				updateProgressBar();
			} catch (IllegalArgumentException | IllegalStateException | IOException e) {
				e.printStackTrace();
				Log.d(TAG, "Error while playing call recording");
			}
		} else {
			// First play since the activity started: a new player is created and started from the
			// beginning.
			try {
				isPause = false;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				imbPlay.setImageResource(R.mipmap.ic_pause_white);
				songProgressBar.setProgress(0);
				songProgressBar.setMax(100);
				updateProgressBar();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "Error while playing call recording");
			}
		}
	}

	/**
	 * Before deleting, the file is backed up when the backup preference (on by default) is set and
	 * the record has not already been archived by moveToSD.
	 */
	private void deleteRecord(CallRecord objCallRecord, int position) {
		CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
		if (objCustomSharedPreference.getBooleanFromPrefs("backup_before_delete", true) && objCallRecord.getIsArchive() == Constants.NOT_ARCHIVE) {
			path = objCallRecord.getFilePath();
			fileName = objCallRecord.getFileName();
			File SDCard = Environment.getExternalStorageDirectory();
			// The phone folder name comes from preferences with a default, and the folder is
			// created if missing.
			File appFolder = new File(SDCard, objCustomSharedPreference.getStringFromPrefs("phone_folder_name", "CallRecorder Pro"));
			if (!appFolder.exists()) {
				appFolder.mkdir();
			}
			File pathToStore = appFolder;
			// With separate folders on, the copy goes into a subfolder named after the contact or,
			// without a name, after the number with plus signs removed, e.g. "+15550100" becomes
			// "15550100".
			if (objCustomSharedPreference.getBooleanFromPrefs("isSeparateFolder", Boolean.FALSE)) {
				String name = objCallRecord.getContactName();
				if (name != null) {
					File nameFolder = new File(appFolder, name);
					if (!nameFolder.exists()) {
						nameFolder.mkdir();
					}
					pathToStore = nameFolder;
				} else {
					String number = objCallRecord.getNumber();
					File nameFolder = new File(appFolder, number.replace("+", ""));
					if (!nameFolder.exists()) {
						nameFolder.mkdir();
					}
					pathToStore = nameFolder;
				}

			}
			File fileSrc = new File(path);
			String outputFormat = objCallRecord.getAudioSource();
			String extension = "";
			if (outputFormat.equalsIgnoreCase("three_gpp")) {
				extension = ".3gp";
			} else if (outputFormat.equalsIgnoreCase("amr")) {
				extension = ".amr";
			} else if (outputFormat.equalsIgnoreCase("mpeg_4")) {
				extension = ".mp4";
			}
			File fileDest = new File(pathToStore, fileName + extension);
			// The streams are closed when the copy fails as well, and a record whose backup
			// failed is kept.
			try (InputStream is = new FileInputStream(fileSrc);
				 OutputStream os = new FileOutputStream(fileDest)) {
				byte[] buff = new byte[1024];
				int len;
				while ((len = is.read(buff)) > 0) {
					os.write(buff, 0, len);
				}
				// A failed backup shows the failure toast and returns, so the record is kept.
				Toast.makeText(this, objCallRecord.getFileName() + " Backup File to Phone Storage", Toast.LENGTH_SHORT).show();
			} catch (Exception exception) {
				Log.e(TAG, "Exception while copying record to SD card : " + exception);
				Toast.makeText(this, "Unable to delete record", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// This local path shadows the field and always comes from the record itself.
		String path = objCallRecord.getFilePath();
		File recordFile = new File(path);
		// The database row and the list row are removed, and the popup closed, only when the file
		// itself was deleted.
		boolean isDelete = recordFile.delete();
		if (isDelete) {
			Toast.makeText(this, objCallRecord.getFileName() + " deleted Record Successfully", Toast.LENGTH_SHORT).show();
			DBHelper mDbHelper = new DBHelper(this);
			mDbHelper.open();
			mDbHelper.deleteRecord(objCallRecord.getId());
			mDbHelper.close();
			mAdapter.remove(position);
			mPopupWindow.dismiss();
		} else {
			Toast.makeText(this, "Unable to delete record",
					Toast.LENGTH_SHORT).show();
		}
		// An empty list brings back the background image and dial button.
		if (listOfRecords.size() == 0) {
			fab.setVisibility(View.VISIBLE);
			permissionLayout.setVisibility(View.GONE);
			backgroundImage.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fills the fields that the asynchronous Drive callbacks read and starts the folder lookup; it
	 * needs a connected client.
	 */
	private void uploadRecord(CallRecord objCallRecord, int position) {
		path = objCallRecord.getFilePath();
		fileName = objCallRecord.getFileName();
		callRecordGlobal = objCallRecord;
		this.position = position;
		check_folder_exists();
	}

	/**
	 * Flips the favourite flag, writes it to the database, puts the record back at its row and
	 * rebuilds the adapter. The popup holds this same object, so a second tap in the same popup
	 * reverses the change.
	 */
	private void addToFavourite(CallRecord objCallRecord, int position, TextView tvFavourite) {
		if (objCallRecord.getIsFavourite() == Constants.NOT_FAVOURITE) {
			DBHelper mDbHelper = new DBHelper(this);
			mDbHelper.open();
			objCallRecord.setIsFavourite(Constants.FAVOURITE);
			mDbHelper.updateRecord(objCallRecord);
			mDbHelper.close();
			listOfRecords.set(position, objCallRecord);
			mAdapter = new RecordListAdapter(listOfRecords, this);
			recyclerView.setAdapter(mAdapter);
			Toast.makeText(this, "Added to favourite successfully", Toast.LENGTH_SHORT).show();
			tvFavourite.setText("Remove Favourite");
		} else {
			DBHelper mDbHelper = new DBHelper(this);
			mDbHelper.open();
			objCallRecord.setIsFavourite(Constants.NOT_FAVOURITE);
			mDbHelper.updateRecord(objCallRecord);
			mDbHelper.close();
			listOfRecords.set(position, objCallRecord);
			mAdapter = new RecordListAdapter(listOfRecords, this);
			recyclerView.setAdapter(mAdapter);
			Toast.makeText(this, "Removed from favourite successfully", Toast.LENGTH_SHORT).show();
			tvFavourite.setText("Add To Favourite");
		}
	}

	// Copy the recorded file to the external storage folder
	private void moveToSD(CallRecord objCallRecord, int position) {
		path = objCallRecord.getFilePath();
		fileName = objCallRecord.getFileName();
		CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
		File SDCard = Environment.getExternalStorageDirectory();
		File appFolder = new File(SDCard, objCustomSharedPreference.getStringFromPrefs("phone_folder_name", "CallRecorder Pro"));
		if (!appFolder.exists()) {
			appFolder.mkdir();
		}
		File pathToStore = appFolder;
		if (objCustomSharedPreference.getBooleanFromPrefs("isSeparateFolder", Boolean.FALSE)) {
			String name = objCallRecord.getContactName();
			if (name != null) {
				File nameFolder = new File(appFolder, name);
				if (!nameFolder.exists()) {
					nameFolder.mkdir();
				}
				pathToStore = nameFolder;
			} else {
				String number = objCallRecord.getNumber();
				File nameFolder = new File(appFolder, number.replace("+", ""));
				if (!nameFolder.exists()) {
					nameFolder.mkdir();
				}
				pathToStore = nameFolder;
			}
		}
		File fileSrc = new File(path);
		String outputFormat = objCallRecord.getAudioSource();
		String extension = "";
		if (outputFormat.equalsIgnoreCase("three_gpp")) {
			extension = ".3gp";
		} else if (outputFormat.equalsIgnoreCase("amr")) {
			extension = ".amr";
		} else if (outputFormat.equalsIgnoreCase("mpeg_4")) {
			extension = ".mp4";
		}
		File fileDest = new File(pathToStore, fileName + extension);
		// The streams are closed when the copy fails as well.
		try (InputStream is = new FileInputStream(fileSrc);
			 OutputStream os = new FileOutputStream(fileDest)) {
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			// With delete-on-backup set, the original file is deleted, and the row removed only if
			// that succeeds; otherwise the record is marked archived, so a later delete skips its
			// backup.
			if (objCustomSharedPreference.getBooleanFromPrefs("is_del_on_backup", Boolean.FALSE)) {
				File recordFile = new File(path);
				boolean isDelete = recordFile.delete();
				if (isDelete) {
					DBHelper mDbHelper = new DBHelper(this);
					mDbHelper.open();
					mDbHelper.deleteRecord(objCallRecord.getId());
					mDbHelper.close();
					mAdapter.remove(position);
					mPopupWindow.dismiss();
				}
			} else {
				DBHelper mDbHelper = new DBHelper(this);
				mDbHelper.open();
				objCallRecord.setIsArchive(Constants.ARCHIVE);
				mDbHelper.updateRecord(objCallRecord);
				mDbHelper.close();
				listOfRecords.set(position, objCallRecord);
				mAdapter = new RecordListAdapter(listOfRecords, this);
				recyclerView.setAdapter(mAdapter);
			}
			Toast.makeText(this, objCallRecord.getFileName() + " Moved to external storage successfully", Toast.LENGTH_SHORT).show();
		} catch (Exception exception) {
			Log.e(TAG, "Exception while copying record to SD card : " + exception);
		}
		if (listOfRecords.size() <= 0) {
			fab.setVisibility(View.VISIBLE);
			permissionLayout.setVisibility(View.GONE);
			backgroundImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Schedules one run of the timer task 100 ms from now; the task reposts itself after that.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Reads duration and position, updates both labels and the bar, and reposts itself every 100
	 * ms until the percentage from MediaUtilities reaches 100, when it switches the button back to
	 * the play icon and stops.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();
			MediaUtilities objMediaUtilities = new MediaUtilities();
			// Displaying Total Duration time
			tvTotalDuration.setText(objMediaUtilities.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			tvCurrentDuration.setText(objMediaUtilities.milliSecondsToTimer(currentDuration));
			// Updating progress bar

			int progress = objMediaUtilities.getProgressPercentage(currentDuration, totalDuration);
			Log.d("Progress", "" + progress);
			songProgressBar.setProgress(progress);
			// Running this thread after 100 milliseconds
			if (progress == 100) {
				imbPlay.setImageResource(R.mipmap.ic_play_white);
			} else {
				mHandler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Only logs; seeking is done when the drag ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		Log.d("Progress", "progress: " + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling stops while the user drags, so the task does not move the thumb away from the
		// finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar's percentage is turned into milliseconds with MediaUtilities, the player seeks
		// there, and length is updated so a paused resume starts from the new spot.
		MediaUtilities objMediaUtilities = new MediaUtilities();
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mediaPlayer.getDuration();
		int currentPosition = objMediaUtilities.progressToTimer(seekBar.getProgress(), totalDuration);
		mediaPlayer.seekTo(currentPosition);
		length = currentPosition;
		updateProgressBar();
	}

	// To Search/check whether the folder exists in drive
	private void check_folder_exists() {
		// Searches Drive for an untrashed item whose title is the folder name from preferences;
		// the first exact title match is used, otherwise the folder is created in the root, and
		// either way its id goes to create_file_in_folder.
		CustomSharedPreference sharedPreference = new CustomSharedPreference(this);
		final String folderName = sharedPreference.getStringFromPrefs("drive_folder_name", "CallRecorder Pro");
		Query query = new Query.Builder()
				.addFilter(Filters.and(Filters.eq(SearchableField.TITLE, folderName), Filters.eq(SearchableField.TRASHED, false)))
				.build();
		Drive.DriveApi.query(mGoogleApiClient, query)
				.setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
					@Override
					public void onResult(DriveApi.MetadataBufferResult result) {
						// A failed query is only logged and nothing is uploaded.
						if (!result.getStatus().isSuccess()) {
							Log.e("MainActivity", "Cannot create folder in the root.");
						} else {
							boolean isFound = false;
							for (Metadata m : result.getMetadataBuffer()) {
								if (m.getTitle().equals(folderName)) {
									Log.e("MainActivity", "Folder exists");
									isFound = true;
									DriveId driveId = m.getDriveId();
									create_file_in_folder(driveId);
									break;
								}
							}
							if (!isFound) {
								Log.i("MainActivity", "Folder not found; creating it.");
								MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
								Drive.DriveApi.getRootFolder(mGoogleApiClient)
										.createFolder(mGoogleApiClient, changeSet)
										.setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
											@Override
											public void onResult(DriveFolder.DriveFolderResult result) {
												if (!result.getStatus().isSuccess()) {
													Log.e("MainActivity", "U AR A MORON! Error while trying to create the folder");
												} else {
													Log.i("MainActivity", "Created a folder");
													DriveId driveId = result.getDriveFolder().getDriveId();
													create_file_in_folder(driveId);
												}
											}
										});
							}
						}
					}
				});
	}

	// Upload the record into the given google drive folder
	private void create_file_in_folder(final DriveId driveId) {
		// Requests new file contents, copies the local file at path into them in 8 KB chunks, then
		// creates a file titled fileName plus the format's extension, with its MIME type and
		// starred, in the given folder.
		Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
			@Override
			public void onResult(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
				if (!driveContentsResult.getStatus().isSuccess()) {
					Log.e("MainActivity", "U AR A MORON! Error while trying to create new file contents");
				} else {
					File f = new File(path);
					// Both streams are closed when the copy fails as well.
					try (OutputStream outputStream = driveContentsResult.getDriveContents().getOutputStream();
						 InputStream is = new FileInputStream(f)) {
						byte[] buf = new byte[8192];
						int c;
						while ((c = is.read(buf, 0, buf.length)) > 0) {
							outputStream.write(buf, 0, c);
							outputStream.flush();
						}
					} catch (Exception exception) {
						Log.e("MainActivity", " Error while uploading audio file : " + exception);
						return;
					}
					// The title takes the extension and the type that the recording's format gives,
					// AMR when it is neither 3GP nor MPEG-4.
					String outputFormat = callRecordGlobal.getAudioSource();
					String extension = ".amr";
					String mimeType = "audio/amr";
					if (outputFormat.equalsIgnoreCase("three_gpp")) {
						extension = ".3gp";
						mimeType = "audio/3gpp";
					} else if (outputFormat.equalsIgnoreCase("mpeg_4")) {
						extension = ".mp4";
						mimeType = "audio/mp4";
					}
					MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
							.setTitle(fileName + extension)
							.setMimeType(mimeType)
							.setStarred(true).build();
					DriveFolder folder = driveId.asDriveFolder();
					folder.createFile(mGoogleApiClient, changeSet, driveContentsResult.getDriveContents())
							.setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
								@Override
								public void onResult(@NonNull DriveFolder.DriveFileResult driveFileResult) {
									// On success the record is marked uploaded in the database
									// before any local deletion.
									if (!driveFileResult.getStatus().isSuccess()) {
										Log.e("MainActivity", "U AR A MORON!  Error while trying to create the file");
									} else {
										DBHelper mDbHelper = new DBHelper(MainActivity.this);
										mDbHelper.open();
										callRecordGlobal.setIsUploaded(Constants.UPLOADED);
										mDbHelper.updateRecord(callRecordGlobal);
										mDbHelper.close();
										CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(MainActivity.this);
										boolean isDelAfterUpload = objCustomSharedPreference.getBooleanFromPrefs("is_del_on_upload", Boolean.FALSE);
										// With delete-on-upload set, the local file is deleted,
										// and the row removed only if that succeeds; the toast
										// says deleted either way.
										if (isDelAfterUpload) {
											String path = callRecordGlobal.getFilePath();
											File recordFile = new File(path);
											boolean isDelete = recordFile.delete();
											if (isDelete) {
												DBHelper mDbHelper1 = new DBHelper(MainActivity.this);
												mDbHelper1.open();
												mDbHelper1.deleteRecord(callRecordGlobal.getId());
												mDbHelper1.close();
												mAdapter.remove(position);
											}
											Toast.makeText(getApplicationContext(), "Record Uploaded To Google Drive And Deleted From Phone", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(getApplicationContext(), "Record Uploaded To Google Drive ", Toast.LENGTH_LONG).show();
											// Without deletion, the updated record is put back at
											// its row so the list shows its new state.
											listOfRecords.set(position, callRecordGlobal);
										}
										// Both branches rebind a new adapter over listOfRecords.
										mAdapter = new RecordListAdapter(listOfRecords, MainActivity.this);
										recyclerView.setAdapter(mAdapter);
									}
								}
							});
				}
			}
		});
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.i(TAG, "GoogleApiClient connection failed :" + connectionResult.getErrorCode() + " : Error Mesasage : " + connectionResult.getErrorMessage());
		// When Play Services offers a resolution, its screen is launched and the answer comes back
		// to onActivityResult, which reconnects on RESULT_OK; a failure to send that intent is
		// ignored.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, RESOLVE_CONNECTION_REQUEST_CODE);
				Log.i(TAG, "GoogleApiClient start resolution");
			} catch (IntentSender.SendIntentException e) {
				return;
			}
		} else {
			Log.i(TAG, "GoogleApiClient get error dialog");
			// Without a resolution, the Play Services error dialog for the code is shown with
			// request code 0.
			GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.i(TAG, "GoogleApiClient connected");
		// Resumes the upload that the popup's upload button stored before connecting.
		if (callRecordGlobal != null) {
			uploadRecord(callRecordGlobal, position);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspension is only logged; the client is left to the library.
		Log.i(TAG, "GoogleApiClient connection suspended");
	}
}
