/*
 * Stand-in for the product's servers (video info, live info, player config, ad config, server
 * time): a small HTTP server on 127.0.0.1 and a free port, answering from the JSON files
 * in the folder it is given. A request's last path segment names the kind of reply and its "vid"
 * parameter the item: the reply is <folder>/<segment>/<vid>.json, or <folder>/<segment>.json when
 * the request has none (or an empty one); 404 when there is no such file.
 */
package com.tencent.qqlive.mediaplayer.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ServerStandIn {
	private static final String TAG = "ServerStandIn";
	private final HttpServer mServer;
	private final File mFolder;

	public ServerStandIn(File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * A host config for ConfigUrl.parseHostConfig (or setHostConfigBeforeInitSDK) that points each
	 * of ConfigUrl's addresses, "<name>_url", at this server's path "/<name>".
	 */
	public String getHostConfig() {
		JSONObject config = new JSONObject();
		try {
			for (Field field : ConfigUrl.class.getFields()) {
				String name = field.getName();
				if (name.endsWith("_url")) {
					config.put(name, "http://127.0.0.1:" + getPort() + "/" + name.substring(0, name.length() - 4));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return config.toString();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String segment = path.substring(path.lastIndexOf('/') + 1);
		String vid = HttpUtils.getHttpRequestParamValue(exchange.getRequestURI().toString(), "vid");
		File file = vid.isEmpty() ? new File(mFolder, segment + ".json") : new File(new File(mFolder, segment), vid + ".json");
		int status = file.isFile() ? 200 : 404;
		byte[] body = 200 == status ? Files.readAllBytes(file.toPath()) : new byte[0];
		Log.i(TAG, exchange.getRequestURI() + " -> " + status);
		exchange.sendResponseHeaders(status, 0 == body.length ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
