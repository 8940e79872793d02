/*
 * A network fix built on ScanRequest. It adds separate address parts, codes and names, error and
 * offline markers, a location type, and details of the request it answers: task code, requester,
 * trace switch, scan reason, source tag and description. It is a plain holder: each setter stores
 * its value as given and each getter returns it, with no parsing, trimming or defaults, so unset
 * strings stay null. Only isValid has logic, and it goes back to the static range check in
 * ScanRequest.
 */
package com.amap.location.support.model.location;

/**
 * A network fix as the amap tree hands it on: the position plus its address, source and the
 * request it answers.
 */
public class TaskRequest extends ScanRequest {

    /**
     * Each address part is its own field, and none is built from the others. Setting city or road
     * does not change address, and setting address does not change the parts.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String road;
    private String streetNumber;
    private String address;
    private String cityCode;
    private String adCode;
    private String poiName;
    private String aoiName;
    private String buildingId;
    private String floor;
    /**
     * These values are kept as strings even where they read like numbers. Callers that compare
     * them must parse them themselves.
     */
    private String errorCode;
    private String offlineFlag;
    /**
     * The int fields default to 0 and traceOn to false, so an unset value looks the same as a real
     * 0 or false.
     */
    private int locationType;
    private String satellites;
    private String age;
    private int taskCode;
    private String requester;
    private boolean traceOn;
    private int scanReason;
    private String sourceTag;
    private String description;

    public TaskRequest() {
        // The no-argument form uses an empty provider string.
        super("");
    }

    public TaskRequest(String provider) {
        super(provider);
    }

    public String getCountry() {
        return country;
    }

    /**
     * The setters keep null and store references as passed.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getOfflineFlag() {
        return offlineFlag;
    }

    public void setOfflineFlag(String offlineFlag) {
        this.offlineFlag = offlineFlag;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getSatellites() {
        return satellites;
    }

    public void setSatellites(String satellites) {
        this.satellites = satellites;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(int taskCode) {
        this.taskCode = taskCode;
    }

    public String getRequester() {
        return requester;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }

    public boolean isTraceOn() {
        return traceOn;
    }

    public void setTraceOn(boolean traceOn) {
        this.traceOn = traceOn;
    }

    public int getScanReason() {
        return scanReason;
    }

    public void setScanReason(int scanReason) {
        this.scanReason = scanReason;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The instance form passes itself to the static check. The null branch can't apply here, so
     * only the coordinate range and the 0,0 rule decide.
     */
    public boolean isValid() {
        return isValid(this);
    }
}
