package me.zenvibex.slark;

/**
 * @description slark 请求异常. 具体的失败见 {@link me.zenvibex.slark.http.NetworkError},
 * {@link me.zenvibex.slark.http.TimeoutError}, {@link me.zenvibex.slark.response.ParseError}.
 */
@SuppressWarnings("serial")
public class SlarkException extends Exception {

}
