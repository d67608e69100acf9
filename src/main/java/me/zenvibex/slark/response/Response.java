package me.zenvibex.slark.response;

import java.io.IOException;

import me.zenvibex.slark.DataResponse;
import me.zenvibex.slark.SlarkException;
import me.zenvibex.slark.request.Request;

/**
 * @description 响应适配器，封装数据结果传递给调用者.
 * 
 */
public interface Response<T> {

	/**
	 * 包装适配器
	 * 
	 * @param dataResponse 基本响应
	 * @return 实际要包装的对象
	 */
	T adpter(Request request, DataResponse dataResponse) throws SlarkException, IOException;

	/**
	 * 成功传递.
	 * 
	 * @param request 执行的对象
	 * @param data 要回传的数据
	 */
	void onRequestSuccess(Request request, T data);

	/**
	 * 请求异常. 包括url 错误,返回非200数据,解析错误等等.建议在异常出现的时候,抛出对应规范的信息.
	 * 
	 * @param request 当前请求对象
	 * @param throwable 异常实例
	 */
	void onRequestFailure(Request request, Throwable throwable);
}
