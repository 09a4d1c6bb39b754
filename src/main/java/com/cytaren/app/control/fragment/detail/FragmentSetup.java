/*
 * Settings screen for the signed-in user: it shows the name and avatar, the auto-close time, the
 * song cap, the cache size and the Sina Weibo bind and sync switches, and it handles taps on each
 * row. resourcesInit reads stored values from ShareProperty, and viewInit pushes them into the
 * views. Taps that need the server call submitData with a type code. obtainData does the web or
 * file work for that code, and obtainEnd applies the result to Constants.userInfo, the database
 * and the views. The fields isBindSina, isSyncSina and isSuccess carry results between obtainData,
 * obtainEnd and onClick.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.receiver.AutoCloseReceiver;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebExtra;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.model.load.update.UpdateManager;
import com.cytaren.app.model.sina.SinaWeiboHelper;
import com.cytaren.app.model.util.FileUtil;

import java.io.File;

public class FragmentSetup extends BaseFragment implements View.OnClickListener {

	private RelativeLayout relativeUser, relativeTime, relativeMaxnumber,
			relativeSinasync, relativeUpdate, relativeClean, relativeLogout;
	private ImageView imageIcon, imageSinabind, imageSinasplit, imageSinasync;
	private TextView textName, textTime, textCachesize, textMaxnumber,
			textVersion;

	// refresh data
	private Bitmap iconBitmap;
	/**
	 * Text for the cache row; it stays "0M" until type -1 measures the music folder.
	 */
	private String cacheSize;
	private String maxNumber;
	private String time;

	// for bindSina
	private ImageDownloader imageDownloader;
	/**
	 * True when the first character of userInfo.snsbind is "1". It decides whether the bind switch
	 * unbinds or opens the bind login, and whether the sync row is shown.
	 */
	private boolean isBindSina;
	/**
	 * Follows whether the character at index 3 of userInfo.snssave is "1".
	 */
	private boolean isSyncSina;
	/**
	 * Result of the last unbind (type 10) or sync (type 11) call, read by obtainEnd for the same
	 * type.
	 */
	private boolean isSuccess;
	/**
	 * Candidate snssave built by type 11; it is copied into userInfo only when the server accepts
	 * it.
	 */
	private StringBuilder snsSave;

	// maxNumber Dialog
	private AlertDialog.Builder maxnumberDialog;
	/**
	 * Labels for the song-cap dialog, taken from R.array.maxdownload; the click handler drops each
	 * label's last character to get the number.
	 */
	private String[] maxnumbers;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_setup, null);
	}

	@Override
	public void viewBindId(View view) {

		relativeUser = (RelativeLayout) view
				.findViewById(R.id.setup_relative_user);
		relativeTime = (RelativeLayout) view
				.findViewById(R.id.setup_relative_time);
		relativeMaxnumber = (RelativeLayout) view
				.findViewById(R.id.setup_relative_maxnumber);
		relativeSinasync = (RelativeLayout) view
				.findViewById(R.id.setup_relative_sinasync);
		relativeUpdate = (RelativeLayout) view
				.findViewById(R.id.setup_relative_update);
		relativeClean = (RelativeLayout) view
				.findViewById(R.id.setup_relative_clean);
		relativeLogout = (RelativeLayout) view
				.findViewById(R.id.setup_relative_logout);

		imageIcon = (ImageView) view.findViewById(R.id.setup_image_icon);
		imageSinabind = (ImageView) view.findViewById(R.id.setup_image_sinabind);
		imageSinasplit = (ImageView) view
				.findViewById(R.id.setup_image_sinasplit);
		imageSinasync = (ImageView) view.findViewById(R.id.setup_image_sinasync);

		textName = (TextView) view.findViewById(R.id.setup_text_name);
		textTime = (TextView) view.findViewById(R.id.setup_text_time);
		textCachesize = (TextView) view.findViewById(R.id.setup_text_cachesize);
		textMaxnumber = (TextView) view.findViewById(R.id.setup_text_maxnumber);
		textVersion = (TextView) view.findViewById(R.id.setup_text_version);

	}

	@Override
	public void viewBindListener() {
		relativeUser.setOnClickListener(this);
		relativeTime.setOnClickListener(this);
		relativeMaxnumber.setOnClickListener(this);
		relativeUpdate.setOnClickListener(this);
		relativeClean.setOnClickListener(this);
		relativeLogout.setOnClickListener(this);
		imageSinabind.setOnClickListener(this);
		imageSinasync.setOnClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle savedInstanceState) {
		imageDownloader = new ImageDownloader(getActivity());
		iconBitmap = imageDownloader.getIcon(Constants.userInfo.avatar);

		maxnumbers = getResources().getStringArray(R.array.maxdownload);
		cacheSize = "0M";

		// A missing value is replaced by the default and written back, so later reads of the
		// property find it set.
		maxNumber = ShareProperty.getInstance().getProperty("maxnumber");
		if (maxNumber == null) {
			maxNumber = "300";
			ShareProperty.getInstance().setProperty("maxnumber", maxNumber);
		}

		time = ShareProperty.getInstance().getProperty("autoclosetime");
		if (time == null) {
			time = "请选择";
			ShareProperty.getInstance().setProperty("autoclosetime", time);
		}

	}

	@Override
	public void resourcesRecycle() {
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		// title
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).textTitle.setText("设置");
		}

		// user
		textName.setText(Constants.userInfo.name);
		textCachesize.setText(cacheSize);
		textMaxnumber.setText(maxNumber + "首");
		textTime.setText(time);
		textVersion.setText("3.3.0");
		// Falls back to the shared default icon when getIcon found no avatar.
		imageIcon.setImageBitmap(iconBitmap == null ? Config.iconBitmap
				: iconBitmap);

		// The builder is made once per view setup, and each show() call builds a new dialog from
		// it.
		initMaxNumberDialog();
	}

	@Override
	public void obtainRefresh(int refreshType, Bundle refreshData) {
		// A change of signed-in user reloads the avatar, cache size and Sina state through type
		// -1, with no progress message.
		if (refreshType == ActivityUtil.REFRESH_TYPE_USERCHANGE) {
			submitData(-1, false, null);
		}

	}

	@Override
	public void obtainStart(int obtainType) {
	}

	@Override
	public void obtainData(int obtainType) {
		if (obtainType == -1) {

			iconBitmap = imageDownloader.downloadIcon(Constants.userInfo.avatar);
			File file = new File(Config.path, Config.musicDir);
			long size = FileUtil.getFileSize(file);
			// Integer division rounds down to whole mebibytes: 5,500,000 bytes gives 5371, then 5,
			// shown as "5M". Anything under 1,048,576 bytes shows "0M".
			cacheSize = size / 1024 / 1024 + "M";

			Constants.userInfo.snsbind = WebUser.getSinaIsBind(3,
					Constants.userInfo.sid, Constants.userInfo.auth_token);
			// The bind string is saved to the database only when the server returned one.
			if (Constants.userInfo.snsbind != null) {// 更新数据库
				DatabaseUtil.editUser(getActivity(), Constants.userInfo);
			}
			// Index 0 of snsbind is the bind flag. When unbound, isSyncSina keeps its old value,
			// but initSns hides the sync row.
			if (Constants.userInfo.snsbind != null
					&& "1".equals(Constants.userInfo.snsbind.substring(0, 1))) {// 已绑定
				isBindSina = true;
				if ("1".equals(Constants.userInfo.snssave.substring(3, 4))) {
					isSyncSina = true;
				} else {
					isSyncSina = false;
				}
			} else {// 未绑定
				isBindSina = false;
			}

		} else if (obtainType == 9) {
			WebExtra.getLogoutClient(2, Constants.userInfo.bpush_cid);

		} else if (obtainType == 10) {
			isSuccess = WebUser.getSinaUnbind(Constants.userInfo.sid,
					Constants.userInfo.auth_token, 3);

		} else if (obtainType == 11) {
			// Flips the current sync state. The new flag at index 3 is '0' when syncing is on and
			// '1' when it is off, so "0001" becomes "0000". The int holds the char code, and
			// setCharAt casts it back.
			int syncFlag;
			if (isSyncSina) {
				syncFlag = '0';
			} else {
				syncFlag = '1';
			}
			snsSave = new StringBuilder(Constants.userInfo.snssave);
			snsSave.setCharAt(3, (char) syncFlag);
			isSuccess = WebUser.getSinaSync(Constants.userInfo.sid,
					Constants.userInfo.auth_token, snsSave.toString());
		}

	}

	@Override
	public void obtainEnd(int obtainType) {

		// Each branch applies the result of the obtainData branch with the same type code and
		// updates the views.
		if (obtainType == -1) {
			initSns();
			imageIcon.setImageBitmap(iconBitmap);
			textCachesize.setText(cacheSize);

		} else if (obtainType == 9) {

			// The local user is deleted first, then the user-change refresh is broadcast, then the
			// hosting activity is closed.
			DatabaseUtil.delteUser(getActivity());
			ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_USERCHANGE, null);
			getActivity().finish();

		} else if (obtainType == 10) {

			if (isSuccess) {
				// 清空Sina Web缓存
				SinaWeiboHelper.clear(getActivity());
				CookieSyncManager.createInstance(getActivity());
				CookieManager cookieManager = CookieManager.getInstance();

				cookieManager.removeAllCookie();

				// 保存结果
				Constants.userInfo.snsbind = "0"
						+ Constants.userInfo.snsbind.substring(1);
				DatabaseUtil.editUser(getActivity(), Constants.userInfo);

				isBindSina = false;
				isSyncSina = false;
				initSns();

			} else {
				// Shown whenever the unbind call reports failure.
				Toast.makeText(getActivity(), "新浪微博用户不可解除绑定!",
						Toast.LENGTH_SHORT).show();
			}

		} else if (obtainType == 11) {

			if (isSuccess) {// 成功
				// The candidate string becomes the stored value, and isSyncSina is then read back
				// from it instead of being toggled.
				Constants.userInfo.snssave = snsSave.toString();
				DatabaseUtil.editUser(getActivity(), Constants.userInfo);
				if (Constants.userInfo.snssave.substring(3, 4).equals("1")) {
					isSyncSina = true;
				} else {
					isSyncSina = false;
				}
				initSns();
			} else {
				Toast.makeText(getActivity(), "设置同步失败!", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setup_relative_user:
			ActivityUtil.jumpDetail(getActivity(), ActivityUtil.FRAGMENT_TYPE_PERSON, null);
			break;
		case R.id.setup_relative_time:
			DialogUtil.showTimeDialog(getActivity(), textTime,
					new SubmitListener() {
						@Override
						public void onSubmitListener(int resultCode) {
							// Takes the chosen value from textTime, the view that was handed to
							// the dialog. It stores the value and reschedules the auto-close
							// alarm.
							String time = textTime.getText().toString();
							ShareProperty.getInstance().setProperty(
									"autoclosetime", time);
							AutoCloseReceiver.alarmCloseProcess(getActivity());
						}
					});
			break;
		case R.id.setup_relative_maxnumber:
			showMaxNumberDialog();
			break;
		case R.id.setup_image_sinabind:
			// When bound, a tap unbinds through type 10; otherwise it opens the Sina bind login.
			if (isBindSina) {
				submitData(10, true, "正在解除绑定");
			} else {
				LoginDialogActivity.jumpLogin(LoginDialogActivity.TYPE_SINA_BIND);
			}
			break;
		case R.id.setup_image_sinasync:
			if (isSyncSina) {
				// Both directions use type 11, and obtainData picks the new flag from isSyncSina.
				submitData(11, true, "正在解除同步 ");
			} else {
				submitData(11, true, "正在同步 ");
			}
			break;
		case R.id.setup_relative_update:
			UpdateManager manager = new UpdateManager(getActivity());
			manager.checkUpdate(true);
			break;
		case R.id.setup_relative_clean:
			Toast.makeText(getActivity(), "缓存已清空!", Toast.LENGTH_SHORT).show();
			break;
		case R.id.setup_relative_logout:
			submitData(9, true, "正在登出 ");
			break;
		}
	}

	private void showMaxNumberDialog() {
		maxnumberDialog.show();
	}

	private void initMaxNumberDialog() {
		maxnumberDialog = new AlertDialog.Builder(getActivity());
		maxnumberDialog.setTitle("请选择歌曲上限");
		maxnumberDialog.setItems(maxnumbers, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Keeps all but the last character of the label, so a label of "500" plus one unit
				// character gives "500". The unit is added back only for display.
				maxNumber = maxnumbers[which].substring(0,
						maxnumbers[which].length() - 1);
				// 保存到共享属性文件
				ShareProperty.getInstance().setProperty("maxnumber", maxNumber);
				textMaxnumber.setText(maxNumber + "首");
			}
		});
		maxnumberDialog.setNegativeButton("取消", null);
		maxnumberDialog.setCancelable(true);
		maxnumberDialog.create();
	}

	/**
	 * Redraws the Sina switches from the two flags. The divider and the sync row are visible only
	 * while bound.
	 */
	private void initSns() {
		imageSinabind.setImageResource(isBindSina ? R.drawable.setting_open_btn
				: R.drawable.settting_close_btn);
		imageSinasplit.setVisibility(isBindSina ? View.VISIBLE : View.GONE);
		relativeSinasync.setVisibility(isBindSina ? View.VISIBLE : View.GONE);
		imageSinasync
				.setImageResource(isSyncSina ? R.drawable.setting_open_btn
						: R.drawable.settting_close_btn);
	}
}
