/*
 * Runs a song search screen that, when opened with a theme id and a non-empty theme name, becomes
 * a publish-to-theme screen instead. On entry it copies the current play queue, index and type,
 * and registers a receiver for playback progress; on exit it unregisters and, only if the user
 * played a song here, restores that saved queue. Searches page through WebObtain results 20 at a
 * time, and an empty query loads recommendations. A row whose musicid is 0 first needs its details
 * fetched (request type 7); obtainEnd then plays or adds it according to status. Past queries are
 * kept newest first as one comma-joined string in SharedPreferences and fed to the input's
 * dropdown.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.adapter.detail.AdapterSearch;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.model.util.GlobalReqUtil;
import com.cytaren.app.model.util.Utils;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 详情搜歌/发布歌曲
 */
public class FragmentSearch extends BaseFragment implements View.OnClickListener, OnPullDownListener, AdapterView.OnItemClickListener {

    /**
     * Page size and the full-page threshold: only a page of 20 or more rows allows load-more.
     */
    private final int PAGE_ROWS = 20;            // 每页加载的项

    /**
     * True only when both a theme id other than -1 and a non-empty theme name were passed in.
     */
    private  boolean isSend;               // 是否为发布歌曲
    /**
     * Static, so other code can see whether this screen is open: set true in resourcesInit and
     * false in resourcesRecycle.
     */
    public static boolean isSearch;// 是否搜索
    private int sid;                             // 主题ID
    private String sname;                        // 主题名称

    private AutoCompleteTextView autoTextSearch; // 自动补全输入框
    private Button buttonSearch;                 // 按钮－搜索

    private ListView listMain;
    private LoadLinearLayout loadMain;
    private AdapterSearch adapterSearch;

    private String search;                       // 搜索歌曲关键字
    private int pageIndex;                       // 当前页序号
    private List<ActivityInfo> infoList;         // 列表项
    private List<ActivityInfo> tempInfoList;     // 后一页数据

    /********************* 点击获取歌曲信息参数 Start ************************/

    private final int STATUS_PLAY = 0;  // 获取状态为播放状态
    /**
     * status records which action (play or add) should run once the type 7 detail fetch ends;
     * currentInfo is the song that fetch updates.
     */
    private final int STATUS_ADD = 1;  // 获取状态为添加状态
    private int status;                 // 当前获歌曲取状态
    private ActivityInfo currentInfo;   // 当前操作的歌曲对象
    /********************* 点击获取歌曲信息参数 End **************************/

    private BroadcastReceiver playReceiver;     // 接收信息
    private IntentFilter playFilter;

    /**
     * Set by playMusic; it decides both whether progress updates redraw rows and whether
     * resourcesRecycle restores the saved queue.
     */
    private boolean isPlay;                           // 是否点击播放歌曲
    private List<ActivityInfo> playList;              // 进来前的歌曲列表
    private int playType;                             // 进来前的播放类型
    private int playIndex;                            // 进来前的播放索引

