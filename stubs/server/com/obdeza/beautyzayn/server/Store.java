// Replacement for the app's server: its in-memory state and rules (accounts, salons, catalogue,
// services, experts, reviews with their averages, favourites, images, booking requests and their
// messages). Dates come in as the app sends them (dd/MM/yyyy) and go out as it reads them (ISO).
package com.obdeza.beautyzayn.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdeza.beautyzayn.Dto.CategoryDto;
import com.obdeza.beautyzayn.Dto.ExpertSalonDto;
import com.obdeza.beautyzayn.Dto.MsgRequestDto;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.Dto.RequestSalonServiceDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.Dto.ServiceDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Dto.VoteExpertDto;
import com.obdeza.beautyzayn.Dto.VoteSalonDto;
import com.obdeza.beautyzayn.Dto.VoteServiceDto;
import com.obdeza.beautyzayn.Share.ChangePasswordDto;
import com.obdeza.beautyzayn.Share.ContactUsDto;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds each record in insertion-ordered maps, and every id the store assigns comes from one
 * counter starting at 1000, so new salons, services, votes, requests and messages never reuse a
 * number. The non-private instance methods are synchronized on the store. Account, salon, service,
 * expert and request views are Gson round-trip copies, with vote counts and two-decimal averages
 * worked out on each read rather than stored. Lookups that find nothing give null, and a few
 * account and request calls answer with codes instead: E001, E002, or E003 followed by the id of
 * the earlier matching request.
 */
class Store {
    static final int ONLINE = 1, STANDBY = 2;
    static final int CREATED = 1, ACCEPTED_OWNER = 2, ACCEPTED_USER = 4;
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter APP_DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static class Catalog {
        List<CategoryDto> typeCategories = new ArrayList<>();
        List<CategoryDto> categories = new ArrayList<>();
        List<ServiceDto> services = new ArrayList<>();
    }

    private static class ResetCode {
        String code;
        LocalDateTime expires;
    }

    final String baseUrl;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Catalog catalog;
    private final Map<Integer, UserDto> users = new LinkedHashMap<>();
    private final Map<Integer, SalonDto> salons = new LinkedHashMap<>();
    private final Map<Integer, SalonServiceDto> salonServices = new LinkedHashMap<>();
    private final Map<Integer, ExpertSalonDto> experts = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> favorites = new LinkedHashMap<>();
    private final Map<Integer, VoteSalonDto> salonVotes = new LinkedHashMap<>();
    private final Map<Integer, VoteServiceDto> serviceVotes = new LinkedHashMap<>();
    private final Map<Integer, VoteExpertDto> expertVotes = new LinkedHashMap<>();
    private final Map<Integer, RequestSalonDto> requests = new LinkedHashMap<>();
    private final Map<Integer, MsgRequestDto> messages = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Map<String, ResetCode> resetCodes = new LinkedHashMap<>();
    private final List<ContactUsDto> contactMessages = new ArrayList<>();
    private int nextId = 1000;

    Store(Catalog catalog, String baseUrl) {
        this.catalog = catalog;
        this.baseUrl = baseUrl;
    }

    private int newId() {
        return nextId++;
    }

    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private <T> T copy(T value, Class<T> type) {
        return gson.fromJson(gson.toJson(value), type);
    }

    private static String now() {
        return LocalDateTime.now().format(ISO);
    }

    /** "dd/MM/yyyy [HH:mm:ss]" or ISO in, ISO date-time out. */
    static String toIso(String date) {
        if (date == null || date.isEmpty())
            return now();
        if (date.length() > 10 && date.charAt(2) == '/')
            return LocalDateTime.parse(date, APP_DATE_TIME).format(ISO);
        if (date.charAt(2) == '/')
            return LocalDate.parse(date, APP_DATE).atStartOfDay().format(ISO);
        return date;
    }

    private static String fullName(UserDto user) {
        return user == null ? "" : user.firstName + " " + user.lastName;
    }

    // ---- Accounts

    synchronized UserDto userByLogin(String login) {
        for (UserDto user : users.values())
            if (user.login != null && user.login.equalsIgnoreCase(login))
                return user;
        return null;
    }

    /** The account as the app sees it: never its password. */
    private UserDto view(UserDto user) {
        if (user == null)
            return null;
        UserDto view = copy(user, UserDto.class);
        view.pwd = null;
        return view;
    }

