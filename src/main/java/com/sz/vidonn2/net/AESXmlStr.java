package com.sz.vidonn2.net;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One request to the app's server: the URL, an xml string (always "" in this app) and the form
 * fields. A null field list means the request is sent as a GET.
 */
public class AESXmlStr {

	private String url;
	private String xmlstr;
	private List<NameValuePair> param;

	public AESXmlStr(String url, String xmlstr, List<NameValuePair> param) {
		this.url = url;
		this.xmlstr = xmlstr;
		this.param = param;
	}

	public String getUrl() {
		return url;
	}

	public String getXmlstr() {
		return xmlstr;
	}

	public List<NameValuePair> getParam() {
		return param;
	}
}
