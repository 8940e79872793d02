/*
 * Base for responses that carry a ResultInfo and encode themselves into a BaseMessage through a
 * serializer each subclass supplies; createEncoder hands this object to that serializer. The
 * nested EmptyResponse is one shared instance whose source is fixed at UNKNOWN and which supplies
 * no serializer.
 */
package com.autonavi.a.a.a.f.a.base;

import com.autonavi.wifi.version.ReleaseVersion;
import com.autonavi.loc.network.core.common.codec.Serializer;
import com.autonavi.wifi.base.BaseMessage;
import com.autonavi.location.service.protocol.positioning.model.response.ResponseData.ResultInfo;

public abstract class AbstractResponse extends ResponseBase {
	/** 结果相关信息 */
	protected ResultInfo resultInfo = new ResultInfo();

	@Override
	public ReleaseVersion getSource() {
		return source;
	}

	/**
	 * 取得该响应对应的序列化器
	 * 
	 * @return 该响应对应的序列化器
	 */
	public abstract Serializer getSerializer();

	/**
	 * 用序列化器编码本响应
	 * 
	 * @return 编码结果
	 */
	public BaseMessage createEncoder() {
		return getSerializer().encode(this);
	}

	/**
	 * 取得结果相关信息
	 * @return 结果相关信息
	 */
	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	/**
	 * 空的响应
	 * 
	 * 设计模式：Singleton
	 * 
	 */
	public static class EmptyResponse extends AbstractResponse {
		/**
		 * Created once when the class loads; the private constructor keeps it the only instance
		 * that getInstance ever returns.
		 */
		static private EmptyResponse INSTANCE = new EmptyResponse();

		private EmptyResponse() {
		}

		/**
		 * 取得实例
		 * 
		 * @return 实例
		 */
		static public EmptyResponse getInstance() {
			return INSTANCE;
		}

		/**
		 * 取得数据源
		 * 
		 * @return 实例
		 */
		@Override
		public ReleaseVersion getSource() {
			// Ignores any value given to setSource, so the empty response always reports UNKNOWN.
			return ReleaseVersion.UNKNOWN;
		}

		/**
		 * 空响应没有序列化器
		 * 
		 * @return null
		 */
		@Override
		public Serializer getSerializer() {
			return null;
		}
	}

}
