/* Part of the backend stand-in (see BackendServer): the application status query and the banks' progress pages. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * An application is a row of table applications with orderId, bankId, name, idCard, phone,
 * authType (its bank's queryType, the checks its query needs: "0" image code, "1" SMS code, "2"
 * both, "3" none, the record list queries it at once), status ("0" in review,
 * "1" approved, "2" declined) and reason. Image codes live in table captchas {orderId, code}.
 */
final class ApplyQueryHandlers {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Seven-segment patterns of the digits 0-9: bits a b c d e f g. */
	static final int[] SEGMENTS = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B};
	private static final String[] STATES = {"审核中", "已通过", "未通过"};

	private ApplyQueryHandlers() {
	}

	/** getApplyCreditImgYzmUrl (ImageLoadTask form POST, field orderid): a new 4-digit code for the order, drawn as a PNG. */
	static void imageCode(Call call) throws IOException {
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		JSONObject row = call.state().find("captchas", "orderId", call.param("orderid"));
		if (row == null) {
			row = new JSONObject();
			row.put("orderId", call.param("orderid"));
			call.state().table("captchas").add(row);
		}
		row.put("code", code);
		call.bytes(200, "image/png", png(code));
	}

	/** The code drawn as a PNG: seven-segment digits on a light ground. */
	static byte[] png(String code) throws IOException {
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 40; y++) {
				image.setRGB(x, y, 0xF0F0F0);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			digit(image, 8 + i * 23, 6, SEGMENTS[code.charAt(i) - '0']);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static String base64Png(String code) throws IOException {
		return java.util.Base64.getEncoder().encodeToString(png(code));
	}

	static void digit(BufferedImage image, int left, int top, int bits) {
		int[][] bars = {{2, 0, 12, 3}, {13, 2, 3, 13}, {13, 15, 3, 13}, {2, 26, 12, 3}, {0, 15, 3, 13}, {0, 2, 3, 13}, {2, 13, 12, 3}};
		for (int s = 0; s < 7; s++) {
			if ((bits & (0x40 >> s)) != 0) {
				for (int x = 0; x < bars[s][2]; x++) {
					for (int y = 0; y < bars[s][3]; y++) {
						image.setRGB(left + bars[s][0] + x, top + bars[s][1] + y, 0x2050A0);
					}
				}
			}
		}
	}

	/**
	 * getApplyCreditPhoneYzmUrl: headers orderid, cphone, imgauthcode. An order that needs both
	 * checks first needs its current image code. Sends the SMS code (purpose "apply-query").
	 */
	static void sms(Call call) {
		JSONObject order = call.state().find("applications", "orderId", call.param("orderid"));
		if (order == null || !call.param("cphone").equals(order.getString("phone"))) {
			call.jsonFail("0", "无申请记录");
			return;
		}
		if ("2".equals(order.getString("authType")) && !imageCodeMatches(call)) {
			call.jsonFail("0", "图片验证码错误");
			return;
		}
		call.state().sendSmsCode(order.getString("phone"), "apply-query");
		call.jsonOk(null);
	}

	/**
	 * getApplyCreditQueryUrl: headers orderid, cname, idcardid, cphone, imgauthcode,
	 * phoneauthcode. The codes the order's authType asks for must match; then data = {resultcode
	 * (the order's status, "3" when no order has that id, name and id card), resultdesc, resean}.
	 */
	static void query(Call call) {
		JSONObject order = call.state().find("applications", "orderId", call.param("orderid"));
		String authType = order == null || order.getString("authType") == null ? "0" : order.getString("authType");
		if (("0".equals(authType) || "2".equals(authType)) && !imageCodeMatches(call)) {
			call.jsonFail("0", "图片验证码错误");
			return;
		}
		if (("1".equals(authType) || "2".equals(authType))
				&& !call.state().checkSmsCode(call.param("cphone"), "apply-query", call.param("phoneauthcode"))) {
			call.jsonFail("0", "短信验证码错误");
			return;
		}
		JSONObject data = new JSONObject(true);
		if (order == null || !call.param("cname").equals(order.getString("name"))
				|| !call.param("idcardid").equalsIgnoreCase(order.getString("idCard"))) {
			data.put("resultcode", "3");
			data.put("resultdesc", "未查询到申请记录");
			data.put("resean", "");
		} else {
			int status = ApplyCardHandlers.toInt(order.getString("status"), 0);
			data.put("resultcode", String.valueOf(status));
			data.put("resultdesc", status >= 0 && status < STATES.length ? STATES[status] : "");
			data.put("resean", order.getString("reason") == null ? "" : order.getString("reason"));
		}
		call.state().table("captchas").remove(call.state().find("captchas", "orderId", call.param("orderid")));
		call.jsonOk(data);
	}

	private static boolean imageCodeMatches(Call call) {
		JSONObject captcha = call.state().find("captchas", "orderId", call.param("orderid"));
		return captcha != null && captcha.getString("code").equals(call.param("imgauthcode").trim());
	}

	/**
	 * getProgressQueryUrl (form POST, appId + accessToken): &lt;row ibankid cbankname cprogressaddr
	 * cbankicon/&gt; for every bank of the catalogue, the signed-in user's banks first.
	 */
	static void progressLinks(Call call) {
		JSONObject user = call.user();
		JSONArray mine = user == null ? null : user.getJSONArray("banks");
		List<JSONObject> first = new ArrayList<JSONObject>();
		List<JSONObject> rest = new ArrayList<JSONObject>();
		for (JSONObject bank : call.state().rows("cardbanks")) {
			(mine != null && mine.contains(bank.getString("id")) ? first : rest).add(bank);
		}
		first.addAll(rest);
		Call.Xml xml = new Call.Xml();
		for (JSONObject bank : first) {
			xml.tag("row", "ibankid", bank.getString("id"), "cbankname", bank.getString("name"),
					"cprogressaddr", "https://cc.bank" + bank.getString("id") + ".example/progress",
					"cbankicon", call.baseUrl() + "/files/image?name=bank" + bank.getString("id") + "&w=64&h=64");
		}
		call.xmlOk(xml);
	}
}
