/*
 * Extends MediaPlayer to play a track either from a local file or progressively from a temporary
 * file that DownLoadMusic fills. It also sends begin, play, pause and end records plus a one-time
 * listen record. playLocal prepares at once. playOnline starts OnLinePlayThread, which waits for
 * 200000 bytes, estimates the length from the bitrate and size, then prepares the growing file.
 * Once prepared, preListener starts playback and, for online tracks, a polling loop: it pauses
 * when playback nears the downloaded point, resumes when the download pulls ahead, and at full
 * download copies liked songs into the music folder. Failures and completion hand control back to
 * MediaManage.start.
 */
package com.cytaren.app.control.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.util.FileUtil;
import com.cytaren.app.model.util.GlobalReqUtil;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.exceptions.CannotReadException;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NtMediaPlayer extends MediaPlayer {
    /**
     * Holds temp/<mid>.mp3 under the save path. The downloader writes this file and the player
     * reads it while it grows.
     */
    private String onlineTempPath;//在线播放临时路径
    private DownLoadMusic downLoad;
    /**
     * getTime returns this as the online position when the player reports position 0.
     */
    public int righttime;
    /**
     * Milliseconds of audio available. For local tracks this is the full duration; for online
     * tracks it is the downloaded share of alltime, updated every second.
     */
    public int downtime;
    /**
     * Estimated length of an online track in milliseconds, set by OnLinePlayThread.
     */
    public int alltime;
    /**
     * Set once the listen record is sent, or straight away for item types 3 and 5, so sendlis
     * reports at most once per player.
     */
    public boolean isListened = false;
    /**
     * True only when onPreparedThread paused playback to wait for data. The loop never resumes a
     * pause the user made.
     */
    public boolean isPause = false;
    /**
     * isDone means the whole file is available: seeking is then allowed and the polling loop ends.
     * isDestroy is set by stopPlayer and also ends that loop.
     */
    public boolean isDone = false, isDownFinish = false, isDestroy = false;
    public int volume = 50;
    public ActivityInfo act;
    OnLinePlayThread onlinePlayThread = null;
    public String mid = "";
    /**
     * 1 for local and 2 for online, depending on which play method ran last. seekPlayer, getTime
     * and the prepared listener branch on this value.
     */
    private int type;

    public NtMediaPlayer() {
        super();
        onlineTempPath = "";
    }

    /**
     * Prepares synchronously, so a missing file or removed storage fails here and shows a toast.
     * Playback begins only when preListener runs. A failure is counted when mid matches
     * MediaManage.lastFailCode, but unlike playOnline this method does not move on to another
     * track.
     */
    public void playLocal(String url, String curmid) {
        try {
            type = 1;
            mid = curmid;
            isDone = true;
            this.setOnPreparedListener(preListener);
            this.setOnCompletionListener(compListener);
            setDataSource(url);
            prepare();
            MediaManage.playstate = 1;
            // A local file is complete, so the downloaded time equals the full duration.
            downtime = getDuration();

            int userid = 0;
            // userid is 0 when no user is signed in. stopPlayer, playrecord and pauserecord build
            // the same record shape, differing only in state.
            if (Constants.userInfo != null)
                userid = Constants.userInfo.sid;
            //歌曲播放数据上报 开始
            JSONObject object = new JSONObject();
            try {
                object.put("musiccode", mid);
                object.put("userid", userid);
                object.put("state", "begin");
                object.put("time", System.currentTimeMillis());
                GlobalReqUtil.record(0, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Toast.makeText(CytarenApplication.getContext(), "SD卡被拔出或该资源不存在", Toast.LENGTH_SHORT).show();

            if (MediaManage.lastFailCode.equals(mid)) {
                MediaManage.lastFailCount = MediaManage.lastFailCount + 1;
            }
        }
    }

    /**
     * Sets playstate to 2 while the file is fetched, and OnLinePlayThread sets it to 1 once the
     * partial file is prepared. The begin record is sent before any storage check, so even a
     * failed start records a begin.
     */
    public void playOnline(String url, String curmid) {
        mid = curmid;//记住当前曲目Code
        type = 2;
        MediaManage.playstate = 2;

        isDone = false;
        isDestroy = false;

        int userid = 0;
        if (Constants.userInfo != null)
            userid = Constants.userInfo.sid;
        //歌曲播放数据上报 开始
        JSONObject object = new JSONObject();
        try {
            object.put("musiccode", mid);
            object.put("userid", userid);
            object.put("state", "begin");
            object.put("time", System.currentTimeMillis());
            GlobalReqUtil.record(0, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // 首先检测SD卡是否存在
            String path = FileUtil.getSavePath(false);
            // A null save path leads only to a toast: nothing downloads, and playstate stays 2.
            if (path != null) {
                File tempDir = new File(path + "temp");
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                } else {
                    // Emptying the temp folder leaves only the current track's partial file there.
                    FileUtil.delAllFile(path + "temp");
                }
                File musicDir = new File(path + "music");
                if (!musicDir.exists()) {
                    musicDir.mkdirs();
                }
                onlineTempPath = path + "temp/" + mid + ".mp3";
                // One DownLoadMusic per player, reused on later calls with a new URL and file. It
                // reports failures to handler.
                if (downLoad == null) {
                    downLoad = new DownLoadMusic(handler, new URL(url), new File(onlineTempPath));
                } else {
                    downLoad.setData(new URL(url), new File(onlineTempPath));
                }
                // Only one waiting thread runs per player. stopPlayer clears it, so the next
                // playOnline starts a new one.
                if (onlinePlayThread == null) {
                    onlinePlayThread = new OnLinePlayThread();
                    onlinePlayThread.start();
                }
            } else {
                Toast.makeText(CytarenApplication.getContext(), "无法缓存歌曲", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (MediaManage.lastFailCode.equals(mid)) {
                MediaManage.lastFailCount = MediaManage.lastFailCount + 1;
            }
            // A malformed URL or a file error counts as a failure and asks MediaManage to start
            // again.
            MediaManage.start();
        }
    }

    /**
     * process is a percentage: 25 on a 240,000 ms track seeks to 60,000 ms. Nothing happens unless
     * the player is playing, and online tracks can seek only once the download is complete.
     */
    public void seekPlayer(int process) {
        if (isPlaying()) {
            if (type == 1) {
                seekTo((int) (process * 1.0 / 100 * getDuration()));
            } else if (type == 2) {
                if (isDone) {
                    seekTo((int) (process * 1.0 / 100 * getDuration()));
                } else {
                    Toast.makeText(CytarenApplication.getContext(), "下载完成才可拖动", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private int getBitrate(String path) {
        AudioFile f = null;
        File fileName = new File(path);
        try {
            f = AudioFileIO.read(fileName);
        } catch (CannotReadException e1) {
            e1.printStackTrace();
        }
        // An unreadable header gives 0, which the caller turns into 128.
        return f == null ? 0 : f.getBitrate();
    }

    /**
     * Sends the end record, then marks the player destroyed so the polling loop and the waiting
     * thread exit at their next check. The completion listener is removed before stop(), so
     * compListener gets no further callback from this track. The download is then cancelled and
     * its count reset.
     */
    public void stopPlayer() {

        int userid = 0;
        if (Constants.userInfo != null)
            userid = Constants.userInfo.sid;
        //歌曲播放数据上报 结束
        JSONObject object = new JSONObject();
        try {
            object.put("musiccode", mid);
            object.put("userid", userid);
            object.put("state", "end");
            object.put("time", System.currentTimeMillis());
            GlobalReqUtil.record(0, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isDownFinish = false;
        isDestroy = true;
        if (onlinePlayThread != null) {
            onlinePlayThread.isThreadDone = true;
            onlinePlayThread = null;
        }
        setOnCompletionListener(null);
        stop();

        if (downLoad != null) {
            downLoad.cancel();
            downLoad.setDownloaded(0);
        }
    }

    /**
     * Created on the thread that builds the player, so failure messages sent from background
     * threads are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.what) {
                    // DownLoadMusic and OnLinePlayThread send this. The case counts a failure for a
                    // matching track, then calls MediaManage.start().
                    case DownLoadMusic.DOWNLOAD_FAILED:
                        if (MediaManage.lastFailCode.equals(mid)) {
                            MediaManage.lastFailCount = MediaManage.lastFailCount + 1;
                        }
                        MediaManage.start();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Starts playback for both types. For online tracks it also runs the polling loop on a
     * separate thread, because that loop sleeps between checks.
     */
    private OnPreparedListener preListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (type == 2) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            onPreparedThread();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            mp.start();
        }
    };
    /**
     * Ends the finished track, clears MediaManage's url index and item, sets playstate to 0 and
     * asks MediaManage to start the next track.
     */
    public MediaPlayer.OnCompletionListener compListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                NtMediaPlayer.this.stopPlayer();
                MediaManage.urlIndex = -1;
                MediaManage.urlItem = "";
                MediaManage.playstate = 0;
                MediaManage.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    class OnLinePlayThread extends Thread {
        /**
         * stopPlayer sets this to end the wait early, and run() clears it when it begins.
         */
        public boolean isThreadDone = false;

        public void run() {
            isThreadDone = false;

            try {
                // Polls once a second until 200000 bytes of the file exist, before the partial
                // file is handed to the player.
                while (downLoad.getNowSize() < 200000) {
                    if (isThreadDone)
                        break;
                    Thread.sleep(1000);
                }
                if (isThreadDone)
                    return;
                int bitrate = getBitrate(onlineTempPath);
                if (bitrate == 0) bitrate = 128;
                // Multiplies the size in bytes by 8 and divides by the bitrate: 4,000,000 bytes at
                // 128 give 250,000, on the same scale as the millisecond positions that
                // onPreparedThread compares against it. The 8L keeps the product in long.
                alltime = (int) (downLoad.getSize() * 8L / bitrate);
                setOnPreparedListener(preListener);
                setDataSource(onlineTempPath);
                setOnCompletionListener(compListener);
                // Prepared on this background thread, after which preListener starts playback.
                prepare();
                MediaManage.playstate = 1;
            } catch (Exception e) {
                e.printStackTrace();
                // Counted and moved on like a failed download, unless stopPlayer ended this track.
                if (!isThreadDone)
                    handler.sendEmptyMessage(DownLoadMusic.DOWNLOAD_FAILED);
            }
        }
    }

    /**
     * Runs every second until the whole file is downloaded or stopPlayer sets isDestroy.
     */
    private void onPreparedThread() throws Exception {
        while (type == 2 && !(isDone || isDestroy)) {
            float nowSize = downLoad.getNowSize();
            // Computes the downloaded share of the estimated length: 1,000,000 of 4,000,000 bytes
            // with alltime 250,000 gives 62,500. The float nowSize keeps the fraction from
            // truncating to 0.
            downtime = (int) (nowSize / downLoad.getSize() * alltime);
            // The two values are equal only when nowSize reaches the full size, so this is the
            // download-complete test.
            if (alltime == downtime) {
                isDone = true;
                isDownFinish = true;
                int userid = 0;
                if (Constants.userInfo != null)
                    userid = Constants.userInfo.sid;
                //利用mid查询数据库
                if (DatabaseUtil.isLikeMusic(CytarenApplication.getContext(), userid, mid)) {
                    //判断是否有SD卡
                    if (FileUtil.checkSaveLocationExists()) {
                        String maxinstorages = ShareProperty.getInstance().getProperty("maxnumber");
                        // The maxnumber property, when present, replaces this default cap on saved
                        // tracks.
                        int maxmstoragenumber = 300;
                        if (maxinstorages != null) {
                            maxmstoragenumber = Integer.parseInt(maxinstorages);
                        }
                        //获取SD卡的可用大小
                        long remanent = FileUtil.getFreeDiskSpace();
                        //SD卡可用容量足够 且 文件夹文件小于最大缓存数
                        if (((remanent / 1024.0 / 1024.0) > 0.5) && (maxmstoragenumber > DatabaseUtil.countByMusicFin(CytarenApplication.getContext(), userid, mid))) {
                            //组成音乐完整路径
                            String str = Config.path + "music/" + mid + ".mp3";
                            File file = new File(str);
                            // An existing saved copy is never overwritten. A copy error is
                            // ignored, and the like status is then left unchanged.
                            if (!file.exists()) {
                                try {
                                    FileUtil.copyFile(new File(onlineTempPath), file);
                                    DatabaseUtil.editLikeStatus(CytarenApplication.getContext(), act.musiccode, 1);
                                } catch (Exception ioe) {
                                }
                            }
                        }
                    }
                }
            }
            // Pauses when playback is within 5 s of the downloaded point. At position 58,000 with
            // downtime 62,500, 63,000 exceeds 62,500, so the loop pauses, unless the download is
            // within 5 s of alltime or the player is not playing. Once downtime passes 63,000, the
            // else branch resumes playback.
            if ((getTime() + 5000) > downtime) {
                if ((downtime + 5000) > alltime || !isPlaying()) {

                } else {
                    MediaManage.playstate = 3;
                    NtMediaPlayer.this.pause();
                    isPause = true;
                }
            } else {
                if (!isPlaying() && isPause) {
                    MediaManage.playstate = 1;
                    NtMediaPlayer.this.start();
                    isPause = false;
                }
            }
            Thread.sleep(1000);
        }
    }

    /**
     * Position in milliseconds. For online tracks a reported 0 falls back to righttime.
     */
    public long getTime() throws RemoteException {
        long time = 0;
        if (type == 1) {
            time = getCurrentPosition();
        } else if (type == 2) {
            if (getCurrentPosition() == 0) {
                time = this.righttime;
            } else {
                time = getCurrentPosition();
            }
        }
        return time;
    }

    /**
     * Sends the play record. MediaPlayerService.play calls this after start().
     */
    public void playrecord() {
        int userid = 0;
        if (Constants.userInfo != null)
            userid = Constants.userInfo.sid;
        //歌曲播放数据上报 播放
        JSONObject object = new JSONObject();
        try {
            object.put("musiccode", mid);
            object.put("userid", userid);
            object.put("state", "play");
            object.put("time", System.currentTimeMillis());
            GlobalReqUtil.record(0, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the pause record. MediaPlayerService.pause calls this after pause().
     */
    public void pauserecord() {
        int userid = 0;
        if (Constants.userInfo != null)
            userid = Constants.userInfo.sid;
        //歌曲播放数据上报 暂停
        JSONObject object = new JSONObject();
        try {
            object.put("musiccode", mid);
            object.put("userid", userid);
            object.put("state", "pause");
            object.put("time", System.currentTimeMillis());
            GlobalReqUtil.record(0, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress timer calls this on every tick after 20 s of playback, and act must already be
     * set.
     */
    public void sendlis() {
        if (act.type == 3 || act.type == 5)
            isListened = true;
        if (!isListened) {
            GlobalReqUtil.recordListen(act);
            isListened = true;
        }
    }
}
