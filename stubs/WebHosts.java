/*
 * Stand-in for the app's three web hosts, appx.qq.com, cgi.appx.qq.com and app.jinminghong.com,
 * which can't be reached here. It listens on 127.0.0.1:80, tells the hosts apart by the Host
 * header, and answers only the requests that the app makes, building each answer from the request
 * and from its data, stubs/signs.tsv and stubs/articles.tsv. stubs/hosts points the names here.
 * Tests call start() and stop(); `java stubs/WebHosts.java`, from the project's root, runs it alone.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WebHosts {

    static final Charset GBK = Charset.forName("GBK");

    /** topic in the resource path: its word, and its sentence over name, dates, element, planet */
    static final Map<String, String[]> TOPICS = Map.of(
            "legend", new String[] {"传说", "关于%1$s的传说，与守护星%4$s的神话紧紧相连。"},
            "source", new String[] {"起源", "%1$s的名称起源于古人在%2$s间看到的星象。"},
            "male", new String[] {"男性", "%1$s男性带着%3$s象星座的气质。"},
            "famale", new String[] {"女性", "%1$s女性带着%3$s象星座的魅力。"},
            "love", new String[] {"爱情", "恋爱中的%1$s受%4$s影响，与同为%3$s象的星座最合拍。"});

    static HttpServer server;
    static List<String[]> signs;
    static List<String[]> articles;
    static byte[] image;

    public static void main(String[] args) throws IOException {
        start();
    }

    public static void start() throws IOException {
        signs = table("stubs/signs.tsv");
        articles = table("stubs/articles.tsv");
        image = Files.readAllBytes(Paths.get("stubs/news.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", WebHosts::handle);
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        String type = "text/html; charset=UTF-8";
        if (host.equals("appx.qq.com") && path.matches("/app/astrobox/resource/\\w+/\\w+\\.htm")) {
            String[] parts = path.split("/");
            String html = characteristic(parts[4], parts[5].replace(".htm", ""));
            body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
        } else if (host.equals("cgi.appx.qq.com")) {
            type = "application/json; charset=UTF-8";
            Map<String, String> pars = parameters(query, StandardCharsets.UTF_8);
            if (path.equals("/horoscope/get_information_list")) {
                body = list(Integer.parseInt(pars.get("start")), Integer.parseInt(pars.get("cnt")))
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/horoscope/get_information_detail")) {
                body = detail(pars.get("id")).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/image/\\d+\\.png") && row(articles, 0, path.replaceAll("\\D", "")) != null) {
                type = "image/png";
                body = image;
            }
        } else if (host.equals("app.jinminghong.com") && path.equals("/kysm/qinglv/xingzuo.asp")) {
            type = "text/html; charset=GBK";
            Map<String, String> pars = parameters(query, GBK);
            body = pair(pars.get("p1"), pars.get("p2")).getBytes(GBK);
        }
        if (body == null) {
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        }
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** one sign's page on one topic, or null for an unknown sign or topic */
    static String characteristic(String key, String topic) {
        String[] sign = row(signs, 0, key);
        String[] words = TOPICS.get(topic);
        if (sign == null || words == null) {
            return null;
        }
        return "<h3>" + sign[1] + "·" + words[0] + "</h3><p>" + sign[1] + "（" + sign[2] + "）是" + sign[3]
                + "象星座，守护星是" + sign[4] + "。</p><p>"
                + String.format(words[1], sign[1], sign[2], sign[3], sign[4]) + "</p>";
    }

    /** the stored articles from index start, at most cnt */
    static String list(int start, int cnt) {
        String items = articles.subList(Math.min(start, articles.size()), Math.min(start + cnt, articles.size()))
                .stream()
                .map(a -> "{\"@article_id\":" + quote(a[0]) + ",\"time\":" + quote(a[1]) + ",\"HtmlTitle\":"
                        + quote(a[2]) + ",\"intro\":" + quote(a[3]) + ",\"imgurl\":"
                        + quote("http://cgi.appx.qq.com/image/" + a[0] + ".png") + "}")
                .collect(Collectors.joining(","));
        return "{\"result\":{\"article\":[" + items + "]}}";
    }

    /** one article's content; a result with no data for an unknown id */
    static String detail(String id) {
        String[] article = row(articles, 0, id);
        return article == null ? "{\"result\":{}}"
                : "{\"result\":{\"data\":{\"content\":" + quote(article[4]) + "}}}";
    }

    /** the pairing page: a match from the two signs' elements, and the text for that pairing */
    static String pair(String name1, String name2) {
        String[] sign1 = row(signs, 1, name1);
        String[] sign2 = row(signs, 1, name2);
        String page = "<html><head><title>星座配对</title></head><body><div class=\"nav\">星座配对</div>";
        if (sign1 != null && sign2 != null) {
            String elements = sign1[3] + sign2[3];
            int match;
            String text;
            if (sign1[3].equals(sign2[3])) {
                match = 90;
                text = "同属" + sign1[3] + "象，性情相通，一拍即合。";
            } else if (elements.matches("火风|风火|土水|水土")) {
                match = 80;
                text = sign1[3] + "象与" + sign2[3] + "象相生相助，彼此成就。";
            } else {
                match = 60;
                text = sign1[3] + "象与" + sign2[3] + "象性格差异较大，需要多些包容。";
            }
            page += "<div class=\"result\">" + sign1[1] + "与" + sign2[1] + "：配对指数" + match + "</div>"
                    + "<div class=\"content\"><p>" + text + "</p></div>";
        }
        return page + "<div class=\"footer\">仅供娱乐</div></body></html>";
    }

    static String[] row(List<String[]> table, int column, String value) {
        return table.stream().filter(r -> r[column].equals(value)).findFirst().orElse(null);
    }

    static List<String[]> table(String file) throws IOException {
        return Files.readAllLines(Paths.get(file)).stream()
                .filter(line -> !line.startsWith("#"))
                .map(line -> line.split("\t"))
                .collect(Collectors.toList());
    }

    static Map<String, String> parameters(String query, Charset charset) {
        Map<String, String> pars = new HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            String[] nameValue = pair.split("=", 2);
            pars.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], charset) : "");
        }
        return pars;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
