/*
 * Collects registration details, checks them locally and registers the user over the web under
 * request id 6, with an optional icon upload. A picked icon arrives in obtainRefresh, is kept as
 * bytes for the upload and shown at once as a processed bitmap. obtainData calls the register
 * service and, only when it replies 0000 and an icon was picked, uploads the icon for the new
 * user. obtainEnd then saves the user to the local database, broadcasts a user change and closes
 * the activity, or shows the server's message.
 */
package com.cytaren.app.control.fragment.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ImageDialogActivity;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.util.ImageUtil;
import com.cytaren.app.model.util.StringUtils;
import com.cytaren.app.model.util.Utils;

import java.io.UnsupportedEncodingException;

public class FragmentReg extends BaseFragment implements View.OnClickListener {

	private ImageView imageIcon;
	private EditText editName;
	private EditText editPassword;
	private EditText editEmail;
	private EditText editPhone;
	private Button buttonReg;
	private LinearLayout linearCity;
	private TextView textCity;
	private RadioButton radioMan;
	private Bitmap iconBitmap;
	private byte[] imageBytes;
	private String name;
	private String email;
	private String password;
	/**
	 * 0 when the man button is checked, else 1, the same gender values FragmentPerson uses.
	 */
	private int sexType;
	private String phone;
	private String city;
	private String imageName;
	/**
	 * Result of the register call; obtainEnd reads its returncode and msg.
	 */
	private UserInfo user;

	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_reg, null);
	}

	@Override
	public void viewBindId(View view) {
		imageIcon = (ImageView) view.findViewById(R.id.reg_image_icon);
		editName = (EditText) view.findViewById(R.id.reg_edit_name);
		editEmail = (EditText) view.findViewById(R.id.reg_edit_email);
		editPassword = (EditText) view.findViewById(R.id.reg_edit_password);
		editPhone = (EditText) view.findViewById(R.id.reg_edit_phone);
		linearCity = (LinearLayout) view.findViewById(R.id.reg_linear_city);
		textCity = (TextView) view.findViewById(R.id.reg_text_city);
		radioMan = (RadioButton) view.findViewById(R.id.reg_radio_man);
		buttonReg = (Button) view.findViewById(R.id.reg_button_reg);
	}

	@Override
	public void viewBindListener() {
		imageIcon.setOnClickListener(this);
		buttonReg.setOnClickListener(this);
		linearCity.setOnClickListener(this);
	}

	@Override
	public void resourcesInit(Bundle savedState) {
		// Default city shown until the city dialog replaces it; the register click reads the city
		// back from textCity.
		city = "北京,朝阳";
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).textTitle.setText("注册");
		}
		// Config.iconBitmap is the default icon and is not recycled here; resourcesRecycle frees
		// only the picked iconBitmap.
		imageIcon.setImageBitmap(Config.iconBitmap);
		textCity.setText(city);
		radioMan.setChecked(true);
	}

	@Override
	public void resourcesRecycle() {
		if (iconBitmap != null) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
	}

	@Override
	public void obtainRefresh(int refreshType, Bundle refreshData) {
		if (refreshType == ActivityUtil.REFRESH_TYPE_ICONCHANGE) {
			try {
				// 图片数据以ISO-8859-1字符串形式传入
				imageBytes = refreshData.getString(ImageDialogActivity.REFRESH_ICON).getBytes("ISO-8859-1");
				// Nothing is uploaded yet; the bytes wait for the register request. If decoding
				// gives null, the previous icon stays on screen while imageBytes is still kept for
				// the upload.
				iconBitmap = Utils.Bytes2Bimap(imageBytes);
				iconBitmap = ImageUtil.getIconBitmap(iconBitmap);
				if (iconBitmap != null) {
					imageIcon.setImageBitmap(iconBitmap);
				}
			} catch (UnsupportedEncodingException e) {
				DialogUtil.showChooseDialog(getActivity(), "图片获取失败, 请稍后重试!", null, null);
			}
		}

	}

	@Override
	public void obtainStart(int requestId) {

	}

	@Override
	public void obtainData(int requestId) {
		if (requestId == 6) {
			user = WebUser.getReg(name, email, password, sexType, city, phone, null);
			// The upload needs the user returned by registration, so it runs only after 0000; with
			// no picked icon, imageName stays null.
			if (user.returncode.equals("0000") && imageBytes != null) {
				imageName = WebUser.getUploadIcon(user, imageBytes);
			}
		}
	}

	@Override
	public void obtainEnd(int requestId) {
		if (requestId == 6) {
			if (user.returncode.equals("0000")) {
				// A failed icon upload still completes registration: the user is saved without the
				// avatar and a toast points to the profile settings.
				if (imageBytes != null) {
					if (imageName != null) {
						user.avatar = imageName;
					} else {
						Toast.makeText(getActivity(), "头像上传失败, 请于个人设置处设置!", Toast.LENGTH_SHORT).show();
					}
				}
				DatabaseUtil.addUser(getActivity(), user);
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_USERCHANGE, null);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), user.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_image_icon:
			DetailActivity.detailActivity.showImageDialog(ImageDialogActivity.IMAGE_TYPE_ICON);
			break;
		case R.id.reg_linear_city:
			// With a null listener the dialog only writes into textCity, which the register click
			// reads.
			DialogUtil.showCityDialog(getActivity(), textCity, null);
			break;
		case R.id.reg_button_reg:
			name = editName.getText().toString();
			email = editEmail.getText().toString();
			password = editPassword.getText().toString();
			phone = editPhone.getText().toString();
			city = textCity.getText().toString();
			sexType = radioMan.isChecked() ? 0 : 1;
			// Checks run in order and stop at the first failure; phone and city are not checked.
			// Password length counts chars, so 6 to 20 inclusive passes and 5 is refused.
			if (StringUtils.isEmpty(name)) {
				Toast.makeText(getActivity(), "请填写昵称！", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(email)) {
				Toast.makeText(getActivity(), "请填写邮箱！", Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isEmail(email)) {
				Toast.makeText(getActivity(), "Email格式不正确！", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(password)) {
				Toast.makeText(getActivity(), "请填写密码！", Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6 || password.length() > 20) {
				Toast.makeText(getActivity(), "密码在6-20位之间!", Toast.LENGTH_SHORT).show();
			} else {
				submitData(6, true, "正在注册");
			}
			break;

		default:
			break;
		}
	}

}
