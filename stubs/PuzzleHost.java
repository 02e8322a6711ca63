import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the hosts that XWord names and that can't be had here: the puzzle sources
 * (puzzles.example and the others in GameSettings.resetDefaults) and the NY Times conversion
 * service at xword.example. The phone reaches it as its HTTP proxy (http.proxyHost and
 * http.proxyPort), so every host name leads here.
 *
 * Usage: java stubs/PuzzleHost.java PORT FOLDER
 *
 * A request is answered with the file in FOLDER named by the last segment of its path. For
 * /cgi-bin/nyt-xword.pl it answers 401 unless the username and password parameters (percent-encoded,
 * as are all its parameters) are both non-empty, and otherwise serves the file named by the last
 * segment of the filename parameter.
 * Anything else is 404.
 */
public final class PuzzleHost
{
    public static void main(String[] args) throws IOException
    {
        final File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> serve(exchange, folder));
        server.start();
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException
    {
        URI uri = exchange.getRequestURI();
        String name = uri.getPath();
        if (name.endsWith("/cgi-bin/nyt-xword.pl"))
        {
            String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            if (parameter(query, "username").isEmpty() || parameter(query, "password").isEmpty())
            {
                answer(exchange, 401, new byte[0]);
                return;
            }
            name = parameter(query, "filename");
            name = name.indexOf('?') < 0 ? name : name.substring(0, name.indexOf('?'));
        }
        File file = new File(folder, name.substring(name.lastIndexOf('/') + 1));
        if (name.endsWith("/") || !file.isFile())
        {
            answer(exchange, 404, new byte[0]);
            return;
        }
        answer(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** The percent-decoded value of a query parameter, or "" where it is missing. */
    private static String parameter(String query, String key) throws IOException
    {
        int start = ("&" + query).indexOf("&" + key + "=");
        if (start < 0)
        {
            return "";
        }
        String value = query.substring(start + key.length() + 1);
        int end = value.indexOf('&');
        return URLDecoder.decode(end < 0 ? value : value.substring(0, end), "UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
