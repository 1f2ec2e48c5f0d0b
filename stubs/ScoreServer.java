/*
 * Stand-in for the game's online score server, which is not to be had here: a plain HTTP server on
 * 127.0.0.1. The MIDlets reach it through Java's proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive in proxy form, e.g.
 * "GET http://host/wapsite/ShowScore.asp?game=G&top=10 HTTP/1.1". A raw space in the target
 * makes the request line malformed and answers 400, as an HTTP server does.
 *
 * /wapsite/SubmitScore.asp?game=G&name=N&score=S&series=K keeps N (percent-decoded) and S under
 * game G's series K. /wapsite/ShowScore.asp?game=G&series=K&top=T answers the best T of them,
 * highest first, as name~~score~~name~~score. Any other path answers 404.
 *
 * Usage: java ScoreServer PORT
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer implements Runnable {

    private final ServerSocket socket;
    /** game/series to its entries, each a name and a score, in the order they came */
    private final Map<String, List<Object[]>> tables = new HashMap<String, List<Object[]>>();

    public ScoreServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("score server on 127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                // a closed server ends the loop; a broken client is dropped
            }
        }
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        String line = in.readLine();
        for (String header = line; header != null && header.length() > 0; header = in.readLine()) {
            // the headers are read and not used
        }
        int status = 404;
        String body = "";
        int first = line == null ? -1 : line.indexOf(' ');
        int last = line == null ? -1 : line.lastIndexOf(" HTTP/");
        if (first < 0 || last <= first || line.indexOf(' ', first + 1) != last) {
            status = 400;
        } else {
            String target = line.substring(first + 1, last);
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', "http://".length());
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            try {
                Map<String, String> query = parseQuery(mark < 0 ? "" : target.substring(mark + 1));
                if (path.equals("/wapsite/SubmitScore.asp")) {
                    submit(query.get("game") + "/" + query.get("series"), query.get("name"), Integer.parseInt(query.get("score")));
                    status = 200;
                } else if (path.equals("/wapsite/ShowScore.asp")) {
                    body = show(query.get("game") + "/" + query.get("series"), Integer.parseInt(query.get("top")));
                    status = 200;
                }
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
                + "\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private synchronized void submit(String key, String name, int score) {
        if (name == null) {
            throw new IllegalArgumentException("no name");
        }
        List<Object[]> table = tables.get(key);
        if (table == null) {
            table = new ArrayList<Object[]>();
            tables.put(key, table);
        }
        table.add(new Object[] {name, Integer.valueOf(score)});
    }

    private synchronized String show(String key, int top) {
        List<Object[]> table = tables.containsKey(key) ? new ArrayList<Object[]>(tables.get(key)) : new ArrayList<Object[]>();
        Collections.sort(table, (a, b) -> ((Integer) b[1]).compareTo((Integer) a[1]));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < table.size() && i < top; i++) {
            if (i > 0) {
                out.append("~~");
            }
            out.append(table.get(i)[0]).append("~~").append(table.get(i)[1]);
        }
        return out.toString();
    }
}
