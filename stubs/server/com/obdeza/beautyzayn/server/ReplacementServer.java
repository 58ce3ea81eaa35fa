// Replacement for the app's server, which cannot be had here: it answers every call that the
// app's service classes make (api/<Controller>/<Action>), keeps its state in memory, and serves
// the uploaded images back. The catalogue of categories and services comes from catalog.json.
package com.obdeza.beautyzayn.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdeza.beautyzayn.Dto.CategoryDto;
import com.obdeza.beautyzayn.Dto.ExpertSalonDto;
import com.obdeza.beautyzayn.Dto.MsgRequestDto;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.Dto.ServiceDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Dto.VoteExpertDto;
import com.obdeza.beautyzayn.Dto.VoteSalonDto;
import com.obdeza.beautyzayn.Dto.VoteServiceDto;
import com.obdeza.beautyzayn.Share.ChangePasswordDto;
import com.obdeza.beautyzayn.Share.ContactUsDto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves HTTP on localhost through a cached thread pool. handle reads each request's path, query
 * and body. A path under images/ is answered with the store's image bytes, or a 404 when the store
 * has none. A path under api/ is split into a lowercased controller/action key plus the remaining
 * path segments as arguments, and route's result goes back as Gson JSON. An unknown path or
 * action, or a number that fails to parse, raises IllegalArgumentException and becomes a 404 text
 * reply; any other exception becomes a 500. Before sending, each reply waits on the slowNetwork
 * latch, which hold() arms and release() opens, and lateReplies counts the replies that found it
 * armed.
 */
public class ReplacementServer {
    private final HttpServer http;
    private final Store store;
    private final Gson gson = new Gson();

