/*
 * Stand-in for the UATT (user attribution) server, which cannot be reached from here: a small HTTP
 * server on this machine that answers POST /UattServ/getUatt as UattConfigProviderImp expects.
 * It decodes the request body {"encodeData": Base64 of the parameters, "sign": MD5 hex of them},
 * refuses a wrong sign with 400, and answers, AES/CBC/PKCS5 encrypted with the key and IV that
 * UattConfigProviderImp names and Base64 encoded:
 *   {"code":"0000","data":{"user_param1":"group_N","_dbt_id":...,"total_request_num":...}}
 * where N (0 to 3) follows from the device ID. The Java system property uatt.code, read on each
 * request, makes it answer another code (with no data), so that the client's retries can be run.
 * Run: java -cp target/classes uattserver.UattServer [port]   (default port 8638)
 */
package uattserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UattServer {
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String AES_IV = "0000000000000000";

    private final HttpServer server;

    public UattServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/UattServ/getUatt", this::handle);
    }

    public static void main(String[] args) throws IOException {
        UattServer uatt = new UattServer(args.length > 0 ? Integer.parseInt(args[0]) : 8638);
        uatt.start();
        System.out.println("UATT server on http://127.0.0.1:" + uatt.getPort() + "/UattServ/getUatt");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "POST only");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String params = new String(Base64.getDecoder().decode(field(body, "encodeData")), StandardCharsets.UTF_8);
            if (!md5Hex(params).equals(field(body, "sign"))) {
                reply(exchange, 400, "bad sign");
                return;
            }
            String code = System.getProperty("uatt.code", "0000");
            String answer = "{\"code\":\"" + code + "\"";
            if ("0000".equals(code)) {
                CRC32 crc = new CRC32();
                crc.update(field(params, "_dev_id").getBytes(StandardCharsets.UTF_8));
                answer += ",\"data\":{\"user_param1\":\"group_" + crc.getValue() % 4 + "\",\"_dbt_id\":\""
                        + field(params, "_dbt_id") + "\",\"total_request_num\":" + number(params, "total_request_num") + "}";
            }
            reply(exchange, 200, encrypt(answer + "}"));
        } catch (Exception e) {
            reply(exchange, 400, "bad request: " + e.getMessage());
        }
    }

    /** The value of a string field of a flat JSON object; "" when it is not there. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }

    private static long number(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