    synchronized UserDto login(String login, String password) {
        UserDto user = userByLogin(login);
        if (user == null || user.pwd == null || !user.pwd.equals(password) || user.active != 1)
            return null;
        user.token = UUID.randomUUID().toString();
        return view(user);
    }

    synchronized UserDto user(int idUser) {
        return view(users.get(idUser));
    }

    synchronized Integer createUser(UserDto user) {
        if (user.login == null || userByLogin(user.login) != null)
            return null;
        user.idUser = newId();
        user.active = 1;
        users.put(user.idUser, user);
        return user.idUser;
    }

    /** The password stays when none is sent; the picture changes only by upload. */
    synchronized Integer updateUser(UserDto changes) {
        UserDto user = changes.idUser == null ? null : users.get(changes.idUser);
        if (user == null)
            return null;
        changes.pwd = changes.pwd == null ? user.pwd : changes.pwd;
        changes.img = user.img;
        changes.login = user.login;
        changes.active = user.active;
        users.put(user.idUser, changes);
        return user.idUser;
    }

    synchronized Integer updateToken(int idUser, String token) {
        UserDto user = users.get(idUser);
        if (user == null)
            return null;
        user.tokenF = token;
        return idUser;
    }

    /** A mail server cannot be had here: the mail that would go out is printed. */
    synchronized String forgetPassword(String login, String lang) {
        UserDto user = userByLogin(login);
        if (user == null)
            return "E001";
        ResetCode reset = new ResetCode();
        reset.code = String.format("%06d", random.nextInt(1000000));
        reset.expires = LocalDateTime.now().plusHours(1);
        resetCodes.put(user.login.toLowerCase(), reset);
        System.out.println("Mail to " + user.login + " (" + lang + "): your code to choose a new password is " + reset.code);
        return "M001";
    }

    /** The code the last mail gave to this login, for whoever reads that mail. */
    synchronized String lastCodeMailedTo(String login) {
        ResetCode reset = resetCodes.get(login.toLowerCase());
        return reset == null ? null : reset.code;
    }

    synchronized String changePassword(ChangePasswordDto change) {
        ResetCode reset = change.login == null ? null : resetCodes.get(change.login.toLowerCase());
        UserDto user = userByLogin(change.login);
        if (reset == null || user == null || !reset.code.equals(change.code) || reset.expires.isBefore(LocalDateTime.now()))
            return "E002";
        user.pwd = change.newPassword;
        resetCodes.remove(change.login.toLowerCase());
        return "M002";
    }

    synchronized Integer contactUs(ContactUsDto message) {
        contactMessages.add(message);
        return contactMessages.size();
    }

    synchronized UserDto loginFacebook(UserDto profile) {
        UserDto user = userByLogin(profile.login);
        if (user == null) {
            profile.pwd = null;
            createUser(profile);
            user = profile;
        }
        user.token = UUID.randomUUID().toString();
        return view(user);
    }

    // ---- Salons

    private List<SalonServiceDto> servicesOf(int idSalon, boolean activeOnly) {
        return salonServices.values().stream()
                .filter(s -> toInt(s.idSalon) == idSalon && (!activeOnly || s.active == 1))
                .map(this::withVotes).collect(Collectors.toList());
    }

    private SalonServiceDto withVotes(SalonServiceDto service) {
        SalonServiceDto view = copy(service, SalonServiceDto.class);
        List<Float> rates = serviceVotes.values().stream().filter(v -> v.idSalonService == toInt(service.idSalonService)).map(v -> v.rate).collect(Collectors.toList());
        view.nbVote = rates.size();
        view.rate = average(rates);
        return view;
    }

    private ExpertSalonDto withVotes(ExpertSalonDto expert) {
        ExpertSalonDto view = copy(expert, ExpertSalonDto.class);
        List<Float> rates = expertVotes.values().stream().filter(v -> v.idExpert == expert.idExpert).map(v -> v.rate).collect(Collectors.toList());
        view.nbVote = rates.size();
        view.rate = average(rates);
        return view;
    }

    private static float average(List<Float> rates) {
        if (rates.isEmpty())
            return 0;
        double sum = 0;
        for (float rate : rates)
            sum += rate;
        return (float) (Math.round(sum / rates.size() * 100) / 100.0);
    }

