package me.zenvibex.slark.response;

import me.zenvibex.slark.SlarkException;

/**
 * @description 请求响应过程返回不正常类型的类型.
 */
@SuppressWarnings("serial")
public class ParseError extends SlarkException {
}
