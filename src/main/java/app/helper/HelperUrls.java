/*
 * Holds, in one eagerly created shared instance, the base URL and the map of page paths that fetch
 * requests are built from; the map starts with only the "HELPER" entry, and calling populateUrls
 * again discards any entries added since.
 */
package app.helper;

import java.util.HashMap;
import java.util.Map;

public class HelperUrls {
	
	private static HelperUrls instance = new HelperUrls();
	private String baseUrl = "";
	private String pagePath = "";

	public Map urls;
	
	private HelperUrls() {
		populateUrls();
	}
	
	public static HelperUrls getInstance() {
		return instance;
	}
	
	public String getBaseUrl(){
		return baseUrl;
	}

	public String getPagePath(){
		return pagePath;
	}
	
	public void populateUrls() {
		urls = new HashMap();
		urls.put("HELPER", "/helper.html");
	}
	
	/**
	 * @param url host part, prefixed with "http://"
	 */
	public void setBaseUrl(String url){
		baseUrl = "http://" + url;
	}

	public void setPagePath(String path){
		pagePath = path;
	}
	
}
