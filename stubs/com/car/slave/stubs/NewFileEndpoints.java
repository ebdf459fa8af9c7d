package com.car.slave.stubs;

import static com.car.slave.stubs.StubServer.map;
import static com.car.slave.stubs.StubServer.ok;
import static com.car.slave.stubs.StubStore.s;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the app's server: files. Qiniu-style upload tokens, the upload the Qiniu SDK
 * posts (multipart form, answered with key and hash), uploaded files served back under files/,
 * placeholder images under img/, the update package under download/, and an index page.
 */
public class NewFileEndpoints {

	static final String ACCESS_KEY = "car-slave-stub";

	static void register(StubServer srv) {
		StubStore st = srv.store;

		// QiuniuUtil and UploadVoice ask for tokens without sign
		srv.routeOpen("upload/token", r -> ok(map("upload_token", token("car-slave:" + r.param("type")), "file_domain", st.base + "files")));
		srv.routeOpen("upload/media-token", r -> ok(map("upload_token", token("car-slave:" + r.param("type")), "file_domain", st.base + "files",
				"filename", r.param("filename") + ".amr")));
		StubServer.Endpoint upload = r -> {
			r.responseHeaders.put("X-Reqid", Long.toHexString(System.nanoTime()));
			Map<String, byte[]> form = multipart(r);
			String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
			byte[] file = form.get("file");
			if (!tokenOk(token)) {
				r.status = 401;
				return map("error", "bad token");
			}
			if (file == null) {
				r.status = 400;
				return map("error", "file is empty");
			}
			CRC32 crc = new CRC32();
			crc.update(file);
			if (form.containsKey("crc32") && !new String(form.get("crc32"), StandardCharsets.UTF_8).equals(String.valueOf(crc.getValue()))) {
				r.status = 406;
				return map("error", "crc32 not match");
			}
			String hash = etag(file);
			String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
			st.files.put(key, file);
			return map("key", key, "hash", hash);
		};
		srv.routeOpen("up", upload);
		srv.routeOpen("", r -> {
			if ("POST".equals(r.method)) return upload.handle(r);
			StringBuilder b = new StringBuilder("<ul>");
			for (String p : srv.paths()) b.append("<li>").append(NewContentEndpoints.esc(p)).append("</li>");
			return NewContentEndpoints.html("车主 stub server", b.append("</ul>").toString());
		});
		srv.routeOpen("files/*", r -> {
			byte[] f = st.files.get(r.path.substring("files/".length()));
			if (f == null) return NewContentEndpoints.notFound(r);
			r.contentType = type(r.path);
			return f;
		});
		srv.routeOpen("img/*", r -> {
			// a solid-colour placeholder picture, its colour from the name
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = r.path.hashCode() | 0x404040;
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			r.contentType = "image/png";
			return out.toByteArray();
		});
		srv.routeOpen("download/*", r -> {
			String file = r.path.substring("download/".length());
			if (st.find("versions", "file", file) == null) return NewContentEndpoints.notFound(r);
			r.contentType = "application/vnd.android.package-archive";
			r.responseHeaders.put("Content-Disposition", "attachment; filename=\"" + file + "\"");
			// a few bytes stand for the package
			return ("PK\u0003\u0004 car-slave " + s(st.find("versions", "file", file), "version")).getBytes(StandardCharsets.ISO_8859_1);
		});
	}

	/** accesskey:sign:policy, policy the URL-safe Base64 of {"scope","deadline"}, sign its HMAC-SHA1 with the secret. */
	static String token(String scope) {
		String policy = b64(StubServer.GSON.toJson(map("scope", scope, "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
		return ACCESS_KEY + ":" + hmac(policy) + ":" + policy;
	}

	static boolean tokenOk(String token) {
		String[] p = token.split(":");
		if (p.length != 3 || !ACCESS_KEY.equals(p[0]) || !hmac(p[2]).equals(p[1])) return false;
		try {
			Map<?, ?> policy = StubServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8), Map.class);
			return policy.get("scope") != null && ((Number) policy.get("deadline")).longValue() >= System.currentTimeMillis() / 1000;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String hmac(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(StubServer.secret().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String b64(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}

	/** Qiniu's file hash: SHA-1 of the file (of the 4 MB blocks' SHA-1s when larger), prefixed and Base64. */
	static String etag(byte[] data) throws Exception {
		int block = 4 << 20;
		MessageDigest all = MessageDigest.getInstance("SHA-1");
		if (data.length <= block) {
			return b64(concat((byte) 0x16, all.digest(data)));
		}
		for (int i = 0; i < data.length; i += block) {
			MessageDigest one = MessageDigest.getInstance("SHA-1");
			one.update(data, i, Math.min(block, data.length - i));
			all.update(one.digest());
		}
		return b64(concat((byte) 0x96, all.digest()));
	}

	private static byte[] concat(byte head, byte[] rest) {
		byte[] out = new byte[rest.length + 1];
		out[0] = head;
		System.arraycopy(rest, 0, out, 1, rest.length);
		return out;
	}

	/** The fields of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(StubRequest r) {
		Map<String, byte[]> out = new HashMap<String, byte[]>();
		String type = r.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) return out;
		byte[] sep = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = r.body;
		int pos = indexOf(b, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(b, sep, start);
			if (next < 0 || start > b.length) break;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
				int n = head.indexOf("name=\"");
				if (n >= 0) {
					String name = head.substring(n + 6, head.indexOf('"', n + 6));
					int end = Math.max(headEnd + 4, next - 2);
					byte[] v = new byte[end - headEnd - 4];
					System.arraycopy(b, headEnd + 4, v, 0, v.length);
					out.put(name, v);
				}
			}
			pos = next;
		}
		return out;
	}

	private static int indexOf(byte[] b, byte[] sub, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - sub.length; i++) {
			for (int j = 0; j < sub.length; j++) {
				if (b[i + j] != sub[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static String type(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".amr") ? "audio/amr" : p.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
	}
}
