/* Replaces the store-version service that the about screen asks for the latest version of a package:
   answers /tools/android-store-version/?package=<package> with {"version": V} from a catalogue file of
   package=version lines, and with {} for a package it doesn't list; on 127.0.0.1 port 80 only. */
package storeversion;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StoreVersionStandIn implements HttpHandler {
    final File catalogue;

    StoreVersionStandIn(File catalogue) {
        this.catalogue = catalogue;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/storeversion/catalogue.txt"));
        System.out.println("store-version stand-in on 127.0.0.1 port 80");
    }

    public static HttpServer start(File catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/tools/android-store-version/", new StoreVersionStandIn(catalogue));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String asked = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("package=")) {
                asked = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
        }
        Map<String, String> reply = new HashMap<String, String>();
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            int i = line.indexOf('=');
            if (i > 0 && line.substring(0, i).trim().equals(asked)) {
                reply.put("version", line.substring(i + 1).trim());
            }
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
