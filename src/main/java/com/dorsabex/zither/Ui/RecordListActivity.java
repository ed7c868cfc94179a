/*
 * Lists the signed-in user's saved recordings, lets the user play, rename, re-rate, share or
 * delete each one, and uploads recordings that are not yet on the server. The records are read
 * from the application's record DAO by user id into the static recordList, which the RecordAdapter
 * renders in place, so every refresh clears and refills that same list. On create, any record
 * whose isUpload is -1 counts as pending: up to four are sent at once on WiFi, and on other
 * networks a confirmation dialog is shown first. Each upload runs as a SocketUploadTask tracked in
 * uploadTasks so onDestroy can cancel it, and a successful upload sets isUpload to 0 in the DAO
 * and refreshes the list.
 */
package com.dorsabex.zither.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsabex.zither.R;
import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.Utils.FileCopyUtils;
import com.dorsabex.zither.Utils.NetworkUtil;
import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.dorsabex.zither.Utils.UserInfoXml;
import com.dorsabex.zither.YouMengShare.YouMengShare;
import com.dorsabex.zither.bean.AudioInfo;
import com.dorsabex.zither.bean.RecordInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListActivity extends Activity {
	private final String TAG = "RecordListActivity";
	private ImageView portraitView;
	private RelativeLayout backLayout;
	private RelativeLayout shareLayout;
	ListView listView;
	JSONObject jsonObject;
	JSONArray jsonArray;
	RecordAdapter adapter;
	String userId;
	@SuppressLint("HandlerLeak")
	Handler mainHandler;
	private YouMengShare shareHelper;
	Handler uiHandler;
	/**
	 * Every task started by startUpload is added here and kept for the activity's lifetime, so
	 * onDestroy can call cancel(true) on each one, including tasks that have already finished.
	 */
	private ArrayList<AsyncTask> uploadTasks = new ArrayList<AsyncTask>();
	
	/**
	 * Static, so the list outlives any one activity instance and other screens can reach it. The
	 * adapter holds this same reference, which is why loadRecords, refreshList and
	 * hasPendingUploads refill it with clear and addAll instead of replacing it.
	 */
	public static ArrayList<RecordInfo> recordList;
	public static ArrayList<AudioInfo> cachedRecords;
	
	static {
		recordList = new ArrayList<RecordInfo>();
		cachedRecords = new ArrayList<AudioInfo>();
	}
	
	String dataDir;
	int selectedIndex;
	private BitmapFactory.Options decodeOptions;
	
	private Bitmap scaledBitmap;
	private Bitmap originalBitmap;
	private Bitmap rotatedBitmap;
	/**
	 * Set to true by onPause, onStop and onDestroy, and to false by onCreate and onResume, so it
	 * is true whenever the activity is not in the foreground.
	 */
	private boolean paused;
	String configPath;
	{
		// Root under external storage for app files; the config XML and the upload temp copies are
		// both resolved against it.
		dataDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/files/";
		selectedIndex = -1;
		paused = false;
		// XML file that initViews parses to find the stored portrait photo path.
		configPath = dataDir+"data_base/"+"ce.xml";
		mainHandler = new RecordListHandler(this);
		uiHandler = new ToastHandler2(this);
	}
	
	/**
	 * Reloads the current user's records and binds a brand new adapter to the list view; it needs
	 * listView to exist, so it can only run after initViews.
	 */
	final void loadRecords() {
		ArrayList<RecordInfo> recordEntities = ZitherApplication.getInstance().getRecordDao().queryByUserId(userId);
		
		recordList.clear();
		recordList.addAll(recordEntities);
		adapter = new RecordAdapter(recordList);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_list);
		// Falls back to an empty id when no user is stored, and every DAO query in this class then
		// uses that empty id.
		userId = (String) SharedPrefsUtils.loadValue(getApplicationContext(), "userId", "");	
		decodeOptions = new BitmapFactory.Options();
		// A sample size of 2 makes the decoder halve both dimensions, so a 2000x1500 photo decodes
		// to 1000x750 before showImage scales it to 640 wide.
		decodeOptions.inSampleSize = 2;
		
		String netWorkType = NetworkUtil.getNetworkType(this);
		
		// Runs before initViews, so the pending check fills recordList before any view exists, and
		// initViews later binds its adapter to that already filled list.
		if (hasPendingUploads()) {
			if ("WIFI".equals(netWorkType)) {
				uploadPending();
			} else {
				showNetworkDialog();
			}
		}
		
		// Must follow setContentView, because it looks up views from the record_list layout.
		initViews();
		
		shareHelper = new YouMengShare(this, this);
		shareHelper.init();
		this.paused = false;
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		paused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.paused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.paused = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rotatedBitmap != null) {
			rotatedBitmap.recycle();
		}
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
		}
		this.paused = true;
		// Uploads still running or waiting are cancelled with interruption allowed when the
		// activity is destroyed.
		for (AsyncTask uploadTask : uploadTasks) {
			uploadTask.cancel(true);
		}
	}
	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		portraitView = (ImageView) findViewById(R.id.iv_portrait);
		// All three views share one listener type, but only a click on rl_back does anything,
		// which is to finish the activity; clicks on the portrait and share areas fall into the
		// empty default branch.
		portraitView.setOnClickListener(new BackClickListener());
		backLayout.setOnClickListener(new BackClickListener());
		shareLayout.setOnClickListener(new BackClickListener());
		listView = (ListView) findViewById(R.id.lv_record_list);
		adapter = new RecordAdapter(recordList);
		listView.setAdapter(adapter);
		// The background thread is given this activity and is started only after the adapter
		// exists.
		startSyncThread();
		
		try {
			// Any failure here, such as a missing config file or bad XML, is only printed, and the
			// portrait keeps its layout default.
			String portraitPath = UserInfoXml.readUserInfo(new FileInputStream(new File(configPath))).photoPath;
			// A stored path of the literal text "null" or an empty string is treated as no photo.
			if (portraitPath != null && (!portraitPath.equals("null") && portraitPath.length() > 0)) {
				showImage(portraitPath);
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startSyncThread() {
		new CheckRecordCountThread(this).start();
	}
	
	/**
	 * Refreshes the static recordList from the DAO and returns true as soon as it finds one record
	 * with isUpload equal to -1, which is the pending marker; an empty list gives false.
	 */
	private boolean hasPendingUploads() {
		boolean noSync = false;
		ArrayList<RecordInfo> list = ZitherApplication.getInstance().getRecordDao().queryByUserId(userId);
		
		if (recordList != null) {
			recordList.clear();
			recordList.addAll(list);
			// Only the list the DAO returned is emptied, after its contents have been copied, so
			// recordList keeps the records.
			if (list != null) {
				list.clear();
			}
		}
		
		Iterator<RecordInfo> it = recordList.iterator();
		while (it.hasNext()) {
			RecordInfo entity = it.next();
			
			if (entity.isUpload == -1) {
				noSync = true;
				break;
			} 
		}
		
		return noSync;
	}
	
	/**
	 * Starts uploads for pending records in list order, capped by count. For each pending record
	 * it reloads the row by file name and user to get its absolute path, and skips records whose
	 * file no longer exists on disk.
	 */
	final void uploadPending() {
		int count = 1;
		
		for (RecordInfo recordEntity : recordList) {
			if (recordEntity.isUpload == -1) {
				// count starts at 1 and the loop breaks once it reaches 5, so the 1st through 4th
				// pending records start uploads and the 5th stops the loop; the rest wait for a
				// later pass.
				if (count >= 5) {
					break;
				} else {
					count ++;
				}
				try {	
					// The 200 ms pause runs on the calling thread, which is the UI thread when
					// called from onCreate, so four uploads add about 800 ms before the screen is
					// built.
					Thread.sleep(200);
					String userId = (String) SharedPrefsUtils.loadValue(getApplicationContext(), "userId", "");	
					
					// Looked up again by file name because the entries in recordList may not carry
					// the absoluteName needed to open the file.
					RecordInfo entity = ZitherApplication.getInstance().getRecordDao().queryByFileAndUser(recordEntity.fileName, userId);
					File file = new File(entity.absoluteName);
					
					if (file.exists()) {
						startUpload(file, entity.showName, entity.numStars, entity.recordTime);
					}
					
				} catch (InterruptedException interrupted) {
				}
			} 
		}
		
	}
	
	/**
	 * Built as an AlertDialog whose window content is swapped for the shared my_dialog layout, and
	 * the confirm and cancel buttons each get a listener holding this activity and the dialog.
	 */
	private void showNetworkDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() must come first, because showing an AlertDialog installs its own content and
		// would otherwise replace the custom layout set next.
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setContentView(R.layout.my_dialog);
		TextView titleView = (TextView) dialogWindow.findViewById(R.id.tv_title);
		titleView.setText("当前非wifi网络，确认上传录音文件吗");
		View ensureButton = dialogWindow.findViewById(R.id.btn_ensure);
		ensureButton.setOnClickListener(new ConfirmCloseClickListener(this, dialog));
		View cancelButton = dialogWindow.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new DismissClickListener(this, dialog));
	}
	
	/**
	 * Copies each persisted field into a fresh RecordInfo before saving, so the DAO never receives
	 * the caller's object.
	 */
	void saveRecord(RecordInfo recordInfo) {
		RecordInfo recordEntity = new RecordInfo();
		recordEntity.id = recordInfo.id;
		recordEntity.fileName = recordInfo.fileName;
		recordEntity.showName = recordInfo.showName;
		recordEntity.absoluteName = recordInfo.absoluteName;
		recordEntity.recordTime = recordInfo.recordTime;
		recordEntity.date = recordInfo.date;
		recordEntity.numStars = recordInfo.numStars;
		recordEntity.isUpload = recordInfo.isUpload;
		recordEntity.userId = recordInfo.userId;
		
		Log.e("in saveRecordMessageToDB", "fileName = "+recordEntity.fileName+" showName = "+recordEntity.showName+" absoluteName = "+recordEntity.absoluteName+" recordTime = "+recordEntity.recordTime+" date = "+recordEntity.date+" numStars = "+recordEntity.numStars);
		ZitherApplication.getInstance().getRecordDao().saveRecord(recordEntity);
	}	
	
	/**
	 * Same field-by-field copy as saveRecord, but the DAO is asked to update an existing row.
	 */
	private void updateRecord(RecordInfo recordInfo) {
		RecordInfo recordEntity = new RecordInfo();
		recordEntity.id = recordInfo.id;
		recordEntity.fileName = recordInfo.fileName;
		recordEntity.showName = recordInfo.showName;
		recordEntity.absoluteName = recordInfo.absoluteName;
		recordEntity.recordTime = recordInfo.recordTime;
		recordEntity.date = recordInfo.date;
		recordEntity.numStars = recordInfo.numStars;
		recordEntity.isUpload = recordInfo.isUpload;
		recordEntity.userId = recordInfo.userId;
		
		Log.e("in saveRecordMessageToDB", "fileName = "+recordEntity.fileName+" showName = "+recordEntity.showName+" absoluteName = "+recordEntity.absoluteName+" recordTime = "+recordEntity.recordTime+" date = "+recordEntity.date+" numStars = "+recordEntity.numStars);
		ZitherApplication.getInstance().getRecordDao().updateRecord(recordEntity);
	}

	final void startLoadThread() {
		new RecordListFetchThread(this).start();
	}
	/**
	 * Decodes the portrait at half resolution, scales it to 640 pixels wide, then rotates it by
	 * the EXIF angle. The results are kept in fields so onDestroy can recycle them.
	 */
	private void showImage(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
			// scaleBitmap recycles the decoded bitmap when it produces a new one, so only
			// scaledBitmap is valid after this line.
			scaledBitmap = scaleBitmap(bitmap, 640);
			int orientation = readExifRotation(path);
			// readExifRotation returns 0 for upright or unreadable images, so those images skip
			// the extra bitmap copy.
			if (orientation > 0) {
				Log.e("RecordListActivity", "rotate:"+orientation);
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				// For 90 or 270 degrees the new bitmap swaps width and height, for example 640x480
				// becomes 480x640.
				rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
				portraitView.setImageBitmap(rotatedBitmap);
			} else {
				portraitView.setImageBitmap(scaledBitmap);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scales a bitmap to newWidth while keeping its aspect ratio. For example, 1280x960 to 640
	 * gives a scale of 0.5 and a height of 960/1280*640 = 480, while 1000x333 gives 213.12,
	 * truncated to 213.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		// keep the aspect ratio, rounding the new height down to whole pixels
		int newHeight = (int) (((float) height) / width * newWidth);
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
		// createBitmap may hand back the source itself when nothing changes
		if (newBitmap != origin) {
			origin.recycle();
		}
		return newBitmap;
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees. Only the three pure rotations are
	 * recognised; a missing tag, a mirrored orientation or a read error all yield 0.
	 */
	public static int readExifRotation(String filePathAndFileName) {
		int rotate = 0;
		try	{
			ExifInterface exifInterface = new ExifInterface(filePathAndFileName);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			 	case ExifInterface.ORIENTATION_ROTATE_180:
			 		rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return rotate;
	}	
	
	/**
	 * Starts one socket upload and records it in uploadTasks for cancellation on destroy.
	 */
	private void startUpload(File file, String showName, float star, String time) {
		SocketUploadTask task = new SocketUploadTask(file, showName, star, time);
		// An explicit String[] is passed so the raw AsyncTask hands that same array to
		// doInBackground, where the cast to String[] succeeds.
		task.execute(new String[0]);
		uploadTasks.add(task);
	}	
	
	/**
	 * Opens the rename and rating dialog prefilled from the record at this adapter position; the
	 * confirm listener receives both edit fields, the record and the dialog, so it can apply the
	 * changes.
	 */
	private void showModifyDialog(int position) {
		RecordInfo info = adapter.getRecord(position);
		
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		EditText editText = new EditText(getApplicationContext());

		// Giving the dialog a text field before showing lets its window take soft-keyboard input;
		// the content is then replaced by modify_dialog after show.
		dialog.setView(editText);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setContentView(R.layout.modify_dialog);
		
		EditText etMsg = (EditText) dialogWindow.findViewById(R.id.et_msg);
		EditText etNumStar = (EditText) dialogWindow.findViewById(R.id.et_num_star);
		TextView titleView = (TextView) dialogWindow.findViewById(R.id.tv_title);
		
		titleView.setText("修改文件名字");
		etMsg.setText(info.showName);
		// The float rating is shown as text, for example 3.5 becomes "3.5" and 4 becomes "4.0".
		etNumStar.setText(info.numStars+"");
		
		View ensureButton = dialogWindow.findViewById(R.id.btn_ensure);
		ensureButton.setOnClickListener(new UpdateRecordClickListener(this, etMsg, etNumStar, info, dialog));
		View cancelButton = dialogWindow.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CloseDialogClickListener(this, dialog));
	}
	
	/**
	 * Unlike loadRecords, this keeps the existing adapter and refills the shared list it holds,
	 * then tells the adapter to redraw; adapter must already be set.
	 */
	final void refreshList() {
		ArrayList<RecordInfo> recordEntities = ZitherApplication.getInstance().getRecordDao().queryByUserId(userId);
		recordList.clear();
		recordList.addAll(recordEntities);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Deletion runs on its own thread, which receives only the display name; the position argument
	 * is not passed on.
	 */
	void deleteRecord(String recordName, int position) {
		new DeleteRecordThread(this, recordName).start();
	}
	
	/**
	 * Row adapter over a list it does not copy; it reads the caller's list live, so changes to
	 * recordList show after notifyDataSetChanged.
	 */
	final class RecordAdapter extends BaseAdapter {
		private ArrayList<RecordInfo> records;
		
		public RecordAdapter(ArrayList<RecordInfo> input) {
			this.records = input;
		}
		
		@Override
		public int getCount() {
			return this.records.size();
		}

		public RecordInfo getRecord(int position) {
			return this.records.get(position);
		}
		
		@Override
		public Object getItem(int position) {
			return getRecord(position);
		}
		
		@Override
		public long getItemId(int arg0) {
			// The row id is simply the position, so ids change when records are added or removed.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			if (convertView == null) {
				// Each new row is a quarter of the list view's height, so four rows fill the
				// visible list; recycled rows keep the height they were inflated with.
				int margin = listView.getHeight() / 4;
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_record_list, listView, false);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, margin);
				convertView.setLayoutParams(params);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_record_name);
				viewHolder.starBar = (RatingBar) convertView.findViewById(R.id.rb_numStar);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_record_list);
				viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.iv_share);
				viewHolder.modifyIcon = (ImageView) convertView.findViewById(R.id.iv_modify);
				viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				// The holder is stored on the row view so recycled rows skip the findViewById
				// lookups in the else branch.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			RecordInfo recordEntity = this.getRecord(position);
			viewHolder.nameView.setText(recordEntity.showName);
			
			viewHolder.starBar.setRating(recordEntity.numStars);
			Log.e(TAG, "1----------------------------recordEntity.isUpload = "+recordEntity.isUpload);
			// isUpload 0 marks an uploaded record and -1 a pending one; each gets its own status
			// icon.
			if (recordEntity.isUpload == 0) {		
				Log.e(TAG, "2----------------------------recordEntity.isUpload = "+recordEntity.isUpload);
				viewHolder.statusIcon.setImageResource(R.drawable.item_upload);
			} else if (recordEntity.isUpload == -1) {
				Log.e(TAG, "3----------------------------recordEntity.isUpload = "+recordEntity.isUpload);
				viewHolder.statusIcon.setImageResource(R.drawable.item_no_upload);
			}
			
			// New listeners are attached on every bind, so a recycled row always acts on the
			// position it currently shows.
			viewHolder.shareIcon.setOnClickListener(new ShareClickListener(position));
			viewHolder.modifyIcon.setOnClickListener(new ModifyClickListener(position));
			viewHolder.itemLayout.setOnClickListener(new PlayClickListener(position));
			viewHolder.itemLayout.setOnLongClickListener(new DeleteLongClickListener(position));
			
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView nameView;
		RatingBar starBar;
		RelativeLayout itemLayout;
		ImageView shareIcon;
		ImageView modifyIcon;
		ImageView statusIcon;
	}

	private final class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			default:
				break;
			}
		}
	}
	private final class ModifyClickListener implements View.OnClickListener {
		int position;
		
		public ModifyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			showModifyDialog(this.position);
		}
	}	
	
	private final class ShareClickListener implements View.OnClickListener {
		int position;
		
		public ShareClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Sharing uses the record's fileName and showName and is allowed only once isUpload is
			// 0; pending records get a toast instead.
			RecordInfo entity = adapter.getRecord(position);
			String absoluteFileName = entity.fileName;
			String msg = entity.showName;
			
			if (entity.isUpload == 0) {
				shareHelper.share(absoluteFileName, msg);
			} else {
				Toast.makeText(getApplicationContext(), "暂无法分享未上传文件，后台自动上传后可分享", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private final class PlayClickListener implements View.OnClickListener {
		int position;
		
		public PlayClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Only the list position travels in the intent, so the play screen has to resolve it
			// against the record list itself.
			Intent intent = new Intent(RecordListActivity.this, PlayRecordActivity.class);
			intent.putExtra("position", position);
			startActivity(intent);	
		}
	}
	
	final class DeleteLongClickListener implements View.OnLongClickListener {
		final RecordListActivity activity = RecordListActivity.this;
		int position;
		
		public DeleteLongClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public boolean onLongClick(View v) {
			// Same custom dialog pattern as showNetworkDialog, with the confirm button tinted red;
			// both listeners receive this listener and the dialog.
			AlertDialog dialog = new AlertDialog.Builder(RecordListActivity.this).create();
			dialog.show();
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setContentView(R.layout.my_dialog);
			TextView titleView = (TextView) dialogWindow.findViewById(R.id.tv_title);
			titleView.setText("确认删除此文件吗？");
			Button ensureButton = (Button) dialogWindow.findViewById(R.id.btn_ensure);
			ensureButton.setTextColor(Color.rgb(255, 0, 0));
			ensureButton.setOnClickListener(new DeleteRecordClickListener(this, dialog));
			View cancelButton = dialogWindow.findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new CancelDeleteClickListener(this, dialog));
			// Returning true consumes the long press, so the row's click listener does not also
			// start playback.
			return true;
		}
	}
	
	/**
	 * Uploads one file as a multipart POST through HttpURLConnection, showing a horizontal
	 * progress dialog. The result is the response body when the status is 200 and null otherwise;
	 * showResult uses a non-null result to mark the record uploaded.
	 */
	public class HttpUploadTask extends AsyncTask {
		private File file;
		private String showName;
		private float star;
		private String time;
		private ProgressDialog progressDialog = null;
		private HttpURLConnection connection;
		private DataOutputStream outputStream;
		private InputStream fileStream;
		private InputStream responseStream;
		
		public HttpUploadTask(File file, String showName, float star, String time) {
			this.file = file;
			this.showName = showName;
			this.star = star;
			this.time = time;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The cast works only when execute is given a String[], as startUpload does for the
			// socket task.
			return doUpload( (String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showResult( (String) result);
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// publishProgress is always called with an Integer[], which is what lets this cast
			// succeed.
			updateProgress( (Integer[]) values);
		}

		/**
		 * Writes the multipart header, the file in chunks of up to 256 KB and the closing
		 * boundary, then reads the reply. A null file returns null at once, and any I/O error
		 * leaves result null.
		 */
		protected String doUpload(String... params) {
			if (file == null) {
				return null;
			}

			String result = null;
			// A random UUID gives a 36-character boundary that is very unlikely to appear inside
			// the file bytes.
			String BOUNDARY = UUID.randomUUID().toString();
			
			final String PREFIX = "--";
			final String LINE_END = "\r\n";
			final String CONTENT_TYPE = "multipart/form-data";
			final String CHARSET = "utf-8";
			final int MAX_LENGTH = 256*1024;
			long pos = 0L;
			long size = file.length();
			int disconnectTimes = 10;
			URL url = null;
			
			try {
				url = new URL("http://files.example:9090/UploadServlet/UploadServlet?");
				connection = (HttpURLConnection) url.openConnection();
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(10000);
				// Chunked mode with 128 KB chunks lets the body stream without knowing its total
				// length in advance.
				connection.setChunkedStreamingMode(MAX_LENGTH/2);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Charset", CHARSET);
				connection.setRequestProperty("connection", "keep-alive");
				connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
				if (file != null) {
					outputStream = new DataOutputStream(connection.getOutputStream());
					StringBuffer sb = new StringBuffer();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					System.out.println(file.getName());
					
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("ShowName", showName);
						jsonObject.put("Star", star+"");
						jsonObject.put("TTime", time);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Log.e(TAG, "----------------------------in upload ratingStar = "+star);
					// The record's display name, rating and time travel as JSON appended to the
					// file name after an @, so the server must split the filename field to read
					// them.
					sb.append("Content-Disposition: form-data; name=\"img\"; "+ " filename=\""+ file.getName() + "@" + jsonObject.toString() +"\"" + LINE_END);
					sb.append("Content-Type: application/octet-stream; charset="+ CHARSET + LINE_END);
					sb.append(LINE_END);
					
					outputStream.write(sb.toString().getBytes());
					fileStream = new FileInputStream(file);
					int bufferLength = 0;
					// Each read asks for what available() reports, capped at MAX_LENGTH, so a 600
					// KB file is read as 256 KB, 256 KB, then 88 KB.
					int readLength = Math.min(fileStream.available(), MAX_LENGTH);
					byte[] buffer = new byte[readLength];
					bufferLength = fileStream.read(buffer, 0, readLength);
					
					while(bufferLength > 0) {
						outputStream.write(buffer, 0, readLength);
						pos += readLength;
						// pos is a long, so pos*100 cannot overflow for large files. For a
						// 1,000,000-byte file, after the first 262,144-byte chunk the progress is
						// 26214400/1000000 = 26.
						int progress = (int) ( ( (pos * 100) / size));
						this.publishProgress(new Integer[]{progress});
						
						readLength = Math.min(fileStream.available(), MAX_LENGTH);
						bufferLength = fileStream.read(buffer, 0, readLength);		
					}
					
					outputStream.write(LINE_END.getBytes());
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
					outputStream.write(end_data);
					
					outputStream.flush();
					outputStream.close();
					
					// getResponseCode sends the request if it has not gone yet and blocks until
					// the status line arrives or the 10-second read timeout expires.
					int res = connection.getResponseCode();
					
					Log.e(TAG, "response code:"+res);
					if (res == 200) {
						Log.e(TAG, "request success");
						responseStream = connection.getInputStream();
						StringBuffer responseMsg = new StringBuffer();
						
						// The body is read one byte at a time and each byte is cast to a char, so
						// multi-byte UTF-8 replies come out as separate characters.
						while (true) {
							int c = responseStream.read();
							if (c == -1) {
								break;
							}
							responseMsg.append((char) c);
						}
						
						result = responseMsg.toString();
						Log.e(TAG, "result : " + result);
						responseStream.close();
					} else {
						Log.e(TAG, "request error");
					}
					
					// Reports 100 whether or not the status was 200, so the bar always ends full
					// after a completed exchange.
					this.publishProgress(new Integer[]{100});
					
					fileStream.close();
					if (connection != null) {
						connection.disconnect();
						try {	
							Thread.sleep(200);
						} catch (InterruptedException interrupted) {
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// disconnect several times, pausing before each attempt
				for (; disconnectTimes >= 0; disconnectTimes--) {
					// disconnectTimes counts down from 10 to 0, so this runs 11 times and adds
					// about 2.2 seconds of sleeping after every upload, including failed ones.
					if (connection != null) {
						try {
							Thread.sleep(200);
							connection.disconnect();
						} catch (InterruptedException interrupted) {
						}
					}
				}
			}
			
			// Closes whatever streams are still open and nulls them, so a second close attempt is
			// skipped; one failing close stops the ones after it.
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (responseStream != null) {
					responseStream.close();
					responseStream = null;
				}
				if (fileStream != null) {
					fileStream.close();
					fileStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}
		
		protected void updateProgress(Integer... values) {
			int value = values[0];
			progressDialog.setProgress(value);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RecordListActivity.this);
			progressDialog.setMessage("正在上传...");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.show();
		}
		/**
		 * Dismisses the dialog and, when a body was returned, finds the record by the file's last
		 * path segment and current user, sets isUpload to 0, saves it and refreshes the list; any
		 * exception is printed.
		 */
		protected void showResult(String result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				Log.e("in onPostExecute", "--------------------------------------------result = "+result);
				if (result== null) {
					Toast.makeText(RecordListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RecordListActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					// Splitting on "/" and taking the last element gives the bare file name, for
					// example "a/b/song.amr" gives "song.amr", which matches the DAO's fileName
					// key.
					String[] split = file.getAbsolutePath().split("/");
					String fileName = split[split.length-1];
					Log.e(TAG, "-------------------fileName = "+fileName);
					RecordInfo entity = ZitherApplication.getInstance().getRecordDao().queryByFileAndUser(fileName, userId);
					Log.e(TAG, "----------------------getAbsolutePath = "+file.getAbsolutePath());
					Log.e(TAG, "----------------------absoluteName = "+entity.absoluteName);
					entity.isUpload = 0;
					ZitherApplication.getInstance().getRecordDao().updateRecord(entity);
					refreshList();
					file= null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads one recording by writing a raw HTTP/1.1 multipart request on a plain socket, working
	 * from a copy in the temp folder. The result is the first line of the server's reply, or null
	 * when any step throws; showResult marks the record uploaded only when that line is a 200 OK
	 * status.
	 */
	public class SocketUploadTask extends AsyncTask {
		private File file;
		private File tempFile;
		private String showName;
		private float star;
		private String time;
		private ProgressDialog progressDialog = null;
		Socket socket;
		OutputStream socketOutput;
		PrintStream printer;
		private InputStream fileStream;
		private BufferedReader reader;
		
		public SocketUploadTask(File file, String showName, float star, String time) {
			this.file = file;
			this.showName = showName;
			this.star = star;
			this.time = time;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return doSocketUpload((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			updateProgress((Integer[]) values);
		}
		
		// Uploads a copy of the file as a multipart request written straight onto a socket
		protected String doSocketUpload(String... params) {
			// A null file gives a null result, which showResult reports as a failed upload.
			if (file == null) {
				return null;
			}
			
			// The copy goes under dataDir's temp folder using the source file's name, so two
			// recordings with the same name share one temp path.
			tempFile = new File(dataDir+"/temp/"+file.getName());
			
			if (tempFile == null) {
				return null;
			} 
			
			// The copy is made only when absent, so a temp file left by an earlier failed attempt
			// is sent as it stands.
			if (!tempFile.exists()) {
				FileCopyUtils.copyFile(file, tempFile, true);	
			} 
			
			String result = null;
			String BOUNDRY = UUID.randomUUID().toString();
	        String LINEND = "\r\n";
	        String MULTIPART_FROM_DATA = "multipart/form-data";
	        String CHARSET = "utf-8";
	        final int MAX_LENGTH = 256*1024;
			long pos = 0L;
			long size = tempFile.length();
			URL url = null;
			byte[] end_data = null;
	        byte[] head = null;
	        
			try {
				url = new URL("http://files.example:9090/UploadServlet/UploadServlet?");
				
				// Host and port come from the parsed URL; the connect call blocks until the
				// connection succeeds or throws.
				socket = new Socket(url.getHost(), url.getPort());
				// 3,600,000 ms is one hour, so reading the reply waits up to an hour before timing
				// out.
				socket.setSoTimeout(3600000);
				socket.setKeepAlive(true);
				socketOutput = socket.getOutputStream();
				// Autoflush is on, and every header printed below ends in CRLF, so each header
				// line is pushed to socketOutput before the body is written to it directly.
				printer = new PrintStream(socketOutput, true, "UTF-8");
				
				if (tempFile != null) {
					StringBuffer sb = new StringBuffer();
					sb.append("--");
					sb.append(BOUNDRY);
					sb.append(LINEND);
					System.out.println(tempFile.getName());
					
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("ShowName", showName);
						jsonObject.put("Star", star+"");
						jsonObject.put("TTime", time);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Log.e(TAG, "----------------------------in upload ratingStar = "+star);
					sb.append("Content-Disposition: form-data; name=\"img\";  filename=\"" + tempFile.getName()+ "@" + jsonObject.toString() +"\"" + LINEND);
					sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sb.append(LINEND);
					
					head = sb.toString().getBytes();
					// This closing part starts with its own CRLF, so the body needs no separate
					// line end. With a 36-character boundary it is 2+2+36+2+2 = 44 bytes.
					end_data = (LINEND + "--" + BOUNDRY + "--" + LINEND).getBytes(CHARSET);
					
					printer.print("POST " + url.getPath() + " HTTP/1.1" + LINEND);  
			        printer.print("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application,application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*" + LINEND);   
			        printer.print("Accept-Language: zh-CN" + LINEND); 
			        printer.print("Content-Type: " + MULTIPART_FROM_DATA + "; boundary="+ BOUNDRY + LINEND);
			        // Content-Length must equal exactly the bytes sent after the blank line. For
			        // example, a 200-byte head, a 1,000,000-byte file and the 44-byte ending give
			        // 1,000,244.
			        printer.print("Content-Length: " + (String.valueOf(head.length + tempFile.length() + end_data.length)) + LINEND);  
			        printer.print("Connection: Keep-Alive" + LINEND); 
			        printer.print("Host: "+url.getHost()+":"+url.getPort() + LINEND);
			        printer.print(LINEND);
			        
			        String message = sb.toString();
			        String length = String.valueOf(head.length + tempFile.length() + end_data.length);
			        
		        	// The multipart head goes straight to the socket stream, after the headers the
		        	// printer has already flushed.
		        	socketOutput.write(head);
		        	
					fileStream = new FileInputStream(tempFile);
					int bufferLength = 0;
					// Reads are capped at 256 KB, and the buffer is sized by the first read, which
					// is the largest.
					int readLength = Math.min(fileStream.available(), MAX_LENGTH);
					byte[] buffer = new byte[readLength];
					bufferLength = fileStream.read(buffer, 0, readLength);
					
					while(bufferLength > 0) {
						socketOutput.write(buffer, 0, readLength);
						pos += readLength;
						// Same percentage arithmetic as the HTTP task, based on the temp copy's
						// length.
						int progress = (int) ( ( (pos * 100) / size));
						this.publishProgress(new Integer[]{progress});
						
						readLength = Math.min(fileStream.available(), MAX_LENGTH);
						bufferLength = fileStream.read(buffer, 0, readLength);		
					}
					
					byte[] end_data2 = ("--" + BOUNDRY + "--" + LINEND).getBytes();
		        	socketOutput.write(end_data);
		        	
		        	// Only the first reply line, the HTTP status line, is read; the socket is
		        	// closed right after.
		        	reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		        	result = reader.readLine();
					if(result != null && result.indexOf("200") == 0) {
			            Log.e(TAG, "request success");
			            Log.e(TAG, "result : " + result);
			        } else {  
			            Log.e(TAG, "request error");
			        }
					
					this.publishProgress(new Integer[]{100});
				} else {
					result = null;
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Each resource is closed and nulled in turn, and an IOException here stops the
			// remaining closes.
			try {
				if (socketOutput != null) {
					socketOutput.close();
					socketOutput = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
				if (fileStream != null) {
					fileStream.close();
					fileStream = null;
				}
				if (reader != null) {
					reader.close();
					reader = null;
				}
				if (printer != null) {
					printer.close();
					printer = null;
				} 
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}
		
		protected void updateProgress(Integer... values) {
			int value = values[0];
			progressDialog.setProgress(value);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is configured here but never shown, so this upload's progress updates
			// stay off screen while the task runs.
			progressDialog = new ProgressDialog(RecordListActivity.this);
			progressDialog.setMessage("正在自动上传["+showName+"]...");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
		}
		/**
		 * A null result toasts that the upload will be retried on WiFi and keeps the temp copy.
		 * Any other result deletes the temp copy, and only a reply starting with the 200 OK status
		 * line marks the record uploaded and refreshes the list.
		 */
		protected void showResult(String result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				Log.e("in onPostExecute", "--------------------------------------------result = "+result);
				if (result== null) {
					Toast.makeText(RecordListActivity.this, "["+showName+"]未上传成功,将为您在WIFI环境下后台自动上传", Toast.LENGTH_LONG).show();
				} else {
					// The match is anchored at the start, so only an exact HTTP/1.1 200 OK status
					// line counts as success.
					if(result.indexOf("HTTP/1.1 200 OK") == 0) {
						Log.e("in onPostExecute", "--------------------------------------------upload success");
						Toast.makeText(RecordListActivity.this, "["+showName+"]上传成功", Toast.LENGTH_LONG).show();
						String[] split = file.getAbsolutePath().split("/");
						String fileName = split[split.length-1];
						Log.e(TAG, "-------------------fileName = "+fileName);
						RecordInfo entity = ZitherApplication.getInstance().getRecordDao().queryByFileAndUser(fileName, userId);
						Log.e(TAG, "----------------------getAbsolutePath = "+file.getAbsolutePath());
						Log.e(TAG, "----------------------absoluteName = "+entity.absoluteName);
						entity.isUpload = 0;
						ZitherApplication.getInstance().getRecordDao().updateRecord(entity);
						refreshList();
					}
					// The temp copy is removed after any reply, successful or not, so the next
					// attempt copies the file again.
					if (tempFile.exists()) {
						tempFile.delete();
						tempFile = null;
					}
					if (file.exists()) {
						file = null;
					}
					
					// Clearing file makes a later call of this method on the same task fail inside
					// the try when it reads the path.
					file = null;
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
