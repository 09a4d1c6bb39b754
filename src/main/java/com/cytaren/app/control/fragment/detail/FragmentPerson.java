/*
 * Shows and edits the signed-in user's profile held in Constants.userInfo: icon, cover, nickname,
 * gender and city. Row clicks open an image picker through DetailActivity, a name or gender
 * dialog, or a city dialog; the dialogs write into the text views and set the static isChange flag
 * when the value differs from the stored one. Picked images arrive in obtainRefresh as strings,
 * are turned back into bytes and submitted under request id 4 (icon) or 5 (cover), while text
 * edits are read back from the views under request id 6. obtainData makes the web calls and
 * obtainEnd applies the result to the views, the local database and a user-change refresh
 * broadcast.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ImageDialogActivity;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.dialog.SubmitListener;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.model.util.ImageUtil;
import com.cytaren.app.model.util.Utils;

import java.io.UnsupportedEncodingException;

public class FragmentPerson extends BaseFragment implements View.OnClickListener {

	/**
	 * Public and static, so it belongs to the class rather than one fragment; resourcesInit resets
	 * it and the name, gender and city dialogs set or clear it.
	 */
	public static boolean isChange = false;
	private RelativeLayout relativeIcon;
	private RelativeLayout relativeName;
	private RelativeLayout relativeSex;
	private RelativeLayout relativeCity;
	private RelativeLayout relativeCover;
	private ImageView imageCover;
	private ImageView imageIcon;
	private TextView textName;
	private TextView textSex;
	private TextView textCity;
	/**
	 * Reply from the profile update in request 6; obtainData sets it and obtainEnd branches on it.
	 */
	private String returnCode;
	private Bitmap coverBitmap;
	private Bitmap iconBitmap;
	/**
	 * Bytes of the picked icon or cover, shared by obtainRefresh, the upload in obtainData and the
	 * decode in obtainEnd.
	 */
	private byte[] imageBytes;
	/**
	 * Name returned by the upload call; obtainEnd treats null as a failed upload.
	 */
	private String imageName;
	// 我的昵称
	private String name;
	// 我的性别
	private String sex;
	// 我的城市
	private String city;
	// 更改昵称对话框的VIEW布局
	private View viewName;
	// 更改昵称的对话框
	private AlertDialog.Builder dialogName;
	// 更改昵称的输入框
	private EditText editName;
	private ImageDownloader imageDownloader;
	// 更改性别对话框的VIEW布局
	private View viewSex;
	// 更改性别的对话框
	private AlertDialog.Builder dialogSex;
	private RadioGroup groupSex;
	// 性别男
	private RadioButton radioMan;
	// 性别女
	private RadioButton radioWoman;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_person, null);
	}

	@Override
	public void viewBindId(View view) {
		relativeIcon = (RelativeLayout) view.findViewById(R.id.person_relative_icon);
		relativeName = (RelativeLayout) view.findViewById(R.id.person_relative_name);
		relativeSex = (RelativeLayout) view.findViewById(R.id.person_relative_sex);
		relativeCity = (RelativeLayout) view.findViewById(R.id.person_relative_city);
		relativeCover = (RelativeLayout) view.findViewById(R.id.person_relative_cover);
		imageIcon = (ImageView) view.findViewById(R.id.person_image_icon);
		imageCover = (ImageView) view.findViewById(R.id.person_image_cover);
		textName = (TextView) view.findViewById(R.id.person_text_name);
		textSex = (TextView) view.findViewById(R.id.person_text_sex);
		textCity = (TextView) view.findViewById(R.id.person_text_city);
	}

	@Override
	public void viewBindListener() {
		relativeIcon.setOnClickListener(this);
		relativeName.setOnClickListener(this);
		relativeSex.setOnClickListener(this);
		relativeCity.setOnClickListener(this);
		relativeCover.setOnClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle savedState) {
		isChange = false;
		imageDownloader = new ImageDownloader(getActivity());
		iconBitmap = imageDownloader.getIcon(Constants.userInfo.avatar);
		coverBitmap = imageDownloader.getCover(Constants.userInfo.usercover);
		// Gender 0 maps to the 男 label and any other value to 女; showSexDialog and request 6 map
		// the label back with the same rule.
		sex = Constants.userInfo.gender == 0 ? "男" : "女";
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).textTitle.setText("个人资料");
		}
		textName.setText(Constants.userInfo.name);
		textSex.setText(sex);
		textCity.setText(Constants.userInfo.city);
		ImageUtil.showIconAndCover(imageIcon, iconBitmap, imageCover, coverBitmap);
	}

	@Override
	public void resourcesRecycle() {
		// Each bitmap is nulled after recycle, so these null checks skip it if this runs again.
		if (iconBitmap != null) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if (coverBitmap != null) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}

	@Override
	public void obtainRefresh(int refreshType, Bundle refreshData) {
		try {
			// 图片数据以ISO-8859-1字符串形式传入
			if (refreshType == ActivityUtil.REFRESH_TYPE_ICONCHANGE) {
				// ISO-8859-1 turns each char 0-255 into one byte of that value, so the picked
				// image's bytes come back unchanged before the upload runs as request 4.
				imageBytes = refreshData.getString(ImageDialogActivity.REFRESH_ICON).getBytes("ISO-8859-1");
				submitData(4, true, "正在上传头像");
			} else if (refreshType == ActivityUtil.REFRESH_TYPE_COVERCHANGE) {
				imageBytes = refreshData.getString(ImageDialogActivity.REFRESH_COVER).getBytes("ISO-8859-1");
				submitData(5, true, "正在上传封面");
			}
		} catch (UnsupportedEncodingException e) {
			// If getBytes throws, imageBytes is not reassigned and no upload is submitted.
			DialogUtil.showChooseDialog(getActivity(), "图片获取失败, 请稍后重试!", null, null);
		}
	}

	@Override
	public void obtainStart(int requestId) {

	}

	@Override
	public void obtainData(int requestId) {
		// Request -1 refreshes both images; requests 4 and 5 only keep the returned name, and all
		// view changes wait for obtainEnd.
		if (requestId == -1) {
			iconBitmap = imageDownloader.downloadIcon(Constants.userInfo.avatar);
			coverBitmap = imageDownloader.downloadCover(Constants.userInfo.usercover);
		} else if (requestId == 4) {
			imageName = WebUser.getUploadIcon(Constants.userInfo, imageBytes);
		} else if (requestId == 5) {
			imageName = WebUser.getUploadCover(Constants.userInfo, imageBytes);
		} else if (requestId == 6) {
			// The text views hold what the dialogs last confirmed, so they are the source of the
			// values sent.
			name = textName.getText().toString();
			sex = textSex.getText().toString();
			city = textCity.getText().toString();
			// Constants.userInfo carries the edits to the server. The database copy is written
			// only when the reply is 0000; any other reply puts the saved values back.
			String savedName = Constants.userInfo.name, savedCity = Constants.userInfo.city;
			int savedGender = Constants.userInfo.gender;
			Constants.userInfo.name = name;
			Constants.userInfo.city = city;
			// Example: label 女 gives gender 1; any label other than 男 gives 1.
			Constants.userInfo.gender = sex.equals("男") ? 0 : 1;
			returnCode = WebUser.getUpdatePerson(Constants.userInfo, "");
			if (!returnCode.equals("0000")) {
				Constants.userInfo.name = savedName;
				Constants.userInfo.city = savedCity;
				Constants.userInfo.gender = savedGender;
			}
		}
	}

	@Override
	public void obtainEnd(int requestId) {
		if (requestId == -1) {
			// A failed download keeps the default icon and cover, as viewInit shows them.
			ImageUtil.showIconAndCover(imageIcon, iconBitmap, imageCover, coverBitmap);
		} else if (requestId == 4) {
			// The decoded icon passes through getIconBitmap before display; if the bitmap or the
			// upload name is null, the stored avatar is left as it was.
			iconBitmap = Utils.Bytes2Bimap(imageBytes);
			iconBitmap = ImageUtil.getIconBitmap(iconBitmap);
			if (imageName != null && iconBitmap != null) {
				imageIcon.setImageBitmap(iconBitmap);
				// userInfo changes only after a successful upload, and is then saved to the
				// database and announced with a user-change refresh.
				Constants.userInfo.avatar = imageName;
				DatabaseUtil.editUser(getActivity(), Constants.userInfo);
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_USERCHANGE, null);
			} else {
				DialogUtil.showChooseDialog(getActivity(), "头像上传失败, 请稍后重试!", null, null);
			}
		} else if (requestId == 5) {
			// The cover is shown as decoded, without the icon processing used for request 4.
			coverBitmap = Utils.Bytes2Bimap(imageBytes);
			if (imageName != null && coverBitmap != null) {
				imageCover.setImageBitmap(coverBitmap);
				Constants.userInfo.usercover = imageName;
				DatabaseUtil.editUser(getActivity(), Constants.userInfo);
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_USERCHANGE, null);
			} else {
				DialogUtil.showChooseDialog(getActivity(), "封面上传失败, 请稍后重试!", null, null);
			}
		} else if (requestId == 6) {
			// Only on 0000 are the already-updated userInfo values written to the database; for
			// other codes obtainData has put the old values back, so the remaining branches only
			// offer to leave, and their submit listener finishes the activity.
			if (returnCode.equals("0000")) {
				DatabaseUtil.editUser(getActivity(), Constants.userInfo);
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_USERCHANGE, null);
				Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
				getActivity().finish();
			} else if (returnCode.equals("1001")) {
				DialogUtil.showChooseDialog(getActivity(), "该昵称已存在, 是否退出修改?", null, new SubmitListener() {
					@Override
					public void onSubmitListener(int which) {
						getActivity().finish();
					}
				});
			} else {
				DialogUtil.showChooseDialog(getActivity(), "网络异常, 是否退出修改?", null, new SubmitListener() {
					@Override
					public void onSubmitListener(int which) {
						getActivity().finish();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 用户头像
		case R.id.person_relative_icon:
			// The picked icon is later read in obtainRefresh under
			// ImageDialogActivity.REFRESH_ICON.
			DetailActivity.detailActivity.showImageDialog(ImageDialogActivity.IMAGE_TYPE_ICON);
			break;
		// 用户昵称
		case R.id.person_relative_name:
			showNameDialog();
			break;
		// 用户性别
		case R.id.person_relative_sex:
			showSexDialog();
			break;
		// 当前城市
		case R.id.person_relative_city:
			// textCity is handed to the city dialog; the listener reads the city back from it and
			// compares it with the stored city to set isChange.
			DialogUtil.showCityDialog(getActivity(), textCity, new SubmitListener() {
				@Override
				public void onSubmitListener(int which) {
					city = textCity.getText().toString();
					if (!Constants.userInfo.city.equals(city)) {
						isChange = true;
					} else {
						isChange = false;
					}
				}
			});
			break;
		// 用户封面
		case R.id.person_relative_cover:
			DetailActivity.detailActivity.showImageDialog(ImageDialogActivity.IMAGE_TYPE_COVER);
			break;

		default:
			break;
		}
	}

	private void showNameDialog() {
		viewName = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_name, null);
		editName = (EditText) viewName.findViewById(R.id.name_edit_name);
		dialogName = new AlertDialog.Builder(getActivity());
		dialogName.setTitle("请修改昵称");
		dialogName.setView(viewName);
		dialogName.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Constants.inputMethodManager.hideSoftInputFromWindow(editName.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				name = editName.getText().toString();
				// trim() makes whitespace-only input count as empty; length() counts chars, so 14
				// passes and 15 is refused. In both failing cases textName and isChange are left
				// as they were.
				if (name == null || name.trim().equals("")) {
					Toast.makeText(getActivity(), "您未输入昵称!", Toast.LENGTH_SHORT).show();
				} else if (name.length() > 14) {
					DialogUtil.showChooseDialog(getActivity(), null, "昵称的长度不能超过14个汉字!", null);
				} else if (!Constants.userInfo.name.equals(name)) {
					isChange = true;
					textName.setText(name);
				} else {
					isChange = false;
				}
			}
		});
		dialogName.setCancelable(true);
		dialogName.create();
		dialogName.show();
	}

	private void showSexDialog() {
		viewSex = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sex, null);
		groupSex = (RadioGroup) viewSex.findViewById(R.id.sex_group_sex);
		radioMan = (RadioButton) viewSex.findViewById(R.id.sex_radio_man);
		radioWoman = (RadioButton) viewSex.findViewById(R.id.sex_radio_woman);
		dialogSex = new AlertDialog.Builder(getActivity());
		dialogSex.setTitle("请修改性别");
		dialogSex.setView(viewSex);
		dialogSex.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int resourceId = groupSex.getCheckedRadioButtonId();
				// Any checked id other than the man button's, including -1 when nothing is
				// checked, maps to 女.
				sex = resourceId == radioMan.getId() ? "男" : "女";
				if (Constants.userInfo.gender != (sex.equals("男") ? 0 : 1)) {
					isChange = true;
				} else {
					isChange = false;
				}
				textSex.setText(sex);
			}
		});
		// Preselects from the sex label, which after an earlier confirm holds that choice rather
		// than the stored gender.
		if (sex.equals("男")) {
			radioMan.setChecked(true);
		} else {
			radioWoman.setChecked(true);
		}
		dialogSex.setCancelable(true);
		dialogSex.create();
		dialogSex.show();
	}

}
