package me.zenvibex.slark.http;

import me.zenvibex.slark.SlarkException;

/**
 * @description 时间超时异常
 */
@SuppressWarnings("serial")
public class TimeoutError extends SlarkException {

}
