package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Stands in for the taxi service's API server: answers every path the app posts to (UTF-8 form
 * POSTs) with one line of JSON {"status","state","data"}, working on in-memory state seeded from
 * seed.json. The driver side is reduced to POST /driver-status (orderId, status, optional message);
 * taxi images are placeholder PNGs at GET /image/taxi-&lt;taxiId&gt;.png.
 */
public class ApiServer {

    static final List<String> STATUS = Arrays.asList("search", "accepted", "go", "arrived", "paywait", "client",
            "complete", "cancel");
    static final String[] STATUS_NAMES = {"Поиск машины", "Заказ принят", "Машина в пути", "Машина прибыла",
            "Платное ожидание", "Клиент в машине", "Заказ выполнен", "Заказ отменён"};
    static final int PAGE = 10, TAXI_PAGE = 5, ARRIVE_MINUTES = 7;
    static final double NIGHT_FACTOR = 1.2, NEAR_KM = 3;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), CLOCK = DateTimeFormatter.ofPattern("H:mm");
    static final Pattern LATLNG = Pattern.compile("\\(\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*\\)");
    static final Pattern IMAGE = Pattern.compile("/image/taxi-(\\d+)\\.png");
    static final Pattern HOUSE = Pattern.compile("(.+?)[,\\s]+(\\d{1,3}[а-я]?)");

    static class City { String code, name; }
    static class Point {
        String type = "adres", city = "", cityName = "", point = "", pointName = "", extraName = "", comment = "";
        int typeId;
        float lat, lng;
    }
    static class Car {
        int carId;
        String number = "", numberPre = "", numberDigits = "", numberPost = "", name = "", phone = "";
    }
    static class Rate { float car, driver, service; String comment = ""; int days; transient long at; }
    static class Taxi {
        int taxiId;
        String name = "", status = "off", city = "", isDriver = "no", phoneShort = "", phoneLong = "";
        float rating;
        List<Car> cars = new ArrayList<>();
        List<Rate> rates = new ArrayList<>();
    }
    static class Tariff { String code, name, enabled = "yes"; int base, perKm; }
    static class Option { String code, name, enabled = "yes"; int add; float factor = 1; }
    static class UserSeed { String phone, rating, status; int discount, discountMax; }
    static class Seed {
        List<City> cities;
        List<Point> points, streets;
        List<Taxi> taxis;
        List<Tariff> tariffs;
        List<Option> options;
        UserSeed user;
        List<UserSeed> users;
    }
    static class User {
        int id, completed;
        String phone, rating, status;
        boolean in = true;
        Map<Integer, String> taxiEnabled = new HashMap<>();
    }
    static class Reg { int id; String phone, code; }
    /** An order as the app posts and reads it; transient fields are the server's own. */
    static class Order {
        int orderId, userId, price, arriveTime, orderClassIndex;
        String createDate = "", status = "", statusName = "", statusComment = "", statusDatetime = "", userComing = "no",
                orderType = "", orderClass = "", orderClassName = "", options = "", datetime = "";
        float userRate;
        Point from;
        List<Point> to;
        Map<String, Object> orderClassPrice;
        transient int taxiId, carId;
        transient long arriveAt, finished;
        transient boolean cleared;
        transient Rate rate;
    }
    static class Reply { String status, state; Object data; }
    static class Bad extends RuntimeException { Bad(String message) { super(message); } }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Seed seed;
    private final HttpServer http;
    private final Random random = new Random();
    private final Map<Integer, Reg> regs = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private long finishCount;

    private ApiServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("/stubserver/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, Seed.class);
        }
        int typeId = 0;
        for (Point p : seed.points) { p.typeId = ++typeId; p.cityName = cityName(p.city); }
        for (Point p : seed.streets) { p.typeId = ++typeId; p.cityName = cityName(p.city); }
        for (Taxi t : seed.taxis) {
            for (Rate r : t.rates) r.at = System.currentTimeMillis() - r.days * 86400000L;
            rerate(t);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code "sent by SMS" for the phone's last registration until it is used, or null. */
    public synchronized String codeFor(String phone) {
        return regs.values().stream().filter(r -> r.phone.equals(phone)).max(Comparator.comparingInt(r -> r.id))
                .map(r -> r.code).orElse(null);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) {
            Taxi t = taxi(Integer.parseInt(image.group(1)));
            body = t == null ? new byte[0] : png(t.taxiId);
            type = "image/png";
            code = t == null ? 404 : 200;
        } else {
            Map<String, String> p = new HashMap<>();
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Reply reply;
            try {
                synchronized (this) {
                    reply = answer(path, p, ex.getRequestHeaders().getFirst("Host"));
                }
            } catch (Bad e) {
                reply = reply("error", e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = reply("error", "Ошибка сервера", null);
            }
            body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply answer(String path, Map<String, String> p, String host) {
        switch (path) {
            case "/registration-code": {
                String phone = str(p, "phone");
                if (!phone.matches("\\d{10}")) throw new Bad("Неверный номер телефона");
                Reg r = new Reg();
                r.id = regs.size() + 1;
                r.phone = phone;
                r.code = String.format("%04d", random.nextInt(10000));
                regs.put(r.id, r);
                // Here the code is only printed to this process's console and is not sent by SMS
                // as the real service sends it; codeFor reads it back.
                System.out.println("SMS +7" + phone + ": код " + r.code + " (регистрация " + r.id + ")");
                return ok("Код отправлен в SMS", r.id);
            }
            case "/registration-activate": {
                Reg r = regs.get(num(p, "reg"));
                if (r == null || r.code == null) throw new Bad("Регистрация не найдена, запросите код заново");
                if (!r.code.equals(str(p, "code"))) throw new Bad("Неверный код");
                r.code = null;
                User u = users.values().stream().filter(x -> x.phone.equals(r.phone)).findFirst().orElse(null);
                if (u == null) {
                    u = new User();
                    u.id = users.size() + 1;
                    u.phone = r.phone;
                    UserSeed own = seed.users.stream().filter(x -> x.phone.equals(r.phone)).findFirst().orElse(seed.user);
                    u.rating = own.rating != null ? own.rating : seed.user.rating;
                    u.status = own.status != null ? own.status : seed.user.status;
                    users.put(u.id, u);
                }
                u.in = true;
                return ok("", u.id);
            }
            case "/settings-presets": {
                User u = user(p);
                Map<String, Object> tariffs = new LinkedHashMap<>();
                for (Tariff t : seed.tariffs) tariffs.put(t.code, t.enabled);
                return ok("", obj("userRating", u.rating, "userStatus", u.status,
                        "userDiscount", discount(u), "tariffEnabled", tariffs, "options", seed.options));
            }
            case "/order-location": return ok("", location(p));
            case "/order-point": {
                double lat = real(p, "lat"), lng = real(p, "lng");
                List<Point> near = seed.points.stream().filter(x -> km(lat, lng, x.lat, x.lng) < NEAR_KM)
                        .sorted(Comparator.comparingDouble(x -> km(lat, lng, x.lat, x.lng)))
                        .limit(PAGE).collect(Collectors.toList());
                return ok("", obj("points", near, "count", near.size()));
            }
            case "/history-popular-points": {
                User u = user(p);
                Map<String, Point> points = new LinkedHashMap<>();
                Map<String, Integer> counts = new HashMap<>();
                for (Order o : orders.values()) {
                    if (o.userId != u.id || o.cleared) continue;
                    List<Point> route = new ArrayList<>(o.to);
                    route.add(0, o.from);
                    for (Point x : route) {
                        String key = x.pointName + "@" + x.lat + "," + x.lng;
                        points.computeIfAbsent(key, k -> { Point c = copy(x); c.comment = ""; return c; });
                        counts.merge(key, 1, Integer::sum);
                    }
                }
                List<Point> top = points.keySet().stream().sorted(Comparator.comparing(k -> -counts.get(k)))
                        .limit(PAGE).map(points::get).collect(Collectors.toList());
                return ok("", obj("points", top, "count", top.size()));
            }
            case "/order-price": {
                User u = user(p);
                List<double[]> from = latLngs(str(p, "from")), to = latLngs(str(p, "to"));
                if (from.size() != 1 || to.isEmpty()) throw new Bad("Маршрут не задан");
                from.addAll(to);
                return ok("", prices(from, when(p.getOrDefault("datetime", "")), discount(u)));
            }
            case "/order": return ok("", placeOrder(str(p, "post")));
            case "/status": {
                User u = user(p);
                String ids = p.getOrDefault("orderId", "").trim();
                // no ids: every active order; ids ending in "+": those, then the user's other active orders
                boolean others = ids.isEmpty() || ids.endsWith("+");
                if (ids.endsWith("+")) ids = ids.substring(0, ids.length() - 1);
                List<Order> list = new ArrayList<>();
                if (!ids.isEmpty()) {
                    for (String id : ids.split(",")) {
                        Order o = orders.get(parse(id.trim(), "orderId"));
                        if (o != null && o.userId == u.id) list.add(o);
                    }
                }
                if (others) {
                    for (Order o : orders.values()) if (o.userId == u.id && !finished(o) && !list.contains(o)) list.add(o);
                }
                return ok("", cards(list, u, host, list.size()));
            }
            case "/status-cancel": {
                Order o = active(p);
                String comment = p.getOrDefault("comment", "").trim();
                if (!comment.isEmpty()) o.statusComment = comment;
                setStatus(o, "cancel");
                return ok("Заказ отменён", null);
            }
            case "/status-complete": {
                Order o = active(p);
                if (!o.status.equals("client")) throw new Bad("Заказ можно завершить только после посадки в машину");
                setStatus(o, "complete");
                return ok("Заказ выполнен", null);
            }
            case "/status-coming": {
                Order o = active(p);
                if (!o.status.equals("arrived") && !o.status.equals("paywait")) throw new Bad("Машина ещё не прибыла");
                o.userComing = "yes";
                return ok("Водитель предупреждён", null);
            }
            case "/history": {
                User u = user(p);
                List<Order> list = orders.values().stream().filter(o -> o.userId == u.id && finished(o) && !o.cleared)
                        .sorted(Comparator.comparingLong(o -> -o.finished)).collect(Collectors.toList());
                List<Order> part = p.containsKey("limit")
                        ? list.subList(0, Math.max(0, Math.min(list.size(), num(p, "limit"))))
                        : page(list, page(p), PAGE);
                return ok("", cards(part, u, host, list.size()));
            }
            case "/call": {
                User u = user(p);
                Order o = order(p, u);
                if (o.taxiId == 0) throw new Bad("Водитель ещё не назначен");
                return ok("", car(taxi(o.taxiId), o.carId).phone);
            }
            case "/taxi": {
                User u = user(p);
                String status = p.getOrDefault("status", "on");
                if (!status.equals("on") && !status.equals("off")) throw new Bad("Неверный параметр status");
                List<Taxi> list = seed.taxis.stream().filter(t -> t.status.equals(status)).collect(Collectors.toList());
                List<JsonObject> part = (status.equals("off") ? page(list, page(p), TAXI_PAGE) : list).stream()
                        .map(t -> taxiJson(t, u, host)).collect(Collectors.toList());
                return ok("", obj("taxi", part, "count", list.size()));
            }
            case "/settings-taxi": {
                User u = user(p);
                Taxi t = taxi(num(p, "taxiId"));
                String enabled = str(p, "enabled");
                if (t == null) throw new Bad("Такси не найдено");
                if (!enabled.equals("yes") && !enabled.equals("no")) throw new Bad("Неверный параметр enabled");
                u.taxiEnabled.put(t.taxiId, enabled);
                return ok(enabled.equals("yes") ? "Такси включено" : "Такси отключено", null);
            }
            case "/taxi-comments": {
                Taxi t = taxi(num(p, "taxiId"));
                if (t == null) throw new Bad("Такси не найдено");
                List<Rate> comments = t.rates.stream().filter(r -> !r.comment.isEmpty())
                        .sorted(Comparator.comparingLong(r -> -r.at)).collect(Collectors.toList());
                return ok("", obj("comments", page(comments, page(p), PAGE).stream().map(this::rateJson)
                        .collect(Collectors.toList()), "stat", obj("commentsCount", comments.size(),
                        "ratesCount", t.rates.size(), "rateCar", avg(t.rates, r -> r.car),
                        "rateDriver", avg(t.rates, r -> r.driver), "rateService", avg(t.rates, r -> r.service))));
            }
            case "/order-rate": {
                User u = user(p);
                Order o = order(p, u);
                if (!finished(o) || o.taxiId == 0) throw new Bad("Оценить можно только выполненный заказ");
                if (o.rate != null) throw new Bad("Заказ уже оценён");
                Rate r = new Rate();
                r.car = mark(p, "rateCar");
                r.driver = mark(p, "rateDriver");
                r.service = mark(p, "rateService");
                r.comment = str(p, "comment").trim();
                r.at = System.currentTimeMillis();
                o.rate = r;
                o.userRate = (r.car + r.driver + r.service) / 3f;
                Taxi t = taxi(o.taxiId);
                t.rates.add(r);
                rerate(t);
                return ok("Спасибо за оценку", null);
            }
            case "/settings-phone-change": {
                User u = user(p);
                if (orders.values().stream().anyMatch(o -> o.userId == u.id && !finished(o))) {
                    throw new Bad("Есть активные заказы");
                }
                u.in = false;
                return ok("", null);
            }
            case "/settings-history-clear": {
                User u = user(p);
                orders.values().stream().filter(o -> o.userId == u.id && finished(o)).forEach(o -> o.cleared = true);
                return ok("История заказов очищена", null);
            }
            case "/driver-status": {
                Order o = orders.get(num(p, "orderId"));
                String status = str(p, "status");
                if (o == null) throw new Bad("Заказ не найден");
                if (!STATUS.contains(status)) throw new Bad("Неизвестный статус");
                if (finished(o)) throw new Bad("Заказ уже завершён");
                if (o.taxiId == 0 && !status.equals("search") && !status.equals("cancel")) assign(o);
                if (status.equals("accepted")) o.arriveAt = System.currentTimeMillis() + ARRIVE_MINUTES * 60000L;
                setStatus(o, status);
                // a driver's message goes on its own line of the comment, timed as the app writes it
                String message = p.getOrDefault("message", "").trim();
                if (!message.isEmpty()) {
                    o.statusComment += (o.statusComment.isEmpty() ? "" : "\n") + message + " ("
                            + LocalDateTime.now().format(CLOCK) + ")";
                }
                return ok(o.statusName, o.orderId);
            }
            default:
                throw new Bad("Неизвестный запрос");
        }
    }

    /**
     * Points whose names hold the term (in the city, when given); "street, house" of an incomplete
     * street gives that house.
     */
    private Map<String, Object> location(Map<String, String> p) {
        String term = str(p, "term");
        if (term.trim().length() < 2 && !term.trim().matches("\\d+")) throw new Bad("Введите не менее двух символов");
        String t = term.toLowerCase(Locale.ROOT).trim().replaceAll("[,\\s]+$", "");
        String city = p.getOrDefault("city", "");
        Matcher house = HOUSE.matcher(t);
        boolean isHouse = house.matches();
        List<Point> found = new ArrayList<>();
        for (Point s : seed.streets) {
            if (!city.isEmpty() && !city.equals(s.city)) continue;
            String name = s.pointName.toLowerCase(Locale.ROOT);
            Point c = copy(s);
            if (isHouse && name.contains(house.group(1))) {
                int n = Integer.parseInt(house.group(2).replaceAll("\\D", ""));
                c.pointName = s.pointName + ", " + house.group(2);
                c.lat = s.lat + n * 0.0003f;
                c.lng = s.lng + n * 0.0001f;
                found.add(c);
            } else if (name.contains(t)) {
                c.lat = c.lng = 0;
                found.add(c);
            }
        }
        for (Point x : seed.points) {
            if ((city.isEmpty() || city.equals(x.city))
                    && (x.pointName + "\n" + x.point + "\n" + x.extraName).toLowerCase(Locale.ROOT).contains(t)) {
                found.add(x);
            }
        }
        return obj("points", page(found, page(p), PAGE), "count", found.size());
    }

    private int placeOrder(String post) {
        Order o;
        try {
            o = gson.fromJson(post, Order.class);
        } catch (JsonParseException e) {
            throw new Bad("Неверные данные заказа");
        }
        if (o == null) throw new Bad("Неверные данные заказа");
        User u = users.get(o.userId);
        if (u == null || !u.in) throw new Bad("Пользователь не найден");
        if (o.from == null || o.from.lat <= 0 || o.from.lng <= 0) throw new Bad("Не указан адрес подачи");
        if (o.to == null || o.to.isEmpty() || o.to.stream().anyMatch(x -> x.lat <= 0 || x.lng <= 0)) {
            throw new Bad("Не указан адрес назначения");
        }
        Tariff tariff = seed.tariffs.stream().filter(t -> t.code.equals(o.orderClass)).findFirst().orElse(null);
        if (tariff == null || !tariff.enabled.equals("yes")) throw new Bad("Тариф недоступен");
        for (int i = 0; i < o.options.length(); i++) {
            if (o.options.charAt(i) != '1') continue;
            if (i >= seed.options.size() || !seed.options.get(i).enabled.equals("yes")) throw new Bad("Опция недоступна");
        }
        List<double[]> route = new ArrayList<>();
        route.add(new double[]{o.from.lat, o.from.lng});
        for (Point x : o.to) route.add(new double[]{x.lat, x.lng});
        o.orderClassPrice = prices(route, when(o.datetime), discount(u));
        o.orderId = orders.size() + 1;
        o.createDate = LocalDateTime.now().format(TIME);
        o.orderClassIndex = seed.tariffs.indexOf(tariff);
        o.orderClassName = tariff.name;
        o.statusComment = "";
        o.userComing = "no";
        o.arriveTime = 0;
        o.userRate = 0;
        setStatus(o, "search");
        orders.put(o.orderId, o);
        return o.orderId;
    }

    /** Price per tariff over the route's length, raised at night (22–6), with the user's discount. */
    private Map<String, Object> prices(List<double[]> route, LocalDateTime at, float discount) {
        double length = 0;
        for (int i = 1; i < route.size(); i++) {
            length += km(route.get(i - 1)[0], route.get(i - 1)[1], route.get(i)[0], route.get(i)[1]);
        }
        double night = at.getHour() >= 22 || at.getHour() < 6 ? NIGHT_FACTOR : 1;
        Map<String, Object> prices = new LinkedHashMap<>();
        for (Tariff t : seed.tariffs) prices.put(t.code, (int) Math.ceil((t.base + t.perKm * length) * night / 10) * 10);
        prices.put("discount", discount);
        return prices;
    }

    private void assign(Order o) {
        User u = users.get(o.userId);
        for (Taxi t : seed.taxis) {
            if (!t.status.equals("on") || "no".equals(u.taxiEnabled.get(t.taxiId))) continue;
            for (Car c : t.cars) {
                if (orders.values().stream().noneMatch(x -> x.carId == c.carId && !finished(x))) {
                    o.taxiId = t.taxiId;
                    o.carId = c.carId;
                    return;
                }
            }
        }
        throw new Bad("Нет свободных машин");
    }

    private void setStatus(Order o, String status) {
        o.status = status;
        o.statusName = STATUS_NAMES[STATUS.indexOf(status)];
        o.statusDatetime = LocalDateTime.now().format(TIME);
        if (finished(o)) o.finished = ++finishCount;
        if (status.equals("complete")) users.get(o.userId).completed++;
    }

    private Map<String, Object> cards(List<Order> list, User u, String host, int count) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Order o : list) {
            if (o.status.equals("accepted") || o.status.equals("go")) {
                o.arriveTime = (int) Math.max(1, Math.ceil((o.arriveAt - System.currentTimeMillis()) / 60000.0));
            }
            JsonObject order = gson.toJsonTree(o).getAsJsonObject();
            if (o.rate != null) order.add("userRateDetail", rateJson(o.rate));
            Map<String, Object> card = obj("order", order);
            if (o.taxiId > 0) {
                JsonObject car = gson.toJsonTree(car(taxi(o.taxiId), o.carId)).getAsJsonObject();
                car.remove("phone");
                card.put("taxi", taxiJson(taxi(o.taxiId), u, host));
                card.put("car", car);
            }
            cards.add(card);
        }
        return obj("orders", cards, "count", count);
    }

    private JsonObject taxiJson(Taxi t, User u, String host) {
        JsonObject j = gson.toJsonTree(t).getAsJsonObject();
        j.remove("cars");
        j.remove("rates");
        j.addProperty("image", "http://" + host + "/image/taxi-" + t.taxiId + ".png");
        j.addProperty("enabled", u.taxiEnabled.getOrDefault(t.taxiId, "yes"));
        return j;
    }

    private JsonObject rateJson(Rate r) {
        JsonObject j = gson.toJsonTree(r).getAsJsonObject();
        j.remove("days");
        long minutes = (System.currentTimeMillis() - r.at) / 60000;
        j.addProperty("ago", minutes < 1 ? "только что" : minutes < 60 ? minutes + " мин. назад"
                : minutes < 1440 ? minutes / 60 + " ч. назад" : minutes / 1440 + " дн. назад");
        return j;
    }

    /** A taxi with rates is rated by their average. */
    private static void rerate(Taxi t) {
        if (!t.rates.isEmpty()) t.rating = avg(t.rates, r -> (r.car + r.driver + r.service) / 3);
    }

    private static float avg(List<Rate> rates, java.util.function.ToDoubleFunction<Rate> f) {
        return rates.isEmpty() ? 0 : Math.round(rates.stream().mapToDouble(f).average().getAsDouble() * 10) / 10f;
    }

    private float discount(User u) {
        return Math.min(seed.user.discount + u.completed, seed.user.discountMax) / 100f;
    }

    private static boolean finished(Order o) {
        return o.status.equals("complete") || o.status.equals("cancel");
    }

    private User user(Map<String, String> p) {
        User u = users.get(num(p, "userId"));
        if (u == null || !u.in) throw new Bad("Пользователь не найден, войдите заново");
        return u;
    }

    private Order order(Map<String, String> p, User u) {
        Order o = orders.get(num(p, "orderId"));
        if (o == null || o.userId != u.id) throw new Bad("Заказ не найден");
        return o;
    }

    private Order active(Map<String, String> p) {
        Order o = order(p, user(p));
        if (finished(o)) throw new Bad("Заказ уже завершён");
        return o;
    }

    private Taxi taxi(int id) {
        return seed.taxis.stream().filter(t -> t.taxiId == id).findFirst().orElse(null);
    }

    private static Car car(Taxi t, int id) {
        return t.cars.stream().filter(c -> c.carId == id).findFirst().orElse(null);
    }

    private String cityName(String code) {
        return seed.cities.stream().filter(c -> c.code.equals(code)).map(c -> c.name).findFirst().orElse("");
    }

    private Point copy(Point p) {
        return gson.fromJson(gson.toJson(p), Point.class);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static List<double[]> latLngs(String s) {
        List<double[]> list = new ArrayList<>();
        Matcher m = LATLNG.matcher(s);
        while (m.find()) {
            try {
                list.add(new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))});
            } catch (NumberFormatException e) {
                throw new Bad("Неверные координаты");
            }
        }
        return list;
    }

    private static LocalDateTime when(String datetime) {
        try {
            return datetime == null || datetime.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(datetime, TIME);
        } catch (DateTimeParseException e) {
            throw new Bad("Неверное время заказа");
        }
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static int page(Map<String, String> p) {
        return p.containsKey("page") ? num(p, "page") : 1;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Bad("Не указан параметр " + key);
        return v;
    }

    private static int num(Map<String, String> p, String key) {
        return parse(str(p, key).trim(), key);
    }

    private static int parse(String s, String key) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Bad("Неверный параметр " + key);
        }
    }

    private static double real(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(str(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Bad("Неверный параметр " + key);
        }
    }

    private static float mark(Map<String, String> p, String key) {
        double v = real(p, key);
        if (!(v >= 1 && v <= 5)) throw new Bad("Оценка должна быть от 1 до 5");
        return (float) v;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Reply ok(String state, Object data) {
        return reply("success", state, data);
    }

    private static Reply reply(String status, String state, Object data) {
        Reply r = new Reply();
        r.status = status;
        r.state = state;
        r.data = data;
        return r;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] png(int taxiId) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, Color.HSBtoRGB(taxiId * 0.13f % 1, 0.6f, 0.9f));
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
