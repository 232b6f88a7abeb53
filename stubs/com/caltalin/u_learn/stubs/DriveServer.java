// Stand-in for Google Drive (the Drive v3 REST API at https://www.googleapis.com/drive/v3/), where
// CheckDBUpdateService looks up the course database file, which this machine does not reach. A small HTTP
// server on 127.0.0.1 that holds files by id (their version and content) and answers the two requests the
// google-api-services-drive client makes for them: GET drive/v3/files/{id} (metadata: id, name, version,
// or only the fields asked in ?fields=) and GET drive/v3/files/{id}?alt=media (the content); an unknown id
// gets Drive's 404 error body. Point the system property ulearn.drive.rooturl at it (http://127.0.0.1:PORT/);
// without it the client uses Google's own root URL.
// Manual run: java -cp <classes> com.caltalin.u_learn.stubs.DriveServer [port [fileId version file]];
// with no file given it serves target/assets/database_v1.0.1.db as the app's course database file, version 2.
package com.caltalin.u_learn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DriveServer {

    /** The id of the course database file that CheckDBUpdateService asks for. */
    public static final String COURSE_DB_FILE_ID = "0BzXPmWoIc1MvVHZ6VVN2TVcxdk0";

    private static final String FILES_PATH = "/drive/v3/files/";

    private static final class DriveFile {
        final long version;
        final byte[] content;

        DriveFile(long version, byte[] content) {
            this.version = version;
            this.content = content;
        }
    }

    private final HttpServer server;
    private final Map<String, DriveFile> files = new ConcurrentHashMap<>();

    private DriveServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts answering on 127.0.0.1 at the given port; port 0 picks a free port (see getRootUrl()). */
    public static DriveServer start(int port) throws IOException {
        return new DriveServer(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
    }

    /** What to set ulearn.drive.rooturl to. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Puts (or replaces) a file with the given id, version and content. */
    public void putFile(String fileId, long version, byte[] content) {
        files.put(fileId, new DriveFile(version, content));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        DriveFile file = null;
        String fileId = null;
        if (exchange.getRequestMethod().equals("GET") && path.startsWith(FILES_PATH)) {
            fileId = path.substring(FILES_PATH.length());
            file = files.get(fileId);
        }
        if (file == null) {
            send(exchange, 404, "application/json", ("{\"error\":{\"errors\":[{\"domain\":\"global\",\"reason\":\"notFound\","
                    + "\"message\":\"File not found: " + fileId + ".\"}],\"code\":404,\"message\":\"File not found: "
                    + fileId + ".\"}}").getBytes(StandardCharsets.UTF_8));
        } else if (("&" + query + "&").contains("&alt=media&")) {
            send(exchange, 200, "application/octet-stream", file.content);
        } else {
            String fields = "id,name,version";
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("fields=")) fields = parameter.substring("fields=".length());
            }
            StringBuilder json = new StringBuilder("{\"kind\":\"drive#file\"");
            if (fields.contains("id")) json.append(",\"id\":\"").append(fileId).append('"');
            if (fields.contains("name")) json.append(",\"name\":\"course_database.db\"");
            // Drive gives int64 values as JSON strings
            if (fields.contains("version")) json.append(",\"version\":\"").append(file.version).append('"');
            send(exchange, 200, "application/json; charset=UTF-8", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        DriveServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        if (args.length >= 4) {
            server.putFile(args[1], Long.parseLong(args[2]), Files.readAllBytes(Paths.get(args[3])));
        } else {
            server.putFile(COURSE_DB_FILE_ID, 2, Files.readAllBytes(Paths.get("target/assets/database_v1.0.1.db")));
        }
        System.out.println("Drive stand-in on " + server.getRootUrl());
    }
}
