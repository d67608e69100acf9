/*
 * Account settings screen that loads the signed-in user's profile from the server, fills the
 * avatar, nickname, real name, phone and WeChat rows, and sends taps on those rows to editing
 * screens, WeChat authorization or logout. Changing the avatar is a chain of activity results: a
 * camera capture or gallery pick, then a system crop that writes a square JPEG to a new
 * external-storage file, then an upload of that file. The lastUri field carries the file location
 * between these steps, and each capture and each crop overwrites it. A MainLeftUpdateEvent on
 * EventBus, which this screen also posts itself, reloads the profile; the subscription lasts from
 * onCreate to onDestroy.
 */
package com.quavemex.paopaoxiong.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quavemex.paopaoxiong.GlobalApp;
import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.activity.main.MainKeeper;
import com.quavemex.paopaoxiong.config.Api;
import com.quavemex.paopaoxiong.config.GlobalKeeper;
import com.quavemex.paopaoxiong.model.enumdata.RESP_PWD_TYPE;
import com.quavemex.paopaoxiong.model.eventbus.MainLeftUpdateEvent;
import com.quavemex.paopaoxiong.slark.JsonResponse;
import com.quavemex.paopaoxiong.slark.NetSimpleImpl;
import com.quavemex.paopaoxiong.slark.Record;
import com.quavemex.paopaoxiong.util.AppUtil;
import com.quavemex.paopaoxiong.util.ToastUtil;
import com.quavemex.paopaoxiong.util.image.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import me.zenvibex.slark.request.Request;

public class PersonalActivity extends BaseFragmentActivity {

    // 头像
    private ImageView ivHead;
    // 微信 sdk
    private IWXAPI api;

    // 昵称布局
    private RelativeLayout rl_nick;
    // 修改密码布局
    private RelativeLayout rl_modify_pwd;
    // 退出按钮
    private Button btn_login_submit;

    // 顶部标题
    private TextView tv_title_name;
    // 手机号码
    private TextView tv_phone_num;
    // 昵称
    private TextView tv_nick;
    // 真实姓名
    private RelativeLayout rlRelName;
    /**
     * Shows the server's real_name; its row opens the same editor as the nickname row.
     */
    private TextView tvRelName;
    // 手机布局
    private RelativeLayout rlPhone;
    // 微信
    private TextView tvWx;
    /**
     * Clickable only while the account has no WeChat binding; getUserInfo switches this after
     * every load.
     */
    private RelativeLayout rlWx;


    // 图片请求类型
    public static final int CHOOSE_SMALL_PICTURE = 100;
    /**
     * Used as the request code for crops of both camera and gallery images, so onActivityResult
     * handles both through one branch.
     */
    public static final int CROP_SMALL_PICTURE = 101;
    /**
     * Request code for the camera capture, whose image lands at the file held in lastUri.
     */
    public static final int TAKE_PHOTO = 102;

    // 拍照或裁剪输出的图片地址
    private Uri lastUri;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // initView must run before initEvent because the listeners attach to the views it finds.
        // initData runs last because its network callback writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // Registering before the first load means an update event posted while this screen is open
        // reaches onEventMainThread.
        EventBus.getDefault().register(this);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity and its views.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        rlRelName = (RelativeLayout) findViewById(R.id.rl_rel_name);
        tvRelName = (TextView) findViewById(R.id.tv_rel_name);


        rlWx = (RelativeLayout) findViewById(R.id.rl_is_wx);
        tvWx = (TextView) findViewById(R.id.tv_is_wx);

