/*
 * Keeps a static play queue and turns its current item into something MediaPlayerService.start can
 * play. Depending on the item, that is the item's own code, a cached local file, or an address
 * fetched on a background thread. play(type, list, index) loads the queue and calls start(), which
 * picks the index by playorder and calls play(). play() either restarts urlItem or calls getUrl,
 * and getUrl steps through urlList or falls back to getMusicUrl for a fresh lookup. All fields are
 * static and shared. The synchronized methods and the lookup thread's synchronized block lock
 * MediaManage.class, and lyric download results return through lrcHandler into lrcstate.
 */
package com.cytaren.app.control.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.load.file.DownloadUtil;
import com.cytaren.app.model.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MediaManage {
    /**
     * Stays -1 until play(type, list, index) first runs. The lookup thread compares it with the
     * Constants player types to choose the fixed-address route.
     */
    public static int PLAY_TYPE = -1;
    /**
     * Addresses for the current track, filled by the lookup thread or playCailingUrl. urlIndex is
     * the next one getUrl will use, and -1 means no list is in use, so getUrl does a new lookup.
     * With two addresses, index 0 plays the first and becomes 1, then 1 plays the second and
     * becomes 2. The next call finds 2 past the end, resets to -1 and calls start().
     */
    private static List<String> urlList = new ArrayList<String>();
    public static int urlIndex = -1;
    public static String urlItem = "";

    /**
     * playList holds copies of the caller's references. playIndex points into it, and playItem is
     * the element currently being resolved.
     */
    public static List<ActivityInfo> playList = new ArrayList<ActivityInfo>();
    public static int playIndex = -1;
    public static ActivityInfo playItem = null;
    /**
     * Set by play(type, list, index) so the next start() keeps the caller's chosen index instead
     * of advancing it by playorder; start() clears it once used.
     */
    private static boolean isClick = false;
    /**
     * As used here, 0 and 2 make play() start a new address lookup, while 1 and 3 make it pass
     * urlItem to the service again. getMusicUrl sets 2 while resolving and 0 when it fails.
     */
    public static int playstate = 0;
    public static int playorder = 2;    //0.随机 1.单曲 2.列表

    /**
     * lastFailCount goes back to 0 whenever a different musiccode begins playing; start() stops
     * advancing in orders 1 and 2 once it is above 3.
     */
    public static String lastFailCode = "";
    public static int lastFailCount = 0;
    private static int urlFailCount = 0;//接连查不到地址的次数
    private static Thread urlThread = null;//当前这首歌查地址的线程，换歌即作废

    //歌词
    public static int lrcstate = 0;

    public static synchronized void play(int ptype, List<ActivityInfo> pitem, int index){
        PLAY_TYPE = ptype;
        // A null list keeps the current queue, and so does an empty one (see setPlayList).
        // Resetting urlIndex forces a fresh lookup for the chosen index.
        if(pitem != null) setPlayList(pitem);
        playIndex = index;
        urlIndex = -1;
        isClick = true;
        start();
    }

    private static void setPlayList(List<ActivityInfo> pitem) {
        // Only a non-empty list replaces the queue. Otherwise the previous queue stays, and the
        // given index is applied to it.
        if(pitem != null && pitem.size()>0){
            playList.clear();
            for (ActivityInfo pi : pitem) {
                playList.add(pi);
            }
        }else{
            return;
        }
    }

    private static boolean isPlayListEmpty() {
        return playList.size() == 0;
    }

    public static synchronized void start(){
        // An empty queue makes start() a no-op, and a new track is chosen only when no address
        // list is in use.
        if(isPlayListEmpty()) return;
        lrcstate = 0;
        if(urlIndex == -1){
            if(isClick){
                isClick = false;
            }else{
                if(playorder == 0){
                    Random random = new Random();
                    // Random order draws a new index on every automatic advance, so the same item
                    // can come up twice in a row.
                    playIndex = Math.abs(random.nextInt())%playList.size();
                }else if(playorder == 1){
                    if(lastFailCount > 3) return;
                    if(playIndex < 0) playIndex = 0;
                }else if(playorder == 2){
                    if(lastFailCount > 3) return;
                    // List order wraps: with 3 items and playIndex 2, the test 3 > 3 fails and
                    // playback returns to index 0.
                    if(playList.size() > playIndex + 1){
                        playIndex++;
                    }else{
                        playIndex = 0;
                    }
                }
            }
            playstate = 0;
            play();
        }else{
            // While an address list is still in use, start() keeps the index. play() then reaches
            // getUrl, which tries the next address of the same track.
            playstate = 0;
            play();
        }
    }

    public static synchronized void play(){
        // Exceptions from the service call are printed and swallowed, so callers never see them.
        try{
            if(playstate == 1){
                MediaPlayerService.start(urlItem);
            }else if(playstate == 3){
                MediaPlayerService.start(urlItem);
            }else if(playstate == 0 || playstate == 2){
                playstate = 2;
                getUrl();
            }
        }catch(Exception x){
            x.printStackTrace();
        }
    }
    public static void tplay(){
        try{
            //临时暂停播放时侯
            if(playstate == 3){
                MediaPlayerService.start(urlItem);
            }
        }catch(Exception x){
            x.printStackTrace();
        }
    }
    public static void tpause(){
        try{
            if(playstate == 1){
                MediaPlayerService.start(urlItem);
            }
        }catch(Exception x){
            x.printStackTrace();
        }
    }
    //发送地址到service
    public static synchronized void getUrl(){
        // This method is the only place that moves urlIndex forward, so each call consumes one
        // address.
        if(urlIndex != -1){
            if(urlList.size() > urlIndex){
                urlItem = urlList.get(urlIndex);
                urlIndex++;
                MediaPlayerService.start(urlItem);
                lrcstate = 0;
                // The lyric download result for the current code arrives at lrcHandler, which sets
                // lrcstate.
                DownloadUtil.getInstance().startDownload(lrcHandler,
                        playItem.musiccode, "lrc");
            }else{
                urlIndex = -1;
                start();
            }
        }else{
            getMusicUrl();
        }
    }
    //开始播放
    private static void getMusicUrl(){
        if(isPlayListEmpty()) return;
        playstate = 2;
        // An index past the end, such as 5 in a 3-item queue, leaves playstate at 0 and starts
        // nothing.
        if(playIndex >= playList.size()){
            playstate = 0;
        }else{
            playItem = playList.get(playIndex);
            // Clearing urlThread marks any lookup still running for an earlier track as stale; its
            // urlThread != this checks then fail.
            urlThread = null;
            if(PLAY_TYPE == Constants.PLAYER_TYPE_SEARCH
                    && PLAY_TYPE != Constants.PLAYER_TYPE_CAILING
                    && PLAY_TYPE != Constants.PLAYER_TYPE_XUANLING){
            }
            // For type 3 the musiccode itself is the address. lrcstate is set to 1 and no lyric
            // download starts.
            if(playItem.type == 3) {

                MediaPlayerService.type = 1;
                urlItem = playItem.musiccode;
                if(!lastFailCode.equals(playItem.musiccode)){
                    lastFailCode = playItem.musiccode;
                    lastFailCount = 0;
                }
                lrcstate = 1;
                urlFailCount = 0;
                MediaPlayerService.start(urlItem);
            }else{
                String musiccode = playItem.musiccode;
                // Cached tracks are looked up at the save path plus "music/<musiccode>.mp3". If
                // that file exists, it is played directly with service type 1 and no network.
                String path = FileUtil.getSavePath(false) + "music/" + musiccode + ".mp3";
                File f = new File(path);
                if(f.exists()){
                    if(!lastFailCode.equals(playItem.musiccode)){
                        lastFailCode = playItem.musiccode;
                        lastFailCount = 0;
                    }
                    urlItem = path;
                    MediaPlayerService.type = 1;
                    urlFailCount = 0;
                    MediaPlayerService.start(urlItem);
                    //歌词
                    File lrc = new File(DownloadUtil.getInstance().getPath(playItem.musiccode,
                            "lrc"));
                    // The lyric file lives at DownloadUtil's path for the same code; when it is
                    // missing, a download is queued and lrcstate stays 0 until lrcHandler reports
                    // back.
                    if(lrc.exists()){
                        lrcstate = 2;
                    }else{
                        lrcstate = 0;
                        DownloadUtil.getInstance().startDownload(lrcHandler,
                                playItem.musiccode, "lrc");
                    }
                }else {
                    // Offline mode only shows a toast. On mobile data the toast is a notice and
                    // the lookup still runs, while status "no" shows a toast and skips the lookup.
                    if(Config.NETWORK_ONLINE){
                        if(Config.NETWORK_STATUS.equals("mobile")){
                            toast("您正在使用移动流量");
                        }
                        if(Config.NETWORK_STATUS.equals("no")){
                            toast("没有可用的网络，只能播放本地和已缓存歌曲");
                        }else{
                            // Address lookup and the getUrl and start calls that follow run on
                            // this new thread, not on the caller's. Once another track is chosen
                            // the thread is no longer urlThread and leaves the shared state alone.
                            urlThread = new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    if(!lastFailCode.equals(playItem.musiccode)){
                                        lastFailCode = playItem.musiccode;
                                        lastFailCount = 0;
                                    }
                                    if(PLAY_TYPE == Constants.PLAYER_TYPE_CAILING){
                                        playCailingUrl(this);
                                    }else if(PLAY_TYPE == Constants.PLAYER_TYPE_XUANLING
                                            || PLAY_TYPE == Constants.PLAYER_TYPE_QICAI){

                                    }else if(playItem.type == 6){
                                        // Type 6 items take cailingUrl from this fixed table keyed
                                        // by musicname. A name that is not listed keeps whatever
                                        // cailingUrl the item already had before playCailingUrl
                                        // uses it.
                                        if(playItem.musicname.equals("就这样吧")){
                                            playItem.cailingUrl = "http://media.example/%E5%B0%B1%E8%BF%99%E6%A0%B7%E5%90%A7.mp3";
                                        }else if(playItem.musicname.equals("情书4")){
                                            playItem.cailingUrl = "http://media.example/%E6%83%85%E4%B9%A64.mp3";
                                        }else if(playItem.musicname.equals("闷酒")){
                                            playItem.cailingUrl = "http://media.example/%E9%97%B7%E9%85%92.mp3";
                                        }else if(playItem.musicname.equals("单打独豆")){
                                            playItem.cailingUrl = "http://media.example/%E5%8D%95%E6%89%93%E7%8B%AC%E8%B1%86-%E7%86%8A%E8%83%A1%E6%9D%B0.mp3";
                                        }else if(playItem.musicname.equals("旧人礼堂")){
                                            playItem.cailingUrl = "http://media.example/%E6%97%A7%E4%BA%BA%E7%A4%BC%E5%A0%82.mp3";
                                        }else if(playItem.musicname.equals("原来我们都变了模样")){
                                            playItem.cailingUrl = "http://media.example/%E5%8E%9F%E6%9D%A5%E6%88%91%E4%BB%AC%E9%83%BD%E5%8F%98%E4%BA%86%E6%A8%A1%E6%A0%B7.mp3";
                                        }else if(playItem.musicname.equals("只要你过得比我开心")){
                                            playItem.cailingUrl = "http://media.example/%E5%8F%AA%E8%A6%81%E4%BD%A0%E8%BF%87%E5%BE%97%E6%AF%94%E6%88%91%E5%BC%80%E5%BF%83.mp3";
                                        }else if(playItem.musicname.equals("可以梦想")){
                                            playItem.cailingUrl = "http://media.example/%E5%8F%AF%E4%BB%A5%E6%A2%A6%E6%83%B3-%E5%88%98%E5%AE%B6%E6%98%B1%E7%AD%89%E7%BE%A4%E6%98%9F.mp3";
                                        }else if(playItem.musicname.equals("等不来的你")){
                                            playItem.cailingUrl = "http://media.example/%E7%AD%89%E4%B8%8D%E6%9D%A5%E7%9A%84%E4%BD%A0.mp3";
                                        }else if(playItem.musicname.equals("我一直在")){
                                            playItem.cailingUrl = "http://media.example/%E6%88%91%E4%B8%80%E7%9B%B4%E5%9C%A8.mp3";
                                        }else if(playItem.musicname.equals("95之尊")){
                                            playItem.cailingUrl = "http://media.example/95%E4%B9%8B%E5%B0%8A.mp3";
                                        }else if(playItem.musicname.equals("即将破晓")){
                                            playItem.cailingUrl = "http://media.example/%E5%8D%B3%E5%B0%86%E7%A0%B4%E6%99%93.mp3";
                                        }else if(playItem.musicname.equals("我是吃货不是胖纸")){
                                            playItem.cailingUrl = "http://media.example/%E6%88%91%E6%98%AF%E5%90%83%E8%B4%A7%E4%B8%8D%E6%98%AF%E8%83%96%E7%BA%B8.mp3";
                                        }else if(playItem.musicname.equals("谁在意呢")){
                                            playItem.cailingUrl = "http://media.example/%E8%B0%81%E5%9C%A8%E6%84%8F%E5%91%A2.mp3";
                                        }else if(playItem.musicname.equals("99号弄堂")){
                                            playItem.cailingUrl = "http://media.example/99%E5%8F%B7%E5%BC%84%E5%A0%82.mp3";
                                        }else if(playItem.musicname.equals("微微心动")){
                                            playItem.cailingUrl = "http://media.example/%E5%BE%AE%E5%BE%AE%E5%BF%83%E5%8A%A8.mp3";
                                        }else if(playItem.musicname.equals("可惜你看不见")){
                                            playItem.cailingUrl = "http://media.example/%E5%8F%AF%E6%83%9C%E4%BD%A0%E7%9C%8B%E4%B8%8D%E8%A7%81.mp3";
                                        }else if(playItem.musicname.equals("母乳爱")){
                                            playItem.cailingUrl = "http://media.example/%E6%AF%8D%E4%B9%B3%E7%88%B1.mp3";
                                        }else if(playItem.musicname.equals("别让我喝太多酒")){
                                            playItem.cailingUrl = "http://media.example/%E5%88%AB%E8%AE%A9%E6%88%91%E5%96%9D%E5%A4%AA%E5%A4%9A%E9%85%92-%E4%BE%9D%E5%85%B4%E9%A9%B0.mp3";
                                        }else if(playItem.musicname.equals("我是你的收音机")){
                                            playItem.cailingUrl = "http://media.example/%E6%88%91%E6%98%AF%E4%BD%A0%E7%9A%84%E6%94%B6%E9%9F%B3%E6%9C%BA-%E4%BE%9D%E5%85%B4%E9%A9%B0.mp3";
                                        }else if(playItem.musicname.equals("雨滴玫瑰")){
                                            playItem.cailingUrl = "http://media.example/%E9%9B%A8%E6%BB%B4%E7%8E%AB%E7%91%B0.mp3";
                                        }else if(playItem.musicname.equals("扫灭蛮夷定河山(豫剧)")){
                                            playItem.cailingUrl = "http://media.example/%E6%89%AB%E7%81%AD%E8%9B%AE%E5%A4%B7%E5%AE%9A%E6%B2%B3%E5%B1%B1(%E8%B1%AB%E5%89%A7)-%E4%BE%AF%E5%8F%98%E8%8A%B3.mp3";
                                        }else if(playItem.musicname.equals("劝我在家少在外(晋剧)")){
                                            playItem.cailingUrl = "http://media.example/%E5%8A%9D%E6%88%91%E5%9C%A8%E5%AE%B6%E5%B0%91%E5%9C%A8%E5%A4%96(%E6%99%8B%E5%89%A7)-%E5%A7%9C%E6%9E%9D%E4%BA%91.mp3";
                                        }else if(playItem.musicname.equals("但愿我主把兵排(豫剧)")){
                                            playItem.cailingUrl = "http://media.example/%E4%BD%86%E6%84%BF%E6%88%91%E4%B8%BB%E6%8A%8A%E5%85%B5%E6%8E%92(%E8%B1%AB%E5%89%A7)-%E4%BE%AF%E5%8F%98%E8%8A%B3.mp3";
                                        }else if(playItem.musicname.equals("日头落西山(晋剧)")){
                                            playItem.cailingUrl = "http://media.example/%E6%97%A5%E5%A4%B4%E8%90%BD%E8%A5%BF%E5%B1%B1(%E6%99%8B%E5%89%A7)-%E5%A7%9C%E6%9E%9D%E4%BA%91%20.mp3";
                                        }
                                        playCailingUrl(this);
                                    }else{
                                        // The network call runs outside the class lock so other
                                        // calls are not blocked while it waits. The lock is taken
                                        // only afterwards to check staleness and write shared
                                        // state.
                                        List<String> list = WebObtain.getAddress(playItem.musiccode, true);
                                        synchronized (MediaManage.class) {
                                            if(urlThread != this) return;
                                            // On success the addresses are copied in, urlIndex is
                                            // set to 0, and getUrl plays the first with service
                                            // type 2. Later start() calls fall through to the
                                            // remaining addresses.
                                            if(list != null && list.size()>0){
                                                urlFailCount = 0;
                                                urlList.clear();
                                                for (int i = 0; i < list.size(); i++) {
                                                    urlList.add(list.get(i));
                                                }
                                                urlIndex = 0;
                                                MediaPlayerService.type = 2;
                                                getUrl();
                                                return;
                                            }else{
                                                // A failed lookup clears the address state. With 3
                                                // queued items, three failures in a row reach 3 >=
                                                // 3, so the counter resets and playback stops. Any
                                                // successful lookup, cached file or type 3 item sets
                                                // the counter back to 0.
                                                urlItem = "";
                                                playstate = 0;
                                                urlIndex = -1;
                                                // Once as many lookups in a row as the queue holds
                                                // have failed, it stops instead of looking on.
                                                if(++urlFailCount >= playList.size()){
                                                    urlFailCount = 0;
                                                    return;
                                                }
                                                // MediaManage's, not this thread's own start()
                                                MediaManage.start();
                                            }
                                        }
                                    }
                                }
                            };
                            urlThread.start();
                        }
                    }else{
                        toast("当前是离线模式，只能播放本地和已缓存歌曲");
                    }
                }
            }
        }
    }
    // 彩铃用自带的地址播放，只有当前查地址的线程可以改共享状态
    private static synchronized void playCailingUrl(Thread lookup){
        // Synchronized, so it waits for any caller holding the lock and then drops out if another
        // track has replaced this lookup. It builds a one-address list, so getUrl plays cailingUrl
        // once and then start() moves on.
        if(urlThread != lookup) return;
        urlList.clear();
        urlList.add(playItem.cailingUrl);
        urlIndex = 0;
        MediaPlayerService.type = 2;
        getUrl();
    }
    // getMusicUrl also runs on the lookup thread (after a failed lookup), so toasts go to the
    // main thread.
    private static void toast(final String text){
        // Handler.post on the main looper runs the Toast there, whichever thread calls toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CytarenApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void seek(int time){
        // Forwarded straight to the service; no state here changes.
        MediaPlayerService.seek(time);
    }
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that first loads this class. Each message carries the lyric code in msg.obj.
     */
    private static Handler lrcHandler = new Handler() {// 处理msg
        @Override
        public void handleMessage(Message msg) {
            // Lyrics that exist or were downloaded are available (lrcstate 2). An address error or
            // a failed download sets lrcstate to 1.
            switch (msg.what) {
                case DownloadUtil.LOAD_DOWNLOAD_EXIST:
                    String lrccode = (String) msg.obj;
                    // The download record for this code is reset before the lyrics are marked
                    // available, so the code can be queued again later.
                    DownloadUtil.getInstance().downloadReset(lrccode, "lrc");
                    lrcstate = 2;
                    break;
                // 歌词下载成功
                case DownloadUtil.LOAD_DOWNLOAD_SUCCESS:
                    lrccode =  (String) msg.obj;
                    // Success also goes through downloadSuccess with this same handler, so any
                    // further messages it posts come back to this switch.
                    DownloadUtil.getInstance().downloadSuccess(CytarenApplication
                            .getContext(), lrcHandler, lrccode, "lrc");
                    lrcstate = 2;
                    break;
                // 歌词下载失败
                case DownloadUtil.LOAD_DOWNLOAD_ERROR:
                    lrccode = (String) msg.obj;
                    // An error hands the code to downloadErr with this handler and marks lyrics as
                    // unavailable (1).
                    DownloadUtil.getInstance().downloadErr(lrcHandler, lrccode, "lrc");
                    lrcstate = 1;
                    break;
                case DownloadUtil.LOAD_DOWNLOAD_FAILED:
                    lrccode = (String) msg.obj;
                    DownloadUtil.getInstance().downloadReset(lrccode, "lrc");
                    lrcstate = 1;
                    break;
            }
        }
    };
}