    /** The salon with its services, experts and review figures; a customer sees active ones. */
    private SalonDto view(SalonDto salon, boolean customer) {
        int idSalon = toInt(salon.idSalon);
        SalonDto view = copy(salon, SalonDto.class);
        view.salonServices = servicesOf(idSalon, customer);
        view.experts = experts.values().stream().filter(e -> e.idSalon == idSalon && (!customer || e.active == 1))
                .map(this::withVotes).collect(Collectors.toList());
        List<VoteSalonDto> votes = votesOf(idSalon);
        view.nbVote = votes.size();
        view.rate_clean = average(votes.stream().map(v -> v.rate_clean).collect(Collectors.toList()));
        view.rate_ambience = average(votes.stream().map(v -> v.rate_ambience).collect(Collectors.toList()));
        view.rate_staff = average(votes.stream().map(v -> v.rate_staff).collect(Collectors.toList()));
        view.rate_avg = average(votes.stream().map(v -> (v.rate_clean + v.rate_ambience + v.rate_staff) / 3f).collect(Collectors.toList()));
        return view;
    }

    synchronized SalonDto salon(int idSalon, boolean customer) {
        SalonDto salon = salons.get(idSalon);
        return salon == null ? null : view(salon, customer);
    }

    synchronized SalonDto salonOfOwner(String idOwner) {
        for (SalonDto salon : salons.values())
            if (idOwner.equals(salon.idOwner))
                return view(salon, false);
        return null;
    }

    synchronized Integer createSalon(SalonDto salon) {
        int idSalon = newId();
        salon.idSalon = "" + idSalon;
        // Pictures arrive by upload afterwards; the new salon waits in standby until put online.
        salon.images = new ArrayList<>();
        salon.idStatus = STANDBY;
        salon.active = 1;
        salon.dateC = now();
        salons.put(idSalon, salon);
        return idSalon;
    }

    synchronized Integer updateSalon(SalonDto changes) {
        SalonDto salon = salons.get(toInt(changes.idSalon));
        if (salon == null)
            return null;
        changes.images = salon.images;
        changes.idOwner = salon.idOwner;
        changes.dateC = salon.dateC;
        changes.dateU = now();
        changes.salonServices = null;
        changes.experts = null;
        salons.put(toInt(salon.idSalon), changes);
        return toInt(salon.idSalon);
    }

    private static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Online salons that pass the filter, nearest first, with their distance in metres. */
    private List<SalonDto> onlineSalons(Predicate<SalonDto> filter, double lat, double lng) {
        List<SalonDto> found = new ArrayList<>();
        for (SalonDto salon : salons.values()) {
            if (salon.idStatus != ONLINE)
                continue;
            SalonDto view = view(salon, true);
            boolean located = (lat != 0 || lng != 0) && !(toDouble(salon.lat) == 0 && toDouble(salon.lng) == 0);
            view.distance = located ? (float) distanceMetres(lat, lng, toDouble(salon.lat), toDouble(salon.lng)) : 0;
            if (filter.test(view))
                found.add(view);
        }
        found.sort(Comparator.comparingDouble(s -> s.distance));
        return found;
    }

    synchronized List<SalonDto> salonsByFilter(Map<String, String> q) {
        Set<String> categories = new LinkedHashSet<>();
        for (String id : q.getOrDefault("icl", "").split(","))
            if (!id.trim().isEmpty())
                categories.add(id.trim());
        int typeCategory = toInt(q.get("itc"));
        boolean men = toInt(q.get("im")) == 1, women = toInt(q.get("iW")) == 1;
        double lat = toDouble(q.get("la")), lng = toDouble(q.get("lo"));
        int distanceKm = toInt(q.get("d")); // the app's Toolbox.DEFAULT_DISTANCE_SEARCH (100) means no limit
        return onlineSalons(s -> (categories.isEmpty() || s.salonServices.stream().anyMatch(ss -> categories.contains(ss.idCategory)))
                && (typeCategory <= 0 || s.salonServices.stream().anyMatch(ss -> ("" + typeCategory).equals(ss.idTypeCategory)))
                && (!men || s.isMan == 1) && (!women || s.isWomen == 1)
                && (distanceKm <= 0 || distanceKm == 100 || s.distance <= distanceKm * 1000f), lat, lng);
    }

