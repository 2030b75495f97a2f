/*
 * Replacement of the app's server: the plain help pages (guide, FAQ, privacy; Chinese and English)
 * and the suggestion page whose form the server stores. Part of the server replacement (AppServer).
 */
package com.sz.stubs.server;

import java.util.Map;

class Pages {

	private final ServerApi api;

	Pages(ServerApi api) {
		this.api = api;
	}

	/** The page at path, or null when there is none. */
	String page(String path, Map<String, String> fields) {
		switch (path) {
		case "/help/guide_en.html":
			return html("User guide", "<p>Wear the band, open the app and bind the band under Select bracelet. "
					+ "The main page shows today's steps, distance and calories; the band's history is read and "
					+ "uploaded to the server, and the Data and Sleep pages show the days and nights it holds.</p>");
		case "/help/guide_cn.html":
			return html("使用说明", "<p>戴上手环，打开应用，在“选择手环”中绑定手环。主页显示今天的步数、距离和卡路里；"
					+ "手环的历史数据会被读取并上传到服务器，数据页和睡眠页显示服务器保存的每天和每晚的记录。</p>");
		case "/help/faq_en.html":
			return html("FAQ", "<p><b>The band is not found.</b> Turn Bluetooth on and keep the band close to the phone.</p>"
					+ "<p><b>I forgot my password.</b> Use Forgot password on the login page; the code is sent to your e-mail.</p>");
		case "/help/faq_cn.html":
			return html("常见问题", "<p><b>找不到手环。</b>请打开蓝牙，并让手环靠近手机。</p>"
					+ "<p><b>忘记密码。</b>在登录页点击“忘记密码”，验证码会发到你的邮箱。</p>");
		case "/help/privacy_en.html":
			return html("Privacy", "<p>The server keeps your account, profile, the sport, sleep and heart-rate data the app "
					+ "uploads, your friends and your challenges. It is used only to show them to you and your friends.</p>");
		case "/help/privacy_cn.html":
			return html("隐私", "<p>服务器保存你的帐号、个人资料、应用上传的运动、睡眠和心率数据、好友和PK。"
					+ "这些数据只用于向你和你的好友展示。</p>");
		case "/suggest/en.html":
			return suggestForm("Suggestions", "Your suggestion", "Contact (optional)", "Send");
		case "/suggest/cn.html":
			return suggestForm("意见反馈", "你的意见", "联系方式（可选）", "提交");
		case "/suggest/send":
			String text = fields.getOrDefault("Content", "").trim();
			if (text.isEmpty()) {
				return html("Suggestions", "<p>Please write a suggestion.</p>");
			}
			int count = api.addSuggestion(fields.getOrDefault("Contact", "").trim(), text);
			return html("Suggestions", "<p>Thank you. Your suggestion (number " + count + ") was received.</p>");
		default:
			return null;
		}
	}

	private static String suggestForm(String title, String content, String contact, String send) {
		return html(title, "<form method=\"post\" action=\"/suggest/send\"><p>" + content
				+ "<br><textarea name=\"Content\" rows=\"6\" cols=\"30\"></textarea></p><p>" + contact
				+ "<br><input name=\"Contact\"></p><p><input type=\"submit\" value=\"" + send + "\"></p></form>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}
}
