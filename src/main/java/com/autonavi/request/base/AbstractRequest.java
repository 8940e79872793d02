/*
 * Base for requests that carry a Header, a Params and a raw body, with each instance getting fresh
 * parts and a null body. getParams re-applies the version from getSource() before returning, so
 * the version entry follows the current source on every read.
 */
package com.autonavi.request.base;

import com.autonavi.a.a.a.f.a.base.ResponseBase;
import com.autonavi.request.ApiRequest.Header;
import com.autonavi.request.ApiRequest.Params;

/**
 * 抽象请求
 *
 */
public abstract class AbstractRequest extends ResponseBase {

	/**
	 * 头部信息
	 */
	protected Header header;

	/**
	 * 参数
	 */
	protected Params params;

	/**
	 * body 数据
	 */
	protected byte[] body;

	public AbstractRequest(){
		header = new Header();
		params = new Params();
		body = null;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Params getParams() {
		// 设置 version
		return params.setVersion(getSource());
	}

	public void setParams(Params params) {
		this.params = params;
	}

}