    synchronized List<SalonDto> salonsBySearch(String search, int idCategory) {
        String text = search == null ? "" : search.trim().toLowerCase();
        return onlineSalons(s -> (text.isEmpty() || contains(s.name, text) || contains(s.address, text)
                || s.salonServices.stream().anyMatch(ss -> contains(ss.nameService, text) || contains(ss.nameCategory, text)))
                && (idCategory <= 0 || s.salonServices.stream().anyMatch(ss -> ("" + idCategory).equals(ss.idCategory))), 0, 0);
    }

    private static boolean contains(String value, String lowerText) {
        return value != null && value.toLowerCase().contains(lowerText);
    }

    synchronized List<SalonDto> favorites(int idUser) {
        List<SalonDto> found = new ArrayList<>();
        for (int idSalon : favorites.getOrDefault(idUser, new LinkedHashSet<>()))
            if (salons.containsKey(idSalon))
                found.add(view(salons.get(idSalon), true));
        return found;
    }

    synchronized Integer favorite(int idUser, int idSalon, boolean add) {
        if (!users.containsKey(idUser) || !salons.containsKey(idSalon))
            return null;
        Set<Integer> ofUser = favorites.computeIfAbsent(idUser, k -> new LinkedHashSet<>());
        if (add)
            ofUser.add(idSalon);
        else
            ofUser.remove(idSalon);
        return idSalon;
    }

    // ---- Catalogue

    synchronized List<CategoryDto> categoriesBySearch(String search) {
        String text = search == null ? "" : search.trim().toLowerCase();
        return catalog.categories.stream().filter(c -> contains(c.name, text)).collect(Collectors.toList());
    }

    synchronized List<CategoryDto> categoriesOfType(String idTypeCategory) {
        return catalog.categories.stream().filter(c -> c.idTypeCategory.equals(idTypeCategory)).collect(Collectors.toList());
    }

    synchronized Integer createCategory(CategoryDto category) {
        if (category.name == null || category.name.trim().isEmpty()
                || catalog.typeCategories.stream().noneMatch(t -> t.idTypeCategory.equals(category.idTypeCategory)))
            return null;
        int id = newId();
        category.idCategory = "" + id;
        catalog.categories.add(category);
        return id;
    }

    synchronized List<ServiceDto> servicesOfCategory(int idCategory) {
        return catalog.services.stream().filter(s -> s.idCategory == idCategory).collect(Collectors.toList());
    }

    synchronized Integer createService(ServiceDto service) {
        if (service.name == null || service.name.trim().isEmpty()
                || catalog.categories.stream().noneMatch(c -> toInt(c.idCategory) == service.idCategory))
            return null;
        service.idService = newId();
        service.active = 1;
        catalog.services.add(service);
        return service.idService;
    }

    // ---- Salon services and experts

    synchronized List<SalonServiceDto> salonServices(int idSalon) {
        return servicesOf(idSalon, false);
    }

    synchronized SalonServiceDto salonService(int idSalonService) {
        SalonServiceDto service = salonServices.get(idSalonService);
        return service == null ? null : withVotes(service);
    }

    /** The service's name, category and type come from the catalogue. */
    synchronized Integer saveSalonService(SalonServiceDto service, boolean create) {
        ServiceDto named = catalog.services.stream().filter(s -> s.idService == toInt(service.idService)).findFirst().orElse(null);
        CategoryDto category = catalog.categories.stream().filter(c -> c.idCategory.equals(service.idCategory)).findFirst().orElse(null);
        if (named == null || category == null || !salons.containsKey(toInt(service.idSalon)))
            return null;
        int id = create ? newId() : toInt(service.idSalonService);
        if (!create && !salonServices.containsKey(id))
            return null;
        service.idSalonService = "" + id;
        service.nameService = named.name;
        service.nameCategory = category.name;
        service.idTypeCategory = category.idTypeCategory;
        salonServices.put(id, service);
        return id;
    }

    synchronized Integer saveExpert(ExpertSalonDto expert, boolean create) {
        if (!salons.containsKey(expert.idSalon))
            return null;
        if (create) {
            expert.idExpert = newId();
            expert.dateC = now();
        } else if (experts.containsKey(expert.idExpert)) {
            expert.img = experts.get(expert.idExpert).img;
        } else {
            return null;
        }
        experts.put(expert.idExpert, expert);
        return expert.idExpert;
    }

