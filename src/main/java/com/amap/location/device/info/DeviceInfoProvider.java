package com.amap.location.device.info;

/**
 * The device-info service SdkInitializer registers with AppHub. The device's identifiers reach the
 * headers through HeaderConfig's DeviceInfo adapter; this service holds nothing more.
 */
public class DeviceInfoProvider {
}
