package com.autonavi.a.a.a.f.a.base.types;

import java.util.ArrayList;

/**
 * Text fields stay null until set. Most setters turn a null argument into "".
 */
public class LocationResult {

    private String requestId = null;
    
    private String address = null;
    
    private String city = null;
    
    private String district = null;
    
    private String province = null;
    
    private String street = null;
    
    private String poi = null;
    
    private String adcode = null;
    
    private Position position = null;
    
    private ArrayList<LocationCell> cells = null;
        
    private String road = null;
    
    private String desc = null;
    
    private String time = null;
    
    private String extra = null;

    private Category category = null;
    
    /**
     * @return the requestId
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * @param requestId the requestId to set
     */
    public void setRequestId(String requestId) {
        // null becomes "", so toString prints an empty field instead of "null".
        this.requestId = requestId==null ? "" : requestId;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address==null ? "" : address;
    }

    /**
     * @return the province
     */
    public String getProvince() {
        return province;
    }

    /**
     * @param province the province to set
     */
    public void setProvince(String province) {
        this.province = province==null ? "" : province;
    }

    /**
     * @return the poi
     */
    public String getPoi() {
        return poi;
    }

    /**
     * @param poi the poi to set
     */
    public void setPoi(String poi) {
        this.poi = poi==null ? "" : poi;
    }

    /**
     * @return the district
     */
    public String getDistrict() {
        return district;
    }

    /**
     * @param district the district to set
     */
    public void setDistrict(String district) {
        this.district = district==null ? "" : district;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city the city to set
     */
    public void setCity(String city) {
        this.city = city==null ? "" : city;
    }

    /**
     * @return the street
     */
    public String getStreet() {
        return street;
    }

    /**
     * @param street the street to set
     */
    public void setStreet(String street) {
        this.street = street==null ? "" : street;
    }
    
    /**
     * @return the position
     */
    public Position getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(Position position) {
        // position and cells are stored by reference, so later changes to the caller's list show
        // in this result.
        this.position = position;
    }

    /**
     * @return the cells
     */
    public ArrayList<LocationCell> getCells() {
        return cells;
    }

    /**
     * @param cells the cells to set
     */
    public void setCells(ArrayList<LocationCell> cells) {
        this.cells = cells;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * @return the road
     */
    public String getRoad() {
        return road;
    }

    /**
     * @param road the road to set
     */
    public void setRoad(String road) {
        this.road = road==null ? "" : road;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return this.desc;
    }

    /**
     * @param desc the desc to set
     */
    public void setDesc(String desc) {
        // Unlike most setters here, null is stored as is.
        this.desc = desc;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return this.time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Fields are joined with commas in declaration order: requestId, address, city, district,
     * province, street, poi, adcode, road, desc, time, extra, then position and cells. Unset text
     * fields print "null".
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(this.requestId);
        sb.append(',');
        sb.append(this.address);
        sb.append(',');
        sb.append(this.city);
        sb.append(',');
        sb.append(this.district);
        sb.append(',');
        sb.append(this.province);
        sb.append(',');
        sb.append(this.street);
        sb.append(',');
        sb.append(this.poi);
        sb.append(',');

        sb.append(this.adcode);
        sb.append(',');
        sb.append(this.road);
        sb.append(',');
        sb.append(this.desc);
        sb.append(',');
        sb.append(this.time);
        sb.append(',');
        sb.append(this.extra);
        sb.append(',');
        
        // A missing position prints as an empty field, unlike the other null fields.
        sb.append(this.position==null? "" : this.position.toString());
        
        sb.append(',');
        // Null cells print "null". Otherwise each cell is followed by a comma, so a non-empty list
        // ends with a trailing comma and an empty list adds nothing.
        if(this.cells == null){
            sb.append("null");
        }else{
            for(LocationCell cell: this.cells){
                sb.append(cell.toString());
                sb.append(',');
            }
        }
        
        return sb.toString(); 
    }
}