    // ---- Images

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    /** Keeps the picture and links it to the user, salon or expert that it shows. */
    synchronized String upload(String type, int id, byte[] content) {
        String name = UUID.randomUUID() + ".jpg";
        String url = baseUrl + "images/" + name;
        if ("img_profile_user".equals(type) && users.containsKey(id))
            users.get(id).img = url;
        else if (type != null && type.startsWith("img_salon_") && salons.containsKey(id))
            salons.get(id).images.add(url);
        else if ("img_expert_salon".equals(type) && experts.containsKey(id))
            experts.get(id).img = url;
        else
            return null;
        images.put(name, content);
        return url;
    }

    /** Deletes the salon's listed pictures, named by URL or by file name. */
    synchronized Integer purify(int idSalon, JsonObject body) {
        SalonDto salon = salons.get(idSalon);
        if (salon == null || body == null || !body.has("list"))
            return null;
        for (JsonElement entry : body.getAsJsonArray("list")) {
            String name = entry.getAsString().substring(entry.getAsString().lastIndexOf('/') + 1);
            salon.images.removeIf(url -> url.endsWith("/" + name));
            images.remove(name);
        }
        return idSalon;
    }

    // ---- Reviews

    private List<VoteSalonDto> votesOf(int idSalon) {
        return salonVotes.values().stream().filter(v -> v.idSalon == idSalon).collect(Collectors.toList());
    }

    synchronized List<VoteSalonDto> votesOfSalon(int idSalon) {
        return votesOf(idSalon);
    }

    synchronized List<VoteServiceDto> votesOfService(int idSalonService) {
        return serviceVotes.values().stream().filter(v -> v.idSalonService == idSalonService).collect(Collectors.toList());
    }

    synchronized List<VoteExpertDto> votesOfExpert(int idExpert) {
        return expertVotes.values().stream().filter(v -> v.idExpert == idExpert).collect(Collectors.toList());
    }

    /** One vote per user and rated thing: a second one changes the first. */
    private <V> Integer saveVote(Map<Integer, V> votes, V vote, String idUser, boolean create, Predicate<V> sameThingAndUser,
                                 Function<V, String> idOf, BiConsumer<V, String> setId) {
        if (idUser == null || !users.containsKey(toInt(idUser)))
            return null;
        int id;
        if (create) {
            V earlier = votes.values().stream().filter(sameThingAndUser).findFirst().orElse(null);
            id = earlier == null ? newId() : toInt(idOf.apply(earlier));
        } else {
            id = toInt(idOf.apply(vote));
            if (!votes.containsKey(id))
                return null;
        }
        setId.accept(vote, "" + id);
        votes.put(id, vote);
        return id;
    }

    synchronized Integer voteSalon(VoteSalonDto vote, boolean create) {
        if (!salons.containsKey(vote.idSalon))
            return null;
        vote.dateC = now();
        return saveVote(salonVotes, vote, vote.idUserC, create,
                v -> v.idSalon == vote.idSalon && v.idUserC.equals(vote.idUserC), v -> v.idVote, (v, id) -> v.idVote = id);
    }

    synchronized Integer voteService(VoteServiceDto vote, boolean create) {
        if (!salonServices.containsKey(vote.idSalonService))
            return null;
        vote.dateC = now();
        return saveVote(serviceVotes, vote, vote.idUserC, create,
                v -> v.idSalonService == vote.idSalonService && v.idUserC.equals(vote.idUserC), v -> v.idVote, (v, id) -> v.idVote = id);
    }

    synchronized Integer voteExpert(VoteExpertDto vote, boolean create) {
        if (!experts.containsKey(vote.idExpert))
            return null;
        vote.dateC = now();
        return saveVote(expertVotes, vote, vote.idUserC, create,
                v -> v.idExpert == vote.idExpert && v.idUserC.equals(vote.idUserC), v -> v.idVote, (v, id) -> v.idVote = id);
    }

    // ---- Booking requests

    private static boolean isPast(RequestSalonDto request) {
        return LocalDate.parse(request.startDate.substring(0, 10)).isBefore(LocalDate.now());
    }

    private static boolean isBooking(RequestSalonDto request) {
        int status = toInt(request.idStatus);
        return status == ACCEPTED_OWNER || status == ACCEPTED_USER;
    }

