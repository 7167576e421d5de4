/* Part of the backend stand-in (see BackendServer): the calls the app makes while it starts, and
 * the images it serves. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class StartHandlers {

	private StartHandlers() {
	}

	/**
	 * getAppStartUrl (IntroActivity.loadStartConfig): one element per setting (loadimg, Loan,
	 * loanProgressSwitch, AppBankPage, MQGID, DKSwitch), values in attributes. data/start.json
	 * holds the defaults and, per channel (the appmgr param, an exact value or a range "a-b"),
	 * the elements that channel replaces.
	 */
	static void startConfig(Call call) {
		JSONObject start = call.state().doc("start");
		JSONObject settings = new JSONObject(true);
		settings.putAll(start.getJSONObject("default"));
		JSONObject channels = start.getJSONObject("channels");
		int appmgr = ApplyCardHandlers.toInt(call.param("appmgr"), 0);
		for (String key : channels.keySet()) {
			String[] range = key.split("-");
			if (appmgr >= ApplyCardHandlers.toInt(range[0], -1) && appmgr <= ApplyCardHandlers.toInt(range[range.length - 1], -1)) {
				settings.putAll(channels.getJSONObject(key));
			}
		}
		Call.Xml xml = new Call.Xml();
		for (String tag : settings.keySet()) {
			JSONObject values = settings.getJSONObject(tag);
			if ("loadimg".equals(tag)) {
				// the start image is one this server draws; each version has its own colour
				String version = values.getString("version");
				xml.tag(tag, "version", version, "url", call.baseUrl() + "/files/image?name=start-" + version
						+ "&w=360&h=640&color=" + values.getString("color"));
			} else {
				String[] attrs = new String[values.size() * 2];
				int i = 0;
				for (String name : values.keySet()) {
					attrs[i++] = name;
					attrs[i++] = values.getString(name);
				}
				xml.tag(tag, attrs);
			}
		}
		call.xmlOk(xml);
	}

	/**
	 * getQueryVersionUrl (Utility.checkAppVersion): data = AppVersion. The caller's appVersion is
	 * compared with data/config.json's version: below latest offers the update, below minimum
	 * makes it forced (type "1").
	 */
	static void version(Call call) {
		JSONObject version = call.state().doc("config").getJSONObject("version");
		int current = ApplyCardHandlers.toInt(call.param("appVersion"), 0);
		boolean update = current < version.getIntValue("latest");
		JSONObject data = new JSONObject(true);
		data.put("type", current < version.getIntValue("minimum") ? "1" : "0");
		data.put("aversion", version.getIntValue("latest"));
		data.put("update", update);
		data.put("isUp", update ? "1" : "0");
		data.put("content", version.getString("content"));
		data.put("url", version.getString("url"));
		call.jsonOk(data);
	}

	/** ApiClient "/credit/appStart.go" (MainActivity): data = the domain to use from now on, the one the app reached. */
	static void appStart(Call call) {
		call.jsonOk(call.baseUrl());
	}

	/**
	 * getLeanCloudUserBindUrl (MainActivity.uploadDeviceInfo): keeps the installation with its
	 * device type, city and banks, and the signed-in user when there is one.
	 */
	static void pushBind(Call call) {
		String installationId = call.param("leanCloudId");
		if (installationId.isEmpty()) {
			call.jsonFail("0", "缺少设备标识");
			return;
		}
		JSONObject row = call.state().find("installations", "leanCloudId", installationId);
		if (row == null) {
			row = new JSONObject(true);
			row.put("leanCloudId", installationId);
			call.state().insert("installations", row);
		}
		row.put("deviceType", call.param("deviceType"));
		row.put("cityId", call.param("cityId"));
		row.put("bankId", call.param("bankId"));
		row.put("appmgr", call.param("appmgr"));
		JSONObject user = call.user();
		row.put("uid", user == null ? "" : user.getString("uid"));
		row.put("time", State.now());
		call.jsonReply("1", "绑定成功", row.getString("id"));
	}

	/**
	 * getApplyCreditFieldUrl (ApplyCardRequestThread): data = the supplement fields of each bank
	 * (data/apply-fields.json; bankId "0" is the common set), num = the number of fields; a
	 * bankId param keeps that bank and the common set only.
	 */
	static void applyFields(Call call) {
		String bankId = call.param("bankId");
		JSONArray data = new JSONArray();
		for (JSONObject bank : call.state().rows("apply-fields")) {
			if (bankId.isEmpty() || bankId.equals(bank.getString("bankId")) || "0".equals(bank.getString("bankId"))) {
				JSONObject item = new JSONObject(true);
				item.put("bankId", bank.getString("bankId"));
				item.put("num", String.valueOf(bank.getJSONArray("propertys").size()));
				item.put("specialcode", bank.getString("specialcode"));
				item.put("propertys", bank.getJSONArray("propertys"));
				data.add(item);
			}
		}
		call.jsonOk(data);
	}

	/** /files/image?name=&w=&h=[&color=RRGGBB]: a plain PNG, its colour from color or from the name. */
	static void image(Call call) throws IOException {
		int width = Math.min(Math.max(ApplyCardHandlers.toInt(call.param("w"), 96), 1), 2000);
		int height = Math.min(Math.max(ApplyCardHandlers.toInt(call.param("h"), 96), 1), 2000);
		int rgb;
		try {
			rgb = Integer.parseInt(call.param("color"), 16);
		} catch (NumberFormatException e) {
			rgb = (call.param("name").hashCode() & 0x7f7f7f) | 0x404040;
		}
		png(call, width, height, rgb);
	}

	/** /files/upload?id=: a file a user uploaded (e.g. an avatar), as it came. */
	static void upload(Call call) {
		byte[] file = call.state().files.get(call.param("id"));
		if (file == null) {
			call.notFound();
		} else {
			call.bytes(200, "image/jpeg", file);
		}
	}

	/** A width x height image of one colour (0xRRGGBB), as PNG. */
	private static void png(Call call, int width, int height, int rgb) throws IOException {
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		Deflater deflater = new Deflater();
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int y = 0; y < height; y++) {
			deflater.setInput(row);
			while (!deflater.needsInput()) {
				pixels.write(buffer, 0, deflater.deflate(buffer));
			}
		}
		deflater.finish();
		while (!deflater.finished()) {
			pixels.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
		putInt(header, 0, width);
		putInt(header, 4, height);
		chunk(png, "IHDR", header);
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		call.bytes(200, "image/png", png.toByteArray());
	}

	private static void putInt(byte[] to, int at, int value) {
		to[at] = (byte) (value >> 24);
		to[at + 1] = (byte) (value >> 16);
		to[at + 2] = (byte) (value >> 8);
		to[at + 3] = (byte) value;
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] length = new byte[4];
		putInt(length, 0, data.length);
		png.write(length);
		byte[] typeBytes = type.getBytes(BackendServer.LATIN1);
		png.write(typeBytes);
		png.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] sum = new byte[4];
		putInt(sum, 0, (int) crc.getValue());
		png.write(sum);
	}
}
