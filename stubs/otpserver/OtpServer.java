/*
 * Stands in for the Mobile OTP server, a sign-in service that can't be had here. It keeps everything in
 * memory and serves, on one port, XML-RPC at /RPC2 (the handlers CPObj and INIOtpObj, sharing one store)
 * and the form POST at /MOTPValidation/ValidationServlet. Start: OtpServer [server.cfg], stubs/server.cfg
 * by default.
 */
package otpserver;

import com.lordara.motp.stub.util.FormUrlCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcServer;

public class OtpServer {
	
	public static Properties load(String path) throws IOException {
		Properties cfg = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			cfg.load(in);
		}
		return cfg;
	}
	
	public static HttpServer start(Properties cfg) throws IOException {
		CPObj cp = new CPObj(cfg);
		XmlRpcServer rpc = new XmlRpcServer();
		rpc.addHandler("CPObj", cp);
		rpc.addHandler("INIOtpObj", new INIOtpObj(cp));
		
		HttpServer http = HttpServer.create(new InetSocketAddress(cfg.getProperty("host"), Integer.parseInt(cfg.getProperty("port"))), 0);
		http.createContext("/RPC2", ex -> answer(ex, "text/xml", rpc.execute(ex.getRequestBody())));
		http.createContext("/MOTPValidation/ValidationServlet", ex -> answer(ex, "application/x-www-form-urlencoded", validate(cp, ex.getRequestBody()).getBytes("US-ASCII")));
		http.start();
		return http;
	}
	
	// the servlet: result=1 or result=0 by the OTP rule; a fault's message is URL-encoded twice, as the stub decodes it twice
	private static String validate(CPObj cp, InputStream in) throws IOException {
		Map<String, String> form = FormUrlCodec.decodeFormUrl(new String(in.readAllBytes(), "US-ASCII"), "euc-kr");
		try {
			boolean valid = cp.validateUser(Integer.parseInt(form.get("cpid")), form.get("account"), form.get("otp"), form.get("cpuser"), form.get("cppassword"));
			return valid ? "result=1" : "result=0";
		} catch (XmlRpcException e) {
			return "faultcode=" + e.code + "&faultmessage=" + URLEncoder.encode(URLEncoder.encode(e.getMessage(), "euc-kr"), "euc-kr");
		}
	}
	
	private static void answer(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
	
	public static void main(String[] args) throws IOException {
		Properties cfg = load(args.length > 0 ? args[0] : "stubs/server.cfg");
		start(cfg);
		System.out.println("OTP server stand-in on " + cfg.getProperty("host") + ":" + cfg.getProperty("port"));
	}
}
