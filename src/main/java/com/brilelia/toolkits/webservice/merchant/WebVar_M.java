/*
 * Holds the API endpoint that every merchant request URL starts from.
 */
package com.brilelia.toolkits.webservice.merchant;

public class WebVar_M {
	public final static String BASEURL = "http://www.mall.example/api/index.php";
	
	public static final String PUBLISHURL="www";

}
