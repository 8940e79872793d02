package com.autonavi.a.a.a.f.a.base;

import com.autonavi.wifi.version.ReleaseVersion;
import com.autonavi.wifi.version.ResultStatus;
import com.autonavi.loc.network.core.common.codec.ResponseInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Defaults are status SUCCESS and source UNKNOWN. Each instance gets its own empty headers and
 * extras maps.
 */
public abstract class ResponseBase implements ResponseInterface {
	/** 响应结果 */
	protected ResultStatus status = ResultStatus.SUCCESS;
	/** 额外的 Header 数据 */
	protected Map<String, String> headers = new HashMap<String, String>();
	/** 额外的 response 数据 */
	protected Map<String, String> extras = new HashMap<String, String>();
	/** 版本 */
	protected ReleaseVersion source = ReleaseVersion.UNKNOWN;

	/**
	 * 设置状态
	 * 
	 * @param status
	 *            状态
	 */
	public void setStatus(ResultStatus status) {
		this.status = status;
	}

	/**
	 * 取得状态
	 * 
	 * @return 状态
	 */
	public ResultStatus getStatus() {
		return status;
	}

	/**
	 * 设置版本
	 * 
	 * @param source
	 *            版本
	 */
	public void setSource(ReleaseVersion source) {
		// The stored value comes back only if the subclass's getSource reads the field;
		// EmptyResponse ignores it.
		this.source = source;
	}

	/**
	 * 取得版本
	 * 
	 * @return 版本
	 */
	public abstract ReleaseVersion getSource();
}
