// Stand-in for the maker's web services (points of sale, prices, photos, the survey SOAP service)
// and for the directions service, none of which can be had here. It runs on this machine.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves the data files of the folder named by the system property stubs.data (stubs/data by
 * default): puntivendita.json, prezzi/CODE.json and immagini/CODE.png. A survey that it accepts
 * sets its station's last visit, so that later registry answers show it.
 */
public class StubServer {

    public static final int PORT = 8089;

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    private final File mData = new File(System.getProperty("stubs.data", "stubs/data"));

    /** Station code to the last visit's date (dd/MM/yyyy) and time (HHmmss). */
    private final Map<String, String[]> mLastVisits = new ConcurrentHashMap<>();

    /** The surveys accepted, each as the fields of its item_survey. */
    private final List<Map<String, String>> mSurveys = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the server on the port once; later calls give the one already running. Where the port
     * is taken by one started from another class loader, that one answers.
     */
    public static synchronized StubServer start(int port) throws IOException {
        StubServer server = RUNNING.get(port);
        if (server == null) {
            server = new StubServer();
            RUNNING.put(port, server);
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                http.createContext("/puntivendita", server::registry);
                http.createContext("/prezzi/", server::prices);
                http.createContext("/immagini/", server::photo);
                http.createContext("/survey", server::survey);
                http.createContext("/directions", server::directions);
                http.start();
            } catch (BindException e) {
                System.err.println("StubServer: port " + port + " already served");
            }
        }
        return server;
    }

    public List<Map<String, String>> getSurveys() {
        return mSurveys;
    }

    private void registry(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/json; charset=ISO-8859-1", readRegistry().toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private JsonObject readRegistry() throws IOException {
        JsonObject registry;
        try (Reader in = Files.newBufferedReader(new File(mData, "puntivendita.json").toPath())) {
            registry = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement pv : registry.getAsJsonObject("AnagraficaPvResult").getAsJsonArray("item_pv")) {
            String[] visit = mLastVisits.get(pv.getAsJsonObject().get("pv_codice").getAsString());
            if (visit != null) {
                pv.getAsJsonObject().addProperty("dataUltimoSurvey", visit[0]);
                pv.getAsJsonObject().addProperty("oraUltimoSurvey", visit[1]);
            }
        }
        return registry;
    }

    private JsonObject findStation(String code) throws IOException {
        for (JsonElement pv : readRegistry().getAsJsonObject("AnagraficaPvResult").getAsJsonArray("item_pv")) {
            if (pv.getAsJsonObject().get("pv_codice").getAsString().equals(code)) {
                return pv.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Prices of the station code in the path; none for a station without a prices file, an error
     * for a code that is no station.
     */
    private void prices(HttpExchange exchange) throws IOException {
        File file = dataFile(exchange, "/prezzi/", "prezzi", ".json");
        if (findStation(exchange.getRequestURI().getPath().substring("/prezzi/".length())) == null) {
            send(exchange, 404, "text/plain", "Impianto sconosciuto".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        byte[] body = file != null ? Files.readAllBytes(file.toPath()) : "[]".getBytes(StandardCharsets.ISO_8859_1);
        send(exchange, 200, "application/json; charset=ISO-8859-1", body);
    }

    private void photo(HttpExchange exchange) throws IOException {
        File file = dataFile(exchange, "/immagini/", "immagini", ".png");
        if (file != null) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Nessuna immagine".getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** The data file named by the station code that follows the prefix in the path, if it exists. */
    private File dataFile(HttpExchange exchange, String prefix, String folder, String extension) {
        String code = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(new File(mData, folder), code + extension);
        return code.matches("\\w+") && file.isFile() ? file : null;
    }

    /**
     * InserimentoSurvey: OK when the station exists and the survey's agent is its agent, else KO
     * with the reason.
     */
    private void survey(HttpExchange exchange) throws IOException {
        Map<String, String> survey = new HashMap<>();
        String error = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            NodeList items = doc.getElementsByTagNameNS("*", "item_survey");
            for (Node n = items.getLength() > 0 ? items.item(0).getFirstChild() : null; n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    survey.put(n.getLocalName(), n.getTextContent());
                }
            }
            JsonObject station = findStation(survey.get("codice_impianto"));
            JsonElement agent = station == null ? null : station.get("agenteCodice");
            if (survey.isEmpty()) {
                error = "Richiesta senza item_survey";
            } else if (station == null) {
                error = "Impianto sconosciuto: " + survey.get("codice_impianto");
            } else if (!agent.isJsonPrimitive() || !agent.getAsString().equals(survey.get("codice_agente"))) {
                error = "L'agente " + survey.get("codice_agente") + " non segue l'impianto";
            } else {
                String date = LocalDate.parse(survey.get("data_fine_survey")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
                String time = survey.get("ora_fine_survey").replace(":", "");
                mLastVisits.put(survey.get("codice_impianto"), new String[] {date, time});
                mSurveys.add(survey);
            }
        } catch (Exception e) {
            error = "Richiesta non valida: " + e.getMessage();
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<InserimentoSurveyResponse xmlns=\"http://tempuri.org/\"><InserimentoSurveyResult>"
                + "<Error_Code>" + (error == null ? "OK" : "KO") + "</Error_Code>"
                + "<Error_Description>" + (error == null ? "" : escape(error)) + "</Error_Description>"
                + "</InserimentoSurveyResult></InserimentoSurveyResponse></soap:Body></soap:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The route from origin to destination ("lat,lng" each) in the directions XML: one straight
     * step, with the straight-line distance.
     */
    private void directions(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String xml;
        try {
            // Only "lat,lng" pairs are read: an address or place name, which the Directions
            // service would geocode, fails to parse here and gives INVALID_REQUEST, as does a
            // missing origin or destination.
            double[] origin = point(query.get("origin"));
            double[] destination = point(query.get("destination"));
            double meters = distance(origin, destination);
            String distance = "<distance><value>" + Math.round(meters) + "</value><text>"
                    + (meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000))
                    + "</text></distance>";
            String ends = location("start_location", origin) + location("end_location", destination);
            // The step and the leg carry only their end locations and a distance; a Directions XML
            // answer also has a duration, and its steps a polyline and instructions, none of which
            // appear here.
            xml = "<DirectionsResponse><status>OK</status><route><leg><step>" + ends + distance + "</step>"
                    + ends + distance + "</leg></route></DirectionsResponse>";
        } catch (RuntimeException e) {
            xml = "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        }
        send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static String location(String name, double[] point) {
        return "<" + name + "><lat>" + point[0] + "</lat><lng>" + point[1] + "</lng></" + name + ">";
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
