/*
 * Shows the signed-in user's profile, card, points and offer counts on the "my" tab, and routes
 * taps to the matching screens or to login. On each resume it reads the locally stored user
 * through UserInfo and then either fills the views and starts three server calls, or shows zeroed
 * placeholder values. The profile call replaces the user, downloads the avatar with Glide, writes
 * the result back to UserInfo and redraws from that store. The check-in call and the status call
 * toggle the check-in label. All requests carry this fragment as their tag so onDestroy can cancel
 * them together.
 */
package com.vellatra.credit.ui.my;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.login.LoginActivity;
import com.vellatra.credit.ui.my.setting.SettingActivity;
import com.vellatra.credit.utils.BitmapUtil;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.round.RoundedImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout rlData;

	private RelativeLayout rlTask;

	private RelativeLayout rlRemind;

	private LinearLayout lyCard;

	private LinearLayout lyAmass;

	private LinearLayout lyFavorable;

	private ImageView ivSetting;

	/**
	 * Reused by every onClick branch; it only holds the last intent that was started.
	 */
	private Intent intent;

	/**
	 * Refreshed only in onResume, so the login gating in onClick reflects the stored state at the
	 * last resume.
	 */
	private boolean isLogin;
	
	private UserInfo userInfo;

	/**
	 * Set by setView from local storage and replaced by getData with the server copy; signIn and
	 * getIntegralStatus read its id, so they assume setView has run first.
	 */
	private User user;
	
	private Map<String,String> eventParams;
	
	private RelativeLayout rlRecord;

	private TextView tvName;

	private TextView tvMobile;

	private TextView tvCardNum;

	private TextView tvIntegral;

	private TextView tvFavorable;

	private RoundedImageView ivAvatar;
	
	private TextView tvSignIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		rlData = (RelativeLayout) view.findViewById(R.id.rlMy_Data);
		rlTask = (RelativeLayout) view.findViewById(R.id.rlMy_Task);
		rlRemind = (RelativeLayout) view.findViewById(R.id.rlMy_Remind);
		rlRecord = (RelativeLayout) view.findViewById(R.id.rlMy_record);

		lyCard = (LinearLayout) view.findViewById(R.id.lyMy_Card);
		lyAmass = (LinearLayout) view.findViewById(R.id.lyMy_amass);
		lyFavorable = (LinearLayout) view.findViewById(R.id.lyMy_favorable);

		ivSetting = (ImageView) view.findViewById(R.id.ivMy_Setting);
		tvSignIn = (TextView) view.findViewById(R.id.tvMy_signIn);

		tvName = (TextView) view.findViewById(R.id.tvMy_name);
		tvMobile = (TextView) view.findViewById(R.id.tvMy_Mobile);
		tvCardNum = (TextView) view.findViewById(R.id.tvMy_myCard);
		tvIntegral = (TextView) view.findViewById(R.id.tvMy_integral);
		tvFavorable = (TextView) view.findViewById(R.id.tvMy_favorable);

		ivAvatar = (RoundedImageView) view.findViewById(R.id.ivMy_portrait);
		
		// Reports the stored mobile to Umeng as the profile sign-in whenever a saved user exists
		// when the view is built.
		userInfo = new UserInfo(getActivity());
		if(userInfo.hasData()){
			MobclickAgent.onProfileSignIn(userInfo.getUser().getMobile());
		}
		
		rlData.setOnClickListener(this);
		rlTask.setOnClickListener(this);
		rlRemind.setOnClickListener(this);
		rlRecord.setOnClickListener(this);

		lyCard.setOnClickListener(this);
		lyAmass.setOnClickListener(this);
		lyFavorable.setOnClickListener(this);

		ivSetting.setOnClickListener(this);
		tvSignIn.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Storage is re-read on every resume, so a login or logout done in another activity takes
		// effect when the user returns here.
		userInfo = new UserInfo(MyApp.getInstance()
				.getApplicationContext());
		isLogin = userInfo.hasData();
		
		if(isLogin){
			setView();
			getData();
			getIntegralStatus();
		}else{
			setDefaultView();
		}
		
		// Paired with onPageEnd in onPause, so each visible period of this tab is counted as one
		// page view.
		MobclickAgent.onPageStart("MyFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFragment");
	}

	/**
	 * Used when no stored user exists; it hides the mobile line and shows zero for cards, points
	 * and offers.
	 */
	private void setDefaultView() {
		tvName.setText(R.string.Login_Register);
		tvMobile.setVisibility(View.GONE);
		ivAvatar.setImageResource(R.mipmap.ic_default_portrait);
		tvCardNum.setText("0 卡片");
		tvIntegral.setText("0 积分");
		tvFavorable.setText("0 优惠");
	}

	private void setView() {
		// Re-reads storage rather than trusting the field, so calling this after saveBitmap shows
		// exactly what was persisted, portrait included.
		userInfo = new UserInfo(MyApp.getInstance()
				.getApplicationContext());
		if (userInfo.hasData()) {
			user = userInfo.getUser();
			tvMobile.setText(user.getMobile());
			tvName.setText(user.getName());
			tvMobile.setVisibility(View.VISIBLE);
			tvCardNum.setText(user.getMyCardCount() + " 卡片");
			tvIntegral.setText(user.getIntegral() + " 积分");
			tvFavorable.setText(user.getActCount() + " 优惠");
			ivAvatar.setImageBitmap(user.getPortrait());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Data, task, remind and card entries open their screen only when logged in and otherwise
		// open LoginActivity; help, points mall, offers and settings open for anyone.
		case R.id.rlMy_Data:
			if (isLogin) {
				intent = new Intent(getActivity(), DataActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.rlMy_Task:
			if (isLogin) {
				intent = new Intent(getActivity(), TaskActivity.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.rlMy_Remind:
			if (isLogin) {
				intent = new Intent(getActivity(), RemindActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.rlMy_record:
			intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
			break;

		case R.id.lyMy_Card:
			if (isLogin) {
				intent = new Intent(getActivity(), CardActivity.class);
				eventParams = new HashMap<String, String>();
				eventParams.put("value", "我的卡片");
				eventParams.put("type", "我的卡片");
				// Each analytics event goes under the "My" id, with the same label in both "value"
				// and "type", to tell the entries apart.
				MobclickAgent.onEvent(getActivity(), "My", eventParams);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.lyMy_amass:
			intent = new Intent(getActivity(), AmassActivity.class);
			eventParams = new HashMap<String, String>();
			eventParams.put("value", "积分商城");
			eventParams.put("type", "积分商城");
			MobclickAgent.onEvent(getActivity(), "My", eventParams);
			startActivity(intent);
			break;

		case R.id.lyMy_favorable:
			intent = new Intent(getActivity(), FavorableActivity.class);
			eventParams = new HashMap<String, String>();
			eventParams.put("value", "优惠活动");
			eventParams.put("type", "优惠活动");
			MobclickAgent.onEvent(getActivity(), "My", eventParams);
			startActivity(intent);
			break;

		case R.id.ivMy_Setting:
			intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.tvMy_signIn:
			startAnimator();
			break;
		}
	}
	
	/**
	 * Message 0 is posted 300 ms after a check-in tap and switches the label to the checked-in
	 * text before the server answers; signIn's error path removes it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tvSignIn.setText("已签");
		}
	};
	
	private void startAnimator(){
		// Gated on MyApp's login flag rather than isLogin. The button is disabled first so a
		// second tap cannot send a second request while one is in flight.
		if(MyApp.getInstance().isLogin()){
			tvSignIn.setEnabled(false);
			signIn(user.getId());
			mHandler.sendEmptyMessageDelayed(0, 300);
		}
	}

	private void getData() {
		// Falls back to storage when setView has not populated the field yet.
		if(user==null){
			user = userInfo.getUser();
		}
		String mobile = user.getMobile();
		// The request signature is the MD5 of the mobile followed by the salt; the server is
		// assumed to check it against the same concatenation.
		String sign = MD5.stringToMD5(mobile + "<SIGN_SALT>");
		// LinkedHashMap keeps the parameters in insertion order: mobile, sign, action.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("mobile", mobile);
		params.put("sign", sign);
		params.put("action", "UserInfo");

		OkHttpUtils.post()
				.url("https://api.example/api/GetInfo.aspx?")
				.params(params)
				.tag(this)
				.build()
				.execute(new JSONCallBack() {
					@Override
					public void onError(Call call, Exception e) {
						ToastUtil.showInfo(
								MyApp.getInstance()
										.getApplicationContext(), "网络出错");
					}

					@Override
					public void onResponse(JSONObject response) {
						try {
							// getString throws JSONException when "ret" or "msg" is absent, which
							// the catch below only logs, so the view stays as it was.
							if (response.getString("ret").equals("1")) {
								LogUtil.d("Login", response.toString());
								userInfo = new UserInfo(MyApp.getInstance()
										.getApplicationContext());
								User newUser = getObjFromJson(
										response.optString("userInfo"),
										User.class);
								// A missing or unparsable userInfo makes getObjFromJson return
								// null, and the current user and stored data are then left
								// untouched.
								if (newUser != null) {
									user = newUser;
									saveBitmap(user);
								}
							} else {
								ToastUtil.showInfo(
										MyApp				.getInstance().getApplicationContext(),
										response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void saveBitmap(final User user) {
		// Glide.with(this) ties the load to the fragment's lifecycle. The callback only runs once
		// the image has been decoded, so storage and the view are updated together afterwards.
		Glide.with(this)
				.load(user.getPic())
				.asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						user.setPortrait(resource);
						// Updates the existing record when one is stored and otherwise creates it,
						// so the first successful fetch also persists the user.
						if (userInfo.hasData()) {
							userInfo.updateData(user);
						} else {
							userInfo.saveData(user);
						}
						setView();
					}
				});
	}

	/**
	 * Any exception during parsing is swallowed and null is returned, so callers must treat null
	 * as "no usable object".
	 */
	public <T> T getObjFromJson(String jsonString, Class<T> cls) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(jsonString, cls);
		} catch (Exception e) {

		}
		return t;
	}

	/**
	 * Sends a profile change built from the shown name, the default portrait and fixed values for
	 * the other fields; the server's "msg" is shown whether "ret" is "1" or not.
	 */
	private void updateData() {
		String userName, birthday, gender, mobile, province, city, pic, sign;
		Bitmap mBitmap;
		userName = tvName.getText().toString();
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_default_portrait);

		birthday = "2016-08-01";
		gender = "男";
		mobile = "13900000000";
		province = "上海市";
		city = "上海市";
		pic = "";
		// If the resource fails to decode, the portrait is sent as an empty string instead of
		// Base64.
		if (mBitmap != null) {
			pic = BitmapUtil.imgToBase64(null, mBitmap);
		}
		// The signature covers birthday, province, gender, mobile, name and city in that order,
		// which differs from the order the parameters are added below.
		sign = MD5.stringToMD5(birthday + province + gender + mobile + userName + city
				+ "<SIGN_SALT>");

		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("mobile", mobile);
		param.put("gender", gender);
		param.put("name", userName);
		param.put("province", province);
		param.put("city", city);
		param.put("pic", pic);
		param.put("birth", birthday);
		param.put("sign", sign);
		param.put("action", "ModifyInfo");
		OkHttpUtils.post()
				.url("https://api.example/api/GetInfo.aspx?")
				.params(param)
				.tag(this)
				.build()
				.execute(new JSONCallBack() {
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onError(Call call, Exception e) {
						ToastUtil.showInfo(
								MyApp.getInstance()
										.getApplicationContext(), "网络出错");
					}

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("ret").equals("1")) {
								ToastUtil.showInfo(
										MyApp.getInstance()
												.getApplicationContext(),
										response.getString("msg"));
							} else {
								ToastUtil.showInfo(
										MyApp.getInstance()
												.getApplicationContext(),
										response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void signIn(String uId) {
		// 每日签到
		String type = "4";
		// The signature is the MD5 of type, user id and salt, for example "4" + id + salt. Type
		// "4" is the daily check-in.
		String sign = MD5.stringToMD5(type + uId + "<SIGN_SALT>");
		OkHttpUtils.post()
				.url("https://api.example/api/GetIntegral.aspx?")
				.addParams("type", type).addParams("uId", uId)
				.addParams("sign", sign).addParams("action", "GetDayIntegral")
				.tag(this).build().execute(new JSONCallBack() {
					@Override
					public void onError(Call call, Exception e) {
						ToastUtil.showInfo(
								MyApp.getInstance()
										.getApplicationContext(),
								R.string.NetWork_Error);
						// 签到未成功, 恢复签到按钮
						mHandler.removeMessages(0);
						tvSignIn.setText(R.string.CheckIn);
						tvSignIn.setEnabled(true);
					}

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e(response.toString());
						try {
							if (response.getString("ret").equals("1")) {
								// Adds 2 to the points held in the user object and only changes
								// the label; for example, a stored value of "10" shows "12 积分".
								// The user object and storage keep the old count.
								int integral = Integer.parseInt(user.getIntegral());
								integral += 2;
								tvIntegral.setText(integral + " 积分");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void getIntegralStatus(){
		//获得积分状态
		String uId = user.getId();
		// The signature here is only the user id plus salt, with no type prefix.
		String sign = MD5.stringToMD5(uId + "<SIGN_SALT>");
		OkHttpUtils.post().tag(this)
		.url("https://api.example/api/GetIntegral.aspx?")
		.addParams("sign", sign)
		.addParams("uId", uId).addParams("action", "GetIntegralStatus")
		.build().execute(new JSONCallBack() {
			@Override
			public void onError(Call call, Exception e) {
				ToastUtil.showInfo(
						MyApp.getInstance()
								.getApplicationContext(),
						R.string.NetWork_Error);
			}
			
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.e(response.toString());
				try {
					if(response.getString("ret").equals("1")){
						JSONObject integralStatusInfo = response.getJSONObject("integralStatusInfo");
						// A daySignIn of "0" means today's check-in is still open, so the button
						// is enabled; any other value disables it and shows the checked-in label.
						if(integralStatusInfo.getString("daySignIn").equals("0")){
							tvSignIn.setText(R.string.CheckIn);
							tvSignIn.setEnabled(true);
						}else{
							tvSignIn.setText("已签");
							tvSignIn.setEnabled(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every in-flight request in this class, since each one was built with tag(this),
		// so no callback touches views after destruction.
		OkHttpUtils.getInstance().cancelTag(this);
	}
}
