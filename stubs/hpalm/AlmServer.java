/*
 * Stand-in for an HP ALM server ("qcbin"), see README. It serves, from the data file hpalm/alm-data.json beside it,
 * the REST calls that the plugin's ALMUtils makes and the runs that the HpToolsLauncher stand-in asks for.
 * Start it with: mvn -q compile exec:java [-Dalm.port=8081]; the plugin's endpoint url is then http://localhost:8081
 */
package hpalm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AlmServer {

    private static final String SESSION_COOKIE = "LWSSO_COOKIE_KEY";
    private static final Pattern PROJECTS = Pattern.compile("/qcbin/api/domains/([^/]+)/projects");
    private static final Pattern ENTITIES =
            Pattern.compile("/qcbin/rest/domains/([^/]+)/projects/([^/]+)/(test-set-folders|test-sets|test-instances)");
    private static final Pattern RUNS = Pattern.compile("/qcbin/rest/domains/([^/]+)/projects/([^/]+)/test-set-runs");
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** One project's entities, each a map of ALM field names to values; fields starting with '_' are not served. */
    private static class Project {
        final Map<String, List<Map<String, String>>> entities = new HashMap<>();

        Project() {
            entities.put("test-set-folders", new ArrayList<>());
            entities.put("test-sets", new ArrayList<>());
            entities.put("test-instances", new ArrayList<>());
        }
    }

    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Map<String, Project>> domains = new LinkedHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        AlmServer almServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("HP ALM stand-in serving on http://localhost:" + almServer.getPort());
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static AlmServer start(int port) throws IOException {
        return new AlmServer(port);
    }

    private AlmServer(int port) throws IOException {
        try (InputStream data = AlmServer.class.getResourceAsStream("alm-data.json")) {
            JsonNode root = MAPPER.readTree(data);
            root.get("users").fields().forEachRemaining(user -> users.put(user.getKey(), user.getValue().asText()));
            for (JsonNode domain : root.get("domains")) {
                Map<String, Project> projects = new LinkedHashMap<>();
                for (JsonNode projectNode : domain.get("projects")) {
                    Project project = new Project();
                    for (JsonNode folder : projectNode.get("folders")) {
                        addFolder(project, folder, "0", "", "");
                    }
                    projects.put(projectNode.get("name").asText(), project);
                }
                domains.put(domain.get("name").asText(), projects);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String nextId(String type) {
        int id = lastIds.getOrDefault(type, 0) + 1;
        lastIds.put(type, id);
        return String.valueOf(id);
    }

    private Map<String, String> addEntity(Project project, String type, String name) {
        Map<String, String> entity = new LinkedHashMap<>();
        entity.put("id", nextId(type));
        entity.put("name", name);
        project.entities.get(type).add(entity);
        return entity;
    }

    private void addFolder(Project project, JsonNode folderNode, String parentId, String parentPath, String parentHierarchy) {
        String name = folderNode.get("name").asText();
        int index = project.entities.get("test-set-folders").size();
        Map<String, String> folder = addEntity(project, "test-set-folders", name);
        folder.put("parent-id", parentId);
        folder.put("last-modified", "2026-01-05 10:00:00");
        // three letters a level, so that a folder's hierarchical path starts with its parent's
        folder.put("hierarchical-path", parentHierarchy
                + (char) ('A' + index / 676 % 26) + (char) ('A' + index / 26 % 26) + (char) ('A' + index % 26));
        folder.put("_path", parentPath + name);
        for (JsonNode testSetNode : folderNode.path("testSets")) {
            Map<String, String> testSet = addEntity(project, "test-sets", testSetNode.get("name").asText());
            testSet.put("parent-id", folder.get("id"));
            testSet.put("last-modified", testSetNode.get("lastModified").asText());
            testSet.put("test-set-folder.hierarchical-path", folder.get("hierarchical-path"));
            testSet.put("_path", folder.get("_path") + "\\" + testSet.get("name"));
            int order = 0;
            for (JsonNode testNode : testSetNode.get("tests")) {
                String testName = testNode.get("name").asText();
                Map<String, String> instance = addEntity(project, "test-instances", String.format("%s [%d]", testName, ++order));
                instance.put("cycle-id", testSet.get("id"));
                instance.put("_path", String.format("%s\\[%d]%s", testSet.get("_path"), order, testName));
                instance.put("_outcome", testNode.get("outcome").asText());
                instance.put("_message", testNode.path("message").asText(""));
                instance.put("_seconds", testNode.get("seconds").asText());
            }
        }
        for (JsonNode child : folderNode.path("folders")) {
            addFolder(project, child, folder.get("id"), folder.get("_path") + "\\", folder.get("hierarchical-path"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/qcbin/authentication-point/authenticate")) {
                authenticate(exchange);
                return;
            }
            if (!isAuthorized(exchange)) {
                challenge(exchange);
                return;
            }
            Matcher matcher;
            if (path.equals("/qcbin/rest/site-session")) {
                // Site-session answers with an empty body and sets no cookies in this stub, unlike
                // ALM, whose site-session call also hands out session cookies such as QCSession
                // and XSRF-TOKEN.
                send(exchange, "POST".equals(exchange.getRequestMethod()) ? 201 : 200, null, null);
            } else if (path.equals("/qcbin/api/domains")) {
                boolean withProjects = "y".equals(query.get("include-projects-info"));
                List<Object> results = new ArrayList<>();
                domains.forEach((domain, projects) -> {
                    Map<String, Object> result = named(domain);
                    if (withProjects) {
                        result.put("projects", projects.keySet().stream().map(AlmServer::named).collect(Collectors.toList()));
                    }
                    results.add(result);
                });
                sendJson(exchange, Collections.singletonMap("results", results));
            } else if ((matcher = PROJECTS.matcher(path)).matches()) {
                Map<String, Project> projects = domains.get(matcher.group(1));
                if (projects == null) {
                    send(exchange, 404, "text/plain", "No domain " + matcher.group(1));
                    return;
                }
                sendJson(exchange, Collections.singletonMap("results",
                        projects.keySet().stream().map(AlmServer::named).collect(Collectors.toList())));
            } else if ((matcher = ENTITIES.matcher(path)).matches()) {
                Project project = project(exchange, matcher);
                if (project != null) {
                    sendEntities(exchange, project.entities.get(matcher.group(3)), query);
                }
            } else if (path.equals("/qcbin/rest/server/time")) {
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                send(exchange, 200, "application/xml", "<ServerTime><DateTime>" + now + "</DateTime></ServerTime>");
            } else if ((matcher = RUNS.matcher(path)).matches()) {
                Project project = project(exchange, matcher);
                if (project != null) {
                    run(exchange, project, query.getOrDefault("path", ""));
                }
            } else {
                send(exchange, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, Object> named(String name) {
        Map<String, Object> named = new LinkedHashMap<>();
        named.put("name", name);
        return named;
    }

    private Project project(HttpExchange exchange, Matcher matcher) throws IOException {
        Project project = domains.getOrDefault(matcher.group(1), Collections.emptyMap()).get(matcher.group(2));
        if (project == null) {
            send(exchange, 404, "text/plain", String.format("No project %s/%s", matcher.group(1), matcher.group(2)));
        }
        return project;
    }

    // --- authentication: HTTP Basic against the users, then a session cookie ---

    private void authenticate(HttpExchange exchange) throws IOException {
        if (!hasValidCredentials(exchange)) {
            challenge(exchange);
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.add(token);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
        send(exchange, 200, null, null);
    }

    private boolean hasValidCredentials(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 && credentials[1].equals(users.get(credentials[0]));
    }

    private boolean isAuthorized(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList());
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.contains(pair[1])) {
                    return true;
                }
            }
        }
        return hasValidCredentials(exchange);
    }

    private static void challenge(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"HP ALM\"");
        send(exchange, 401, "text/plain", "Authentication failed");
    }

    // --- entities: the query forms that ALMUtils sends ---

    private static void sendEntities(HttpExchange exchange, List<Map<String, String>> all, Map<String, String> query)
            throws IOException {
        List<Map<String, String>> found = all.stream()
                .filter(entity -> matches(entity, query.get("query")))
                .collect(Collectors.toList());
        // Only page-size, fields and query are read here; start-index is ignored, so every call
        // gets the first page of matches, unlike ALM, which pages from the start-index it is
        // given.
        String pageSize = query.getOrDefault("page-size", "100");
        int limit = "max".equals(pageSize) ? found.size() : Math.min(found.size(), Integer.parseInt(pageSize));
        List<String> fields = query.containsKey("fields") ? Arrays.asList(query.get("fields").split(",")) : null;
        List<Object> entities = new ArrayList<>();
        for (Map<String, String> entity : found.subList(0, limit)) {
            List<Object> entityFields = new ArrayList<>();
            entity.forEach((name, value) -> {
                if (!name.startsWith("_") && (fields == null || fields.contains(name))) {
                    Map<String, Object> field = new LinkedHashMap<>();
                    field.put("Name", name);
                    field.put("values", Collections.singletonList(Collections.singletonMap("value", value)));
                    entityFields.add(field);
                }
            });
            entities.add(Collections.singletonMap("Fields", entityFields));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("entities", entities);
        answer.put("TotalResults", found.size());
        sendJson(exchange, answer);
    }

    /** A query such as {name['a' OR 'b*'];parent-id[5]}: every clause must match one of its values. */
    private static boolean matches(Map<String, String> entity, String query) {
        // Only equality with OR between values and * wildcards inside the brackets is understood
        // here, matched case-insensitively, unlike ALM, whose queries also take operators such as
        // >, < and <> and the words AND and NOT.
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String clauses = query.trim().replaceAll("^\\{|\\}$", "");
        for (String clause : clauses.split(";")) {
            int open = clause.indexOf('[');
            int close = clause.lastIndexOf(']');
            String value = entity.get(clause.substring(0, open).trim());
            boolean anyMatches = false;
            for (String alternative : clause.substring(open + 1, close).split(" OR ")) {
                anyMatches |= value != null && wildcard(alternative).matcher(value).matches();
            }
            if (!anyMatches) {
                return false;
            }
        }
        return true;
    }

    private static Pattern wildcard(String alternative) {
        String value = alternative.trim();
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1);
        }
        List<String> literals = new ArrayList<>();
        for (String literal : value.split("\\*", -1)) {
            literals.add(Pattern.quote(literal));
        }
        return Pattern.compile(String.join(".*", literals), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    // --- runs for the HpToolsLauncher stand-in ---

    /**
     * Answers the tests that a run of the path gives, a line each: name, outcome, seconds and message, tab separated.
     * The path is a folder (the test sets under it), a test set, or a test set's instance such as Folder\Set\[1]Name.
     */
    private static void run(HttpExchange exchange, Project project, String path) throws IOException {
        List<Map<String, String>> tests = project.entities.get("test-instances").stream()
                .filter(test -> test.get("_path").startsWith(path + "\\") || test.get("_path").equals(path))
                .collect(Collectors.toList());
        if (tests.isEmpty()) {
            send(exchange, 404, "text/plain", String.format("No test set, folder or test [%s]", path));
            return;
        }
        StringBuilder answer = new StringBuilder();
        for (Map<String, String> test : tests) {
            answer.append(String.join("\t", test.get("_path"), test.get("_outcome"), test.get("_seconds"),
                    test.get("_message"))).append('\n');
        }
        send(exchange, 200, "text/plain", answer.toString());
    }

    // --- HTTP helpers ---

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                String[] pair = parameter.split("=", 2);
                query.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", MAPPER.writeValueAsString(body));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