        // 整个修改密码布局
        rl_modify_pwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        // 退出按钮
        btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
        // 手机号码
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        // 昵称
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        // 头像
        ivHead = (ImageView) findViewById(R.id.iv_head);
        // 手机布局
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone_num);

    }

    private void initEvent() {

        // The field keeps a WeChat API handle registered with the app ID. The WeChat row's click
        // handler builds its own handle, so it does not rely on this field.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        // 点击头像
        ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PersonalActivity.this)
                        .setTitle("请选择")
                        .setItems(new String[]{getResources().getString(R.string.photo), getResources().getString(R.string.album)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The indexes follow the order of the items array, so 0 is the
                                // photo entry and 1 is the album entry.
                                if (which == 0) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The timestamp in the file name gives each capture a new
                                    // file. The path is kept in lastUri so the TAKE_PHOTO result
                                    // can find the image.
                                    lastUri = Uri.parse("file:///"
                                            + Environment.getExternalStorageDirectory().getPath()
                                            + "/"
                                            + System.currentTimeMillis()
                                            + ".jpg");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, lastUri);

                                    startActivityForResult(intent, TAKE_PHOTO);
                                } else if (which == 1) {
                                    // 调用图库
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, CHOOSE_SMALL_PICTURE);
                                }
                                // The dialog is dismissed for either choice, and also if neither
                                // index matches.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // 点击昵称


        rl_nick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes "key"="nick" and the current nickname as "nick". The real-name row below
                // opens the same activity with "key"="rel" and the text under "rl".
                startActivity(ModifyNickActivity.class, "key", "nick", "nick", tv_nick.getText().toString());
            }


        });


        rlRelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ModifyNickActivity.class, "key", "rel", "rl", tvRelName.getText().toString());
            }
        });

        // 点击 修改密码
        rl_modify_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the shared find/register screen in its MODIFY page with the displayed
                // phone. getUserInfo disables this row when no phone is bound, so "未绑定" is not
                // sent here.
                startActivity(FindAndRegisterActivity.class, "pager", RESP_PWD_TYPE.MODIFY.name(), "phone", tv_phone_num.getText().toString());
            }
        });
        // 退出按钮
        btn_login_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginOut();
            }
        });
        // 点击手机
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getUserInfo disables this row once a phone is bound, so the click only fires
                // while the number is missing.
                startActivity(BindingsPhoneActivity.class);
            }
        });


        rlWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IWXAPI api = WXAPIFactory.createWXAPI(PersonalActivity.this, "YOUR_WX_APP_ID");
                if (api.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    // The snsapi_userinfo scope asks for user-profile permission. The state string
                    // comes back with WeChat's authorization response, so the handler can
                    // recognize a binding request.
                    req.scope = "snsapi_userinfo";
                    req.state = "binds_";
                    api.sendReq(req);
                } else {
                    ToastUtil.showToast(GlobalApp.Ct(), "您还没有安装微信");
                }
            }
        });

    }

    /**
     * 登出
     */
    private void loginOut() {
        // Without a connection no request is made, and only a toast is shown.
        if (AppUtil.isConnectInternet()) {
            NetSimpleImpl out = new NetSimpleImpl(queue());
            out.Get(Api.LOGIN_OUT, new JsonResponse() {
                @Override
                public void onRequestSuccess(Request request, Record record) {
                    // A code of 1 means success here and in the other callbacks. Any other value
                    // shows the server's msg text.
                    if (record.getInt("code") == 1) {
                        // Local data is cleared first: the default address and the cart. Then the
                        // update event tells listeners to refresh, and the login flag is turned
                        // off.
                        MainKeeper.getInstance().cleanDefaultAddress();
                        MainKeeper.getInstance().clearShopCar();

                        EventBus.getDefault().post(new MainLeftUpdateEvent());
                        // 清楚登陆状态
                        GlobalKeeper.getInstance().keepIsLogin(false);
                        ToastUtil.showToast(GlobalApp.Ct(), "您已经退出账号");
                        Intent intent = new Intent(PersonalActivity.this, LoginFirstActivity.class);
                        // 新建任务并清空原有的任务栈
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showToast(GlobalApp.Ct(), record.getString("msg"));
                    }
                }

                @Override
                public void onRequestFailure(Request request, Throwable throwable) {
                    // Network or parse failures are shown raw, as the throwable's string.
                    ToastUtil.showToast(GlobalApp.Ct(), throwable.toString());
                }
            });
        } else {
            ToastUtil.showToast(GlobalApp.Ct(), R.string.network_exception);
        }
    }

    private void initData() {
        getUserInfo();
        // The profile load is asynchronous. Only the title is set right away; the other rows fill
        // in when the response arrives.
        tv_title_name.setText("账户设置");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Each branch acts only on RESULT_OK, so a cancelled pick, capture or crop ends the chain
        // without uploading.
        if (requestCode == CHOOSE_SMALL_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {

                // The gallery returns the chosen image's URI in the result intent, not in lastUri.
                // That URI goes straight to the crop.
                Uri uri = data.getData();
                if (uri != null) {
                    // 200, 200 asks the crop for a 200×200 output, matching its 1:1 aspect ratio.
                    cropImageUri(uri, 200, 200, CROP_SMALL_PICTURE);
                }
            }
        } else if (requestCode == CROP_SMALL_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The upload reads lastUri, which cropImageUri has just pointed at the crop's
                // output file.
                submitHead();
            }
        } else if (requestCode == TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The null check keeps an unset lastUri from reaching the crop intent.
                if (lastUri != null) {
                    cropImageUri(lastUri, 200, 200, CROP_SMALL_PICTURE);
                }
            }
        }
    }

    private void submitHead() {
        queue().p(Api.HEAD).file("image", getRealFilePath(this, lastUri)).response(new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record record) {
                if (record.getInt("code") == 1) {
                    ToastUtil.showToast(PersonalActivity.this, "头像修改成功");
                    // The event makes this screen's onEventMainThread reload the profile, so the
                    // new avatar shows here and in any other subscriber.
                    EventBus.getDefault().post(new MainLeftUpdateEvent());
                } else {
                    ToastUtil.showToast(PersonalActivity.this, record.getString("msg"));
                }
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable) {
                ToastUtil.showToast(PersonalActivity.this, throwable.toString());
            }
        }).request();
    }

    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {

        // Asks the system crop activity for a 1:1 crop scaled to outputX by outputY. return-data
        // false makes it write the image to EXTRA_OUTPUT instead of returning a bitmap in the
        // result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        // The source image is already set as the intent data, so lastUri can be replaced with a
        // new timestamped target. After this, lastUri names the cropped file and no longer the
        // camera file.
        lastUri = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/"
                + System.currentTimeMillis()
                + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, lastUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A null URI gives null. A URI with no scheme or a file scheme gives its path. A content URI
     * is resolved through the MediaStore DATA column. Any other scheme gives null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // An empty cursor or a missing DATA column leaves data null, and the caller then gets
            // null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        if (data != null && (data.startsWith(""))) {
            data = data.substring(1);
        }
        return data;
    }

    /**
     * Called on creation and on every MainLeftUpdateEvent. Each call sends a new request whose
     * callback rewrites all the rows.
     */
    public void getUserInfo() {
        NetSimpleImpl user = new NetSimpleImpl(queue());
        user.Get(Api.USER_INFO, new JsonResponse() {
            @Override
            public void onRequestSuccess(Request request, Record record) {
                if (record.getInt("code") == 1) {
                    // If the server reports no login, the avatar is reset to its default, the
                    // login screen opens and this screen closes.
                    boolean login = record.getBoolean("login");
                    if (login) {
                        Record user = record.getRecord("user");
                        tv_nick.setText(user.getString("nick_name"));
                        String head = user.getString("head_icon");

                        ImageLoaderUtil.loadImage(ivHead, "http://images.example" + head, R.drawable.drawer_header);

                        String phone = user.getString("phone");
                        // A bound phone locks the phone row and enables the password row. Without
                        // a phone, the phone row opens binding and the password row is disabled,
                        // because changing the password takes the phone number.
                        if (phone != null && !phone.equals("")) {
                            tv_phone_num.setText(phone);// 显示手机
                            rlPhone.setClickable(false);
                            rl_modify_pwd.setClickable(true);
                        } else {
                            tv_phone_num.setText("未绑定");
                            rlPhone.setClickable(true);
                            rl_modify_pwd.setClickable(false);
                        }


                        String relName = user.getString("real_name");
                        tvRelName.setText(relName);

                        // The value 1 counts as bound and locks the row. Any other value shows
                        // "未绑定" and lets a tap start WeChat authorization.
                        int isWx = user.getInt("app_wx_id");
                        if (isWx == 1) {
                            tvWx.setText("已绑定");
                            rlWx.setClickable(false);
                        } else {
                            tvWx.setText("未绑定");
                            rlWx.setClickable(true);
                        }


                    } else {
                        ivHead.setImageResource(R.drawable.drawer_header);
                        startActivity(LoginActivity.class);
                        finish();
                    }
                } else {
                    // The toast helper from the base activity shows the server's msg on a
                    // non-success code.
                    toast(record.getString("msg"));
                }
            }

            @Override
            public void onRequestFailure(Request request, Throwable throwable) {
                toast(throwable);
            }
        });
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread, so the reload's
     * view updates happen there. Both submitHead and loginOut post this event.
     */
    public void onEventMainThread(MainLeftUpdateEvent event) {
        getUserInfo();
    }


}
