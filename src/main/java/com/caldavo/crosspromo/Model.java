/*
 * Plain data holder for one cross-promo entry: its id, title, thumbnail and store links, and image
 * type, plus a second set of name, type and URI fields for its banner image.
 */
package com.caldavo.crosspromo;

// Simple model class for cross promo banner
class Model {

	int ID;
	String title;
	String uri;
	String adminName;
	String urlStore;
	String imageType;

	String bannerAdminName;
	String bannerImageType;
	String bannerUri;

	
	Model(){
		// An ID of -1 marks an entry built without data.
		ID = -1;
	}

	Model(int ID,String title, String thumbnail_url, String file_name, String url_bundle,String img_type,String bnr_file_name,String bnr_img_type, String bnr_uri) {
		this.ID = ID;
		this.title = title;
		// Argument names differ from the fields they fill: thumbnail_url fills uri, file_name
		// fills adminName and url_bundle fills urlStore.
		this.uri = thumbnail_url;
		this.adminName = file_name;
		this.urlStore = url_bundle;
		this.imageType=img_type;

		this.bannerAdminName = bnr_file_name;
		this.bannerImageType = bnr_img_type;
		this.bannerUri = bnr_uri;
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}	

	public String getUrlStore() {
		return urlStore;
	}

	
}
