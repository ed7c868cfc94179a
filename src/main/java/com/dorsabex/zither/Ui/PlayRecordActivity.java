/*
 * Plays back the current user's recordings one at a time, with play/pause, previous, next, seek,
 * back and share controls. onCreate loads the record list for the userId in shared preferences and
 * takes the start index from the intent. togglePlayback, playPrevious and playNext refresh
 * fileAbsolutePath and hand a new PlayTask to the static single-thread fileExecutor, which builds,
 * prepares and starts the shared mediaPlayer. Playback state lives in mediaPlayer, playEnabled and
 * paused, which the click handlers, the call listener and the SMS observer all read and change.
 * onStop pauses playback and cancels the task, and onDestroy releases the player.
 */
package com.dorsabex.zither.Ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsabex.zither.R;
import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.dorsabex.zither.YouMengShare.YouMengShare;
import com.dorsabex.zither.bean.RecordInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 录音播放控制界面
 */
public class PlayRecordActivity extends Activity {
    /**
     * Tag用于输出日志
     */
    private final String TAG = "PlayRecordActivity";

    /**
     * 录音播放器
     */
    MediaPlayer mediaPlayer;


    /**
     * A new observer is made on every onResume after the old one is unregistered, and it is
     * unregistered again in onStop, so at most one is registered at a time.
     */
    private SmsObserver smsObserver;
    /**
     * Made at construction so that onCreate registers and onDestroy unregisters the same instance.
     */
    private CallStateListener callStateListener = new CallStateListener();
    private File file;
    private int sampleRate = 44100;
    private int channels = 2;
    private int bitsPerSample = 2;
    /**
     * 音频播放位置，初始化为列表的第一个
     */
    private int currentPosition = 0;
    /**
     * 播放状态控制标志
     */
    boolean playEnabled = true;
    /**
     * 播放暂停状态控制标志
     */
    boolean paused = false;
    /**
     * 当前位置音频文件路径
     */
    private String currentFilePath;
    /**
     * 录音记录列表
     */
    private ArrayList<RecordInfo> recordList = null;
    /**
     * recordList中当前录音文件的绝对路径
     */
    String fileAbsolutePath;
    /**
     * 音频文件播放计时控制句柄
     */
    Handler playHandler;
    boolean autoPlay = true;
    /**
     * 从recordList中获取的音频文件时长，格式为时:分:秒
     */
    private String recordTime;
    /**
     * 音频文件名称
     */
    private String recordName;

    /**
     * 音频文件ID
     */
    private int recordId;
    /**
     * 音频文件已播放时长
     */
    int progress = 0;
    /**
     * 时间轴更新器
     */
    Runnable progressUpdater;
    /**
     * 音频文件总时长，由recordTime计算得到
     */
    int totalSeconds = 0;
    /**
     * 已播放时间显示控件
     */
    TextView progressView;
    /**
     * 时间轴控制控件
     */
    SeekBar seekBar;
    /**
     * 音频播放与暂停按钮
     */
    ImageView playButton;
    /**
     * 播放上一首（前一曲）按钮
     */
    private ImageView preButton;
    /**
     * 播放下一首（后一曲）按钮
     */
    private ImageView nextButton;
    /**
     * 音频文件名显示控件
     */
    private TextView recordNameView;
    /**
     * 音频文件时长显示控件
     */
    private TextView recordTimeView;
    /**
     * 回退按钮
     */
    private RelativeLayout backLayout;
    /**
     * 分享按钮
     */
    private Button shareButton;
    private Handler progressHandler;
    /**
     * The one outstanding player task. Each new task cancels the previous one before it is queued,
     * and onStop and onDestroy cancel it too.
     */
    private PlayTask playTask;
    /**
     * Sent what 0 with a formatted time string when playback is reset at either end of the list.
     */
    Handler timeHandler;
    /**
     * 友盟分享功能实体类
     */
    private YouMengShare shareHelper;

    private static final int MAX_RECORD_COUNT = 9;
    private static ExecutorService networkExecutor = null;
    /**
     * Static and single-threaded, so every PlayTask from any instance runs one after another in
     * submission order, and two tasks never prepare players at the same time.
     */
    private static ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
    private static ExecutorService backgroundExecutor = null;
    private Uri smsUri;

