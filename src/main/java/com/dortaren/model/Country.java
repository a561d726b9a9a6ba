/*
 * Holds one country's display name, telephone dial code and code as three mutable strings, each
 * read and written through a plain getter and setter pair.
 */
package com.dortaren.model;

public class Country {

	private String CountryName;
	private String DialCode;
	private String Code;

	public String getCountryName() {
		return CountryName;
	}

	public void setCountryName(String countryName) {
		CountryName = countryName;
	}

	public String getDialCode() {
		return DialCode;
	}

	public void setDialCode(String dialCode) {
		DialCode = dialCode;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

}
