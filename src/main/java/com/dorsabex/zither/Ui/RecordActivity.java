/*
 * Records mono 16-bit 44.1 kHz microphone audio and writes it as a WAV file. A background
 * RecordTask removes noise by spectral subtraction, and the file's header is rewritten once
 * recording ends. Button clicks drive the recording. A countdown thread messages countdownHandler,
 * a timer thread sends elapsed-time strings to timerHandler, and the record loop, the timer and
 * the blink thread all read the shared isRecording, isPaused and isTiming flags. Incoming calls
 * and SMS-store changes set those flags as well. Finished recordings are stored through the record
 * DAO. A recording, or a new avatar photo taken or picked through onActivityResult, is posted to
 * the upload server as a hand-built multipart HTTP request over a raw socket. An update check can
 * download an APK, which is installed only if its signature matches the installed package.
 */
package com.dorsabex.zither.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsabex.zither.R;
import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.Utils.FileCopyUtils;
import com.dorsabex.zither.Utils.GetMemFreeUtils;
import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.dorsabex.zither.Utils.UserInfoXml;
import com.dorsabex.zither.audio.AudioFilter;
import com.dorsabex.zither.audio.SpectralProcessor;
import com.dorsabex.zither.bean.ConfData;
import com.dorsabex.zither.bean.RecordInfo;
import com.dorsabex.zither.cache.CacheManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends Activity {

    private final String TAG = "RecordActivity";
    /**
     * Path of the gallery image after it is copied into recordDir. takePhoto sets it to null so
     * that onActivityResult falls back to photoFile.
     */
    public static String selectedImagePath;
    /**
     * Target file for the camera capture. pickPhoto sets it to null, and onActivityResult uploads
     * this file whenever it is non-null.
     */
    public static File photoFile;
    /**
     * Read by the record loop, TimerThread and BlinkThread, and written from clicks, the phone
     * listener, the SMS observer and the lifecycle methods. Because it is static, one value is
     * shared by every instance.
     */
    private static boolean isPaused = false; // 是否处于暂停状态
    private Paint paint;
    private SurfaceView surfaceView; // 用来绘制图像
    private Context context;
    LinearLayout readyLayout;
    private LinearLayout stopLayout;
    private RelativeLayout listLayout;
    
    private RelativeLayout settingLayout;

    private ImageView portraitImage;
    private ImageView iconImage;
    private ImageView statusImage;
    
    private TextView recordTimeText; // 录音时长
    TextView recordNameText; // 录音文件名称
    private TextView recordDateText; // 录音日期
    private RatingBar ratingBar; // 评分
    private float rating;

    private Button editNameButton;
    private Button saveButton;
    private Button cancalButton;
	ProgressBar progressBar;

    private UploadTask uploadTask; // AsyncTask的子类，上传文件
    private UploadTask lastUploadTask;
    private AvatarUploadTask uploadAvatarTask ;	//上传头像文件
    /**
     * Set when the portrait is tapped. The upload tasks read it to choose between nickname
     * metadata and recording metadata, and startAvatarUpload sets it back to false.
     */
    private static boolean isAvatarMode = false; //是否是设置头像模式,true为是，false为非

	boolean downloadCancelled = false;
	Handler recordHandler = new ToastHandler(this);
	
	static final int DEFAULT_STEP = 8;
	static final int DEFAULT_LEVEL = 10;
	static final int MAX_FRAME_SIZE = 16;
	static final int DEFAULT_MODE = 1;
	
    String showName;
    private String elapsedTime ="00:00:00";

    Button stopButton;
    Button cancelButton;

    /**
     * Passed to saveRecordToDb as the row's isUpload value. A successful upload sets isUpload to 0
     * on the stored row directly rather than changing this field.
     */
    private static int uploadState = -1; //分享状态，0为已分享

	/**
	 * Returns the installed package's versionName, or an empty string if the lookup throws. The
	 * exit dialog displays it.
	 */
	public String getVersionName() {
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;// 如：1.0.0
	}
    
    /**
     * Builds the standard 44-byte PCM WAV header with 16 bits per sample, writing each multi-byte
     * field little-endian by masking and shifting. For example, a sample rate of 44100 (0xAC44) is
     * written as bytes 0x44, 0xAC, 0, 0. Only the low 32 bits of each long are kept, and totalSize
     * must be the file length minus 8.
     */
    private void writeWavHeader(FileOutputStream out, long PCMSize, long totalSize, long longSampleRate, int channels, long byteRate) throws IOException
    {  
        byte[] header = new byte[44];  
        header[0] = 'R';  // RIFF
        header[1] = 'I'; 
        header[2] = 'F'; 
        header[3] = 'F';  
        header[4] = (byte) (totalSize & 0xff);//数据大小  
        header[5] = (byte) ((totalSize >> 8) & 0xff);
        header[6] = (byte) ((totalSize >> 16) & 0xff);
        header[7] = (byte) ((totalSize >> 24) & 0xff);
        header[8] = 'W';//WAVE  
        header[9] = 'A';  
        header[10]= 'V';  
        header[11]= 'E';  
        //FMT Chunk  
        header[12]= 'f'; // 'fmt '  
        header[13]= 'm';  
        header[14]= 't';  
        header[15]= ' ';//过渡字节  
        //数据大小  
        header[16]= 16; // 4 bytes: size of 'fmt ' chunk  
        header[17]= 0;  
        header[18]= 0;  
        header[19]= 0;  
        //编码方式 1为PCM编码格式  
        header[20]= 1; // format = 1  
        header[21]= 0;  
        //通道数  
        header[22]= (byte) channels;  
        header[23]= 0;  
        //采样率，每个通道的播放速度  
        header[24]= (byte) (longSampleRate & 0xff);  
        header[25]= (byte) ((longSampleRate >> 8) & 0xff);  
        header[26]= (byte) ((longSampleRate >> 16) & 0xff);  
        header[27]= (byte) ((longSampleRate >> 24) & 0xff);  
        //音频数据传送速率,采样率*通道数*采样深度/8  
        header[28]= (byte) (byteRate & 0xff);  
        header[29]= (byte) ((byteRate >> 8) & 0xff);  
        header[30]= (byte) ((byteRate >> 16) & 0xff);  
        header[31]= (byte) ((byteRate >> 24) & 0xff);  
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8  
        header[32]= (byte) (channels * 16 / 8);   
        header[33]= 0;  
        //每个样本的数据位数  
        header[34]= 16;  
        header[35]= 0;  
        //Data chunk  
        header[36]= 'd';//data  
        header[37]= 'a';  
        header[38]= 't';  
        header[39]= 'a';  
        header[40]= (byte) (PCMSize & 0xff);  
        header[41]= (byte) ((PCMSize >> 8) & 0xff);  
        header[42]= (byte) ((PCMSize >> 16) & 0xff);  
        header[43]= (byte) ((PCMSize >> 24) & 0xff); 
        
        out.write(header, 0, 44);
    }
    
    /**
     * Writes the same header layout as writeWavHeader, but over the first 44 bytes of an existing
     * file, with i as the data-chunk size. It closes the RandomAccessFile, so the caller must not
     * use it afterwards.
     */
    private void rewriteWavHeader(RandomAccessFile out, long i, long totalSize,
			long longSampleRate, int channels, long byteRate) throws IOException {
		byte[] header = new byte[44];
        header[0] = 'R';  // RIFF
        header[1] = 'I'; 
        header[2] = 'F'; 
        header[3] = 'F';  
        header[4] = (byte) (totalSize & 0xff);//数据大小  
        header[5] = (byte) ((totalSize >> 8) & 0xff);
        header[6] = (byte) ((totalSize >> 16) & 0xff);
        header[7] = (byte) ((totalSize >> 24) & 0xff);
        header[8] = 'W';//WAVE  
        header[9] = 'A';  
        header[10]= 'V';  
        header[11]= 'E';  
        //FMT Chunk  
        header[12]= 'f'; // 'fmt '  
        header[13]= 'm';  
        header[14]= 't';  
        header[15]= ' ';//过渡字节  
        //数据大小  
        header[16]= 16; // 4 bytes: size of 'fmt ' chunk  
        header[17]= 0;  
        header[18]= 0;  
        header[19]= 0;  
        //编码方式 1为PCM编码格式  
        header[20]= 1; // format = 1  
        header[21]= 0;  
        //通道数  
        header[22]= (byte) channels;  
        header[23]= 0;  
        //采样率，每个通道的播放速度  
        header[24]= (byte) (longSampleRate & 0xff);  
        header[25]= (byte) ((longSampleRate >> 8) & 0xff);  
        header[26]= (byte) ((longSampleRate >> 16) & 0xff);  
        header[27]= (byte) ((longSampleRate >> 24) & 0xff);  
        //音频数据传送速率,采样率*通道数*采样深度/8  
        header[28]= (byte) (byteRate & 0xff);  
        header[29]= (byte) ((byteRate >> 8) & 0xff);  
        header[30]= (byte) ((byteRate >> 16) & 0xff);  
        header[31]= (byte) ((byteRate >> 24) & 0xff);  
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8  
        header[32]= (byte) (channels * 16 / 8);   
        header[33]= 0;  
        //每个样本的数据位数  
        header[34]= 16;  
        header[35]= 0;  
        //Data chunk  
        header[36]= 'd';//data  
        header[37]= 'a';  
        header[38]= 't';  
        header[39]= 'a';  
        header[40]= (byte) (i & 0xff);  
        header[41]= (byte) ((i >> 8) & 0xff);  
        header[42]= (byte) ((i >> 16) & 0xff);  
        header[43]= (byte) ((i >> 24) & 0xff); 
        
        // Seeking to 0 makes the write replace the first 44 bytes in place instead of appending.
        out.seek(0);
        out.write(header, 0, 44);
        out.close();
	}
	
	/**
	 * Prepends a WAV header to a raw PCM file. The data size is the input file's byte length and
	 * the RIFF size is that length plus 36, with the format fixed at 44100 Hz mono 16-bit. I/O
	 * errors are printed and not rethrown.
	 */
	private void copyWavFile(String inFilename,String outFilename, AudioFilter filter){ 
	    FileInputStream in = null; 
	    FileOutputStream out = null;  
	    long totalAudioLen = 0;  
	    long totalDataLen = totalAudioLen + 36;  
	    long longSampleRate = 44100;  
	    int channels = 1;  
	    // 16 bits × 44100 × 1 channel / 8 = 88200 bytes per second.
	    long byteRate = 16 * longSampleRate * channels / 8;  
	    byte[] data = new byte[2048];  
	    try{  
	        in = new FileInputStream(inFilename);  
	        out = new FileOutputStream(outFilename);  
	        totalAudioLen = in.getChannel().size();  
	        totalDataLen = totalAudioLen + 36;  
	           
	        writeWavHeader(out, totalAudioLen, totalDataLen, 
	                longSampleRate, channels, byteRate);  
	        while(in.read(data) != -1){  
	            out.write(data);  
	        }  
	        in.close();  
	        out.close();
	        	        
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {   
	        e.printStackTrace();  
	    } 
	}  
 
    /**
     * Resolves the name under external storage /data/files/ and creates an empty file if none
     * exists. createNewFile throws an IOException when that directory is missing; onCreate creates
     * the directory when storage is mounted.
     */
    public File createRecordFile(String fileName) throws IOException {
    	File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/files/"+fileName);
        if (!dir.exists())
        	dir.createNewFile();
        return dir;
    }

    /**
     * Returns "userId-yyMMddHHmmss", using user id "0" when prefs say not logged in. As a side
     * effect it sets showName, so every call (including the ones from takePhoto and gallery
     * import) replaces the recording's display name.
     */
    public String buildRecordName() {
    	String userId = "0";
		Boolean isLogin = (Boolean) SharedPrefsUtils.loadValue(
				getApplicationContext(), "isLogin", false);
		if(isLogin){
			userId = (String) SharedPrefsUtils.loadValue(
					getApplicationContext(), "userId", "0");
		}else{
			userId = "0";
		}
		
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);// 获取年份
		int month = ca.get(Calendar.MONTH);// 获取月份
		int day = ca.get(Calendar.DATE);// 获取日
		int minute = ca.get(Calendar.MINUTE);// 分
		int hour = ca.get(Calendar.HOUR_OF_DAY);// 小时
		int second = ca.get(Calendar.SECOND);// 秒

		String y = "" + year; // year
		String m = ""; // month
		String d = ""; // day
		String h = ""; // hour
		String mm = ""; // minute
		String s = ""; // second

		// Calendar.MONTH is zero-based, so 1 is added before zero-padding; a month index of 2
		// becomes "03".
		if (month + 1 < 10) {
			m = "0" + (month + 1);
		} else {
			m = "" + (month + 1);
		}
		if (day < 10) {
			d = "0" + day;
		} else {
			d = "" + day;
		}
		if (hour < 10) {
			h = "0" + hour;
		} else {
			h = "" + hour;
		}
		if (minute < 10) {
			mm = "0" + minute;
		} else {
			mm = "" + minute;
		}
		if (second < 10) {
			s = "0" + second;
		} else {
			s = "" + second;
		}
		// The display name stops at minutes and uses a four-digit year, unlike the returned name.
		showName = "" + y + m + d + h + mm;
		Log.e("getCurDate", "y = " + y + " m = " + m + " d = " + d + " h = "
				+ h + " m = " + (month + 1) + " s = " + s);
		// year % 100 gives the two-digit year. Including seconds keeps names distinct within a
		// minute, but two calls in the same second return the same name.
		String name = "" + userId + "-" + (year % 100) + m + d + h + mm + s;
		return name;
	}

	/* 录制的文件 */
	File recordFile = null;

	/* 是否正在录制 */
	private boolean isRecording = false;
	/* 是否已完成录制 */
	private boolean finishFlag = false;

	/**
	 * Base name from which the cancel handler, the end of RecordTask and AvatarUploadTask all
	 * build recordDir + fileBaseName + ".wav".
	 */
	String fileBaseName = null;
	/**
	 * Key that, together with userId, finds the stored RecordInfo row through queryByFileAndUser.
	 */
	String fileName = "";

	/*
	 * 录制时所用的目录
	 */
	private String recordDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/data/files/";

	/**
	 * These three settings must stay in step with the constants 44100, 1 and 88200 that RecordTask
	 * passes to rewriteWavHeader; otherwise the header will not describe the audio.
	 */
	private int sampleRate = 44100;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	// AudioRecord类的对象，从麦克风获取语音，完成录制
	private AudioRecord audioRecord;

	ImageView recordImage; // 录音按钮
	ImageView centerWhiteImage; // 中间的小白点
	ImageView centerRedImage; // 中间的红点

	TextView timeText; // 录音时间

	TextView countdownText;// 开始录音后显示前的倒数计时

	/**
	 * Receives msg.what 0 with the formatted elapsedTime string from TimerThread about once per
	 * second.
	 */
	private Handler timerHandler = new TextUpdateHandler(this); // 文本更新
	CountdownThread countdownThread;
	/**
	 * CountdownThread sends it what 0 with arg1 counting 3, 2, 1, 0, or what 1 with arg1 3 when
	 * the countdown is cancelled.
	 */
	public Handler countdownHandler = new RecordStateHandler(this);
	TimerThread timerThread;
	/**
	 * Written by whichever CountdownThread is running. It is a field, not a local, so an old and a
	 * new countdown thread would share it.
	 */
	private Message timerMessage;

	/**
	 * Loop condition of TimerThread. Stop and cancel clear it to end the thread.
	 */
	boolean isTiming = true;

	/**
	 * Sets isPaused on any change under the SMS content URI. That pauses both the record loop and
	 * TimerThread until a click or a call hang-up clears the flag. onResume registers it and
	 * onStop unregisters it.
	 */
	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		// 当有数据变化的时候回调该方法，告诉你数据发生了变化
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// 当收到短信的时候就会回调该方法
			Log.e("RecordActivity",
					"------------------------------------------"
							+ "duan xin lai le");

			isPaused = true;
		}
	}

	/**
	 * While isPaused holds, alternates msg.what between 0 and 1 every 500 ms to pauseHandler. The
	 * thread ends at its next check after the flag clears, so up to one more message may arrive
	 * after resuming.
	 */
	private class BlinkThread extends Thread {

		@Override
		public void run() {
			super.run();
			int i = 1;
			while (isPaused) {
				Message msg = new Message();
				if (i != 0) {
					msg.what = 0;
					i = 0;
				} else {
					msg.what = 1;
					i = 1;

				}
				pauseHandler.sendMessage(msg);
				SystemClock.sleep(500);
			}

		}

	}

	private Handler pauseHandler = new RecordVisibilityHandler(this);

	String nickName = "";
	/**
	 * Config XML under recordDir/data_base. The nickname and portrait path are read from it at
	 * startup and written back after each avatar change.
	 */
	String configXmlPath = recordDir+"data_base/" +  "ce.xml"; // config.xml 文件路径
    
    
    /**
     * Binds the views, then takes the nickname from the config XML. If that yields an empty
     * string, it uses the text after the first ':' in the layout's nickname label. Each clickable
     * view gets its own ButtonClickListener; the listener keeps no state and dispatches on the
     * view id.
     */
    private void initViews() {
		recordIconLayout = (LinearLayout) findViewById(R.id.ll_record_icon);
        readyLayout = (LinearLayout) findViewById(R.id.ll_ready);
        stopLayout = (LinearLayout) findViewById(R.id.ll_stop);
		centerWhiteImage = (ImageView) this
				.findViewById(R.id.iv_recording_center_withe);
		centerRedImage = (ImageView) this
				.findViewById(R.id.iv_recording_center_red);
		listLayout = (RelativeLayout) findViewById(R.id.rl_list);
		settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        portraitImage = (ImageView) findViewById(R.id.iv_portrait);
        
    	recordImage = (ImageView) findViewById(R.id.iv_record);
    	countdownText = (TextView) findViewById(R.id.tv_cutdown);
        timeText = (TextView) findViewById(R.id.tv_time);
        recordTimeText = (TextView) findViewById(R.id.tv_record_time);
        recordNameText = (TextView) findViewById(R.id.tv_record_name);
        recordDateText = (TextView) findViewById(R.id.tv_record_date);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        editNameButton = (Button) findViewById(R.id.btn_edit_name);
        stopButton = (Button) findViewById(R.id.btn_stop);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton = (Button) findViewById(R.id.btn_save);
        cancalButton = (Button) findViewById(R.id.btn_cancal);
        nickNameText = (TextView) findViewById(R.id.tv_nick);
        
        // A missing or unreadable config leaves nickName as "", which triggers the fallback below.
        try {
        	ConfData ce = UserInfoXml.readUserInfo(new FileInputStream(new File(configXmlPath)));
        	nickName = ce.nickName;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        Log.e(TAG, "---------1---------initObject-------nickName = " + nickName);
        if(!"".equals(nickName)){
        	Log.e(TAG, "---------2---------initObject-------nickName = " + nickName);
        }else{
    	    String name = nickNameText.getText().toString();
    	    // For example, a label of "Nick:abc" gives "abc". With no colon, indexOf returns -1
    	    // and the whole text is kept.
    	    nickName = name.substring(name.indexOf(':')+1, name.length());
    	    Log.e(TAG, "----------3--------initObject-------nickName = " + nickName);
        }
        nickNameText.setText(nickName);
        
        cancalButton.setOnClickListener(new ButtonClickListener());
        nickNameText.setOnClickListener(new ButtonClickListener());
        listLayout.setOnClickListener(new ButtonClickListener());
        settingLayout.setOnClickListener(new ButtonClickListener());
        portraitImage.setOnClickListener(new ButtonClickListener());
        recordImage.setOnClickListener(new ButtonClickListener());
        stopButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        saveButton.setOnClickListener(new ButtonClickListener());
        editNameButton.setOnClickListener(new ButtonClickListener());
        centerWhiteImage.setOnClickListener(new ButtonClickListener());
        centerRedImage.setOnClickListener(new ButtonClickListener());
    }
    
	/**
	 * Formats seconds into the shared elapsedTime field as HH:MM:SS. For example, 3725 gives
	 * 3725/3600 = 1 hour, 3725/60 % 60 = 2 minutes and 3725 % 60 = 5 seconds, which is "01:02:05".
	 * Hours of 100 or more produce three digits.
	 */
	private void formatElapsedTime(int elapsedSeconds) {
		int hours = elapsedSeconds / 60 / 60;
		int minutes = elapsedSeconds / 60 % 60;
		int seconds = elapsedSeconds % 60;
		if (hours < 10) {
			elapsedTime = "0" + hours;
		} else {
			elapsedTime = "" + hours;
		}
		if (minutes < 10) {
			elapsedTime += ":" + "0" + minutes;
		} else {
			elapsedTime += ":" + minutes;
		}
		if (seconds < 10) {
			elapsedTime += ":" + "0" + seconds;
		} else {
			elapsedTime += ":" + seconds;
		}
	}

	/**
	 * Checked by CountdownThread before each tick. A record tap clears it and btn_cancal sets it.
	 */
	private static boolean isCancelled = false;

	private static int counter = 0;
	private Bitmap avatarBitmap; // 头像Bitmap
	private Bitmap rotatedBitmap; //旋转后的头像
	private static final int REQUEST_TAKE_PHOTO = 100; //拍照Request Code
	private static final int REQUEST_PICK_PHOTO = 200; // 选择已有照片标识
	/**
	 * Absolute path the camera was told to write to. onActivityResult reads it back to find the
	 * captured image.
	 */
	private static String photoFullPath = "";

	
	String userId = "";
	/**
	 * The order matters. The call-state listener is registered here and removed only in onDestroy.
	 * decodeOpts must exist before loadPortrait, and initViews must run before any view is
	 * touched. The config file is then created if absent and its saved portrait path, if any, is
	 * loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record);

		TelephonyManager telephonyManager = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneCallListener, PhoneStateListener.
				LISTEN_CALL_STATE);
		userId  = (String)SharedPrefsUtils.loadValue(getApplicationContext(), "userId", "");
		
		decodeOpts = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half width and half height (a quarter of the pixels) before
		// scaleBitmap resizes to 640 wide.
		decodeOpts.inSampleSize = 2;
		
		ZitherApplication.getInstance().init();
		initViews();
		
		
		// Recordings go to external /data/files/ when storage is mounted, otherwise to the app
		// cache directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/files/");
			saveDir.mkdirs();
		} else {
			saveDir = getCacheDir();
		}
		

		// 判断版本更新 以及是否有新版本更新
		new UpdateCheckThread(RecordActivity.this).start();
		
		
		try {
			Log.e(TAG, "1--------------------------------xmlPath = "
					+ configXmlPath);
			File f = new File(configXmlPath);
			// Creates an empty config file so that the FileInputStream below does not throw
			// FileNotFoundException. createNewFile fails if the data_base directory is missing,
			// and those errors are only printed.
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (!f.exists()) {
				Log.e(TAG, "23--------------------------------f = "
						+ f.toString() + " size = " + f.length());
			}
			ConfData ce = UserInfoXml.readUserInfo(new FileInputStream(f));
			
			Log.e(TAG, "3--------------------------------ce.nickName = "
					+ ce.nickName + " ce.photoPath = " + ce.photoPath);
			
			// This reduces to "non-null and non-empty", so an empty stored path leaves the default
			// portrait.
			if(ce.photoPath != null && (!ce.photoPath.equals("") || ce.photoPath.length() > 0)){
				loadPortrait(ce.photoPath);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starting rating, used by the upload metadata until stop reads the bar again.
		rating = ratingBar.getRating();
		
		memFreeUtils = new GetMemFreeUtils(this);
	}

	
    private GetMemFreeUtils memFreeUtils;
	/**
	 * Shows the idle layout unless a recording is in progress. It clears isPaused even while
	 * recording, so a pause set by onStop ends when the screen returns. The SMS observer is
	 * replaced, and the old one is unregistered first so that notifications are not delivered
	 * twice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (isRecording == false) {
	        recordIconLayout.setVisibility(View.VISIBLE);
	        stopLayout.setVisibility(View.INVISIBLE);
	        saveButton.setVisibility(View.INVISIBLE);
	        readyLayout.setVisibility(View.GONE);
			recordImage.setVisibility(View.VISIBLE);
			recordImage.setImageResource(R.drawable.record);
			centerRedImage.setVisibility(View.GONE);
			timeText.setText("00:00:00");
			timeText.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.GONE);
		}
		isPaused = false;

		// 通过内容观察者，监听收到短信事件
		// 第一个参数：内容观察者的uri，当短信数据库发送变化的时候，就会通知该内容观察者
		// 第二个参数：是否监听派生uri，传true，可以监听短信数据库中的下的所有改变
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		smsObserver = new SmsObserver(RecordActivity.this, observerHandler);
		getContentResolver().registerContentObserver(smsUri, true, smsObserver);

	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Setting isPaused makes the record loop idle in 300 ms sleeps and stops TimerThread counting
	 * while the activity is hidden. Both tasks are cancelled and the SMS observer is released;
	 * onResume registers a new one.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isPaused = true;
		if (uploadAvatarTask != null) {
			uploadAvatarTask.cancel(true);
		}
		if(recordTask != null){
			recordTask.cancel(true);
			recordTask = null;
		}
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	/**
	 * Stops call-state callbacks, clears the static pause flag so a later instance does not start
	 * paused, and recycles both portrait bitmaps.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);

		isPaused = false;
		if(rotatedBitmap!=null){
			rotatedBitmap.recycle();
		}
		if(avatarBitmap!=null){
			avatarBitmap.recycle();
		}
		if(uploadAvatarTask!=null){
			uploadAvatarTask.cancel(true);
		}
		if(recordTask!=null){
			recordTask.cancel(true);
			recordTask = null;
		}
	}

	/* 录音状态（准备） */
	private static final int STATE_IDLE = 1;

	/* 录音状态（开始录音） */
	private static final int STATE_ACTIVE = 2;

	/**
	 * Single dispatcher for every clickable view. Most branches change isRecording, isPaused or
	 * isTiming, which the background threads poll to start, pause or end their loops.
	 */
	private final class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.btn_finish:
				finishFlag = false;
				break;
			// Returns to the idle layout and clears isRecording and isTiming, which ends the
			// record loop and TimerThread. It then deletes the WAV; because the file is gone,
			// RecordTask skips the header rewrite at the end of its loop.
			case R.id.btn_cancel:
				
				recordIconLayout.setVisibility(View.VISIBLE);
		        stopLayout.setVisibility(View.INVISIBLE);
		        saveButton.setVisibility(View.INVISIBLE);
		        readyLayout.setVisibility(View.GONE);
				recordImage.setVisibility(View.VISIBLE);
				recordImage.setImageResource(R.drawable.record);
				centerRedImage.setVisibility(View.GONE);
				timeText.setText("00:00:00");
				timeText.setVisibility(View.INVISIBLE);
				stopButton.setVisibility(Button.GONE);
				cancelButton.setVisibility(Button.GONE);
				isRecording = false;
				isTiming = false;
				
				countdownText.setText("3");
				CacheManager.getInstance().delete(
						recordDir + fileBaseName + ".wav");

				break;
			case R.id.rl_setting:
				showExitDialog();
				break;
			case R.id.rl_list: {
				
				// A recording in progress is saved to the database before leaving. Clearing
				// isRecording then ends the record loop.
				if(isRecording && recordFile!=null){
					saveRecordToDb(fileName, showName, recordFile, elapsedTime, ratingBar.getRating(), uploadState);
				}
				isRecording = false;
				Intent intent = new Intent(RecordActivity.this,
						RecordListActivity.class);
				RecordActivity.this.startActivity(intent);
				break;
			}
			case R.id.iv_portrait:
				isAvatarMode = true;
				showSelectPhotoDialog();
				break;
			case R.id.tv_nick:
				showEditNickDialog();
				break;
			// The record image and both center dots share one three-way toggle. When idle, it
			// starts the 3-second countdown. When paused, it resumes and shows the red dot. When
			// recording, it pauses and starts a BlinkThread.
			case R.id.iv_record:
			case R.id.iv_recording_center_withe:
			case R.id.iv_recording_center_red:
				
				// The free-space check runs before any state change, so a low-space tap leaves the
				// flags untouched.
				if(!memFreeUtils.hasEnoughFreeSpace()){
					Toast.makeText(getApplicationContext(), "可用内存小于300M,为了不影响使用，请先清除空间", Toast.LENGTH_LONG).show();
					break;
				}
				
				isCancelled = false;
				// Any previous countdown thread is interrupted and replaced before a new one
				// starts with countdownHandler.
				if (!isRecording && !isPaused) {
					isRecording = true;
					
					Log.e(TAG, "in onclick--========-------"
									+ "12---------isPause" + " = " + isPaused);
					recordIconLayout.setVisibility(View.GONE);
			        readyLayout.setVisibility(View.VISIBLE);
					if (countdownThread != null) {
						countdownThread.interrupt();
						countdownThread = null;
					}
					countdownThread = new CountdownThread();
					countdownThread.setHandler(countdownHandler);
					countdownThread.start();
				} else {
					// Clearing isPaused lets the record loop and TimerThread continue, and
					// BlinkThread ends at its next check.
					if (isPaused) {
						//暂停状态
						isPaused = false;
						recordImage
								.setImageResource(R.drawable.recording_background);
						centerWhiteImage.setVisibility(View.GONE);
						centerWhiteImage.setImageResource(R.drawable.recording_withe);
						centerRedImage.setVisibility(View.VISIBLE);
						centerRedImage.setImageResource(R.drawable.recording_red);
					} else {
						isPaused = true;
						BlinkThread blinkThread = new BlinkThread();
						blinkThread.start();
					}
				}

				break;
			// Ends timing and recording and fills the summary panel with duration, name and a
			// yyyy-MM-dd date. It then stores a row with the current rating, provided a record
			// file exists.
			case R.id.btn_stop:
				isTiming = false;
				recordIconLayout.setVisibility(View.GONE);
		        readyLayout.setVisibility(View.GONE);
		        stopLayout.setVisibility(View.VISIBLE);
		        saveButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(Button.INVISIBLE);
				cancelButton.setVisibility(Button.INVISIBLE);
				isRecording = false;
				isPaused = false;
				
				Log.e("int btn_sotp", "-------------isRecording = "
						+ isRecording);
				recordTimeText.setText("录音时长：" + elapsedTime);
				recordNameText.setText("" + showName);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd");
				String str = formatter.format(curDate);
				recordDateText.setText(str);
				rating = ratingBar.getRating();
				
				if(recordFile!=null){
					saveRecordToDb(fileName, showName, recordFile, elapsedTime
							, ratingBar.getRating(), uploadState);
				}
				break;
			// isCancelled makes a running CountdownThread send what 1 and return. Clearing
			// isRecording ends any record loop.
			case R.id.btn_cancal:
				
				  isCancelled = true;	  
				  isRecording = false;
				break;
			case R.id.btn_save: {
				// Only updates the star rating on the row that stop saved, found by fileName and
				// userId.
				if(recordFile != null){
					RecordInfo recordInfo = ZitherApplication.getInstance().getRecordDao()
						.queryByFileAndUser(fileName, userId);
					if(recordInfo == null){
						// With no stored row, the break also skips opening the list screen.
						break;
					}
					Log.e(TAG, "--xxxxx-----------------------------getRating = "
							+ ratingBar.getRating() + " getNumStars = "
							+ ratingBar.getNumStars());
					rating = ratingBar.getRating();
					recordInfo.numStars = rating;
					ZitherApplication.getInstance().getRecordDao().updateRecord(recordInfo);
				}
				nickName = nickNameText.getText().toString();
				Intent intent = new Intent(RecordActivity.this,
						RecordListActivity.class);
				RecordActivity.this.startActivity(intent);
				break;
			}
			case R.id.btn_edit_name:
				showEditFileNameDialog();
				break;
			default:
				break;
			}
		}
	}


	private File saveDir = null;



	final String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/updatedemo/";
	final String UPDATE_APK_PATH = UPDATE_DIR + "UpdateDemoRelease.apk";
	private Thread updateThread;

	private Bitmap degreeBmp;

	/**
	 * Background task that runs recordAudio on a worker thread. When it finishes it re-enables the
	 * record image on the UI thread.
	 */
	class RecordTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Reads the microphone and uses the first block's magnitude spectrum as the noise
		 * estimate. Each later block is windowed, transformed by FFT, noise-subtracted,
		 * inverse-transformed, and overlap-added into step output samples. Those samples pass
		 * through AudioFilter and are written little-endian to recordFile. After the loop ends,
		 * the WAV header is rewritten with the final sizes, unless the file was deleted by cancel.
		 */
		protected Void recordAudio(Void... params) {
			try {

				Log.e("in RecordTask", "-----------------" + "file" + " = "
						+ recordFile.toString());

		        try (DataOutputStream dos = new DataOutputStream(
		                new BufferedOutputStream(new FileOutputStream(recordFile)))) {

				// 获取最小录音缓冲大小
				int recorderBufferSize = AudioRecord.getMinBufferSize(
						sampleRate, channelConfig, audioFormat);
				Log.e("in RecordTask", "-----------------" + "MediaRecorder.AudioSource.MIC"
					+ " = " + MediaRecorder.AudioSource.MIC + " frequence = "
					+ sampleRate + " channelConfig = " + channelConfig
					+ " audioEncoding = " + audioFormat + " bufferSize = "
					+ recorderBufferSize);
				audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
						audioFormat, recorderBufferSize);
				// The buffer holds recorderBufferSize shorts. It must hold at least nsamp2 samples
				// for the first read and step samples for each later read.
				short[] recordBuffer = new short[recorderBufferSize];

				// Create an instance of the AudioFilter class used to denoise
		        // the audio signal, set the degree of noise reduction
		        AudioFilter af = new AudioFilter();
		        af.setLevel(DEFAULT_LEVEL);
		        
		        // Specify the parameters and allocate resources for the STFT
		        SpectralProcessor sp = new SpectralProcessor();
		        
		        // nsamp2 is nsamp rounded down to an even count. For example, a blockSize of 255
		        // gives nsamp 256, nsampd2 128 and nsamp2 256, and a blockSize of 256 gives nsamp
		        // 257, which also yields nsamp2 256.
		        final int nblockm1 = sp.blockSize;
		        final int step = sp.step;
		        final int nsamp = nblockm1 + 1;
		        final int nsampd2 = nsamp / 2;
		        final int nsamp2 = nsampd2 + nsampd2;

		        /*
		         * Set up FFT parameters: sd is the FFT size, ld its base-2 logarithm
		         */
		        int sd = 1;
		        int ld = 0;
		        // sd doubles until it is at least nsamp2, and ld counts the doublings. For
		        // example, nsamp2 256 gives sd 256 and ld 8, and nsamp2 300 gives sd 512 and ld 9.
		        while (sd < nsamp2) {
		            sd = sd + sd;
		            ld++;
		        }
		        int sdd2 = sd / 2;

		        /*
		         * Set up arrays for analysis and synthesis blocks and FFT
		         * intermediate workspace.
		         */
		        final double analwin[] = new double[nsamp2];
		        // fg holds interleaved real and imaginary pairs. The magnitude loops read up to
		        // index sd+1, hence sd + 2 slots and sdd2 + 1 magnitudes.
		        final double fg[] = new double[sd + 2];
		        final double mag[] = new double[sdd2 + 1];

		        final double save[] = new double[step]; // Saved data in between
		        // blocks
		        final double synwin[] = new double[step + step];

		        final short iobuf[] = new short[nsamp2];
		        final short iobuf0[] = new short[step];

		        // Hann analysis window over nsamp2 samples: 0 at the edges and 1 at the center.
		        for (int m = 0; m < nsamp2; m++)
		            analwin[m] = 0.5 - 0.5
		                    * Math.cos(sp.pi * 2.0 * m / nsamp2);
		        // Raised-cosine synthesis taper divided by the analysis window. The indices m +
		        // nsampd2 range from nsampd2 - step to nsampd2 + step - 1, so step must be smaller
		        // than nsampd2; otherwise index 0 is reached, where analwin is 0.
		        for (int m = -step; m < step; m++)
		            synwin[m + step] = (0.5 + 0.5 * Math.cos(sp.pi * m / step))
		                    / (analwin[m + nsampd2]);

				audioRecord.startRecording();

				// AudioRecord.read returns ERROR_INVALID_OPERATION when the recorder is not
				// properly initialized, for example when microphone permission is denied. The task
				// then reports this and releases the recorder.
				int ret =  audioRecord.read(recordBuffer, 0, nsamp2);
				if(AudioRecord.ERROR_INVALID_OPERATION == ret){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "录音权限已被禁用，请先开启", Toast.LENGTH_SHORT).show();
						}
					});
					audioRecord.release();
					return null;
				}
				for (int i = 0; i < nsamp2; i++) {
					iobuf[i] = recordBuffer[i];
				}

				sp.applyWindow(nsamp2, iobuf, analwin, fg);

				// Zero-pads the windowed block up to the FFT size sd.
				for (int i = nsamp2; i < sd; i++)
					fg[i] = 0.0;
				sp.fft(ld, fg);

				// 以第一块数据的幅度谱作为噪声估计
				int m = 0;
				// The magnitude of each bin in the first block becomes the fixed noise estimate
				// used for every later block.
				for (int i = 0; i <= sd; i = i + 2) {
					mag[m++] = Math.sqrt(fg[i] * fg[i] + fg[i + 1] * fg[i + 1]);
				}

				/*
				 * Initialisation
				 */
				for (int i = 0; i < step; i++)
					save[i] = 0.0;

		        Log.e("in RecordTask", "-----------------" + "15");
		        byte[] data2 = new byte[512];
				// Runs until a click clears isRecording. While paused, nothing is read or written
				// and the loop only sleeps.
				while (isRecording) {

					if(!isPaused){

					sp.applyWindow(nsamp2, iobuf, analwin, fg);

					for (int i = nsamp2; i < sd; i++)
					    fg[i] = 0.0;
					sp.fft(ld, fg);

					int index = 0;
					for (int i = 0; i <= sd; i = i + 2) {
					    double xre = fg[i];
					    double xim = fg[i + 1];

					    // The tiny term keeps a above zero for silent bins, so the divisions below
					    // do not produce NaN.
					    final double tiny = 1.0e-30;

					    final double a = Math.sqrt(xre * xre + xim * xim + tiny);
					    double xrehat = xre / a;
					    double ximhat = xim / a;

					    // Spectral subtraction on magnitudes raised to the power 0.4, clamped at 0
					    // and raised back with the power 2.5, keeping the original phase. For
					    // example, a = 100 with noise 10 gives 6.31 - 0.9×2.51 = 4.05, and
					    // 4.05^2.5 ≈ 33.0 before gain.
					    double y = Math.pow(a, 0.4) - 0.9
					            * Math.pow(mag[index++], 0.4);
					    if (y < 0.0)
					        y = 0.0;
					    final double b = Math.pow(y, 2.5);

					    fg[i] = xrehat * b * sp.gain;
					    fg[i + 1] = b * ximhat * sp.gain;

					}
					sp.inverseFft(ld, fg); // Inverse complex-symmetric FFT

					// Overlap-add: each output sample is the saved tail plus the segment just
					// before the block center times the first half of synwin. The segment from the
					// center onward, times the second half, is saved for the next block.
					for (int i = 0; i < step; i++) {
					    iobuf0[i] = (short) (save[i] + fg[i + nsampd2 - step]
					            * synwin[i]);
					    save[i] = fg[i + nsampd2] * synwin[i + step];
					}

					// AudioFilter receives the step output samples after overlap-add and before
					// they are packed into bytes.
					af.filter(iobuf0);

					// Reads step new samples, which the loop below appends after iobuf is shifted
					// left.
					audioRecord.read(recordBuffer, 0, step);

					// Shift input buffer left to get new speech
					int m1 = nsamp2 - step;
					for (int i = 0; i < m1; i++)
					    iobuf[i] = iobuf[i + step];
					int start  = 0;
					// start advances twice per iteration, so sample i lands at bytes 2i (low byte)
					// and 2i+1 (high byte). data2 holds 256 samples, so step must not exceed 256.
					for (int i = 0; i < step; i++,start++) {
						data2[start++] = (byte) (iobuf0[i] & 0xFF);//低位在前 
					    data2[start] = (byte) (iobuf0[i] >> 8);//高位在后
						iobuf[m1++] = recordBuffer[i];
					}
					
					// Always writes all 512 bytes of data2.
					dos.write(data2);
					}else{
						Log.e("in RecordTask", "-----------------"
								+ "16 isPause" + " = " + isPaused);
						SystemClock.sleep(300);
					}
				}
				Log.e("in RecordTask", "-----------------" + "19");
				audioRecord.stop();
				audioRecord.release();
				dos.close();
				if (!new File(recordDir+fileBaseName+".wav").exists()) {
					return null; // cancelled: the file is dropped, "rw" would make it again
				}
				RandomAccessFile file = new RandomAccessFile (recordDir+fileBaseName+".wav","rw");
				// data size = length - 44, and RIFF size = length - 8. For example, an 88244-byte
				// file gets 88200 data bytes (one second at 88200 bytes per second) and a RIFF
				// size of 88236.
				rewriteWavHeader(file, file.length()-44, file.length()+36-44, 44100, 1, 44100*1*16/8);
				Log.e("in RecordTask", "-----------------" + "21");
				return null;
		        }
			} catch (Exception e) {
				Log.e("in RecordTask", "-----------------" + "22", e);
				if (audioRecord != null) {
					audioRecord.release();
				}

			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return recordAudio(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onRecordProgress(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			onRecordFinished(result);
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs on the UI thread once the loop has ended and the file is closed.
		 */
		protected void onRecordFinished(Void result) {
			recordImage.setEnabled(true);
			recordImage.setImageResource(R.drawable.record);
		}

		protected void onRecordProgress(Integer... progress) {
		}
	}

	
	
	/**
	 * Builds and saves a RecordInfo row. The user id is read from prefs at call time, the date is
	 * left empty, and shareState becomes isUpload.
	 */
	private void saveRecordToDb(String fileName,String showName,File recordFile,String elapsedTime,float score,int shareState){
		RecordInfo recordInfo = new RecordInfo();
        recordInfo.userId  = (String)SharedPrefsUtils.
				loadValue(getApplicationContext(), "userId", "");
		recordInfo.fileName = fileName;
        recordInfo.showName = showName;
        recordInfo.absoluteName = recordFile.toString();
        recordInfo.recordTime = elapsedTime;
        recordInfo.date = "";
        recordInfo.numStars = score;
        recordInfo.isUpload = shareState;
		Log.e("in saveRecordMessageToDB",
				"fileName = " + recordInfo.fileName + " showName = "
						+ recordInfo.showName + " absoluteName = "
						+ recordInfo.absoluteName + " recordTime = "
						+ recordInfo.recordTime + " date = " + recordInfo.date
						+ " numStars = " + recordInfo.numStars);
        ZitherApplication.getInstance().getRecordDao().saveRecord(recordInfo);
	}

	/**
	 * Observed by SmsObserver; any change under it pauses recording.
	 */
	private Uri smsUri = Uri.parse("content://sms/"); // 收件箱的uri
	public Handler observerHandler = new RecordActivityHandler(this);
	Handler dialogHandler = new ProgressUpdateHandler( this); // 处理对话框更新及安装
	private SmsObserver smsObserver;

	Handler statusHandler = new RecordMessageHandler(this);
	LinearLayout recordIconLayout;
	TextView nickNameText;


	private BitmapFactory.Options decodeOpts;

	/**
	 * Ringing pauses only while recording, and idle (hang-up) resumes only while recording.
	 * Off-hook falls to default, so the pause lasts through the call. Idle also clears a pause the
	 * user set by hand.
	 */
	class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING: {
				//响铃
				if (isRecording) {
					isPaused = true;
				}
			}
				break;

			case TelephonyManager.CALL_STATE_IDLE://挂断电话
			{
				if (isRecording) {
					isPaused = false;
				}
			}
				break;
			default:
				break;
			}
		}

	}

	private PhoneCallListener phoneCallListener = new PhoneCallListener();

	private Runnable downloadRunnable = new ApkDownloadRunnable(this);

	// 下载更新文件
	private void startDownloadThread() {
		// Interrupting the old thread only signals it; downloadRunnable must check for
		// interruption for the old download to stop.
		if (updateThread != null) {
			updateThread.interrupt();
			updateThread = null;
		}
		updateThread = new Thread(downloadRunnable);
		updateThread.start();
	}

	// 安装
	final void installApk() {
		File apkfile = new File(UPDATE_APK_PATH);
		if (!apkfile.exists()) {
			return;
		}
		if (!hasMatchingSignature(apkfile)) {
			Log.e(TAG, "update package signature mismatch: " + apkfile.toString());
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);

	}

	/**
	 * Returns true only when the archive declares this app's package name and its signature array
	 * equals the installed one, element by element and in the same order. A missing archive,
	 * missing signatures or any exception gives false.
	 */
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Dialog dialog;
	private Dialog alertDialog;
	String updateUrl;

	/**
	 * Static entry point that forwards to showUpdateDialog on the given activity.
	 */
	static void openUpdateDialog(RecordActivity activity, String downloadUrl, boolean forceUpdate) {
		activity.showUpdateDialog(downloadUrl, forceUpdate);
	}

	/**
	 * Stores the download URL in updateUrl, then replaces the dialog content with the update
	 * layout. forceUpdate selects the note text and is passed to the cancel listener.
	 */
	private void showUpdateDialog(String downloadUrl, boolean forceUpdate) {

		updateUrl = downloadUrl;
			// 构造对话框
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			EditText et = new EditText(this);
			alertDialog.setView(et);
			alertDialog.show();
			Window win = alertDialog.getWindow();
			win.setContentView(R.layout.my_update_dialog);
			TextView textView = (TextView) win
					.findViewById(R.id.tv_update_note);
			if (forceUpdate) {
				textView.setText("您的软件版本过低，请更新后继续使用！");

			}else{
				textView.setText("有最新的软件包哦，亲快下载吧~");
			}

			View btn_ensure = win.findViewById(R.id.btn_ensure);
			btn_ensure.setOnClickListener(new DismissAndReloadListener(this, alertDialog));
			View btn_cancel = win.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new ExitDialogListener(this,forceUpdate,alertDialog));
		
	}

	/**
	 * progressBar is bound before the download thread starts, so progress updates have a target.
	 */
	final void showDownloadDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.my_update_progress_dialog);
		// Field that the download progress updates are drawn on.
		progressBar = (ProgressBar) win.findViewById(R.id.progress);
		TextView textView = (TextView) win.findViewById(R.id.tv_title);
		textView.setText("正在下载，请稍后");
		View btn_cancel = win.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new SetFlagDialogListener(this, alertDialog));
		
		startDownloadThread();
	}

	int progress;
	
	/**
	 * Both listeners receive the dialog so they can close it; the two rows lead to taking a photo
	 * or picking one from the gallery.
	 */
	private void showSelectPhotoDialog(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.select_dialog);
		View takePhotoButton = win.findViewById(R.id.rl_take_photo);
		takePhotoButton.setOnClickListener(new FirstActionListener(this, alertDialog));
		View localPhotoButton = win.findViewById(R.id.rl_local_photo);
		localPhotoButton.setOnClickListener(new SecondActionListener(this,alertDialog));
	}
	
	// 拍照
	public void takePhoto() {
		// The camera writes to a Pictures file named after buildRecordName, which also replaces
		// showName. Clearing selectedImagePath makes onActivityResult upload photoFile.
		selectedImagePath = null;
		Intent intent = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			File file = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
			if (!file.exists()) {
	            file.mkdirs();
	        }
			
			// Two captures within the same second get the same file name.
			String picFileNameNoSuffix = buildRecordName();
			String picFileName = picFileNameNoSuffix+".jpg";
			photoFile = new File(file, picFileName);
			photoFullPath = photoFile.getAbsolutePath();
			Log.e("in takePicture", "------------------------picFileFullName = "+photoFullPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);

		} else {
			Log.e(TAG, "请确认已经插入SD卡");
		}
	}
	
	 //从本地照片库获取照片
    public void pickPhoto() {
    	// Clearing photoFile makes onActivityResult take selectedImagePath as the file to upload.
    	photoFile = null;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }
    
    //复制单个文件 
    public void copyFile(String oldPath, String newPath) { 
        // Copies bytes only when the source exists; otherwise it does nothing. Errors are printed
        // and not rethrown.
        try { 
             int bytesum = 0; 
             int byteread = 0; 
             File oldfile = new File(oldPath); 
             if (oldfile.exists()) { //文件存在时 
                 try (InputStream inStream = new FileInputStream(oldPath); //读入原文件 
                         FileOutputStream fs = new FileOutputStream(newPath)) { 
                 byte[] buffer = new byte[1444]; 
                 while ( (byteread = inStream.read(buffer)) != -1) { 
                     bytesum += byteread; //字节数 文件大小 
                     System.out.println(bytesum); 
                     fs.write(buffer, 0, byteread); 
                 } 
                 } 
             } 
        } 
        catch (Exception e) { 
             System.out.println("复制单个文件操作出错"); 
             e.printStackTrace(); 
        } 

   } 
	
			

		/**
		 * Any result other than RESULT_OK returns at once. A camera result waits once, for 1 s,
		 * for the file and then saves its path to the config. A gallery result copies the image
		 * into recordDir and saves that copy's path. Either way the nickname is written back,
		 * recordFile is pointed at the image, and an UploadTask is started.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode != RESULT_OK) {
				return;
			}
			Log.e("aaaaaa", "-----------------" + 1);
			if (requestCode == REQUEST_TAKE_PHOTO) {
				Log.e("aaaaaa", "-----------------" + 2);
				if (resultCode == RESULT_OK) {
					Log.e("aaaaaa", "-----------------" + 3);
					Log.e(TAG, "获取图片成功，path=" + photoFullPath);
					Toast.makeText(RecordActivity.this,"获取图片成功，path=" + photoFullPath, Toast.LENGTH_SHORT).show();
					Log.e("aaaaaa", "-----------------" + 4);
					File file = new File(photoFullPath);
					try {
						if(!file.exists()){
							// Waits 1 s once for the camera file to appear, then gives up.
							Thread.sleep(1000);
							file = new File(photoFullPath);
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (!file.exists()) {
						Log.e(TAG, "拍照失败");
						return;
					}
					
					try {
						ConfData ce = UserInfoXml.readUserInfo(new FileInputStream(new File(configXmlPath)));
						ce.photoPath = photoFullPath;
						UserInfoXml.writeUserInfo(ce, new FileOutputStream(
								new File(configXmlPath)));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The old portraits are recycled before loadPortrait replaces both bitmap
					// fields.
					if(rotatedBitmap!=null){
						rotatedBitmap.recycle();
					}
					if(avatarBitmap!=null){
						avatarBitmap.recycle();
					}
					loadPortrait(photoFullPath);
					Log.e("aaaaaa", "-----------------" + 5);
				} else if (resultCode == RESULT_CANCELED) {
					Log.e("aaaaaa", "-----------------" + 6);
					// 用户点击取消操作
				} else {
					Log.e(TAG, "拍照失败");
				}
			} else if (requestCode == REQUEST_PICK_PHOTO) {
				Log.e("aaaaaa", "-----------------" + 7);
				if (resultCode == RESULT_OK) {
					Log.e("aaaaaa", "-----------------" + 8);
					Uri uri = data.getData();
					if (uri != null) {
						Log.e("aaaaaa", "-----------------" + 9);
						selectedImagePath = getPathFromUri(uri);
						if (selectedImagePath == null) {
							Log.e(TAG, "从相册获取图片失败");
							return;
						}
						Log.e(TAG, "获取图片成功，path=" + selectedImagePath);
						Toast.makeText(RecordActivity.this,"获取图片成功，path=" + selectedImagePath, Toast.LENGTH_SHORT).show();
						
						
						// For example, "/a/b.jpg" gives ".jpg", while "/a.b/c" gives "" because
						// the dot comes before the last slash.
						int dot = selectedImagePath.lastIndexOf('.');
						String suffix = dot > selectedImagePath.lastIndexOf('/') ? selectedImagePath.substring(dot) : "";
						String realPath = selectedImagePath;
						// buildRecordName also replaces showName at this point.
						String newRealPath = recordDir + buildRecordName()+suffix;
						Log.e("newRealPath", "----------------------------newRealPath = "+newRealPath);
						copyFile(realPath, newRealPath);
						selectedImagePath = newRealPath;
						
						Log.e(TAG, "--获取图片成功，path=" + selectedImagePath);
						loadPortrait(selectedImagePath);
						try {
							ConfData ce = UserInfoXml.readUserInfo(new FileInputStream(new File(configXmlPath)));
							ce.photoPath = selectedImagePath;
							UserInfoXml.writeUserInfo(ce, new FileOutputStream(
									new File(configXmlPath)));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						Log.e(TAG, "从相册获取图片失败");
						return;
					}
				}
			}
			
			// Runs for every OK result of either request, rewriting the config with the current
			// nickname.
			try {
				ConfData ce = UserInfoXml.readUserInfo(new FileInputStream(new File(configXmlPath)));
				ce.nickName = nickName;
				UserInfoXml.writeUserInfo(ce, new FileOutputStream(
						new File(configXmlPath)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			Log.e(TAG, "-------------------" + 1);
			// photoFile wins when non-null. takePhoto and pickPhoto each clear the other source,
			// so this picks the latest one.
			if(photoFile!=null){
				Log.e(TAG, "-------------------" + 2);
				recordFile = photoFile;
			}else if(selectedImagePath!=null){
				Log.e(TAG, "-------------------" + 3);
				recordFile = new File(selectedImagePath);
			}
			
			
			// execute runs tasks on AsyncTask's serial executor, so this queues behind any other
			// task started with execute.
			new UploadTask().execute();
			Log.e(TAG, "-------------------" + 4);
				

		}
		/**
		 * Decodes at half size, scales to 640 pixels wide, and rotates by the EXIF orientation
		 * when it is positive. Only IOException is caught.
		 */
		private void loadPortrait(String path){
			
			try (FileInputStream in = new FileInputStream(new File(path))) {
				avatarBitmap = scaleBitmap(BitmapFactory.decodeStream(in,null,decodeOpts),640);
				int degree = readPhotoRotation(path);
					if(degree<=0){
						portraitImage.setImageBitmap(avatarBitmap);
					}else{
						Log.e(TAG, "rotate:"+degree);
						Matrix matrix =new Matrix();
						matrix.postRotate(degree);
						// The rotated copy goes into a separate field, so both bitmaps stay alive
						// until they are recycled.
						rotatedBitmap = Bitmap.createBitmap(avatarBitmap, 0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight(), matrix, true);
						portraitImage.setImageBitmap(rotatedBitmap);
					}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

/**
 * Scales to newWidth while keeping the aspect ratio. For example, 1000×750 to 640 gives a height
 * of 0.75 × 640 = 480 and a factor of 0.64 on both axes. origin is recycled, so the caller must
 * not use it afterwards.
 */
public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {  
    int width = origin.getWidth();  
    int height = origin.getHeight();  
    Matrix matrix = new Matrix();  
    // 按宽度等比缩放，高度取整
    int newHeight = (int) ((float) height / width * newWidth);
    matrix.postScale((float) newWidth / width, (float) newHeight / height);
    Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,  
            true);  
    origin.recycle();  
    return newBM;  
}

//实现uri转真实路径,根据URI获取照片路径
	public String getPathFromUri(Uri uri) {
		// Queries the media DATA column. Any exception, including a null cursor or an empty
		// result, falls back to the URI's own path.
		String path = "";
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			//这是本来照片在图库中的路径
			path = cursor.getString(columnIndex);
		} catch (Exception e) {
			//这是URI的真是路径
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * Maps EXIF rotate-90, rotate-180 and rotate-270 to degrees. Every other orientation, and any
	 * read failure, gives 0.
	 */
	public static int readPhotoRotation(String photoPath) {
		int rotate = 0;
		ExifInterface exifInterface;
		try {
			exifInterface = new ExifInterface(photoPath);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}
//	显示退出、版本信息等对话框
	private void showExitDialog(){
		// The version label shows getVersionName(). The close row receives the dialog so it can
		// dismiss it before exiting.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.exit_dialog);
		TextView versionTextView = (TextView) win.findViewById(R.id.tv_version);
		versionTextView.setText("当前版本：" + getVersionName());
		View versionLayout = win.findViewById(R.id.rl_version);
		versionLayout.setOnClickListener(new NoOpClickListener(this));
		View exitLayout = win.findViewById(R.id.rl_exit_current_account);
		exitLayout.setOnClickListener(new LogoutClickListener(this));
		View closeLayout = win.findViewById(R.id.rl_close_app);
		closeLayout.setOnClickListener(new DismissAndExitListener(this, alertDialog));
	}
	
	/**
	 * The nickname dialog starts with the current label text and passes the field to
	 * RenameConfirmListener for confirmation.
	 */
	private void showEditNickDialog(){
		//构造对话框
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Setting an EditText as the view before show lets the dialog window take keyboard input,
		// which the et_msg field in the replacement layout needs.
		EditText et = new EditText(getApplicationContext());
		alertDialog.setView(et);
		
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.my_edit_dialog);
		final EditText editNick = (EditText) win.findViewById(R.id.et_msg);
		TextView tv_title = (TextView) win.findViewById(R.id.tv_title);
		tv_title.setText("修改昵称");
		editNick.setText(nickNameText.getText());
		
		View btn_ensure = win.findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new RenameConfirmListener(this, editNick, alertDialog));
		View btn_cancel = win.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new DismissDialogListener(this, alertDialog));
	}
	/**
	 * Same dialog layout as the nickname editor, filled with the current recording name and
	 * confirmed through SaveTitleListener.
	 */
	private void showEditFileNameDialog(){
		//构造对话框
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		EditText et = new EditText(getApplicationContext());
		alertDialog.setView(et);
		
		alertDialog.show();
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.my_edit_dialog);
		final EditText editName = (EditText) win.findViewById(R.id.et_msg);
		TextView tv_title = (TextView) win.findViewById(R.id.tv_title);
		tv_title.setText("修改文件名字");
		editName.setText(recordNameText.getText());
		
		View btn_ensure = win.findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new SaveTitleListener(this, editName, alertDialog));
		View btn_cancel = win.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new CancelDialogListener(this, alertDialog));
	}
	
	RecordTask recordTask;
	
	/**
	 * Clears avatar mode before the task runs, so AvatarUploadTask sends the recording metadata
	 * branch. The task uses the thread pool, so it does not wait behind serial tasks.
	 */
	private void startAvatarUpload(){
		isAvatarMode = false;
		if (uploadAvatarTask != null) {
			uploadAvatarTask.cancel(true);
		}
		uploadAvatarTask = new AvatarUploadTask();
		uploadAvatarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends 3, 2, 1, 0 one second apart with what 0. If isCancelled is seen first, it sends what 1
	 * with arg1 3 and returns.
	 */
	class CountdownThread extends Thread {
		Handler handler;
		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			// Four messages go out, so the count ends about 3 s after it starts.
			for (int i = 3; i >= 0; i--) {
				timerMessage = Message.obtain();
				timerMessage.what = 0;
				timerMessage.arg1 = i;
				if(isCancelled){
					timerMessage.arg1 = 3;
					timerMessage.what = 1;
					countdownHandler.sendMessage(timerMessage);
					return;
				}
				try {
					if(isCancelled){
						timerMessage.arg1 = 3;
						timerMessage.what = 1;
						countdownHandler.sendMessage(timerMessage);
						return;
					}
					countdownHandler.sendMessage(timerMessage);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			
			// Nothing is posted to this thread's looper, so it is quit first and the thread ends.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}

	}

	/**
	 * Counts one second per sleep only while not paused. Because it sleeps first, the first
	 * message is "00:00:01". Pause is checked once per second, so partial seconds are dropped.
	 * Formatting goes through the shared elapsedTime field, which the stop branch also reads.
	 */
	class TimerThread extends Thread {
		@Override
		public void run() {
			int second = 0;
			// Ends within about a second of stop or cancel clearing isTiming.
			while (isTiming) {
				SystemClock.sleep(1000);
				if(!isPaused){
					second++;
					Message msg = new Message();
					msg.what = 0;
					formatElapsedTime(second);
					msg.obj = elapsedTime;
					timerHandler.sendMessage(msg);
				}
					
			}
		}
	}

	/**
	 * Posts recordFile as one multipart part over a raw socket. The metadata is JSON appended to
	 * the filename after '@'. Content-Length is the header bytes plus the file length plus the
	 * closing boundary. Only the first response line is kept and returned; null means the request
	 * failed.
	 */
	public class UploadTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog = null;
		Socket socket;
		OutputStream outputStream;
		PrintStream printStream;
		private InputStream inputStream;
		private BufferedReader reader;
		@Override
		protected String doInBackground(String... params) {
			Log.e(TAG, "------------------------doInBackground-----------------" + "1");
			// With no file there is nothing to send, and a null result makes onPostExecute show
			// the retry toast.
			if(recordFile==null){
				Log.e(TAG, "------------------------doInBackground-----------------" + "2");
				return null;
			}else{
				Log.e(TAG, "------------------------doInBackground-----------------" + "3");
			}
			
			String result = null;
			// A random UUID boundary cannot plausibly appear in the uploaded bytes.
			String boundary = UUID.randomUUID().toString();
			Log.e(TAG, "------------------------doInBackground-----------------" + "4");

			long total = 0;
			long length = recordFile.length();
			try {
				Log.e(TAG, "------------------------doInBackground-----------------" + "5");
				URL url = new URL("http://upload.example:9090/UploadServlet/UploadServlet?");
				socket = new Socket(url.getHost(), url.getPort());
				// Read timeout of 1000 × 60 × 60 = 3,600,000 ms, which is one hour.
				socket.setSoTimeout(1000 * 60 * 60);
				socket.setKeepAlive(true);
				outputStream = socket.getOutputStream();
				printStream = new PrintStream(outputStream, true, "UTF-8");
				Log.e(TAG, "------------------------doInBackground-----------------" + "6");
				if (recordFile != null) {
					Log.e(TAG, "------------------------doInBackground-----------------" + "7");

					StringBuffer strBufSR = new StringBuffer();
					strBufSR.append("--");
					strBufSR.append(boundary);
					strBufSR.append("\r\n");
					System.out.println(recordFile.getName());

					JSONObject jo = new JSONObject();
					if(isAvatarMode){
						jo.put("NName", nickName);
						Log.e(TAG, "------------------------doInBackground-----------------" + "8");
						// In avatar mode only the nickname is sent, for example {"NName":"abc"};
						// recordings send ShowName, Star and TTime.
						strBufSR.append("Content-Disposition: form-data; name=\""
								+ "img" + "\";  filename=\"" + recordFile.getName() + "@" + jo.toString()
								+ "\"\r\n");
					}else{
						Log.e(TAG, "------------------------doInBackground-----------------" + "1");
						jo.put("ShowName", showName);
						Log.e(TAG, "----------------------------in upload ratingStar" + " = " + rating);
						jo.put("Star", rating + "");
						jo.put("TTime", elapsedTime);
						
						strBufSR.append("Content-Disposition: form-data; name=\""
								+ "img" + "\";   filename=\"" + recordFile.getName() + "@" + jo.toString()
								+ "\"\r\n");
					}
					strBufSR.append("Content-Type: application/octet-stream"
							+ "\r\n");
					strBufSR.append("\r\n");

					byte[] headBytes = strBufSR.toString().getBytes();
					byte[] endBytes = ("\r\n--" + boundary + "--\r\n")
							.getBytes("UTF-8");
					Log.e(TAG, "------------------------doInBackground-----------------" + "1");
					printStream.print("POST " + url.getPath() + " HTTP/1.1" + "\r\n");
					printStream
							.print("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application,application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*" + "\r\n");
					printStream.print("Accept-Language: zh-CN" + "\r\n");
					printStream.print("Content-Type: multipart/form-data; boundary=" + boundary + "\r\n");
					// For example, 150 header bytes, an 88244-byte file and a 44-byte end marker
					// ("\r\n--" + 36 UUID characters + "--\r\n") give a Content-Length of 88438.
					printStream.print("Content-Length: "
							+ String.valueOf(headBytes.length + recordFile.length() + endBytes.length) + "\r\n");
					printStream.print("Connection: Keep-Alive" + "\r\n");
					printStream.print("Host: " + url.getHost() + ":" + url.getPort() + "\r\n");
					printStream.print("\r\n");

					strBufSR.toString();
					outputStream.write(headBytes);
					inputStream = new FileInputStream(recordFile);

					// Chunks are capped at 256 KiB by available(). The loop ends when available()
					// reports 0 and read returns 0.
					int bytes = Math.min(inputStream.available(), 1024 * 256);
					byte[] buffer = new byte[bytes];
					int read = inputStream.read(buffer, 0, bytes);
					while (read > 0) {
						outputStream.write(buffer, 0, bytes);
						total += bytes;
						// For example, 262144 of 614400 bytes gives 26214400 / 614400 = 42
						// percent.
						int progress = (int) ((total * 100) / length);
						publishProgress(progress);
						bytes = Math.min(inputStream.available(), 1024 * 256);
						read = inputStream.read(buffer, 0, bytes);
					}
					Log.e(TAG, "------------------------doInBackground-----------------" + "1");
					StringBuffer sb = new StringBuffer();
					sb.append("--");
					sb.append(boundary);
					sb.append("--");
					sb.append("\r\n");
					byte[] bytes1 = sb.toString().getBytes();
					outputStream.write(endBytes);

					reader = new BufferedReader(new InputStreamReader(
							socket.getInputStream()));
					// Only the status line is read; onPostExecute compares it against "HTTP/1.1
					// 200 OK".
					result = reader.readLine();
					if (result != null && result.indexOf("200") == 0) {
						Log.e(TAG, "------------------------doInBackground-----------------" + "1");
					}
					Log.e(TAG, "request success");
					Log.e(TAG, "result : " + result);
				} else {
					Log.e(TAG, "request error");
					
				}
				
				publishProgress(100);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleanup runs whether or not the request failed, because the catches above only
			// print.
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (reader != null) {
					reader.close();
					reader = null;
				}
				if (printStream != null) {
					printStream.close();
					printStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RecordActivity.this);
			progressDialog.setMessage("正在上传...");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		/**
		 * A null result shows the background-upload toast. A 200 status line marks the stored row
		 * as uploaded (isUpload 0). Any non-null result clears recordFile and, outside avatar
		 * mode, opens the list screen.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 上传结束，处理返回值，将返回值打印
			try {
				progressDialog.dismiss();
				Log.e("in onPostExecute", "--------------------------------------------"
						+ "result" + " = " + result);
				
					if(result == null){
						Toast.makeText(RecordActivity.this,"未上传成功,将为您在WIFI环境下后台自动上传",Toast.LENGTH_SHORT).show();
					}else{
						if(result.indexOf("HTTP/1.1 200 OK") == 0){
							Toast.makeText(RecordActivity.this,"上传成功",Toast.LENGTH_LONG).show();
							
							//将分享状态置为0
							
							RecordInfo recordInfo = ZitherApplication.getInstance()
									.getRecordDao().queryByFileAndUser(fileName, userId);
							// The row is looked up by fileName and userId even when the uploaded
							// file was a portrait.
							if (recordInfo != null) {
								recordInfo.isUpload = 0; // 已分享
								ZitherApplication.getInstance().getRecordDao()
										.updateRecord(recordInfo);
							}
							
						}
						if (recordFile != null) {
							recordFile = null;
						}
						if(!isAvatarMode){
							Intent intent = new Intent(RecordActivity.this,
									RecordListActivity.class);
							RecordActivity.this.startActivity(intent);
						}
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Uploads a temporary copy in recordDir/temp, made from recordFile only if the copy does not
	 * already exist. The copy is deleted after any non-null result. The request format matches
	 * UploadTask.
	 */
	public class AvatarUploadTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog = null;
		Socket socket;
		OutputStream outputStream;
		PrintStream printStream;
		private InputStream inputStream;
		private BufferedReader reader;
		@Override
		protected String doInBackground(String... params) {
			if(recordFile==null){
				return null;
			}
			// The copy's name comes from fileBaseName, so recordings sharing a base name reuse an
			// existing copy.
			uploadFile = new File(recordDir+"/temp/"+fileBaseName+".wav");
			
			
			Log.e(TAG, "---1-----upload--------------" + "file" + " = " + recordFile.toString() + " size" + " = " + recordFile.length());
			Log.e(TAG, "---2-----upload--------------" + "toFile" + " = " + uploadFile.toString() + " size" + " = " + uploadFile.length());
			if(uploadFile==null){
				return null;
			}else{
				if(!uploadFile.exists()){
					FileCopyUtils.copyFile(recordFile, uploadFile, true);
				}
				
			}
			
			Log.e(TAG, "---3-----upload--------------" + "toFile" + " = " + uploadFile.toString() + " size" + " = " + uploadFile.length());
			new File(recordDir+"/temp/"+fileBaseName+".wav");
			
			Log.e(TAG, "---4-----upload--------------" + "toFile" + " = " + uploadFile.toString() + " size" + " = " + uploadFile.length());
			String result = null;
			String boundary = UUID.randomUUID().toString();

			long total = 0;
			// Progress is measured against the copy's length, not the original's.
			long length = uploadFile.length();
			try {
			
				URL url = new URL("http://upload.example:9090/UploadServlet/UploadServlet?");
				socket = new Socket(url.getHost(), url.getPort());
				socket.setSoTimeout(1000 * 60 * 60);
				socket.setKeepAlive(true);
				outputStream = socket.getOutputStream();
				printStream = new PrintStream(outputStream, true, "UTF-8");
				if (uploadFile != null) {

					StringBuffer strBufSR = new StringBuffer();
					strBufSR.append("--");
					strBufSR.append(boundary);
					strBufSR.append("\r\n");
					System.out.println(uploadFile.getName());

					JSONObject jo = new JSONObject();
					
					if(isAvatarMode){
						jo.put("NName", nickName);
						strBufSR.append("Content-Disposition: form-data; name=\""
								+ "img" + "\";  filename=\"" + uploadFile.getName() + "@" + jo.toString()
								+ "\"\r\n");
					}else{
						jo.put("ShowName", showName);
						Log.e(TAG, "----------------------------in upload ratingStar" + " = " + rating);
						jo.put("Star", rating + "");
						jo.put("TTime", elapsedTime);
						
						strBufSR.append("Content-Disposition: form-data; name=\""
								+ "img" + "\";   filename=\"" + uploadFile.getName() + "@" + jo.toString()
								+ "\"\r\n");
					}
					strBufSR.append("Content-Type: application/octet-stream"
							+ "\r\n");
					strBufSR.append("\r\n");

					byte[] headBytes = strBufSR.toString().getBytes();
					byte[] endBytes = ("\r\n--" + boundary + "--\r\n")
							.getBytes("UTF-8");
					printStream.print("POST " + url.getPath() + " HTTP/1.1" + "\r\n");
					printStream
							.print("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application,application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*" + "\r\n");
					printStream.print("Accept-Language: zh-CN" + "\r\n");
					printStream.print("Content-Type: multipart/form-data; boundary=" + boundary + "\r\n");
					printStream.print("Content-Length: "
							+ String.valueOf(headBytes.length + uploadFile.length() + endBytes.length) + "\r\n");
					printStream.print("Connection: Keep-Alive" + "\r\n");
					printStream.print("Host: " + url.getHost() + ":" + url.getPort() + "\r\n");
					printStream.print("\r\n");

					strBufSR.toString();
					outputStream.write(headBytes);
					inputStream = new FileInputStream(uploadFile);

					int bytes = Math.min(inputStream.available(), 1024 * 256);
					byte[] buffer = new byte[bytes];
					int read = inputStream.read(buffer, 0, bytes);
					while (read > 0) {
						outputStream.write(buffer, 0, bytes);
						total += bytes;
						int progress = (int) ((total * 100) / length);
						publishProgress(progress);
						bytes = Math.min(inputStream.available(), 1024 * 256);
						read = inputStream.read(buffer, 0, bytes);
					}
					StringBuffer sb = new StringBuffer();
					sb.append("--");
					sb.append(boundary);
					sb.append("--");
					sb.append("\r\n");
					byte[] bytes1 = sb.toString().getBytes();
					outputStream.write(endBytes);

					reader = new BufferedReader(new InputStreamReader(
							socket.getInputStream()));
					result = reader.readLine();
					if (result != null && result.indexOf("200") == 0) {
						Log.e(TAG, "request success");
					}
					Log.e(TAG, "result : " + result);
				} else {
					Log.e(TAG, "request error");
					
				}
				publishProgress(100);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (reader != null) {
					reader.close();
					reader = null;
				}
				if (printStream != null) {
					printStream.close();
					printStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
			
		}
		File uploadFile;

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RecordActivity.this);
			progressDialog.setMessage("正在上传...");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			progressDialog.setProgress(0);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 上传结束，处理返回值，将返回值打印
			try {
				progressDialog.dismiss();
				Log.e("in onPostExecute", "--------------------------------------------"
						+ "result" + " = " + result);
				
					// A null result keeps both the temporary copy and recordFile, so a later run
					// can reuse the copy.
					if(result == null){
						Toast.makeText(RecordActivity.this,"未上传成功,将为您在WIFI环境下后台自动上传",Toast.LENGTH_SHORT).show();
					}else{
						if(result.indexOf("HTTP/1.1 200 OK") == 0){
							Toast.makeText(RecordActivity.this,"上传成功",Toast.LENGTH_LONG).show();
							
							RecordInfo recordInfo = ZitherApplication.getInstance()
									.getRecordDao().queryByFileAndUser(fileName, userId);
							if (recordInfo != null) {
								recordInfo.isUpload = 0; // 已分享
								ZitherApplication.getInstance().getRecordDao()
										.updateRecord(recordInfo);
							}
						}
						// Removing the copy after any server reply lets a later upload copy the
						// file again.
						if(uploadFile.exists()){
							uploadFile.delete();
							uploadFile = null;
						}
						if (recordFile != null) {
							recordFile = null;
						}
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
