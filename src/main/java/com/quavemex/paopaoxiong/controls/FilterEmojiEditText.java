/*
 * Edit field that, once addWidgetTextChangeListener has been called, rejects typed or pasted text
 * for which the inherited containsEmoji check returns true. Before each change it records the
 * cursor and the whole text. After the change it checks the span between the old and new cursor.
 * On a match it shows a toast and puts back the recorded text and cursor, with mResetText letting
 * the change caused by that restore pass unchecked.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.quavemex.paopaoxiong.util.ToastUtil;

public class FilterEmojiEditText extends BaseEditText {

    private Context mContext;
    private int mStartCursorPos;
    private int mEndCursorPos;
    private String mInputAfterText;
    /**
     * True only from the restoring setText until the onTextChanged that call triggers, which
     * resets it.
     */
    private boolean mResetText;

    public FilterEmojiEditText(Context context) {
        super(context);
        mContext=context;
    }

    public FilterEmojiEditText(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        mContext=context;
    }

    public FilterEmojiEditText(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        mContext=context;
    }

    /**
     * Not called by the constructors, and each call adds another watcher.
     */
    public void addWidgetTextChangeListener() {
        //设置文本变化的监听器
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                if (!mResetText) {
                    // Where the edit starts: the cursor, or the start of a selection it replaces.
                    // Together with the cursor after it, this brackets the inserted text: 3 and a
                    // cursor at 5 after the edit mean characters 3 to 5 are checked.
                    mStartCursorPos = getSelectionStart();
                    mInputAfterText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mResetText) {
                    // After an insertion the cursor sits at its end. With "ab", cursor 2 and a
                    // two-char insertion, start is 2, end is 4 and subSequence(2, 4) is checked.
                    mEndCursorPos = getSelectionEnd();
                    boolean responseDiffCursor=false;
                    // Deletions leave the cursor at or before the start, so nothing is checked for
                    // them.
                    if(mEndCursorPos>mStartCursorPos) {
                      responseDiffCursor =containsEmoji( s.subSequence(mStartCursorPos,mEndCursorPos).toString()) ;
                    }
                    if (responseDiffCursor ) {
                        ToastUtil.showToast(mContext,"不能输入该字符");
                        mResetText = true;
                        //把之前正确的字符设置进editText
                        setText(mInputAfterText);
                        CharSequence text = getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            // The cursor returns to where the rejected insertion began.
                            Selection.setSelection(spanText, mStartCursorPos);
                        }
                    }
                } else {
                    mResetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mResetText) {
                }
            }
        });
    }

}
