/*
 * Dialog-style activity that logs a user in with name and password or with Sina Weibo OAuth, or
 * binds a Weibo account to the current user. jumpLogin starts it with a type extra. Login mode
 * inflates dialog_login and wires its clicks. Bind mode has no layout and opens Weibo
 * authorization at once. Input and tokens are kept in fields, then submitData passes a submit code
 * that obtainData uses to pick the web call and obtainEnd uses to act on the returned user. On
 * success the user is written to the database, a user-change refresh is broadcast, and the
 * activity finishes.
 */
package com.cytaren.app.control.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebExtra;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.dialog.DialogUtil;
import com.cytaren.app.model.sina.SinaWeiboHelper;
import com.cytaren.app.model.util.StringUtils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

// 登录框
public class LoginDialogActivity 
	extends BaseActivity 
	implements View.OnClickListener, 
		WeiboAuthListener 
{
	// 类型
	private static final String TYPE_SINA = "type_sina";
	
	/**
	 * TYPE_SINA_LOGIN also selects the full login screen. Any other value gets no layout and goes
	 * straight to binding.
	 */
	public static final int TYPE_SINA_LOGIN = 0;
	public static final int TYPE_SINA_BIND = 1;
	
	// 登录账号
	private EditText editName;
	private EditText editPassword;
	private ImageView imageSina;
	private ImageView imageLogin;
	private TextView textReg;
	private ImageView imageCancel;
	
	// 用户信息
	private UserInfo user;
	
	private String name;
	private String password;
	
	// sina登录
	private String token;
	private String uid;
	private Oauth2AccessToken accessToken;
	private String expires_in;
	
	private int type;

	// 提交标识
	private final int SUBMIT_TYPE_LOGIN = 0;
	private final int SUBMIT_TYPE_SINALOGIN = 1;
	private final int SUBMIT_TYPE_SINABIND = 2;
	
	@Override
	public void resourcesInit()
	{
		accessToken = SinaWeiboHelper.readAccessToken(this);
		
		// Needs the extras jumpLogin supplies. Without them, getExtras() is null; getInt returns 0
		// (TYPE_SINA_LOGIN) when only the key is absent.
		type = getIntent().getExtras().getInt(TYPE_SINA);
	}

	@Override
	public int viewBindLayout()
	{
		return type == TYPE_SINA_LOGIN ? R.layout.dialog_login : 0;
	}

	@Override
	public void viewBindId()
	{
		// In bind mode these views stay null, so the click handling below applies to login mode
		// only.
		if (type == TYPE_SINA_LOGIN)
		{
			// 登录
			imageSina = (ImageView) findViewById(R.id.login_image_sina);
			editName = (EditText) findViewById(R.id.login_edit_name);
			editPassword = (EditText) findViewById(R.id.login_edit_password);
			imageLogin = (ImageView) findViewById(R.id.login_image_login);
			textReg = (TextView) findViewById(R.id.login_text_reg);
			imageCancel = (ImageView) findViewById(R.id.login_image_cancel);
		}
	}

	@Override
	public void viewBindListener()
	{
		if (type == TYPE_SINA_LOGIN)
		{
			// 登录
			imageSina.setOnClickListener(this);
			imageLogin.setOnClickListener(this);
			textReg.setOnClickListener(this);
			imageCancel.setOnClickListener(this);
		}
	}

	@Override
	public void viewInit(LayoutInflater inflater)
	{
		if (type != TYPE_SINA_LOGIN)
		{
			// showSinaDialog ignores its argument; onComplete chooses login or bind from the type
			// field.
			showSinaDialog(TYPE_SINA_BIND);
		}
	}

	@Override
	public void resourcesRecycle() {}

	@Override
	public void obtainRefresh(int obtainType) {}

	@Override
	public void obtainStart(int obtainType) {}

	@Override
	public void obtainData(int obtainType)
			throws Exception 
	{
		if (obtainType == SUBMIT_TYPE_LOGIN)
		{
			// 登录
			user = WebUser.getLoginByReg(name, password);
			
			// 登录成功
			if ("0000".equals(user.returncode))
			{
				// 获得clientid
				WebExtra.getLoginClient(2, user.bpush_cid);
			}
		}
		else if (obtainType == SUBMIT_TYPE_SINALOGIN)
		{
			// 登录
			user = WebUser.getLoginBySina(uid, token, expires_in);
			
			// 登录成功
			if ("0000".equals(user.returncode))
			{
				// 获得clientid
				WebExtra.getLoginClient(2, user.bpush_cid);
			}
		}
		else if (obtainType == SUBMIT_TYPE_SINABIND)
		{
			// 绑定
			user = WebUser.getSinaBind(uid, token, expires_in);
		}
	}

	@Override
	public void obtainEnd(int obtainType)
	{
		// 帐户登录
		if (obtainType == SUBMIT_TYPE_LOGIN)
		{
			// 登录成功
			if ("0000".equals(user.returncode))
			{
				// 添加到数据库
				DatabaseUtil.addUser(this, user);
				
				// 成功退出
				Toast.makeText(this, "欢迎回来: " + user.name + "!", Toast.LENGTH_SHORT).show();
				
				// 刷新
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_USERCHANGE, null);
				
				// 退出
				finish();
			}
			// 不是则登录失败
			else
			{
				DialogUtil.showChooseDialog(LoginDialogActivity.this, user.msg, null, null);
			}
		}
		// sina登录
		else if (obtainType == SUBMIT_TYPE_SINALOGIN)
		{
			// 登录成功
			if ("0000".equals(user.returncode))
			{
				// 添加到数据库
				DatabaseUtil.addUser(this, user);
				
				// 成功退出
				Toast.makeText(this, "欢迎回来: " + user.name + "!", Toast.LENGTH_SHORT).show();
				
				// 刷新
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_USERCHANGE, null);
				
				// 退出
				finish();
			}
			// 不是则登录失败
			else
			{
				DialogUtil.showChooseDialog(LoginDialogActivity.this, user.msg, null, null);
			}
		}
		// sina绑定
		else if (obtainType == SUBMIT_TYPE_SINABIND)
		{
			// 绑定成功
			if (user != null && user.snsbind != null && user.usercover != null)
			{
				Toast.makeText(this, "绑定成功!", Toast.LENGTH_SHORT).show();
				
				// 修改当前用户信息
				DatabaseUtil.editUser(this, user);
				
				// 刷新
				ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_USERCHANGE, null);
				
				// 退出
				finish();
			}
			else
			{
				// Failure also finishes, since bind mode has no screen to return to.
				Toast.makeText(this, "绑定失败, 请稍候重试!", Toast.LENGTH_SHORT).show();
				
				finish();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 新浪微博登录
		case R.id.login_image_sina:
			showSinaDialog(TYPE_SINA_LOGIN);
			break;
			
		// 用户登录
		case R.id.login_image_login:
			
			// 提交信息
			name = editName.getText().toString();
			password = editPassword.getText().toString();
			
			// With an empty field the dialog stays open and nothing is submitted.
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password))
			{
				DialogUtil.showChooseDialog(LoginDialogActivity.this, "请填写用户名和密码！", null, null);
				break;
			}
			
			// 隐藏键盘
			Constants.inputMethodManager.hideSoftInputFromWindow(editPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			
			// 提交数据
			submitData(SUBMIT_TYPE_LOGIN, true, "正在登录");
			break;
			
		// 注册
		case R.id.login_text_reg:
			// Finishing after opening registration keeps this dialog off the back stack.
			ActivityUtil.jumpDetail(this, ActivityUtil.FRAGMENT_TYPE_REG, null);
			
			// 退出
			this.finish();
			break;
			
		// 退出
		case R.id.login_image_cancel:
			this.finish();
			break;
		}
	}

	// sina登录回调
	@Override
	public void onComplete(Bundle arg0) 
	{
		// Values from the Weibo authorization bundle. The token fields feed obtainData's login or
		// bind request.
		token = arg0.getString("access_token");
        expires_in = arg0.getString("expires_in");
        uid = arg0.getString("uid");
        accessToken = new Oauth2AccessToken(token, expires_in);
        
        // The token is saved before the server call, so it persists even if server login or bind
        // fails.
        SinaWeiboHelper.keepAccessToken(LoginDialogActivity.this, accessToken, uid);
        
        if (type == TYPE_SINA_LOGIN)
        {
        	submitData(SUBMIT_TYPE_SINALOGIN, true, "正在登录");
        }
        else
        {
        	submitData(SUBMIT_TYPE_SINABIND, true, "正在绑定");
        }
	}

	@Override
	public void onCancel()
	{
		Toast.makeText(LoginDialogActivity.this, "Auth cancel", Toast.LENGTH_LONG).show();
		// Bind mode has no layout to stay on, so it closes here as after a bind.
		if (type != TYPE_SINA_LOGIN) finish();
	}

	@Override
	public void onError(WeiboDialogError arg0)
	{
		Toast.makeText(LoginDialogActivity.this, "Auth error : " + arg0.getMessage(), Toast.LENGTH_LONG).show();
		if (type != TYPE_SINA_LOGIN) finish();
	}

	@Override
	public void onWeiboException(WeiboException arg0)
	{
		Toast.makeText(LoginDialogActivity.this, "Auth exception : " + arg0.getMessage(), Toast.LENGTH_LONG).show();
		if (type != TYPE_SINA_LOGIN) finish();
	}
	
	// 连接Sina服务器
	private void showSinaDialog(int type)
	{
		// Clearing the saved token and all WebView cookies makes Weibo ask for credentials again
		// instead of reusing a previous session.
		SinaWeiboHelper.clear(this);
		
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		SinaWeiboHelper.showWeibo(this, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// SSO授权回调
        if (SinaWeiboHelper.mSsoHandler != null) 
        {
            // SSO authorization returns through onActivityResult and must be forwarded so the
            // WeiboAuthListener callbacks above fire. The handler is null when SSO was not used.
            SinaWeiboHelper.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}

	/**
	 * 跳转函数
	 */
	public static void jumpLogin(int type)
	{
		Intent intent = new Intent();
		
		intent.putExtra(TYPE_SINA, type);
		
		intent.setClass(CytarenApplication.getContext(), LoginDialogActivity.class);
		// NEW_TASK is required because the activity is started from the application context, not
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		CytarenApplication.getContext().startActivity(intent);
	}
}
