// Stand-in for the auth server (a billing service that can't be had here): it answers every
// PIN as unpaid. Start it with `java stubs/AuthServer.java PORT` (0 takes a free port) and point
// the emulator's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// It reads the body as AuthScreen.sendAuthRequest writes it (one writeUTF of
// uid=..&pwd=..&aid=..&iss=..) and answers as it reads: writeInt(status), writeUTF(message).

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class AuthServer {

    static final String[] FIELDS = {"uid", "pwd", "aid", "iss"};

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/spi/auth/auth1.jsp", exchange -> {
            String body = new DataInputStream(exchange.getRequestBody()).readUTF();
            System.out.println("request " + body);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            answer(body, out);
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void answer(String body, DataOutputStream out) throws java.io.IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        for (String field : FIELDS) {
            if (!values.containsKey(field)) {
                out.writeInt(2);
                out.writeUTF("请求缺少" + field + "，验证失败");
                return;
            }
        }
        String pin = values.get("pwd");
        if (!pin.matches("[0-9]{12}")) {
            out.writeInt(3);
            out.writeUTF("验证码" + pin + "格式错误，应为12位数字");
            return;
        }
        out.writeInt(1);
        out.writeUTF("验证码" + pin + "未找到付费记录，请先购买本游戏");
    }
}
