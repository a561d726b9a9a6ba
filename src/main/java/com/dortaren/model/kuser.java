package com.dortaren.model;

/**
 * One row of a user list: a KUsers profile, or an ad placeholder when ads is true. Strings start
 * null and flag starts 0 until their setters run.
 */
public class kuser {

	/**
	 * The Parse objectId, when set by toKuser.
	 */
	private String id;
	private String username;
	private String comment;
	private String country;
	/**
	 * The code as the row has it; the flag lookup lower-cases it.
	 */
	private String code;
	/**
	 * 0 is also what getIdentifier gives when no drawable matches the code.
	 */
	private int flag;
	/**
	 * toKuser sets "" when the row has no profile file.
	 */
	private String avatar_url;
	private String all_list_purchased_date;
	private boolean allpurchased;
	/**
	 * timeAgo parses this in Date.toString form; toKuser sets "" when neither time column has a
	 * value.
	 */
	private String last_time_connected;
	/**
	 * A string, so toKuser can store "07" or "" for a missing age.
	 */
	private String age;
	private boolean ads;
	private boolean male;
	private boolean popular;
	/**
	 * Derived from last_time_connected when toKuser runs; it is not recomputed when that setter is
	 * called later.
	 */
	private String leftTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Drawable id of the country flag.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getAll_list_purchased_date() {
		return all_list_purchased_date;
	}

	public void setAll_list_purchased_date(String all_list_purchased_date) {
		this.all_list_purchased_date = all_list_purchased_date;
	}

	/**
	 * True when the user bought Popular Username Highlight (the name shows in red).
	 */
	public boolean isAllpurchased() {
		return allpurchased;
	}

	public void setAllpurchased(boolean allpurchased) {
		this.allpurchased = allpurchased;
	}

	public String getLast_time_connected() {
		return last_time_connected;
	}

	public void setLast_time_connected(String last_time_connected) {
		this.last_time_connected = last_time_connected;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public boolean isAds() {
		return ads;
	}

	public void setAds(boolean ads) {
		this.ads = ads;
	}

	public boolean isMale() {
		return male;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public boolean isPopular() {
		return popular;
	}

	public void setPopular(boolean popular) {
		this.popular = popular;
	}

	/**
	 * "Time ago" text shown on the row, e.g. "5 mins ago".
	 */
	public String getLeftTime() {
		return leftTime;
	}

	public void setLeftTime(String leftTime) {
		this.leftTime = leftTime;
	}

}
