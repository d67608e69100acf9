package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框基类，提供表情字符的判断。
 */
public class BaseEditText extends EditText {

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True when the text holds an emoji: a character of the emoji planes (U+1F000 and up, below
     * the supplementary ideographs), the BMP symbol and dingbat blocks emoji are drawn from, or the
     * joiner, keycap and emoji variation marks. Chinese, Latin and ordinary punctuation pass.
     */
    public boolean containsEmoji(String source) {
        int i = 0;
        while (i < source.length()) {
            int cp = source.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FFFF)   // 麻将、扑克、表情、交通、符号等
                || (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
                || (cp >= 0x2B00 && cp <= 0x2BFF) // 星形、箭头等
                || (cp >= 0x231A && cp <= 0x23FF) // 手表、沙漏、闹钟等
                || cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F;
    }
}
