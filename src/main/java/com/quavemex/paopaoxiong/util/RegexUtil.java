package com.quavemex.paopaoxiong.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * @Description: 根据字节获取字符串长度
     * @param s 字符串
     * @return 长度
     */
    public static int getStringLength(String s) {
        return s.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    /**
     * @Description: email校验
     */
    public static boolean isEmail(String str) {
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    /**
     * @Description: 判断是否为有效的11位手机号
     * @param str 手机号
     * @return true 表示合法
     */
    public static boolean isPhoneNumber(String str) {
        Pattern pattern = Pattern.compile("\\d{11}");
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    /**
     * @Description: 校验是否包含非法字符
     * @param str 字符串
     * @return true 表示合法
     */
    public static boolean isContentOK(String str) {
        String regex = "^[ \u4e00-\u9fa5_a-zA-Z0-9\u0007\b\t\\t\\n\\x0B\\f\\r `~!@#$%^&*()+-=|{}:;',\"\\[\\].<>/?~！\\\\@#￥%……&*（）《》〈〉——+|{}【】‘；：”“’。，、？]*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    /**
     * @Description: 校验手机修改验证码，只能是数字，长度<=10
     * @param verifyCode 验证码
     * @return true 表示合法
     */
    public static boolean isPhoneVerifyCode(String verifyCode) {
        Pattern pattern = Pattern.compile("^\\d{1,10}$");
        Matcher m = pattern.matcher(verifyCode);
        return m.matches();
    }

    /**
     * @Description: 判断是否包含中文
     * @param str 字符串
     * @return true 表示包含
     */
    public static boolean containsChinese(String str) {

        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher m = p.matcher(str);
            return m.find();
        }
    }

    /**
     * @Description: 校验是否为单个数字或“数字,数字”格式
     * @param str 字符串
     * @return true 表示合法
     */
    public static boolean isNumLimit(String str) {
        Pattern pattern = Pattern.compile("^[0-9]$|(^[0-9],[0-9]$)");
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    public static String getDisplayEmailNum(String requestNum){
        String emailNum;
        String emailNumPre = requestNum.substring(0, requestNum.indexOf("@"));

        if(emailNumPre.length()<=3){
            emailNum= "***" + requestNum.substring(requestNum.indexOf("@"),requestNum.length());

        }else if(emailNumPre.length()>6){
            emailNum= emailNumPre.substring(0, 3) + "***"+ requestNum.substring(6, requestNum.indexOf("@")) + requestNum.substring(requestNum.indexOf("@"), requestNum.length());

        }else{
            emailNum= emailNumPre.substring(0, 3) + "***"+ requestNum.substring(requestNum.indexOf("@"), requestNum.length());

        }

        return emailNum;
    }

    /**
     * 密码格式验证   字母和数字结合
     */
    public static boolean isPsd(String psd) {
        boolean isDigit = false;
        boolean isLetter = false;
        for (int i = 0; i < psd.length(); i++) {
            if (Character.isDigit(psd.charAt(i))) {
                isDigit = true;
            }
            if (Character.isLetter(psd.charAt(i))) {
                isLetter = true;
            }
        }
        if (isDigit && isLetter){
            return true;
        }else {
            return false;
        }
    }

    /**
     * @Description: 获取显示的手机号，隐藏中间4位 显示模式：310***8888
     * @param requestNum 手机号
     * @return 显示的手机号 310***8888 返回空字符串表示请求参数错误
     */
    public static String getDisplayPhoneNum(String requestNum) {
        String phoneNum = "";
        if (!TextUtils.isEmpty(requestNum)) {
            phoneNum = requestNum.substring(0, 3) + "***" + requestNum.substring(7);
        }
        return phoneNum;
    }
}
