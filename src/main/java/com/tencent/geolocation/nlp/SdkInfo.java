/*
 * Supplies fixed identification values to the base library through AppInfoProvider; every getter
 * returns a constant, and getAppType reports Modes.Mode.FIRST.
 */
package com.tencent.geolocation.nlp;

import com.tencent.nlp_base.status.AppInfoProvider;
import com.tencent.nlp_base.status.Modes;

public final class SdkInfo implements AppInfoProvider {
	
	@Override
	public int getAppType() {
		return Modes.Mode.FIRST;
	}

	@Override
	public String getAppKey() {
		return "YOUR_APP_KEY";
	}

	@Override
	public String getGuid() {
		return "YOUR_LBS_KEY";
	}

	@Override
	public String getQua() {
		return "49940";
	}

	@Override
	public String getChannel() {
		return "3.2.11";
	}

	@Override
	public String getPlatform() {
		return "240513";
	}
}
