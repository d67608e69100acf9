/*
 * Keeps app state that must outlive the process: status bar height, login flag, user id and guide
 * flag. Each is read and written through the XvSharedPref singleton under the name of a KEY
 * constant. XvSharedPref therefore has to be initialised with a Context before any method here
 * runs.
 */
package com.quavemex.paopaoxiong.config;

/**
 * 此处放在系统不被收回时，需要存住或更新的数据,以便系统被收回后，能从之前的数据被初始化
 */
public class GlobalKeeper {
    private static GlobalKeeper sInstance;

    public static synchronized GlobalKeeper getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalKeeper();
        }
        return sInstance;
    }

    public void keepStatusBarHeightTransparent(int height) {
        XvSharedPref.edit().put(KEY.STATUSBAR_HEIGHT.name(), height);
    }

    public int getStatusBarHeightTransparent() {
        return XvSharedPref.edit().getInt(KEY.STATUSBAR_HEIGHT.name(), 0);
    }

    public void keepIsLogin(boolean isLogin) {
        XvSharedPref.edit().put(KEY.IS_LOGIN.name(), isLogin);
    }

    public boolean getIsLogin() {
        return XvSharedPref.edit().getBoolean(KEY.IS_LOGIN.name(), false);
    }

    public void keepIsGuide(boolean isGuide) {
        XvSharedPref.edit().put(KEY.IS_GUIDE.name(), isGuide);
    }

    public boolean getIsGuide() {
        // Defaults to true, so this reports true until keepIsGuide(false) has been stored.
        return XvSharedPref.edit().getBoolean(KEY.IS_GUIDE.name(), true);
    }

    public void keepUid(String uid) {
        XvSharedPref.edit().put(KEY.UID.name(), uid);
    }

    public String getUid() {
        return XvSharedPref.edit().getString(KEY.UID.name(), "");
    }

    /**
     * Stores an empty string instead of removing the key, so getUid afterwards returns the same
     * value as when no id was ever kept.
     */
    public void cleanUid() { XvSharedPref.edit().put(KEY.UID.name(), "");}

    /**
     * The constant names themselves are the stored keys, so renaming one makes previously saved
     * values unreachable.
     */
    enum KEY {
        STATUSBAR_HEIGHT,  // 状态栏高度
        IS_LOGIN,           //是否登录
        UID,                //用户登录的uid
        IS_GUIDE            //是否有向导
    }
}