    public ReplacementServer(int port, String catalogPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        store = new Store(gson.fromJson(Files.readString(Paths.get(catalogPath)), Store.Catalog.class),
                "http://localhost:" + http.getAddress().getPort() + "/");
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private volatile CountDownLatch slowNetwork = new CountDownLatch(0);
    private final AtomicInteger lateReplies = new AtomicInteger();

    /** From now on each reply waits, as on a slow network, until release() or 5 s have passed. */
    public void hold() {
        slowNetwork = new CountDownLatch(1);
    }

    public void release() {
        slowNetwork.countDown();
    }

    /** How many replies have been sent after waiting in hold(). */
    public int lateReplies() {
        return lateReplies.get();
    }

    /** The base URL that the app's AppConfig setting takes. */
    public String url() {
        return store.baseUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] reply;
        String contentType = "application/json; charset=utf-8";
        try {
            if (path.startsWith("images/")) {
                reply = store.image(path.substring("images/".length()));
                contentType = "image/jpeg";
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                }
            } else if (path.startsWith("api/")) {
                String[] parts = path.substring(4).split("/");
                String[] args = new String[parts.length - 2];
                System.arraycopy(parts, 2, args, 0, args.length);
                Object result = route((parts[0] + "/" + parts[1]).toLowerCase(), args, query, body,
                        exchange.getRequestHeaders().getFirst("Content-Type"));
                reply = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            } else {
                throw new IllegalArgumentException("no such path");
            }
        } catch (IllegalArgumentException e) {
            status = 404;
            contentType = "text/plain";
            reply = ("Not found: " + path + " " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            contentType = "text/plain";
            reply = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        CountDownLatch network = slowNetwork;
        boolean late = network.getCount() > 0;
        try {
            network.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
        if (late)
            lateReplies.incrementAndGet();
    }

    private <T> T json(byte[] body, Class<T> type) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), type);
    }

    private static JsonObject id(Object id) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Id", id == null ? null : id.toString());
        return reply;
    }

    private Object route(String action, String[] args, Map<String, String> q, byte[] body, String contentType) throws Exception {
        switch (action) {
            // Accounts
            case "user/login": return store.login(q.get("login"), q.get("pwd"));
            case "user/checklogin": return store.userByLogin(q.get("login")) != null;
            case "user/getbyid": return store.user(Integer.parseInt(args[0]));
            case "user/create": return id(store.createUser(json(body, UserDto.class)));
            case "user/updateinfouser": return id(store.updateUser(json(body, UserDto.class)));
            case "user/updatetokenfirebase": return id(store.updateToken(Integer.parseInt(q.get("iU")), q.get("t")));
            case "user/forgetpassword": return id(store.forgetPassword(q.get("login"), q.get("lang")));
            case "user/changepassword": return id(store.changePassword(json(body, ChangePasswordDto.class)));
            case "user/sendcontactus": return id(store.contactUs(json(body, ContactUsDto.class)));
            case "user/loginuserfb": return store.loginFacebook(json(body, UserDto.class));
            // Salons
            case "salon/getbyfilter": return store.salonsByFilter(q);
            case "salon/getmysalonbyiduser": return store.salonOfOwner(args[0]);
            case "salon/getbyid": return store.salon(Integer.parseInt(args[0]), "1".equals(args[1]));
            case "salon/create": return id(store.createSalon(json(body, SalonDto.class)));
            case "salon/update": return id(store.updateSalon(json(body, SalonDto.class)));
            case "salon/getfavoritebyiduser": return store.favorites(Integer.parseInt(args[0]));
            case "salon/getbysearch": return store.salonsBySearch(q.get("s"), Store.toInt(q.get("ic")));
            case "favorite/create": return id(store.favorite(Integer.parseInt(args[0]), Integer.parseInt(args[1]), true));
            case "favorite/delete": return id(store.favorite(Integer.parseInt(args[0]), Integer.parseInt(args[1]), false));
            // Catalogue
            case "category/getbysearch": return store.categoriesBySearch(q.get("s"));
            case "category/getbyidtypecategory": return store.categoriesOfType(args[0]);
            case "category/create": return id(store.createCategory(json(body, CategoryDto.class)));
            case "service/getbyidcategory": return store.servicesOfCategory(Integer.parseInt(args[0]));
            case "service/create": return id(store.createService(json(body, ServiceDto.class)));
            // Salon services and experts
            case "salonservice/getbyidsalon": return store.salonServices(Integer.parseInt(args[0]));
            case "salonservice/getcountbyidsalon": return id(store.salonServices(Integer.parseInt(args[0])).size());
            case "salonservice/getbyid": return store.salonService(Integer.parseInt(args[0]));
            case "salonservice/create": return id(store.saveSalonService(json(body, SalonServiceDto.class), true));
            case "salonservice/update": return id(store.saveSalonService(json(body, SalonServiceDto.class), false));
            case "expertsalon/create": return id(store.saveExpert(json(body, ExpertSalonDto.class), true));
            case "expertsalon/update": return id(store.saveExpert(json(body, ExpertSalonDto.class), false));
            // Images
            case "image/upload": return id(store.upload(q.get("type"), Integer.parseInt(q.get("id")), filePart(body, contentType)));
            case "image/purify": return id(store.purify(Integer.parseInt(args[0]), json(body, JsonObject.class)));
            // Reviews
            case "votesalon/getbyidsalon": return store.votesOfSalon(Integer.parseInt(q.get("idS")));
            case "votesalon/create": return id(store.voteSalon(json(body, VoteSalonDto.class), true));
            case "votesalon/update": return id(store.voteSalon(json(body, VoteSalonDto.class), false));
            case "voteservice/getbyidservice": return store.votesOfService(Integer.parseInt(q.get("idS")));
            case "voteservice/create": return id(store.voteService(json(body, VoteServiceDto.class), true));
            case "voteservice/update": return id(store.voteService(json(body, VoteServiceDto.class), false));
            case "voteexpert/getbyidexpert": return store.votesOfExpert(Integer.parseInt(q.get("idE")));
            case "voteexpert/create": return id(store.voteExpert(json(body, VoteExpertDto.class), true));
            case "voteexpert/update": return id(store.voteExpert(json(body, VoteExpertDto.class), false));
            // Booking requests and their messages
            case "requestsalon/getbyiduser": return store.requests(args[0], false, false, false);
            case "requestsalon/getbyiduserreceiver": return store.requests(args[0], true, false, false);
            case "requestsalon/getoldbyiduser": return store.requests(args[0], false, true, false);
            case "requestsalon/getoldbyiduserreceiver": return store.requests(args[0], true, true, false);
            case "requestsalon/getbookingsbyidcustomer": return store.requests(args[0], false, false, true);
            case "requestsalon/getbookingsoldbyidcustomer": return store.requests(args[0], false, true, true);
            case "requestsalon/getbookingsbyidowner": return store.requests(args[0], true, false, true);
            case "requestsalon/getbookingsoldbyidowner": return store.requests(args[0], true, true, true);
            case "requestsalon/getownerbyid": return store.request(Integer.parseInt(args[0]), true);
            case "requestsalon/getcustomerbyid": return store.request(Integer.parseInt(args[0]), false);
            case "requestsalon/create": return id(store.createRequest(json(body, RequestSalonDto.class)));
            case "requestsalon/updatestatus": return id(store.updateRequestStatus(Integer.parseInt(args[0]), Integer.parseInt(args[1])));
            case "msgrequest/getbyidrequestsalon": return store.messages(Integer.parseInt(args[0]));
            case "msgrequest/send":
            case "msgrequest/sendconfirmation": return id(store.sendMessage(json(body, MsgRequestDto.class)));
            default: throw new IllegalArgumentException(action);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The content of the first file part of a multipart/form-data body. */
    private static byte[] filePart(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        if (part < 0)
            throw new IllegalArgumentException("no file in the upload");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The code that the last password mail to this login gave, as its reader would see it. */
    public String mailedCode(String login) {
        return store.lastCodeMailedTo(login);
    }

    /** Runs the server alone: java ... ReplacementServer [port]. */
    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/server/catalog.json");
        System.out.println("Replacement server at " + server.url());
    }
}
