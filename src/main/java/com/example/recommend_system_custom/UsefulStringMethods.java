/*
 * Holds the server base address that requests are built on, and a blocking form POST that returns
 * the whole reply as one string. The tests overwrite urlString with their own server's address, so
 * it has to be read at request time. post blocks until the reply ends or a timeout hits, up to 60
 * seconds for connecting and 60 for each read.
 */
package com.example.recommend_system_custom;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器地址和网络请求的常用方法
 *
 */
public class UsefulStringMethods {

	/** 服务器地址，默认指向本机上的服务器 */
	public static String urlString = "http://localhost:8080";

	/**
	 * Sends params, already form-encoded, as the body of a POST and returns the reply body.
	 */
	public static String post(String url, String params) throws Exception {
		// disconnect in finally runs on every path, including a timeout or an error status.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(60 * 1000);
			con.setReadTimeout(60 * 1000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The body has to be written before getInputStream, which sends the request and waits
			// for the reply; an error status makes getInputStream throw.
			OutputStream out = con.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			BufferedReader buffStr = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String s;
			// readLine drops the line breaks, so a reply split over lines comes back joined with
			// nothing between them.
			while ((s = buffStr.readLine()) != null) {
				sb.append(s);
			}
			buffStr.close();
			return sb.toString();
		} finally {
			con.disconnect();
		}
	}
}
