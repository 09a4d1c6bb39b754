/*
 * Runs playback as an unbound Android service. Callers drive it through startService intents built
 * by start, seek and stopPlyerService, and each start command toggles, resumes, restarts or seeks
 * the one NtMediaPlayer the service owns. Playback state lives in MediaManage.playstate:
 * onStartCommand reads it to choose the action, updates it afterwards, then broadcasts
 * MEDIA_CHANGED. A Timer task broadcasts MEDIA_PROGRESS once a second with position, duration,
 * downloaded time and volume. Ringing or active calls pause playback and mark it for resuming,
 * which happens on the next audio focus gain, while a permanent focus loss stops and releases the
 * player.
 */
package com.cytaren.app.control.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.notification.NotificationUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerService extends Service {

    /**
     * Broadcast action that ProgressTimer sends every second, with the extras pos, dur, down and
     * vol.
     */
    public static final String MEDIA_PROGRESS = "com.cytaren.app.MediaPlayerService.MEDIA_PROGRESS";
    /**
     * Broadcast action sent after each non-seek start command, once the play, pause or restart
     * step has run.
     */
    public static final String MEDIA_CHANGED = "com.cytaren.app.MediaPlayerService.MEDIA_CHANGED";
    /**
     * Static, so it is shared by every instance. When a new track starts, onStartCommand calls
     * playLocal for 1 and playOnline for 2; any other value starts nothing.
     */
    public static int type = 1;
    /**
     * Last values read by ProgressTimer while playing. They are rebroadcast unchanged while the
     * player is not playing, so listeners keep showing the held position.
     */
    public int down, cur, all;
    /**
     * stop() sets this to null, and onStartCommand builds a new one before each new track.
     */
    public NtMediaPlayer player;
    /**
     * setVolume keeps this within 0 to 100, and it is reported as the vol extra.
     */
    private int volume = 50;
    private YourApplicationPhoneStateListener phoneListener;
    private TelephonyManager telephonyManager;
    private Timer timer;
    private AudioManager mAudioManager;
    /**
     * Set when a call starts while playstate is 1. The next AUDIOFOCUS_GAIN resumes playback
     * through MediaManage.tplay and clears it.
     */
    private boolean mResumeAfterCall = false;

    @SuppressLint("NewApi")
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Regaining focus resumes playback only when a call interrupted
                            // playing audio; otherwise it changes nothing.
                            if (!mResumeAfterCall) {
                                break;
                            }
                            MediaManage.tplay();
                            mResumeAfterCall = false;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            try {
                                if (player != null) {
                                    // stop() releases and nulls the player, so resuming needs a
                                    // fresh start command that rebuilds it. Setting playstate to 0
                                    // routes that command to the new-track branch.
                                    stop();
                                    MediaManage.playstate = 0;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // A transient loss leaves playback as it is.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            break;
                        default:
                            break;
                    }
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.phoneListener = new YourApplicationPhoneStateListener();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state listening starts here, and onDestroy undoes it with LISTEN_NONE.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (player == null) player = new NtMediaPlayer();
        if (timer == null) {
            timer = new Timer();
            // The first tick comes after one second, then one every second until onDestroy cancels
            // the timer. The task runs on the Timer's own thread.
            timer.schedule(new ProgressTimer(), 1000, 1000);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        NotificationUtil.stopNotification();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        if (timer != null) {
            timer.cancel();
        }
        stop();
        if (null != mAudioManager) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Focus is requested on every start command, for both the music and the system stream,
            // with the same listener. The loss and gain handling above therefore applies to either
            // request.
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_SYSTEM,
                    AudioManager.AUDIOFOCUS_GAIN);
            // "seek" is a sentinel value in the url extra. Such intents skip the toggle logic and
            // the MEDIA_CHANGED broadcast. A seek applies only while playstate is 1, and the seek
            // extra is a percentage that is passed to seekPlayer.
            if (intent.getStringExtra("url").equals("seek")) {
                if (MediaManage.playstate == 1) {
                    int seek = intent.getIntExtra("seek", 0);
                    if (player != null) {
                        player.seekPlayer(seek);
                    }
                }
                return super.onStartCommand(intent, flags, startId);
            }
            // The same intent toggles playback: state 1 pauses and becomes 3, state 3 resumes and
            // becomes 1, states 0 and 2 start the url extra as a new track, and -1 stops.
            if (MediaManage.playstate == 1) {
                NotificationUtil.stopNotification();
                pause();
                MediaManage.playstate = 3;
            } else {
                // These play types run without a notification. Every other type shows the current
                // song's name and singer.
                if (MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_SEARCH
                        || MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_CAILING
                        || MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_XUANLING
                        || MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_QICAI) {
                    NotificationUtil.stopNotification();
                } else {
                    // 播放时通知栏显示当前歌曲
                    NotificationUtil.startNotification(this, MediaManage.playItem.musicname, MediaManage.playItem.singername);
                }
                if (MediaManage.playstate == 3) {
                    play();
                    MediaManage.playstate = 1;
                } else if (MediaManage.playstate == 0
                        || MediaManage.playstate == 2) {
                    // stop() ends and nulls any previous player, so a fresh NtMediaPlayer is built
                    // for the new track.
                    stop();
                    String url = intent.getStringExtra("url");
                    if (player == null) {
                        player = new NtMediaPlayer();
                    } else {
                        player.reset();
                    }
                    if (type == 1) {
                        // Marks the like status of the local track through editLikeStatus, unless
                        // the item type is 3.
                        if (MediaManage.playItem.type != 3) {
                            DatabaseUtil.editLikeStatus(CytarenApplication.getContext(), MediaManage.playItem.musiccode, 1);
                        }
                        // act must be set before playback, because sendlis reads its type and
                        // passes it to recordListen.
                        player.act = MediaManage.playItem;
                        player.playLocal(url, MediaManage.playItem.musiccode);
                    }
                    if (type == 2) {
                        player.act = MediaManage.playItem;
                        player.playOnline(url, MediaManage.playItem.musiccode);
                    }
                } else if (MediaManage.playstate == -1) {
                    stop();
                }
            }
            Context context = CytarenApplication.getContext();
            Intent intent2 = new Intent(MEDIA_CHANGED);
            context.sendBroadcast(intent2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the end record, releases native resources and drops the reference. Does nothing when
     * no player exists.
     */
    public void stop() {
        if (player != null) {
            player.stopPlayer();
            player.release();
            player = null;
        }
    }

    /**
     * Pauses playback and sends a pause record. The caller sets playstate.
     */
    public void pause() {
        try {
            if (player != null) {
                player.pause();
                player.pauserecord();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resumes from the paused position and sends a play record.
     */
    public void play() {
        try {
            if (player != null) {
                player.start();
                player.playrecord();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clamps the value to 0..100 and scales it to MediaPlayer's 0.0 to 1.0 range for both
     * channels. For example, 150 becomes 100 and then 1.0f, -5 becomes 0 and then 0.0f, and 37
     * becomes 0.37f.
     */
    public void setVolume(int v) {
        volume = v;
        if (volume <= 0) volume = 0;
        if (volume >= 100) volume = 100;
        float vo = ((float) (volume)) / 100;
        player.setVolume(vo, vo);
    }

    /**
     * Each call delivers a new intent to onStartCommand. Calling this while playstate is 1
     * therefore pauses playback instead of switching tracks.
     */
    public static void start(String url) {
        Intent it = new Intent(CytarenApplication.getContext(), MediaPlayerService.class);
        it.putExtra("url", url);
        CytarenApplication.getContext().startService(it);
    }

    /**
     * process is a percentage of the track length, and it takes effect only while playstate is 1.
     */
    public static void seek(int process) {
        Intent it = new Intent(CytarenApplication.getContext(), MediaPlayerService.class);
        it.putExtra("url", "seek");
        it.putExtra("seek", process);
        CytarenApplication.getContext().startService(it);
    }

    /**
     * Stopping the service runs onDestroy, which stops listening for calls, cancels the timer,
     * releases the player and abandons focus.
     */
    public static void stopPlyerService() {
        Intent it = new Intent(CytarenApplication.getContext(), MediaPlayerService.class);
        CytarenApplication.getContext().stopService(it);
    }

    private class ProgressTimer extends TimerTask {
        @Override
        public void run() {
            // Nothing is broadcast before the first player exists or after stop() nulls it.
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        Context context = CytarenApplication.getContext();
                        Intent it = new Intent(MEDIA_PROGRESS);
                        MediaPlayerService.this.cur = player.getCurrentPosition();
                        all = player.getDuration();
                        down = player.downtime;
                        it.putExtra("pos", player.getCurrentPosition());
                        it.putExtra("dur", player.getDuration());
                        it.putExtra("down", player.downtime);
                        it.putExtra("vol", volume);
                        //判断播放时间是否大于20秒
                        if ((MediaPlayerService.this.cur / 1000) > 20) {
                            // Integer division puts the threshold at 21,000 ms: 20,999 gives 20
                            // and 21,000 gives 21. sendlis is called on every later tick, but it
                            // reports only once per player.
                            player.sendlis();
                        }
                        context.sendBroadcast(it);
                    } else {
                        // While paused or not yet playing, the cached values from the last playing
                        // tick are sent. A new player therefore shows the previous track's numbers
                        // until it starts playing.
                        Context context = CytarenApplication.getContext();
                        Intent it = new Intent(MEDIA_PROGRESS);
                        it.putExtra("pos", MediaPlayerService.this.cur);
                        it.putExtra("dur", MediaPlayerService.this.all);
                        it.putExtra("down", MediaPlayerService.this.down);
                        it.putExtra("vol", volume);
                        context.sendBroadcast(it);
                    }
                } catch (Exception ex) {
                    // Any exception is printed, and that tick's broadcast is skipped.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Ringing and off-hook both pause through MediaManage.tpause. The OR keeps an earlier true
     * value, so a ringing call followed by off-hook still resumes later, even though playstate is
     * no longer 1 by then. The idle state is ignored, and resuming waits for audio focus.
     */
    public class YourApplicationPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    mResumeAfterCall = (MediaManage.playstate == 1)
                            || mResumeAfterCall;
                    MediaManage.tpause();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mResumeAfterCall = (MediaManage.playstate == 1)
                            || mResumeAfterCall;
                    MediaManage.tpause();
                    break;
            }
        }
    }
}