    /**
     * The owner sees the customer's picture and name, the customer the salon's picture; both
     * see the salon's review figures.
     */
    private RequestSalonDto view(RequestSalonDto request, boolean owner) {
        RequestSalonDto view = copy(request, RequestSalonDto.class);
        SalonDto salon = salon(toInt(request.idSalon), true);
        UserDto customer = users.get(toInt(request.idUserFrom));
        view.nameSalon = salon == null ? "" : salon.name;
        view.nameUserFrom = fullName(customer);
        view.rateSalon = salon == null ? 0 : salon.rate_avg;
        view.nbVoteSalon = salon == null ? 0 : salon.nbVote;
        view.images = new ArrayList<>();
        if (owner && customer != null && customer.img != null && !customer.img.isEmpty())
            view.images.add(customer.img);
        if (!owner && salon != null && !salon.images.isEmpty())
            view.images.add(salon.images.get(0));
        return view;
    }

    synchronized List<RequestSalonDto> requests(String idUser, boolean owner, boolean past, boolean bookings) {
        return requests.values().stream()
                .filter(r -> idUser.equals(owner ? r.idUserTo : r.idUserFrom) && isPast(r) == past && (!bookings || isBooking(r)))
                .sorted(Comparator.comparing((RequestSalonDto r) -> r.startDate))
                .map(r -> view(r, owner)).collect(Collectors.toList());
    }

    synchronized RequestSalonDto request(int idRequestSalon, boolean owner) {
        RequestSalonDto request = requests.get(idRequestSalon);
        return request == null ? null : view(request, owner);
    }

    /** The same request sent again while the salon has not answered is refused with E003. */
    synchronized String createRequest(RequestSalonDto request) {
        SalonDto salon = salons.get(toInt(request.idSalon));
        if (salon == null || users.get(toInt(request.idUserFrom)) == null || request.services == null || request.services.isEmpty())
            return null;
        request.startDate = toIso(request.startDate);
        request.startTime = request.startTime == null ? "" : request.startTime;
        Set<String> services = request.services.stream().map(s -> s.idSalonService).collect(Collectors.toSet());
        for (RequestSalonDto earlier : requests.values())
            if (earlier.idUserFrom.equals(request.idUserFrom) && earlier.idSalon.equals(request.idSalon)
                    && earlier.startDate.equals(request.startDate) && earlier.startTime.equals(request.startTime)
                    && toInt(earlier.idStatus) == CREATED
                    && earlier.services.stream().map(s -> s.idSalonService).collect(Collectors.toSet()).equals(services))
                return "E003" + earlier.idRequestSalon;
        int id = newId();
        request.idRequestSalon = "" + id;
        request.idUserTo = salon.idOwner;
        request.idStatus = "" + CREATED;
        request.dateC = toIso(request.dateC);
        for (RequestSalonServiceDto service : request.services)
            service.idRequestSalon = request.idRequestSalon;
        requests.put(id, request);
        if (request.message != null && !request.message.isEmpty()) {
            MsgRequestDto first = new MsgRequestDto();
            first.idRequestSalon = request.idRequestSalon;
            first.idUserFrom = request.idUserFrom;
            first.idUserTo = request.idUserTo;
            first.sent = 1;
            first.message = request.message;
            first.dateC = request.dateC;
            sendMessage(first);
        }
        return "" + id;
    }

    synchronized Integer updateRequestStatus(int idRequestSalon, int idStatus) {
        RequestSalonDto request = requests.get(idRequestSalon);
        if (request == null || idStatus < CREATED || idStatus > 5)
            return null;
        request.idStatus = "" + idStatus;
        return idRequestSalon;
    }

    synchronized List<MsgRequestDto> messages(int idRequestSalon) {
        return messages.values().stream().filter(m -> toInt(m.idRequestSalon) == idRequestSalon)
                .sorted(Comparator.comparing((MsgRequestDto m) -> m.dateC)).collect(Collectors.toList());
    }

    synchronized Integer sendMessage(MsgRequestDto message) {
        if (!requests.containsKey(toInt(message.idRequestSalon)) || message.message == null)
            return null;
        int id = newId();
        message.idMessageRequest = "" + id;
        message.dateC = toIso(message.dateC);
        messages.put(id, message);
        return id;
    }
}