    /**
     * The Handlers are built here, on the thread that creates the activity. A Handler made without
     * arguments binds to that thread's looper, so posts and messages come back to it.
     */
    public PlayRecordActivity() {
        this.smsUri = Uri.parse("content://sms/");
        this.handler = new PlayRecordHandler(this);
        this.playHandler = new Handler();
        progressUpdater = new PlaybackProgressRunnable(this);
        progressHandler = new ProgressHandler(this);
        timeHandler = new TimeHandler(this);
    }

    /**
     * Passed to SmsObserver, whose onChange is then delivered on this handler's thread.
     */
    public Handler handler;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playing);
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Defaults to 0 and must be a valid index into recordList. The get calls below throw when
        // it is out of range or the list is empty.
        currentPosition = getIntent().getIntExtra("position", 0);
        // The user id defaults to an empty string and decides which records are loaded.
        String userId = (String)SharedPrefsUtils.loadValue(getApplicationContext(), "userId", "");
        recordList = ZitherApplication.getInstance().getRecordDao().queryByUserId(userId);
        recordId = recordList.get(currentPosition).id;
        recordName = recordList.get(currentPosition).showName;
        Log.e(TAG, "--------------------------recordList size = " + recordList.size() + " currentPosition = " + currentPosition);
        // initViews reads recordList and currentPosition, so it must run after both are set.
        initViews();
        shareHelper = new YouMengShare(this, this);
        shareHelper.init();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onRestart()
    {
        super.onRestart();
    }

    protected void onResume()
    {
        super.onResume();
        // Dims the previous button at the first record and the next button at the last. With a
        // single record only the first branch runs, so the next button keeps its normal image.
        if (currentPosition == 0) {
            preButton.setImageResource(R.drawable.pre_select);
        } else if (currentPosition == recordList.size() - 1) {
            nextButton.setImageResource(R.drawable.next_select);
        }
        ContentResolver contentResolver = getContentResolver();
        // The old observer is dropped first so repeated resumes don't stack registrations. The
        // true argument also reports changes under child URIs of smsUri.
        if (smsObserver != null) {
            contentResolver.unregisterContentObserver(smsObserver);
        }
        smsObserver = new SmsObserver(this, handler);
        contentResolver.registerContentObserver(smsUri, true, smsObserver);
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onStop()
    {
        super.onStop();
        // Pausing rather than stopping keeps the playback position, so a later press of play can
        // continue with start().
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying()))
        {
            mediaPlayer.pause();
            paused = true;
            playButton.setImageResource(R.drawable.play);
        }
        // Cancels a task that has not finished. A cancelled AsyncTask skips onPostExecute, so no
        // failure toast is shown for it.
        if(playTask != null) {
            playTask.cancel(true);
        }
        ContentResolver contentResolver = getContentResolver();
        contentResolver.unregisterContentObserver(smsObserver);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // The field is nulled after release so later null checks see that there is no player.
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(playTask != null) {
            playTask.cancel(true);
        }
    }

    /**
    * 初始化播放界面，设置各项UI控件相应函数，播放界面有六个功能点：音频的播放与暂停，播放上一首，播放下一首，返回，分享录音，拖动时间轴播放相应位置。
    */
    private void initViews() {
        playButton = (ImageView) findViewById(R.id.iv_play);
        preButton = (ImageView) findViewById(R.id.iv_pre);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        progressView = (TextView) findViewById(R.id.tv_record_time_progress);
        recordNameView = (TextView) findViewById(R.id.tv_record_name);
        recordTimeView = (TextView) findViewById(R.id.tv_record_time);
        if (recordList != null) {
            recordNameView.setText(recordList.get(currentPosition).showName);
            recordTimeView.setText(recordList.get(currentPosition).recordTime);
        }
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        shareButton = (Button) findViewById(R.id.btn_share);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // All five controls get their own instance of the same ControlClickListener, which
        // dispatches on the view id.
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        playButton.setOnClickListener(new ControlClickListener());
        preButton.setOnClickListener(new ControlClickListener());
        nextButton.setOnClickListener(new ControlClickListener());
        backLayout.setOnClickListener(new ControlClickListener());
        shareButton.setOnClickListener(new ControlClickListener());
    }

    /**
    * 解析音频文件时长，将00:00:00的时间格式解析为以秒为单位的整型数据。
    */

    private void parseRecordDuration () {
        recordTime = recordList.get(currentPosition).recordTime;
        // Expects exactly hours:minutes:seconds. For example, "01:02:05" gives 1*3600 + 2*60 + 5 =
        // 3725. With fewer than three fields the log line below throws
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        String[] t =recordTime.split(":");
        Log.e(TAG, "-------------------------------------recordTime = " + recordTime);
        Log.e(TAG, "------------------------------t[0] = " + t[0] + " t[1] = " + t[1] + " t[2] = " + t[2]);
        totalSeconds = Integer.parseInt(t[0]) * 60 * 60 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /**
     * 播放或暂停录音，按钮为播放状态下即启动播放，否则执行暂停操作。
     */
    private void togglePlayback () {
        // playEnabled true means the button offers play. Trace from a fresh screen: the first
        // press finds no player, sets playEnabled false and queues a PlayTask. The second press
        // flips it back to true and pauses the playing player. The third press finds a paused
        // player, so it calls start() and reposts progressUpdater.
        if (playEnabled) {
            playEnabled = false;
            // Path, id and totalSeconds are refreshed from the current index before any task is
            // queued, because PlayTask reads fileAbsolutePath only when it runs.
            fileAbsolutePath = recordList.get(currentPosition).absoluteName;
            recordId = recordList.get(currentPosition).id;
            parseRecordDuration();
            playButton.setImageResource(R.drawable.pause);
            if (mediaPlayer != null) {
                if (paused) {
                    Log.e(TAG, "----------------playMusic----------------restart play");
                    mediaPlayer.start();
                    paused = false;
                    // Reposts progressUpdater so elapsed-time updates carry on after the resume.
                    playHandler.post(progressUpdater);
                } else {
                    if(mediaPlayer.isPlaying()) {
                        paused = true;
                        playButton.setImageResource(R.drawable.play);
                        mediaPlayer.pause();
                    }
                }
            } else {
                Log.e(TAG, "----------------playMusic----------------start play");
                paused = false;
                // Only the newest task should build a player, so any older one is cancelled first.
                if(playTask != null) {
                    playTask.cancel(true);
                }
                playTask = new PlayTask();
                playTask.executeOnExecutor(fileExecutor);
                Log.e(TAG, "----------------playMusic----------------playing");
            }
        } else {
            playEnabled = true;
            playButton.setImageResource(R.drawable.play);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.e(TAG, "----------------playMusic----------------start pause");
                paused = true;
                mediaPlayer.pause();
                Log.e(TAG, "----------------playMusic----------------pause");
            } else if (mediaPlayer != null) {
                Log.e(TAG, "----------------playMusic----------------restart play");
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause);
                paused = false;
                playHandler.post(progressUpdater);
            }
        }
    }

    /**
    * 播放上一首歌，更新UI并且若到了第一首则改变界面UI
    */

    private void playPrevious () {

        // There is no earlier record at index 0. The player is torn down, the seek bar and time
        // display return to zero, and playEnabled is set to true so the next play press builds a
        // fresh PlayTask for this same record.
        if(currentPosition == 0) {
            if (mediaPlayer != null) {
                // Queued updater runs are removed before release so none of them runs after the
                // player is gone.
                if (progressUpdater != null) {
                    playHandler.removeCallbacks(progressUpdater);
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

            }
            seekBar.setProgress(0);
            Message progressMessage = new Message();
            progressMessage.what = 0;
            progressMessage.obj = formatTime(0);
            timeHandler.sendMessage(progressMessage);
            playButton.setImageResource(R.drawable.play);
            preButton.setImageResource(R.drawable.pre_select);
            playEnabled = true;
        } else {
            // Stepping back always leaves at least one later record, so the next button is always
            // re-enabled. The previous button is dimmed only on arriving at index 0.
            currentPosition--;
            if (currentPosition == 0) {
                preButton.setImageResource(R.drawable.pre_select);
            } else {
                preButton.setImageResource(R.drawable.selector_for_pre_button);
            }
            nextButton.setImageResource(R.drawable.selector_for_next_button);

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // PlayTask.doInBackground always stops and releases any existing mediaPlayer and
            // builds its own, so this player is replaced when the task runs.
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                paused = false;
                if (progressUpdater != null) {
                    playHandler.removeCallbacks(progressUpdater);
                }
            } else {
                paused = false;
                if (progressUpdater != null) {
                    playHandler.removeCallbacks(progressUpdater);
                }
            }
            // Labels and every field the task depends on are refreshed before the task is queued.
            recordNameView.setText(recordList.get(currentPosition).showName);
            recordTimeView.setText(recordList.get(currentPosition).recordTime);

            currentFilePath = recordList.get(currentPosition).absoluteName;
            recordId = recordList.get(currentPosition).id;
            parseRecordDuration();
            fileAbsolutePath = recordList.get(currentPosition).absoluteName;
            recordName = recordList.get(currentPosition).showName;
            playButton.setImageResource(R.drawable.pause);
            if(playTask != null) {
                playTask.cancel(true);
            }
            playTask = new PlayTask();
            playTask.executeOnExecutor(fileExecutor);
        }
    }

    /**
    * 播放下一首，更新UI，如果播到最后一首则改变播放按钮ui。
    */
    private void playNext () {
        // The last index has nothing after it, and for a one-item list that is also index 0. The
        // player is torn down and the screen reset the same way as in playPrevious, leaving
        // playEnabled true.
        if(currentPosition == (recordList.size() - 1)) {
            if (mediaPlayer != null) {
                if (progressUpdater != null) {
                    playHandler.removeCallbacks(progressUpdater);
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

            }
            seekBar.setProgress(0);
            Message progressMessage = new Message();
            progressMessage.what = 0;
            progressMessage.obj = formatTime(0);
            timeHandler.sendMessage(progressMessage);
            playButton.setImageResource(R.drawable.play);
            nextButton.setImageResource(R.drawable.next_select);
            playEnabled = true;
        } else {
            currentPosition++;
            // For example, with 5 records, moving from index 3 to 4 dims the next button. The
            // previous button is always re-enabled, since a step forward leaves an earlier record.
            if (currentPosition == recordList.size() - 1) {
                nextButton.setImageResource(R.drawable.next_select);
            } else {
                nextButton.setImageResource(R.drawable.selector_for_next_button);
            }
            preButton.setImageResource(R.drawable.selector_for_pre_button);

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                paused = false;
                if (progressUpdater != null) {
                    playHandler.removeCallbacks(progressUpdater);
                }
            } else {
                paused = false;
                if (progressUpdater != null) {
                    playHandler.removeCallbacks(progressUpdater);
                }
            }
            recordNameView.setText(recordList.get(currentPosition).showName);
            recordTimeView.setText(recordList.get(currentPosition).recordTime);

            Log.e("in onclick", "next------------------currentPosition = " + currentPosition);
            recordId = recordList.get(currentPosition).id;
            recordName = recordList.get(currentPosition).showName;
            currentFilePath = recordList.get(currentPosition).absoluteName;
            // fileAbsolutePath must hold the new path before the task below is queued.
            fileAbsolutePath = recordList.get(currentPosition).absoluteName;
            parseRecordDuration();
            playButton.setImageResource(R.drawable.pause);
            if(playTask != null) {
                playTask.cancel(true);
            }
            playTask = new PlayTask();
            playTask.executeOnExecutor(fileExecutor);
        }
    }

    /**
    * 将以秒为单位的时长转换为00:00:00的可读格式，便于界面显示。
    * @param seconds 秒
    */
    final String formatTime(int seconds)
    {
        String result;
        // Each field is zero-padded to two digits. For example, 3725 gives hours 1 -> "01",
        // minutes 3725/60 = 62 and 62 % 60 = 2 -> ":02", seconds 5 -> ":05", so the result is
        // "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
        int hours = seconds / 3600;
        if (hours < 10)
        {
            result = "0" + hours;
        }
        else
        {
            result = hours + "";
        }

        int minutes = seconds / 60 % 60;
        if (minutes < 10) {
            result += ":0" + minutes;
        } else {
            result += ":" + minutes;
        }
        int secs = seconds % 60;
        if (secs < 10)
        {
            result += ":0" + secs;
        }
        else
        {
            result += ":" + secs;
        }
        return result;
    }

    /**
    * 电话来电拦截器，用于电话来电时暂停播放
     */
    class CallStateListener extends PhoneStateListener
    {
        CallStateListener()
        {
        }

        /**
         * Only CALL_STATE_RINGING acts: a playing player is paused and the play icon shown. Idle
         * and off-hook states change nothing, so playback does not resume by itself after the
         * call.
         */
        public void onCallStateChanged(int state, String incomingNumber)
        {
            switch (state)
            {
                case TelephonyManager.CALL_STATE_RINGING:
                    if ((mediaPlayer != null) && (mediaPlayer.isPlaying()))
                    {
                        mediaPlayer.pause();
                        paused = true;
                        playButton.setImageResource(R.drawable.play);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 按钮点击处理器
     */
    private final class ControlClickListener implements View.OnClickListener
    {
        private ControlClickListener()
        {
        }

        public void onClick(View view)
        {
            // Every button, back included, does nothing while RecordListActivity's static
            // recordList is null. This checks that field, not this activity's own list.
            if (RecordListActivity.recordList != null) {
                switch (view.getId()) {
                    case R.id.iv_play:
                        togglePlayback();
                        return;
                    case R.id.iv_pre:
                        playPrevious();
                        return;
                    case R.id.iv_next:
                        playNext();
                        return;
                    case R.id.rl_back:
                        finish();
                        return;
                    case R.id.btn_share:
                        // An isUpload of 0 shares with the record's stored fileName and display
                        // name. Any other value shows only the long toast.
                        if (recordList.get(currentPosition).isUpload == 0) {
                            shareHelper.share(recordList.get(currentPosition).fileName, recordName);
                        } else {
                            Toast.makeText(getApplicationContext(), "暂无法分享未上传文件，后台自动上传后可分享", Toast.LENGTH_LONG).show();
                        }
                }
            }
            return;
        }

    }

    /**
     * 时间轴拖动监听器，拖动时跳转到对应的播放位置。
     */
    private final class SeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags seek, so progress set by the activity itself doesn't move the
            // player. Progress is in milliseconds, because PlayTask sets the bar's max to
            // getDuration().
            if (fromUser) {
                Log.e(TAG, "onProgressChanged----1----------progress" + progress);
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    Log.e(TAG, "onProgressChanged-----2---------progress" + progress);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar bar){

        }

        public void onStopTrackingTouch(SeekBar bar){

        }
    }

    /**
     * 在后台线程中准备并播放当前录音文件。
     */
    class PlayTask extends AsyncTask<Void, Void, Void> {
        /**
         * The outer activity, used as the Toast context in onPostExecute.
         */
        final PlayRecordActivity activity = PlayRecordActivity.this;
        /**
         * Set only once start() returns. onPostExecute uses it to tell success apart from any
         * caught exception.
         */
        private boolean started;

        protected void onPreExecute() {
        }

        /**
         * Runs on fileExecutor's thread. It discards any existing player, then builds, prepares
         * and starts a new one from fileAbsolutePath, so the blocking prepare() ties up only this
         * worker.
         */
        protected Void doInBackground(Void... params) {
            Log.e(TAG, "-----------------1----------------in doInBackground");
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!fileAbsolutePath=" + fileAbsolutePath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Log.e(TAG, "##############fileAbsolutePath" + fileAbsolutePath);
                mediaPlayer.setDataSource(fileAbsolutePath);
                mediaPlayer.prepare();
                Log.e(TAG, "-------------------------------------------------------kai shi bo fang");
                mediaPlayer.start();
                started = true;
                // Setting the max to the duration in milliseconds makes the seek bar's progress
                // the same unit that seekTo expects.
                seekBar.setMax(mediaPlayer.getDuration());
                 playHandler.post(progressUpdater);
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Not called for a cancelled task. On failure it releases any half-built player and
         * restores the play state, so the next press retries with a new task.
         */
        protected void onPostExecute(Void result) {
            if (!started) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playEnabled = true;
                playButton.setImageResource(R.drawable.play);
                Toast.makeText(activity, "播放失败", Toast.LENGTH_SHORT).show();
            }
        }

        public PlayTask() {
        }
    }

    /**
     * 短信接收监听器，用于接收短信时暂停播放音频文件。
     */
    class SmsObserver extends ContentObserver{

        /**
         * The context is not kept. The handler decides which thread onChange runs on.
         */
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.e(TAG, "------------------------------------------duan xin lai le");
            // Any change under the SMS URI pauses a playing player, the same way an incoming call
            // does.
            if ((mediaPlayer != null) && (mediaPlayer.isPlaying()))
            {
                paused = true;
                playButton.setImageResource(R.drawable.play);
                mediaPlayer.pause();
            }
        }
    }

}
