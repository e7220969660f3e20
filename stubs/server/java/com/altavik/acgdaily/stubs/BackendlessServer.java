package com.altavik.acgdaily.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weborb.message.Body;
import weborb.message.Header;
import weborb.message.Message;
import weborb.reader.AnonymousObject;
import weborb.reader.ArrayType;
import weborb.reader.MessageDataReader;
import weborb.reader.NamedObject;
import weborb.types.IAdaptingType;
import weborb.util.io.Serializer;
import weborb.v3types.AckMessage;
import weborb.v3types.ErrMessage;

/**
 * Stand-in for the app's Backendless 3.x server, which can't be had here. It answers the SDK's AMF
 * calls on 127.0.0.1 for the persistence service's save ("create", "save") and "find" operations,
 * keeps its tables in memory and loads the News table from stubs/news.tsv (viewType, title,
 * source, imageUrl, newsUrl a line). Anything else it answers with a fault.
 */
public class BackendlessServer {
    private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s*=\\s*'([^']*)'\\s*");
    private static BackendlessServer sInstance;

    private final Map<String, List<Map<String, Object>>> mTables = new HashMap<>();
    private final HttpServer mHttp;
    private long mClock;
    /** While set, every call is answered with HTTP 500, as by a server that is down. */
    public volatile boolean down;

    /** The one server of this JVM, started on first use: the SDK keeps the first URL it used. */
    public static synchronized BackendlessServer get() throws IOException {
        if (sInstance == null) {
            sInstance = new BackendlessServer();
        }
        return sInstance;
    }

    private BackendlessServer() throws IOException {
        reset();
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/api";
    }

    /** Drops every stored record and loads the News table again. */
    public synchronized void reset() throws IOException {
        down = false;
        mTables.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/news.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            Map<String, Object> news = new HashMap<>();
            news.put("viewType", Integer.parseInt(f[0]));
            news.put("title", f[1]);
            news.put("source", f[2]);
            news.put("imageUrl", f[3]);
            news.put("newsUrl", f[4]);
            store("News", news);
        }
    }

    public synchronized List<Map<String, Object>> table(String name) {
        return mTables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized Map<String, Object> store(String tableName, Map<String, Object> entity) {
        Map<String, Object> record = new HashMap<>();
        entity.forEach((k, v) -> record.put(k, v instanceof Double && ((Double) v).isNaN() ? null : v));
        record.put("___class", tableName);
        // Every store adds a new record with a fresh objectId, so saving an object that already
        // has an objectId leaves the old record and adds a copy, where Backendless would update
        // the stored one.
        record.put("objectId", UUID.randomUUID().toString().toUpperCase());
        mClock = Math.max(mClock + 1, System.currentTimeMillis());
        record.put("created", new Date(mClock));
        table(tableName).add(record);
        return record;
    }

    @SuppressWarnings("unchecked")
    private synchronized Object answer(String operation, List<Object> args) throws Exception {
        String tableName = (String) args.get(2);
        Map<String, Object> argument = (Map<String, Object>) args.get(3);
        if (operation.equals("create") || operation.equals("save")) {
            return store(tableName, argument);
        }
        if (!operation.equals("find")) {
            throw new Exception("Operation " + operation + " is not supported");
        }
        List<Map<String, Object>> found = new ArrayList<>(table(tableName));
        String where = (String) argument.get("whereClause");
        if (where != null && !where.trim().isEmpty()) {
            // Only a single column = 'text' test is read, and anything else gets a fault, where
            // Backendless accepts SQL-style clauses with AND, OR, LIKE and comparisons.
            Matcher m = WHERE.matcher(where);
            if (!m.matches()) {
                throw new Exception("Where clause " + where + " is not supported");
            }
            // A missing column is compared as the text null, so a clause such as title = 'null'
            // finds records with no title, which Backendless would not.
            found.removeIf(r -> !m.group(2).equals(String.valueOf(r.get(m.group(1)))));
        }
        Map<String, Object> options = (Map<String, Object>) argument.get("queryOptions");
        int offset = 0, pageSize = 10;
        if (options != null) {
            offset = ((Number) options.get("offset")).intValue();
            pageSize = ((Number) options.get("pageSize")).intValue();
            List<Object> sortBy = (List<Object>) options.get("sortBy");
            for (int i = sortBy == null ? -1 : sortBy.size() - 1; i >= 0; i--) {
                String[] sort = ((String) sortBy.get(i)).trim().split("\\s+");
                Comparator<Map<String, Object>> order = Comparator.comparing(
                        r -> (Comparable<Object>) r.get(sort[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
                found.sort(sort.length > 1 && sort[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
            }
        }
        Map<String, Object> collection = new HashMap<>();
        collection.put("___class", "com.backendless.BackendlessCollection");
        collection.put("data", new ArrayList<>(found.subList(Math.min(offset, found.size()),
                Math.min(offset + pageSize, found.size()))));
        collection.put("totalObjects", found.size());
        collection.put("offset", offset);
        return collection;
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        try {
            if (down) {
                throw new IOException("down");
            }
            Message request = new MessageDataReader().readMessage(exchange.getRequestBody());
            Map<String, Object> call = (Map<String, Object>) plain(((Object[]) request.getRequestBodyData())[0]);
            String messageId = (String) call.get("messageId");
            try {
                reply = new AckMessage(messageId, call.get("clientId"),
                        answer((String) call.get("operation"), (List<Object>) call.get("body")), new Hashtable());
            } catch (Exception e) {
                ErrMessage fault = new ErrMessage(messageId, e);
                fault.faultCode = "Server.Processing";
                fault.faultDetail = fault.faultString = String.valueOf(e.getMessage());
                fault.rootCause = null;
                reply = fault;
            }
            Message response = new Message(3.0f, new Header[0], new Body[]{new Body("null", "/1", -1, null)});
            response.setResponseURI("/onResult");
            response.setResponseBodyData(reply);
            byte[] bytes = Serializer.toBytes(response, 1);
            exchange.getResponseHeaders().set("Content-type", "application/x-amf");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    /** Unwraps the AMF reader's types into maps, lists and plain values. */
    private static Object plain(Object value) {
        if (value instanceof NamedObject) {
            value = ((NamedObject) value).getTypedObject();
        }
        if (value instanceof AnonymousObject) {
            Map<String, Object> map = new HashMap<>();
            ((Map<String, Object>) ((AnonymousObject) value).getProperties()).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof ArrayType) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) ((ArrayType) value).getArray()) {
                list.add(plain(item));
            }
            return list;
        }
        return value instanceof IAdaptingType ? ((IAdaptingType) value).defaultAdapt() : value;
    }
}
