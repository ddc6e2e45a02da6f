/*
 * Holds Google account details set one by one through setters; only userId, firstName and picture
 * can be read back. userId starts null and the text fields start empty.
 */
package com.obrotia.api.objects.datamodel;

/**
 * Contains basic information about the Google/G+ account
 */
public class GoogleData {
	public void setUserId(String val) {
		userId = val;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setFirstName(String val) {
		firstName = val;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	/**
	 * Maps a numeric gender code to text: 0 gives male, 1 gives female, and any other value, such
	 * as 2 or -1, gives other; gender stays empty until this is called.
	 */
	public void setGender(int val) {
		switch (val){
	        case 0:
	        	gender = "male";
	        	break;
	        case 1:
	        	gender = "female";
	        	break;
	        default:
	        	gender = "other";
		}
	}
	
	public void setLastName(String val) {
		lastName = val;
	}
	
	public void setEmail(String val) {
		email = val;
	}
	
	public void setLink(String val) {
		link = val;
	}

	public void setLocale(String val) {
		locale = val;
	}
	
	public void setPicture(String val) {
		picture = val;
	}
	
	public String getPicture() {
		return picture;
	}

	private String userId = null;	
	private String firstName = "";	
	private String gender = "";
	private String lastName = "";
	private String email = "";
	private String link = "";
	private String locale = "";
	private String picture = "";
	private long updatedAt = 0;
}
