// Stand-in for the maker's purchase-verification server: listens on 127.0.0.1, reads the post (g, d, s) and always refuses,
// answering the encrypted refusal "0". Nothing makes a purchase pass it.
package com.privera.verify;

import com.privera.armadilloIAB.EncDec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class VerifyServer {
	private final HttpServer server;
	public final List<String> posts = new ArrayList<String>();

	public VerifyServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/verify.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				synchronized (posts) {
					posts.add(body.hasNext() ? body.next() : "");
				}
				byte[] answer = EncDec.bytesToHex(new EncDec().encrypt("0")).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify.php";
	}

	public void stop() {
		server.stop(0);
	}
}
