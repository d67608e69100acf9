/*
 * Declares a factory that builds the RequestAspect for a given request.
 */
package me.zenvibex.slark.task;

import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.request.RequestAspect;

public interface RequestAspectFactory {
	public RequestAspect buildRequestAspect(Request request);
}
