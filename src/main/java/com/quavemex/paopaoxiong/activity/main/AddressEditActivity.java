/*
 * Lets the user enter a contact name, phone number and pickup shop, then creates or updates a
 * saved address on the server. onCreate reads the mode and any existing address from the launching
 * Intent, then initView, initEvent and initData bind and prefill the views. Picking a shop opens
 * ShopSearchActivity for a result, and its shop details are stored as the tag of the shop text
 * view. The submit click reads that tag back, checks the inputs and calls addAddr or editAddr
 * depending on the mode. On a server success the result goes back through setResult and the screen
 * finishes.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.controls.CircularProgressView;
import com.quavemex.paopaoxiong.controls.FilterEmojiEditText;
import com.quavemex.paopaoxiong.controls.ResizeRelativeLayout;
import com.quavemex.paopaoxiong.log.XvLog;
import com.quavemex.paopaoxiong.model.AddrBean;
import com.quavemex.paopaoxiong.model.enumdata.ADDRESS_TYPE;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AndroidBug5497Workaround;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.GsonUtil;
import com.quavemex.paopaoxiong.util.RegexUtil;
import com.quavemex.paopaoxiong.util.SysUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import me.zenvibex.slark.request.Request;

/**
 * 地址管理页面
 */
public class AddressEditActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ResizeRelativeLayout resize_rl_wrapper;
	private TextView tv_title_name, tv_shop_addr_info;
	private CircularProgressView circular_progress_view;
	private RelativeLayout rl_shop_search;
	private FilterEmojiEditText et_real_name;
	private EditText et_phone;
	private Button btn_submit;
	/**
	 * Request code for the shop search. It is sent as an extra and passed to
	 * startActivityForResult, and onActivityResult only accepts results that carry it.
	 */
	private static final int REQUEST_CODE = 100;

	/**
	 * Mode taken from the address_type extra. It stays null if the extra matches none of ADD, EDIT
	 * or MODIFY, and then submit does nothing after the checks pass.
	 */
	private ADDRESS_TYPE mAddressType;
	/**
	 * Address handed in for editing; may be null. editAddr updates its fields in place after a
	 * successful save.
	 */
	private AddrBean mAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		if (SysUtil.isSDKHigh4_4() || SysUtil.isMIUIV6()) {
			// 解决键盘顶起布局
			// 如果是 Android 4.4.4 google 键盘
			if (!SysUtil.isMIUIV6()
					&& Build.VERSION.RELEASE.equals("4.4.4")
					&& SysUtil.isGoogleInputMethod(this)) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				// 其余情况使用第三方工具类
				AndroidBug5497Workaround.assistActivity(this);
			}
		}

		Intent intent = getIntent();
		if (intent != null) {
			String flag = intent.getStringExtra("address_type");
			// The extra is compared against the enum constant names, so the caller must pass
			// ADDRESS_TYPE.X.name().
			if (flag.equals(ADDRESS_TYPE.ADD.name())) {
				// 添加地址
				mAddressType = ADDRESS_TYPE.ADD;
			} else if (flag.equals(ADDRESS_TYPE.EDIT.name())) {
				// 编辑地址
				mAddressType = ADDRESS_TYPE.EDIT;
			} else if (flag.equals(ADDRESS_TYPE.MODIFY.name())) {
				// 修改地址
				mAddressType = ADDRESS_TYPE.MODIFY;
			}
			mAddress = (AddrBean) intent
					.getSerializableExtra("address");
			XvLog.d("address", GsonUtil.showJson(mAddress));
		}
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		circular_progress_view = (CircularProgressView) findViewById(R.id.circular_progress_view);
		rl_shop_search = (RelativeLayout) findViewById(R.id.rl_shop_search);
		et_real_name = (FilterEmojiEditText) findViewById(R.id.et_real_name);
		et_real_name.addWidgetTextChangeListener();
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_shop_addr_info = (TextView) findViewById(R.id.tv_shop_addr_info);
		resize_rl_wrapper = (ResizeRelativeLayout) findViewById(R.id.resize_rl_wrapper);
	}

	private void initEvent() {
		rl_shop_search.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		tv_title_name.setText("地址管理");
		if (mAddress != null) {
			if (!TextUtils.isEmpty(mAddress.name)) {
				et_real_name.setText(mAddress.name);
				et_real_name.setSelection(mAddress.name.length());
			}
			if (!TextUtils.isEmpty(mAddress.phone)) {
				et_phone.setText(mAddress.phone);
			}
			// The shop is prefilled only when both name and id exist, because submit rejects an
			// empty shop id. The tag map carries id, address and phone for the submit handler.
			if (!TextUtils.isEmpty(mAddress.shop_name)
					&& !TextUtils.isEmpty(mAddress.shop_id)) {
				tv_shop_addr_info.setText(mAddress.shop_name);
				tv_shop_addr_info.setTag(ComTools.addrInfo2Map(
						mAddress.shop_id, mAddress.shop_addr,
						mAddress.shop_phone));
			}
		}
		// The label falls back to the add wording when there is no address to edit, even in EDIT
		// or MODIFY mode.
		if (mAddressType == ADDRESS_TYPE.ADD || mAddress == null) {
			btn_submit.setText("添加并使用");
		} else {
			btn_submit.setText("修改并使用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the shop search result with code 101 replaces the shop. Any other result, such as a
		// cancel, keeps the previous choice.
		if (requestCode == REQUEST_CODE
				&& resultCode == 101) {
			tv_shop_addr_info.setText(data.getStringExtra("shop_name"));
			tv_shop_addr_info.setTag(ComTools.addrInfo2Map(
					data.getStringExtra("shop_id"),
					data.getStringExtra("shop_addr"),
					data.getStringExtra("shop_phone")));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_shop_search:
			// 选择门店，进入店铺搜索页面
			Intent intentShopSearch = new Intent(this,
					ShopSearchActivity.class);
			intentShopSearch.putExtra("requestCode", REQUEST_CODE);
			intentShopSearch.putExtra("key", "addr");
			startActivityForResult(intentShopSearch, REQUEST_CODE);
			break;
		case R.id.btn_submit:
			// 数据判断
			// 真实姓名
			String realName = et_real_name.getText().toString();
			// 手机号
			String phone = et_phone.getText().toString();
			// 选择门店
			String shopName = tv_shop_addr_info.getText().toString();
			// 选择门店
			Map<Integer, String> shopAddrMap = (HashMap<Integer, String>) tv_shop_addr_info.getTag();
			String shopId = "";
			String shopAddr = "";
			String shopPhone = "";
			if(shopAddrMap != null) {
				shopId = shopAddrMap.get(0);
				shopAddr = shopAddrMap.get(1);
				shopPhone = shopAddrMap.get(2);
			}
			// Checks run in order and stop at the first failure, so only one toast shows. For
			// example, an empty name together with a bad phone reports only the name.
			if (TextUtils.isEmpty(realName)) {
				ToastUtil.showResizeToast(AddressEditActivity.this, "姓名不可以为空",
						resize_rl_wrapper.mResize);
				return;
			}

			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showResizeToast(AddressEditActivity.this, "手机号不可以为空",
						resize_rl_wrapper.mResize);
				return;
			}

			if (TextUtils.isEmpty(shopName) || TextUtils.isEmpty(shopId)) {
				ToastUtil.showResizeToast(AddressEditActivity.this, "自提店不可以为空",
						resize_rl_wrapper.mResize);
				return;
			}

			if (!RegexUtil.isPhoneNumber(phone)) {
				ToastUtil.showResizeToast(AddressEditActivity.this,
						"请输入正确格式的手机号码", resize_rl_wrapper.mResize);
				return;
			}
			// MODIFY with no existing address falls back to adding one marked as default.
			// Otherwise it edits the address and forces the default flag to true.
			if (mAddressType == ADDRESS_TYPE.MODIFY) {
				if (mAddress == null) {
					addAddr(shopName, shopId, realName, phone, true);
				} else {
					editAddr(shopName, shopId, realName, phone, true, shopAddr,
							shopPhone);
				}
			} else if (mAddressType == ADDRESS_TYPE.ADD) {
				// 判断是否有默认地址
				boolean isDefault = false;
				// A new address becomes the default only when MainKeeper holds no default yet.
				AddrBean defaultAddr = MainKeeper.getInstance()
						.getDefaultAddress();
				if (defaultAddr == null) {
					isDefault = true;
				}
				addAddr(shopName, shopId, realName, phone, isDefault);
			} else if (mAddressType == ADDRESS_TYPE.EDIT) {
				// EDIT keeps the address's current default state, where an is_default of "1" means
				// default.
				editAddr(shopName, shopId, realName, phone,
						mAddress.is_default.equals("1"), shopAddr, shopPhone);
			}
			break;
		}
	}

	/**
	 * Posts the new address to Api.ADD_ADDR when online, and the spinner stays up until a failure
	 * or a non-success code. Only a code of 1 counts as success. On success the server's returned
	 * addr entity is cached as default if requested, then handed back: ADD returns the whole bean,
	 * and MODIFY returns its fields as separate extras.
	 */
	private void addAddr(String shopName, String shopId, String realName,
			String phone, boolean isDefault) {
		if (AppUtil.isConnectInternet()) {
			circular_progress_view.setVisibility(View.VISIBLE);
			NetSimpleImpl addAddr = new NetSimpleImpl(queue());
			Map<String, String> param = new HashMap<String, String>();
			param.put("shop_id", shopId);// 门店ID
			param.put("shop_name", shopName);// 门店名称
			param.put("name", realName);// 姓名
			param.put("phone", phone);// 电话号码
			param.put("remark", "");// 备注
			// The flag is sent as the string "1" or "0".
			param.put("is_default", isDefault ? 1 + "" : 0 + "");// 是否设为默认地址
			addAddr.Post(Api.ADD_ADDR, param, new JsonResponse() {
				@Override
				public void onRequestSuccess(final Request request,
						final Record record) {
					if (record.getInt("code") == 1) {
						toast("新地址添加成功", resize_rl_wrapper.mResize);
						final AddrBean address = record.getEntity("addr", AddrBean.class);
						if(isDefault) {
							MainKeeper.getInstance().keepDefaultAddress(address);
						}
						Intent intent = new Intent();
						if (mAddressType == ADDRESS_TYPE.ADD) {
							// 添加地址
							intent.putExtra("address", address);
							setResult(ADDRESS_TYPE.ADD.getCode(), intent);
						} else if(mAddressType == ADDRESS_TYPE.MODIFY) {
							intent.putExtra("name", address.name);
							intent.putExtra("phone", address.phone);
							intent.putExtra("shop_name", address.shop_name);
							intent.putExtra("shop_addr", address.shop_addr);
							intent.putExtra("shop_phone", address.shop_phone);
							intent.putExtra("shop_id", address.shop_id);
							setResult(ADDRESS_TYPE.MODIFY.getCode(), intent);
						}
						// finish runs after setResult so the caller receives the result. The
						// spinner is left visible because the screen closes.
						finish();
					} else {
						toast(record.getString("msg"), resize_rl_wrapper.mResize);
						circular_progress_view.setVisibility(View.GONE);
					}
				}

				@Override
				public void onRequestFailure(Request request, Throwable throwable) {
					toast(throwable, resize_rl_wrapper.mResize);
					circular_progress_view.setVisibility(View.GONE);
				}
			});
		} else {
			ToastUtil.showResizeToast(AddressEditActivity.this,
					R.string.network_exception, resize_rl_wrapper.mResize);
		}
	}

	/**
	 * Posts the changes for mAddress.id to Api.ADDR_EDIT, so mAddress must be non-null here. On
	 * code 1 the local bean is patched with the submitted values, so a cached default matches what
	 * was saved. The same fields then go back as extras under the EDIT or MODIFY result code.
	 */
	private void editAddr(final String shopName, final String shopId, final String realName,
			final String phone, final boolean isDefault, final String shopAddr,
			final String shopPhone) {
		if (AppUtil.isConnectInternet()) {
			circular_progress_view.setVisibility(View.VISIBLE);
			NetSimpleImpl editAddr = new NetSimpleImpl(queue());
			Map<String, String> param = new HashMap<String, String>();
			param.put("id", mAddress.id);// 地址ID
			param.put("shop_id", shopId);// 门店ID
			param.put("shop_name", shopName);// 门店名称
			param.put("name", realName);// 姓名
			param.put("phone", phone);// 电话号码
			param.put("is_default", isDefault ? 1 + "" : 0 + "");// 是否设为默认地址
			editAddr.Post(Api.ADDR_EDIT, param, new JsonResponse() {
				@Override
				public void onRequestSuccess(final Request request,
						final Record record) {
					if (record.getInt("code") == 1) {
						toast("地址修改成功", resize_rl_wrapper.mResize);
						// 修改地址数据
						mAddress.shop_id = shopId;
						mAddress.name = realName;
						mAddress.shop_name = shopName;
						mAddress.shop_addr = shopAddr;
						mAddress.shop_phone = shopPhone;
						mAddress.phone = phone;
						// This only sets the default. A false isDefault leaves is_default and the
						// cached default as they were.
						if (isDefault) {
							mAddress.is_default = "1";
							MainKeeper.getInstance().keepDefaultAddress(
									mAddress);
						}
						Intent intent = new Intent();
						intent.putExtra("name", realName);
						intent.putExtra("phone", phone);
						intent.putExtra("shop_name", shopName);
						intent.putExtra("shop_addr", shopAddr);
						intent.putExtra("shop_phone", shopPhone);
						intent.putExtra("shop_id", shopId);
						if(mAddressType == ADDRESS_TYPE.EDIT) {
							setResult(ADDRESS_TYPE.EDIT.getCode(), intent);
						} else if(mAddressType == ADDRESS_TYPE.MODIFY) {
							setResult(ADDRESS_TYPE.MODIFY.getCode(), intent);
						}
						finish();
					} else {
						toast(record.getString("msg"), resize_rl_wrapper.mResize);
						circular_progress_view.setVisibility(View.GONE);
					}
				}

				@Override
				public void onRequestFailure(Request request, Throwable throwable) {
					toast(throwable.toString(), resize_rl_wrapper.mResize);
					circular_progress_view.setVisibility(View.GONE);
				}
			});
		} else {
			ToastUtil.showResizeToast(AddressEditActivity.this,
					R.string.network_exception, resize_rl_wrapper.mResize);
		}
	}
}
