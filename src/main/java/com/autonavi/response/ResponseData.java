/*
 * Holds one decoded location response: protocol version, result code, a ResultInfo header, the
 * location result, address parts, Wi-Fi and cell lists, bodies and a signature. Most fields have
 * plain getters and setters, but setHeaderByte and setHeaderShort write through to the current
 * ResultInfo instead of storing a value locally. The constructor gives every field an explicit
 * starting value, so a fresh instance reads as an enabled, cacheable and recordable success with
 * no location.
 */
package com.autonavi.response;

import com.autonavi.location.model.FlagBits;
import com.autonavi.location.model.StatusFlags;
import com.autonavi.a.a.a.f.a.base.types.LocationDetail;
import com.autonavi.a.a.a.f.a.base.types.LocationResult;
import com.autonavi.a.a.a.f.a.base.types.Position;
import com.autonavi.location.service.protocol.positioning.model.response.ResponseData.ResultInfo;
import com.autonavi.wifi.version.ReleaseVersion;
import com.autonavi.wifi.version.ResultStatus;

import java.util.List;

/**
 * 响应数据
 *
 */
public class ResponseData {

  // 定位包协议版本
  private ReleaseVersion version;

  // 结果码
  private ResultStatus resultCode;

  // 响应数据头部信息
  private ResultInfo responseHeader;

  // 位标志信息
  private FlagBits bitFlags;

  // 定位信息
  private StatusFlags locationInfo;


  private String info;
  // 请求是否待定，表示业务是否处理结束
  private boolean pending;

  //是否可用
  private boolean enabled;

  //是否可以被缓存
  private boolean cacheable;

  //是否需要存储
  private boolean recordable;

  // 定位结果
  private LocationResult locationResult;

  //地址
  private String address;

  //wifi定位信息
  private List<Position> wifiList;

  private Position position;

  //源ID
  private String originId;

  //省名称
  private String provinceName;

  //城市名称
  private String cityName;

  private String districtName;

  //是否已经存储了
  private boolean stored;

  private byte[] body;


  private byte[] rawBody;

  //是否有加密响应
  private boolean encryptedResponse;

  //是否校验
  private boolean checked;

  //省
  private String province;

  //城市
  private String city;

  //镇
  private String district;
  
  private short errorCode;

  private Byte flag;
  
  private List<LocationDetail> cellList;

	private byte[] signature;

  /**
   * province, city and district start as empty strings, but the getters return provinceName,
   * cityName and districtName, which start as null.
   */
  public ResponseData(){
    super();
    version = null;
    // Results default to SUCCESS, so a failure has to be set explicitly through setResultCode.
    resultCode = ResultStatus.SUCCESS;
    responseHeader = new ResultInfo();
    // 辅助位信息
    bitFlags = null;
    // 定位信息
    locationInfo = new StatusFlags();
    // 信息
    info = null;
    // 待定状态
    pending = false;
    // 默认有效
    enabled = true;
    // 默认可缓存
    cacheable = true;
    // 默认可记录
    recordable = true;
    locationResult = null;
    //首要地址
    address = null;
    wifiList = null;
    position = null;
    originId = null;
    provinceName = null;
    cityName = null;
    districtName = null;
    stored = false;
    body = null;
    rawBody = null;
    encryptedResponse = false;
    checked = false;
    province = "";
    city = "";
    district = "";
    // errorCode starts at -1 rather than 0 and keeps that value until setErrorCode is called.
    errorCode = -1;
    flag = null;
	cellList = null;
	signature = null;
  }

  public void setVersion(ReleaseVersion version) {
    this.version = version;
  }

  public ResultStatus getResultCode() {
    return resultCode;
  }

  public void setResultCode(ResultStatus resultCode) {
    this.resultCode = resultCode;
  }

  public ResultInfo getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(ResultInfo responseHeader) {
    this.responseHeader = responseHeader;
  }

  public boolean isEncryptedResponse() {
    return encryptedResponse;
  }

  public byte[] getBody() {
    return body;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * 设置 是否有效
   *
   * @param enabled enable
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Reads and writes the locationResult field, not the StatusFlags locationInfo field, which keeps
   * its constructor value.
   */
  public LocationResult getLocationInfo() {
    return locationResult;
  }

  public void setLocationInfo(LocationResult locationResult) {
    this.locationResult = locationResult;
  }

  public List<Position> getWifiList() {
    return wifiList;
  }

  public void setWifiList(List<Position> wifiList) {
    this.wifiList = wifiList;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }


  /**
   * Returns provinceName, which no method here sets, so it stays null from the constructor.
   */
  public String getProvince() {
    return provinceName;
  }

  /**
   * getCity/setCity and getDistrict/setDistrict go through cityName and districtName, not the city
   * and district fields.
   */
  public String getCity() {
    return cityName;
  }

  public void setCity(String cityName){
    this.cityName = cityName;
  }

  public String getDistrict() {
    return districtName;
  }

  public void setDistrict(String districtName){
    this.districtName = districtName;
  }
  
  public void setErrorCode(short errorCode){
    this.errorCode = errorCode;
  }
  
  public short getErrorCode() {
    return errorCode;
  }

  public void setFlag(Byte flag) {
    this.flag = flag;
  }

  public Byte getFlag() {
    return flag;
  }
  
  public List<LocationDetail> getCellList(){
	  return this.cellList;
  }
  
  public void setCellList(List<LocationDetail> list){
	  this.cellList = list;
  }

	public byte[] getSignature() {
		return this.signature;
	}

	public void setSignature(byte[] bs) {
		this.signature = bs;
	}

  /**
   * Writes into whichever ResultInfo is held at the time, so after setResponseHeader the value
   * lands in the new header object.
   */
  public void setHeaderByte(Byte b) {
    responseHeader.setRetype(b);
  }

  public void setHeaderShort(Short s) {
    responseHeader.setResultDesc(s);
  }
}