    @Override
    public View viewBindLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.detail_search, null);
    }

    @Override
    public void viewBindId(View view) {
        autoTextSearch = (AutoCompleteTextView) view.findViewById(R.id.search_auto_search);
        buttonSearch = (Button) view.findViewById(R.id.search_button_search);

        loadMain = (LoadLinearLayout) view.findViewById(R.id.search_load_main);
        listMain = loadMain.getListView();
    }

    @Override
    public void viewBindListener() {
        autoTextSearch.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);

        loadMain.setOnPullDownListener(this);
        listMain.setOnItemClickListener(this);
    }

    @Override
    public void resourcesInit(Bundle bundle) {
        // 初始化主题信息
        sid = Integer.parseInt(bundle.getString("sceneid"));
        sname = bundle.getString("scenename");
        // Example: sceneid "12" with name "Morning" gives publish mode; sceneid "-1", or an empty
        // name, gives plain search.
        isSend = (sid != -1 && sname != null && !sname.equals(""));

        isSearch = true;
        isPlay = false;

        // 缓存当前播放列表
        playList = new ArrayList<ActivityInfo>();
        // A copy is taken so that playing a search result, which replaces MediaManage's queue,
        // does not lose the earlier list.
        for (int i = 0; i < MediaManage.playList.size(); i++) {
            playList.add(MediaManage.playList.get(i));
        }
        playIndex = MediaManage.playIndex;
        playType = MediaManage.PLAY_TYPE;

        // 注册广播
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 播放进度回调
                if (intent.getAction().equals(MediaPlayerService.MEDIA_PROGRESS)) {
                    // Missing extras default to 0, except volume, which defaults to 50.
                    int position = intent.getIntExtra("pos", 0);
                    int duration = intent.getIntExtra("dur", 0);
                    int download = intent.getIntExtra("down", 0);
                    int volume = intent.getIntExtra("vol", 50);
                    onMediaProgressChanged(position, duration, download, volume);
                }
            }
        };
        // 注册广播内容
        playFilter = new IntentFilter();
        playFilter.addAction(MediaPlayerService.MEDIA_PROGRESS);
        getActivity().registerReceiver(playReceiver, playFilter);
    }

    @Override
    public void viewInit(LayoutInflater inflater) {

        // 更新本地历史记录
        initAutoComplete("searchHistory", autoTextSearch);

        // 初始化顶部标题
        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).textTitle.setText(isSend ? "发布" : "搜歌");
        }

        // 初始化适配器
        adapterSearch = new AdapterSearch(this, inflater, isSend);
        listMain.setAdapter(adapterSearch);
        loadMain.setHideHeader();
    }

    @Override
    public void resourcesRecycle() {
        // 删除广播相关
        getActivity().unregisterReceiver(playReceiver);

        // If the queue was empty on entry (index -1), playback is toggled through play() with
        // playstate 1 and the queue is cleared; otherwise the saved list is played again at its
        // saved index.
        if (isPlay) { // 点击播放歌曲才处理缓存
            if (playIndex == -1) {
                MediaManage.playstate = 1;
                MediaManage.play();
                MediaManage.PLAY_TYPE = -1;
                MediaManage.playList = new ArrayList<ActivityInfo>();
                MediaManage.playItem = null;
                MediaManage.playIndex = -1;
            } else {
                MediaManage.play(playType, playList, playIndex);
            }
        }

        // 清除资源
        infoList = null;
        tempInfoList = null;

        isSearch = false;
    }

    @Override
    public void obtainRefresh(int type, Bundle data) {
        // Shown when the add or publish result comes back to this screen.
        if (type == ActivityUtil.REFRESH_TYPE_MUSICADD) {
            Toast.makeText(getActivity(), (isSend ? "发布" : "添加") + "成功!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void obtainStart(int type) {
        if (type == -1) {
            // A new search clears the list at once and hides the footer until obtainEnd decides.
            pageIndex = 0;
            infoList = new ArrayList<ActivityInfo>();
            adapterSearch.setInfoList(infoList);
            loadMain.notifyDoRefresh();
            loadMain.setHideFooter();
        }
    }

    @Override
    public void obtainData(int type) {
        if (type == -1) {
            // Only a real query advances pageIndex; recommendations are one unpaged list.
            if (search != null && !search.equals("")) {
                infoList = WebObtain.getSearchMusic(search, pageIndex, PAGE_ROWS);
                pageIndex++;
            } else {
                infoList = WebObtain.getSearchMusicRecommend();
            }
        } else if (type == 1) {
            tempInfoList = WebObtain.getSearchMusic(search, pageIndex, PAGE_ROWS);
            pageIndex++;
        } else if (type == 7) {
            // 获取歌曲信息
            String res = WebOperate.getMusicToStore(currentInfo);
            try {
                JSONObject jsonObject = new JSONObject(res);
                if (jsonObject != null) {
                    JSONObject object = jsonObject.getJSONObject("object");
                    // 更新歌曲状态
                    currentInfo.musiccode = object.getString("dc_musicid");
                    currentInfo.musicid = object.getInt("mid");
                    currentInfo.musicCapital = object.getString("dc_musicname_capital");
                    currentInfo.singerCapital = object.getString("dc_singername_capital");
                    // 补充信息
                    currentInfo.type = 5;
                }
            } catch (Exception e) {
                // Any parse failure, such as a missing key, sets currentInfo to null, which
                // obtainEnd reports with a failure toast.
                currentInfo = null;
            }
        }
    }

    @Override
    public void obtainEnd(int type) {
        if (type == -1) {
            adapterSearch.setInfoList(infoList);
            // 搜索结果满页才可加载更多
            if (search != null && !search.equals("") && infoList != null && infoList.size() >= PAGE_ROWS) {
                loadMain.notifyDidMore();
                loadMain.setShowFooter();
            } else {
                loadMain.setHideFooter();
            }
            loadMain.notifyDidRefresh();
        } else if (type == 1) {
            if (tempInfoList == null || tempInfoList.size() < PAGE_ROWS) {
                loadMain.setHideFooter();
            } else {
                loadMain.notifyDidMore();
            }
            if (tempInfoList != null) {
                for (int i = 0; i < tempInfoList.size(); i++) {
                    infoList.add(tempInfoList.get(i));
                }
            }
            adapterSearch.setInfoList(infoList);
        } else if (type == 7) {
            // Runs the action chosen before the fetch: STATUS_PLAY from onItemClick, STATUS_ADD
            // from musicAdd.
            if (currentInfo != null) {
                if (status == STATUS_PLAY) {
                    playMusic(currentInfo);
                } else if (status == STATUS_ADD) {
                    addMusic(currentInfo);
                }
            } else {
                Toast.makeText(getActivity(), "获取歌曲信息失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.search_auto_search:
            autoTextSearch.setFocusable(true);
            autoTextSearch.showDropDown();
            break;
        case R.id.search_button_search: // 点击搜索
            search = autoTextSearch.getText().toString().trim();
            // The query is trimmed first, so input made only of spaces is refused with a toast.
            if (!search.equals("")) {
                // 修复游标
                adapterSearch.playing(false, -1);
                // 关闭键盘状态
                Constants.inputMethodManager.hideSoftInputFromWindow(autoTextSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // 保存历史记录
                saveHistory("searchHistory", autoTextSearch);
                // Reload the dropdown so the query just saved appears at the top.
                initAutoComplete("searchHistory", autoTextSearch);
                // 查询歌曲
                submitData(-1, false, null);
            } else {
                Toast.makeText(getActivity(), "请输入要搜索的关键字!", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Left empty: the header is hidden in viewInit, and searches start only from the button.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onMore() {
        submitData(1, false, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (infoList != null && infoList.size() > 0) {
            // Row positions are one ahead of infoList indices, so row 1 selects item 0; the row is
            // highlighted before any fetch.
            adapterSearch.playing(true, position - 1);
            currentInfo = infoList.get(position - 1);
            if (currentInfo != null) {
                // A musicid of 0 means the song has no details yet, so it is fetched first and
                // played in obtainEnd.
                if (currentInfo.musicid == 0) {
                    status = STATUS_PLAY;
                    submitData(7, true, "正在获取歌曲信息");
                } else {
                    playMusic(currentInfo);
                }
            }
        }
    }

    /**
	 * 播放歌曲
	 * 
	 * @param info
	 *            歌曲信息
	 */
    private void playMusic(ActivityInfo info) {
        // Marks that the queue was changed here, so leaving the screen restores the earlier one.
        isPlay = true;
        if (MediaManage.playItem != null && info.musiccode.equals(MediaManage.playItem.musiccode)) { // 当前播放歌曲
            // Tapping the song already playing does not restart it: while playstate is 2 only a
            // loading toast is shown, otherwise play() is called on the current item.
            if (MediaManage.playstate == 2) {
                Toast.makeText(getActivity(), "歌曲正在加载!", Toast.LENGTH_SHORT).show();
            } else {
                MediaManage.play();
            }
        } else {
            // Other songs replace the queue with a single-item list of play type PLAYER_TYPE_SEARCH.
            ArrayList<ActivityInfo> list = new ArrayList<ActivityInfo>();
            list.add(info);
            MediaManage.play(Constants.PLAYER_TYPE_SEARCH, list, 0);
        }
    }

    /**
	 * 初始化查询历史
	 * 
	 * @param field
	 *            查询键值
	 * @param auto
	 *            输入框对象
	 */
    private void initAutoComplete(String field, AutoCompleteTextView auto) {
        // Reads the fixed key searchHistory whatever field holds; with no history the dropdown
        // shows the single entry 无记录.
        String mHistoryStr = getActivity().getSharedPreferences("network_url", Context.MODE_PRIVATE).getString("searchHistory", "无记录");
        // String.split drops trailing empty strings, so "jazz,rock," gives two entries, not three.
        String[] mUrlArray = mHistoryStr.split(",");
        // 构建适配器
        ArrayAdapter<String> mUrlAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mUrlArray);
        // Only the first 20 entries, which are the newest since saveHistory prepends, go into the
        // dropdown.
        if (mUrlArray.length > 20) {
            String[] mUrlArrays = new String[20];
            System.arraycopy(mUrlArray, 0, mUrlArrays, 0, 20);
            mUrlAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mUrlArrays);
        }
        // 设置适配器
        auto.setAdapter(mUrlAdapter);
    }

    /**
	 * 保存查询历史
	 * 
	 * @param field
	 *            查询键值
	 * @param auto
	 *            输入框对象
	 */
    private void saveHistory(String field, AutoCompleteTextView auto) {
        String text = auto.getText().toString();
        SharedPreferences sp = getActivity().getSharedPreferences("network_url", Context.MODE_PRIVATE);
        // The existing history is read under field but written back under searchHistory; both
        // callers here pass that same key.
        String longhistory = sp.getString(field, "");
        // The duplicate check matches whole entries: with history "cab," the text "ab" is still
        // saved. The untrimmed text is stored.
        if (!("," + longhistory).contains("," + text + ",")) {
            StringBuilder sb = new StringBuilder(longhistory);
            // Prepending keeps newest first: history "rock," plus "jazz" becomes "jazz,rock,".
            sb.insert(0, text + ",");
            // commit writes synchronously on the calling thread.
            sp.edit().putString("searchHistory", sb.toString()).commit();
        }
    }

    /**
	 * 添加歌曲
	 * 
	 * @param info
	 *            要添加（发布）的歌曲信息
	 */
    public void musicAdd(ActivityInfo info) {
        // Visitors are sent to login instead of adding.
        if (Constants.userInfo == null) { // 未登录状态不可点击
            LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_LOGIN);
        } else {
            currentInfo = info;
            // Same two-step path as onItemClick: fetch details first when musicid is 0, then add
            // in obtainEnd.
            if (currentInfo.musicid == 0) {
                status = STATUS_ADD;
                submitData(7, true, "正在获取歌曲信息");
            } else {
                addMusic(currentInfo);
            }
        }
    }

    /**
	 * 添加歌曲
	 * 
	 * @param info
	 *            要添加（发布）的歌曲信息
	 */
    private void addMusic(final ActivityInfo info) {
        // In plain search mode, adding goes through the share dialog with the add operation; in
        // publish mode a confirm dialog is shown first.
        if (!isSend) {
            // 正常模式打开分享框添加
            ShareDialogActivity.jumpShare(ShareDialogActivity.TYPE_OPERATE_ADD, Constants.userInfo, info);
        } else {
            // 发布模式修正对象
            DialogUtil.showChooseDialog(getActivity(), "是否确认" + (isSend ? "发布" : "添加") + "?", null, new SubmitListener() {
                @Override
                public void onSubmitListener(int witch) {
                    // The song is tagged with this screen's theme; objectType depends on whether
                    // the theme's drawable index is 9 (the default cover slot) or not.
                    info.object = sid;
                    info.objectText = sname;
                    info.objectType = (Utils.getSceneDrawableIndex(sid) == 9 ? 96 : 98);
                    // The request runs on a new thread, off the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            GlobalReqUtil.addMusic(info);
                        }
                    }.start();
                }
            });
        }
    }

    protected void onMediaProgressChanged(int position, int duration, int download, int volume) {
        if (isPlay && MediaManage.playItem != null && MediaManage.playItem.musiccode != null) { // 播放状态才修正播放样式
            if (infoList != null && infoList.size() != 0 && adapterSearch.getPlayIndex() != -1) { // 避免崩溃
                // Redraws only when the highlighted row is the song actually playing, matched by
                // music code.
                if (infoList.get(adapterSearch.getPlayIndex()).musiccode != null && infoList.get(adapterSearch.getPlayIndex()).musiccode.equals(MediaManage.playItem.musiccode)) {
                    // 获取首项对应的项
                    int firstIndex = listMain.getFirstVisiblePosition();
                    // 获取当前播放项对应的位置
                    int playIndex = adapterSearch.getPlayIndex() + 1 - firstIndex;
                    if (playIndex >= 0) {
                        // 获取当前播放项内容
                        View view = listMain.getChildAt(playIndex);
                        // 获取当前播放进度
                        int playRate = (int) ((position * 1.0) / (duration * 1.0) * 100);
                        int downloadRate = (int) ((download * 1.0) / (duration * 1.0) * 100);
                        adapterSearch.updateView(view, MediaManage.playstate, playRate, downloadRate);
                    }
                }
            }
        }
    }

    /**
	 * 跳转到搜歌
	 * 
	 * @param activity
	 *            上下文
	 * @param sceneId
	 *            主题ID
	 * @param sceneName
	 *            主题名称
	 */
    public static void jumpFragmentSearch(Activity activity, int sceneId, String sceneName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sceneid", String.valueOf(sceneId));
        // String.valueOf turns a null name into the text "null", which resourcesInit treats as a
        // non-empty name.
        map.put("scenename", String.valueOf(sceneName));
        ActivityUtil.jumpDetail(activity, ActivityUtil.FRAGMENT_TYPE_SEARCH, map);
    }
}
