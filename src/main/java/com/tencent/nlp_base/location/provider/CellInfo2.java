/*
 * Read-only view of one cell tower: network identifiers, an estimated position with radius, and
 * place names.
 */
package com.tencent.nlp_base.location.provider;

public interface CellInfo2 {

	public abstract String getMcc();
	public abstract String getMnc();
	public abstract String getCellId();
	public abstract double getLatitude();
	public abstract double getLongitude();
	public abstract double getRadius();
	public abstract String getCountry();
	public abstract String getCity();
}
