/*
 * A BaseMessage carrying raw response bytes plus a ResultInfo describing how a positioning request
 * ended. ResultInfo keeps typed fields and copies them into a string params map under the keys rt,
 * rdesc and retype, so both views match only when values go through its setters. Setting a non-OK
 * result code also sets the location type code: CITY for the two rate-limit codes, FAILUR for any
 * other.
 */
package com.autonavi.location.service.protocol.positioning.model.response;

import com.autonavi.wifi.version.ReleaseVersion;
import com.autonavi.wifi.base.BaseMessage;
import com.autonavi.a.a.a.f.a.base.types.ErrorCode;
import com.autonavi.a.a.a.f.a.base.types.LocationType;

import java.util.HashMap;
import java.util.Map;

public class ResponseData extends BaseMessage {
	private byte[] content = null;
	private String contentType = null;
	private ResultInfo resultInfo = new ResultInfo();

	/**
	 * Also the result holder of AbstractResponse; each response object creates its own instance.
	 */
	public static class ResultInfo {
		/** 返回的结果类型 */
		private String resultType;
		/** 返回的结果描述 */
		private Short resultDesc;
		/** 返回结果的定位类型编码 */
		private Byte resultEncodeType;
		/** 额外数据 */
		private String extra;
		/** 结果相关参数 */
		private Map<String, String> params;
		/** 是否有效，即定位请求的结果是否有效 */
		private boolean valid = false;
		/** 网络请求是否处理完成 */
		private boolean completed = false;
		/** 网络服务器返回的结果标记已被处理 */
		private boolean flagged = false;

		@Deprecated
		private LocationType locationType = null;
		@Deprecated
		private ErrorCode errorCode = null;

		/**
		 * Only params needs creating here; the boxed fields start null, which the setters treat as
		 * unset.
		 */
		public ResultInfo() {
			params = new HashMap<String, String>();
			resultEncodeType = null;
			resultDesc = null;
			extra = null;
		}

		/**
		 * 请求结果是否有效
		 */
		public boolean isValid() {
			return valid;
		}

		/**
		 * 网络请求是否已经完成
		 * <p>
		 * 注意：完成并不表示结果就是有效的，只是相对于未完成而言的状态
		 */
		public boolean isCompleted() {
			return completed;
		}

		/**
		 * 网络服务器返回的结果是否被真正处理
		 */
		public boolean isFlagged() {
			return flagged;
		}

		public String getResultType() {
			return this.resultType;
		}

		/**
		 * 设置结果类型，同时写入或移除参数 rt
		 */
		public void setResultType(String resultType) {
			this.resultType = resultType;

			if (resultType == null) {
				params.remove("rt");
			} else {
				params.put("rt", resultType);
			}
		}

		public Short getResultDesc() {
			return this.resultDesc;
		}

		/**
		 * 设置定位结果描述，通过服务端返回结果的整数值；非成功时同时设置定位结果的类型
		 */
		public void setResultDesc(Short resultDesc) {
			// Null clears the field but records rdesc as an empty string instead of removing the
			// key. Example: 83 (KEY_LIMIT) sets retype to 7 and rdesc to "83"; 64 sets retype to
			// 8; 0 leaves retype untouched.
			if (resultDesc == null) {
				this.resultDesc = null;
				params.put("rdesc", "");
			} else {
				if (!ErrorCode.OK.getCode().equals(resultDesc)) {
					if (isRateLimited(resultDesc)) {
						setRetype(LocationType.CITY.getCode());
					} else {
						setRetype(LocationType.FAILUR.getCode());
					}
				}

				this.resultDesc = resultDesc;
				params.put("rdesc", Short.toString(resultDesc));
			}
		}

		public Byte getRetype() {
			return this.resultEncodeType;
		}

		/**
		 * 设置定位结果的类型
		 */
		public void setRetype(Byte retype) {
			if (retype == null) {
				this.resultEncodeType = null;
			} else {
				this.resultEncodeType = retype;
				params.put("retype", Byte.toString(retype));
			}
		}

		/**
		 * 返回值是否代表着被流量控制
		 * 
		 * @param resultDesc
		 *            请求结果描述的返回值
		 * @return 返回值是否代表着被流量控制
		 */
		public boolean isRateLimited(short resultDesc) {
			// Both Short codes unbox, so this compares numeric values: 82 or 83 give true, any
			// other value false.
			return (resultDesc == ErrorCode.LICENSE_LIMIT.getCode()) || (resultDesc == ErrorCode.KEY_LIMIT.getCode()) ;
		}
	}

	/**
	 * Returns the source field inherited from BaseMessage.
	 */
	@Override
	public ReleaseVersion getSource() {
		return source;
	}

	/**
	 * 取得一些基本的结果信息
	 */
	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
