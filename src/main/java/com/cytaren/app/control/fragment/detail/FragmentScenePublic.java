/*
 * Shows one theme's shared song list over a background image picked by theme id, and lets the user
 * play any row. A refresh first fills the list with a copy of the current play queue, then
 * replaces it with the fetched page; load-more appends later pages. The type codes -1 (refresh,
 * from onRefresh) and 1 (more, from onMore) pick the branch in each obtain hook. Clicking a row
 * hands infoList to MediaManage, opens the player screen and closes this one.
 * onMediaProgressChanged highlights the row whose actid matches the playing item when that item
 * came from this same theme.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.model.adapter.detail.AdapterScenePublic;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.util.Utils;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 详情主题歌曲列表标签
 */
public class FragmentScenePublic extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPullDownListener {

    /**
     * Page size, and also the threshold for more pages: a page with fewer rows than this hides the
     * load-more footer.
     */
    private final int PAGE_ROWS = 20;          // 每页数据的条数

    private ImageView imageBackground;                      // 列表背景

    private int uid;                                        // 用户ID
    private int sid;                                        // 主题ID
    private String scenename;                               // 主题名称
    /**
     * Index into sceneList, so it must fall between 0 and 9; 9 is the default_cover entry.
     */
    private int sceneDrawableIndex;                         // 主题图片索引
    private List<Integer> sceneList;

    private ListView listMain;                              // 列表框
    private LoadLinearLayout loadMain;
    private AdapterScenePublic adapterScenepublic;          // 页面适配器
    private List<ActivityInfo> infoList;                    // 列表项对象数据表

    /**
     * Page number sent with the next request; reset to 0 on each refresh.
     */
    private int pageIndex;                                  // 获取页码
    /**
     * Holds only the latest load-more page until obtainEnd appends it to infoList.
     */
    private List<ActivityInfo> tempInfoList;                // 临时对象数据表

    private LinearLayout linearPlay;

    @Override
    public View viewBindLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.detail_scenepublic, null);
    }

    @Override
    public void viewBindId(View view) {
        // Looked up in the host activity rather than the fragment's own view, so it is a control
        // the detail activity owns.
        linearPlay = (LinearLayout) getActivity().findViewById(R.id.detail_linear_play);

        imageBackground = (ImageView) view.findViewById(R.id.scenepublic_image_background);

        loadMain = (LoadLinearLayout) view.findViewById(R.id.scenepublic_load_main);
        listMain = loadMain.getListView();
    }

    @Override
    public void viewBindListener() {
        linearPlay.setOnClickListener(this);

        listMain.setOnItemClickListener(this);
        loadMain.setOnPullDownListener(this);
    }

    @Override
    public void resourcesInit(Bundle bundle) {
        // 初始化用户信息
        uid = Integer.parseInt(bundle.getString("uid"));

        // 初始化主题信息
        sid = Integer.parseInt(bundle.getString("sceneid"));
        // uid and sceneid arrive as strings (see jumpFragmentScenePublic); Integer.parseInt throws
        // NumberFormatException if either key is absent. A uid of -1 marks a visitor who is not
        // logged in.
        scenename = bundle.getString("scenename");
        // 获取主题图片背景
        sceneDrawableIndex = Utils.getSceneDrawableIndex(sid);
        // Order matters: getSceneDrawableIndex results index straight into this list, so entries
        // must not be reordered.
        sceneList = new ArrayList<Integer>();
        sceneList.add(R.drawable.scene_public_wakeup);
        sceneList.add(R.drawable.scene_public_onroad);
        sceneList.add(R.drawable.scene_public_work);
        sceneList.add(R.drawable.scene_public_tea);
        sceneList.add(R.drawable.scene_public_book);
        sceneList.add(R.drawable.scene_public_sport);
        sceneList.add(R.drawable.scene_public_party);
        sceneList.add(R.drawable.scene_public_romance);
        sceneList.add(R.drawable.scene_public_sleep);
        sceneList.add(R.drawable.default_cover);
    }

    @Override
    public void viewInit(LayoutInflater inflater) {
        // 初始化顶部标题
        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).textTitle.setText(scenename);
        }

        imageBackground.setImageResource(sceneList.get(sceneDrawableIndex));

        adapterScenepublic = new AdapterScenePublic(inflater);
        listMain.setAdapter(adapterScenepublic);
    }

    @Override
    public void resourcesRecycle() {
        sceneList = null;
        infoList = null;
        tempInfoList = null;
    }

    @Override
    public void obtainRefresh(int type, Bundle data) {
    }

    @Override
    public void obtainStart(int type) {
        // Before the fetch, the list shows a copy of the current play queue, and both header and
        // footer are hidden.
        if (type == -1) {
            pageIndex = 0;
            loadMain.setHideHeader();
            loadMain.notifyDoRefresh();

            infoList = new ArrayList<ActivityInfo>();
            if (MediaManage.playList != null) {
                for (int i = 0; i < MediaManage.playList.size(); i++) {
                    infoList.add(MediaManage.playList.get(i));
                }
            }
            adapterScenepublic.setInfoList(infoList);
            loadMain.setHideFooter();
        }
    }

    @Override
    public void obtainData(int type) throws Exception {
        if (type == -1) {
            // Only the logged-in theme branch advances pageIndex; it is also the only case
            // obtainEnd lets show the load-more footer, so the other branches always load page 0.
            if (sid == 34 || sid == 35 || sid == 36 || sid == 38 || sid == 39 || sid == 40) { // 广场歌曲
                infoList = WebObtain.getPlazaActivity(pageIndex, PAGE_ROWS, sid);
            } else { // 不然则为主题歌曲
                if (uid != -1) { // 接口分为是否登录和未登录
                    infoList = WebObtain.getPublicDynamicLogin(pageIndex, PAGE_ROWS, sid, uid); // 登录状态
                    pageIndex++;
                } else {
                    infoList = WebObtain.getPublicDynamic(pageIndex, PAGE_ROWS, sid); // 未登录状态
                }
            }
        } else if (type == 1) {
            // Load-more always uses the logged-in request, because only logged-in theme lists ever
            // show the footer that triggers it.
            tempInfoList = WebObtain.getPublicDynamicLogin(pageIndex, PAGE_ROWS, sid, uid); // 登录状态
            pageIndex++;
        }
    }

    @Override
    public void obtainEnd(int type) {
        if (type == -1) {
            adapterScenepublic.setInfoList(infoList);

            if (uid != -1 && sid != 34 && sid != 35 && sid != 36 && sid != 38 && sid != 39 && sid != 40) { // 登录状态的主题歌曲才可加载更多
                // A full page of 20 rows keeps the footer; for example 13 rows or a null result
                // hides it.
                if (infoList == null || infoList.size() < PAGE_ROWS) {
                    loadMain.setHideFooter();
                } else {
                    loadMain.notifyDidMore();
                    loadMain.setShowFooter();
                }
            }
            loadMain.notifyDidRefresh();
            // Re-run the highlight, since the fresh list may now contain the playing item.
            onMediaProgressChanged();
        } else if (type == 1) {
            if (tempInfoList == null || tempInfoList.size() < PAGE_ROWS) {
                loadMain.setHideFooter();
            } else {
                loadMain.notifyDidMore();
            }
            // New rows are appended to infoList in place, so the adapter receives the same grown
            // list.
            if (tempInfoList != null) {
                for (int i = 0; i < tempInfoList.size(); i++) {
                    infoList.add(tempInfoList.get(i));
                }
            }
            adapterScenepublic.setInfoList(infoList);
            onMediaProgressChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.detail_linear_play: // 返回到首页
            getActivity().finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List rows run one ahead of infoList indices, so row 1 plays item 0.
        playMusic(position - 1);
    }

    @Override
    public void onRefresh() {
        submitData(-1, false, null);
    }

    @Override
    public void onMore() {
        submitData(1, false, null);
    }

    /**
	 * 播放歌曲
	 */
    private void playMusic(int position) {
        // The whole list becomes the play queue, tagged with the scene-public play type that
        // onMediaProgressChanged checks.
        MediaManage.play(Constants.PLAYER_TYPE_SCENEPUBLIC, infoList, position);
        ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_PLAYER, null);
        // This screen closes once the player screen is opened.
        getActivity().finish();
    }

    @Override
    protected void onMediaProgressChanged() {
        boolean isPlay = false;
        if (infoList != null && infoList.size() > 0) {
            if (MediaManage.playItem != null) {
                if (MediaManage.PLAY_TYPE == Constants.PLAYER_TYPE_SCENEPUBLIC) {
                    // A queue from another theme with the same play type is not highlighted,
                    // because the theme id must match too.
                    if (sid == MediaManage.playItem.sceneid) {
                        String actid = MediaManage.playItem.actid;
                        for (int i = 0; i < infoList.size(); i++) {
                            if (actid.equals(infoList.get(i).actid)) {
                                adapterScenepublic.playing(true, i);
                                isPlay = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // With no match, or an empty list, the highlight is cleared by passing index -1.
        if (!isPlay) {
            adapterScenepublic.playing(false, -1);
        }
    }

    /**
	 * 跳转到公共动态页面
	 * 
	 * @param activity
	 *            上下文
	 * @param userId
	 *            用户ID
	 * @param sceneId
	 *            主题ID
	 * @param sceneName
	 *            主题名称
	 */
    public static void jumpFragmentScenePublic(Activity activity, int userId, int sceneId, String sceneName) {
        // Values are passed as strings; resourcesInit parses uid and sceneid back to int.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(userId));
        map.put("sceneid", String.valueOf(sceneId));
        map.put("scenename", sceneName);
        ActivityUtil.jumpDetail(activity, ActivityUtil.FRAGMENT_TYPE_SCENEPUBLIC, map);
    }
}
