// Stand-in server (stubs/) for the servers that can't be had here: the taxi company's API (Tools.PLACES_API_BASE),
// DaData's address suggestions, the Yandex Maps "whatshere" page and the card payment gateway. The JDK's HTTP server
// and Gson (which retrofit brings), in-memory state, its data in stubs/addresses.tsv. The dispatcher's side (a driver
// takes the order, arrives, drives, completes) and the gateway's answer are its own calls under /admin/, for tests and
// runs; the gateway declines until one approves.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class TaxiServer {

    static class Tariff {
        String id, name, cars, info;
        double base, perKm, minimum;
    }

    static class Car {
        String number, driver, car, phone;
        double lat, lon;
        Order order;
    }

    static class Zone {
        String city;
        double latMin, latMax, lonMin, lonMax;
        List<Tariff> tariffs = new ArrayList<>();
        List<Car> cars = new ArrayList<>();
        List<String> reasons = new ArrayList<>();

        boolean holds(double lat, double lon) {
            return lat >= latMin && lat <= latMax && lon >= lonMin && lon <= lonMax;
        }
    }

    static class Address {
        String city, country, streetType, street, house, name;
        double lat, lon;

        String title() {
            return name != null ? name : streetType + " " + street + ", " + house;
        }
    }

    static class Client {
        String phone, name = "", email = "", referralCode, card = "";
        int bonus;
        boolean coupon;
        List<Order> orders = new ArrayList<>();
    }

    static class Order {
        String id, state = "new", date, fromText, toText;
        Client client;
        Zone zone;
        Tariff tariff;
        Car car;
        double fromLat, fromLon, toLat = Double.NaN, toLon = Double.NaN;
        int cost, bonusApplied, rating = -1;
        boolean coupon;
    }

    static final String[] STATES = {"new", "car_assigned", "car_at_place", "executing", "completed"};
    // Cyrillic and the page's markup as they are, and null fields kept; objects are read as Maps, numbers as Doubles
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final String salt = System.getProperty("taxi.md5_code", "stand-in-salt");
    final String dadataToken = System.getProperty("taxi.token_dadata", "stand-in-token");
    final String albaServiceId = "7001", albaKey = "stand-in-key", albaSecret = "stand-in-secret";
    final List<Zone> zones = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    final Map<String, Client> clients = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> payments = new LinkedHashMap<>();
    final Random random = new Random();
    boolean gatewayApproves, preordersAllowed = true;
    int nextOrder = 100, nextPayment = 1;
    private HttpServer http;

    public TaxiServer(String dataFile) throws IOException {
        Map<String, Zone> byCity = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "zone":
                    Zone zone = new Zone();
                    zone.city = f[1];
                    zone.latMin = d(f[2]); zone.latMax = d(f[3]); zone.lonMin = d(f[4]); zone.lonMax = d(f[5]);
                    zones.add(zone);
                    byCity.put(zone.city, zone);
                    break;
                case "tariff":
                    Tariff t = new Tariff();
                    t.id = f[2]; t.name = f[3]; t.cars = f[4]; t.info = f[5];
                    t.base = d(f[6]); t.perKm = d(f[7]); t.minimum = d(f[8]);
                    byCity.get(f[1]).tariffs.add(t);
                    break;
                case "car":
                    Car car = new Car();
                    car.number = f[2]; car.driver = f[3]; car.car = f[4]; car.phone = f[5];
                    car.lat = d(f[6]); car.lon = d(f[7]);
                    byCity.get(f[1]).cars.add(car);
                    break;
                case "reason":
                    byCity.get(f[1]).reasons.add(f[2]);
                    break;
                case "house":
                case "place":
                    Address a = new Address();
                    a.city = f[1]; a.country = f[2];
                    boolean house = f[0].equals("house");
                    if (house) { a.streetType = f[3]; a.street = f[4]; a.house = f[5]; } else a.name = f[3];
                    a.lat = d(f[house ? 6 : 4]); a.lon = d(f[house ? 7 : 5]);
                    addresses.add(a);
                    break;
                default:
                    throw new IOException("unknown line: " + line);
            }
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new TaxiServer(args.length > 0 ? args[0] : "stubs/addresses.tsv").start(Integer.getInteger("taxi.port", 8765));
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/taxi/")) {
                String command = path.substring(6);
                boolean post = ex.getRequestMethod().equals("POST");
                String signed = post ? body : query;
                Object answer = md5(signed + salt).equals(ex.getRequestHeaders().getFirst("Signature"))
                        ? taxi(command, post ? null : form(query), body)
                        : answer("3", "Неверная подпись", obj());
                // the app reads the answer as ISO-8859-1 and decodes it again as UTF-8, and wants '{' after position 0
                send(ex, 200, "application/json", "\uFEFF" + GSON.toJson(answer));
            } else if (path.equals("/maps")) {
                send(ex, 200, "text/html; charset=utf-8", whatshere(form(query).get("whatshere[point]")));
            } else if (path.equals("/suggestions/api/v2/suggest/address")) {
                if (!("Token " + dadataToken).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    send(ex, 401, "application/json; charset=utf-8", "{\"message\":\"Unauthorized\"}");
                } else {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(suggest(GSON.fromJson(body, Map.class))));
                }
            } else if (path.equals("/alba/pay")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(gateway(body, ex.getRequestHeaders().getFirst("Signature"))));
            } else if (path.startsWith("/admin/")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(admin(path.substring(7), form(query))));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String md5(String text) {
        try {
            String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
            while (hex.length() < 32) hex = "0" + hex;
            return hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A JSON object in the order of its keys and values.
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return map;
    }

    static Map<String, Object> answer(String code, String info, Object result) {
        return obj("code", code, "info", info, "result", result);
    }

    static Map<String, Object> ok(Object result) {
        return answer("0", "OK", result);
    }

    // ---- the taxi company's API ----

    private Object taxi(String command, Map<String, String> q, String body) {
        switch (command) {
            case "get_geo_tarif_list": return geoTariffs(d(q.get("from_lat")), d(q.get("from_lon")));
            case "get_coordinate_adres": return geocode(q.get("street"), q.get("house"), q.get("city"));
            case "get_clock_time": return ok(obj("block_time", preordersAllowed ? "false" : "true"));
            case "get_order_info": return orderInfo(orders.get(q.get("order_id")));
            case "get_list_reject": return rejectReasons(orders.get(q.get("id_order")));
            case "get_bonus_info": return bonusInfo(clients.get(q.get("telefon")));
            case "get_history_order": return history(clients.get(q.get("telefon")));
            case "set_referal_code": return referral(clients.get(q.get("telefon")), q.get("code"));
            case "get_list_pay": return payTypes(clients.get(q.get("telefon")));
            case "get_check_pay_order": return cardSettings(clients.get(q.get("telefon")));
            case "get_check_pay_order_oplata": return clients.containsKey(q.get("telefon")) ? ok(obj()) : answer("6", "Клиент не найден", obj());
            case "get_3dautoriz": return linkCard(clients.get(q.get("telefon")), q.get("pay_order_id"));
            case "get_cancel_3dautoriz": return unlinkCard(clients.get(q.get("telefon")), q.get("pay_order_id"));
            case "send_sms": return sendSms(form(body).get("phone"));
            case "accept_sms": return acceptSms(form(body));
            case "call_cost": return cost(GSON.fromJson(body, Map.class));
            case "create_order": return createOrder(GSON.fromJson(body, Map.class));
            case "reject_order": return rejectOrder(form(body));
            case "set_order_rating": return rating(form(body));
            case "set_profil_client": return profile(GSON.fromJson(body, Map.class));
            default: return answer("3", "Неизвестный запрос", obj());
        }
    }

    Zone zoneAt(double lat, double lon) {
        for (Zone zone : zones) if (zone.holds(lat, lon)) return zone;
        return null;
    }

    // minutes for the nearest free car of the zone to reach the point, at 30 km/h
    int minutesToNearestCar(Zone zone, double lat, double lon) {
        double best = Double.MAX_VALUE;
        for (Car car : zone.cars) if (car.order == null) best = Math.min(best, km(car.lat, car.lon, lat, lon));
        return best == Double.MAX_VALUE ? 30 : 1 + (int) Math.ceil(best * 1.3 / 0.5);
    }

    private Object geoTariffs(double lat, double lon) {
        Zone zone = zoneAt(lat, lon);
        if (zone == null) return answer("6", "Вне зоны", obj("info_tarif", "Адрес вне зоны обслуживания"));
        int minutes = minutesToNearestCar(zone, lat, lon);
        List<Object> list = new ArrayList<>();
        for (Tariff t : zone.tariffs) {
            list.add(obj("tariff_id", t.id, "tariff_name", t.name, "auto_info", t.cars, "tariff_info", t.info,
                    "timer_info", minutes + " мин", "foto_tarif", ""));
        }
        return ok(obj("list_tarif", list, "timer_order", String.valueOf(minutes)));
    }

    Address findHouse(String street, String house, String city) {
        for (Address a : addresses) {
            if (city != null && !city.isEmpty() && !a.city.equalsIgnoreCase(city)) continue;
            String name = a.name != null ? a.name : a.street;
            boolean sameStreet = street != null && (street.equalsIgnoreCase(name) || street.equalsIgnoreCase(a.streetType + " " + a.street));
            if (sameStreet && ("@".equals(house) || (a.house != null && a.house.equalsIgnoreCase(house)))) return a;
        }
        return null;
    }

    private Object geocode(String street, String house, String city) {
        Address a = findHouse(street, house, city);
        if (a == null) return obj("code", "6", "info", "Адрес не найден", "adres_lat", "0", "adres_lon", "0", "result", obj());
        return ok(obj("adres_lat", String.valueOf(a.lat), "adres_lon", String.valueOf(a.lon)));
    }

    private Object sendSms(String phone) {
        if (phone == null || !phone.matches("8\\d{10}")) return answer("6", "Неверный номер", obj());
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        // the app takes a four-character info as the code that the SMS brought
        return answer("0", code, obj("sms_result", "true"));
    }

    private Object acceptSms(Map<String, String> f) {
        String phone = f.get("phone");
        boolean right = phone != null && f.get("sms_code") != null && f.get("sms_code").equals(smsCodes.get(phone));
        if (right) {
            smsCodes.remove(phone);
            clients.computeIfAbsent(phone, p -> {
                Client c = new Client();
                c.phone = p;
                c.referralCode = "TX" + p.substring(p.length() - 4);
                return c;
            });
        }
        return ok(obj("accept_result", right ? "true" : "false"));
    }

    private Object profile(Map<?, ?> body) {
        Client c = clients.get(s(body.get("telefon_client")));
        String email = s(body.get("email_client"));
        if (c == null) return obj("code", "6", "info", "Ошибка", "info_client", "Клиент не найден");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return obj("code", "6", "info", "Ошибка", "info_client", "Некорректный e-mail");
        c.name = s(body.get("name_client"));
        c.email = email;
        return ok(obj("info_client", "Данные сохранены"));
    }

    Tariff tariff(Zone zone, String id) {
        for (Tariff t : zone.tariffs) if (t.id.equals(id)) return t;
        return id == null || id.isEmpty() ? zone.tariffs.get(0) : null;
    }

    static double routeKm(double fromLat, double fromLon, double toLat, double toLon) {
        return Math.round(km(fromLat, fromLon, toLat, toLon) * 1.3 * 10) / 10.0;
    }

    static int price(Tariff t, double routeKm) {
        return (int) Math.round(Math.max(t.minimum, t.base + t.perKm * routeKm));
    }

    private Object cost(Map<?, ?> body) {
        Map<?, ?> from = (Map<?, ?>) body.get("from"), to = (Map<?, ?>) body.get("to");
        double fromLat = d(from.get("from_lat")), fromLon = d(from.get("from_lon"));
        Zone zone = zoneAt(fromLat, fromLon);
        if (zone == null) return answer("6", "Адрес вне зоны обслуживания", obj());
        Tariff t = tariff(zone, s(body.get("tariff_id")));
        if (t == null) return answer("6", "Тариф не найден", obj());
        double toLat = d(to.get("to_lat")), toLon = d(to.get("to_lon"));
        if (Double.isNaN(toLat) || Double.isNaN(toLon)) {
            return ok(obj("tarif_id_default", t.id, "summary_cost", "", "summary_time", "", "summary_distance", "", "is_fix", "0"));
        }
        double route = routeKm(fromLat, fromLon, toLat, toLon);
        return ok(obj("tarif_id_default", t.id, "summary_cost", String.valueOf(price(t, route)),
                "summary_time", Math.round(route / 0.5) + " мин", "summary_distance", String.valueOf(route), "is_fix", "1"));
    }

    private Object createOrder(Map<?, ?> body) {
        Map<?, ?> from = (Map<?, ?>) body.get("from"), to = (Map<?, ?>) body.get("to");
        Client c = clients.get(s(body.get("client_phone")));
        double fromLat = d(from.get("from_lat")), fromLon = d(from.get("from_lon"));
        Zone zone = Double.isNaN(fromLat) || Double.isNaN(fromLon) ? null : zoneAt(fromLat, fromLon);
        Tariff t = zone == null ? null : tariff(zone, s(body.get("tariff_id")));
        if (c == null || t == null || s(from.get("from_street")).isEmpty()) return answer("6", "Ошибка параметров ввода", obj());
        for (Order o : c.orders) {
            if (!o.state.equals("completed") && !o.state.equals("rejected") && !o.state.equals("cancelled"))
                return answer("100", "Повторный заказ невозможен", obj());
        }
        String check = s(body.get("check_bonus")), apply = s(body.get("apply_bonus"));
        if (check.equals("1") && (c.bonus > 0 || c.coupon)) {
            return answer("88", c.coupon ? "Скидка 10% по купону. Применить?" : "У Вас " + c.bonus + " бонусов. Списать их за поездку?",
                    obj("bonus", c.coupon ? "-1" : String.valueOf(c.bonus), "coupon_bonus", "0"));
        }
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.client = c;
        o.zone = zone;
        o.tariff = t;
        o.fromLat = fromLat;
        o.fromLon = fromLon;
        o.toLat = d(to.get("to_lat"));
        o.toLon = d(to.get("to_lon"));
        o.fromText = text(s(from.get("from_city")), s(from.get("from_street")), s(from.get("from_house")));
        o.toText = text(s(to.get("to_city")), s(to.get("to_street")), s(to.get("to_house")));
        o.date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date());
        if (apply.equals("-1") && c.coupon) {
            o.coupon = true;
            c.coupon = false;
        } else if (!apply.isEmpty() && !apply.equals("-1")) {
            o.bonusApplied = Math.min(c.bonus, (int) d(apply));
            c.bonus -= o.bonusApplied;
        }
        c.orders.add(o);
        orders.put(o.id, o);
        return ok(obj("order_id", o.id));
    }

    // "(Город) улица, дом", as the history screen reads it
    static String text(String city, String street, String house) {
        if (street.isEmpty()) return "";
        return (city.isEmpty() ? "" : "(" + city + ") ") + street + (house.isEmpty() ? "" : ", " + house);
    }

    int estimate(Order o) {
        if (Double.isNaN(o.toLat)) return (int) o.tariff.minimum;
        int cost = price(o.tariff, routeKm(o.fromLat, o.fromLon, o.toLat, o.toLon));
        return o.coupon ? cost - cost / 10 : Math.max(0, cost - o.bonusApplied);
    }

    private Object orderInfo(Order o) {
        // the app reads code 6 (an order that is no more) only in an answer whose info is OK
        if (o == null || o.state.equals("cancelled")) return answer("6", "OK", obj("state_code", "cancelled"));
        Map<String, Object> r = obj("state_code", o.state, "state_name", stateName(o), "car_time", "", "car_description", "",
                "driver_tel", "", "driver_fio", "", "driver_id", "0",
                "adres_lat_start", String.valueOf(o.fromLat), "adres_lon_start", String.valueOf(o.fromLon),
                "predv_cost", "Предварительная стоимость " + estimate(o) + " ₽",
                "predv_discount", o.coupon ? "Скидка 10% по купону" : o.bonusApplied > 0 ? "Списано бонусов: " + o.bonusApplied : "");
        if (o.car == null) {
            List<Object> near = new ArrayList<>();
            for (Car car : o.zone.cars) if (car.order == null) near.add(obj("car_lat", String.valueOf(car.lat), "car_lon", String.valueOf(car.lon)));
            r.put("car_nearest", near);
            r.put("car_time", String.valueOf(minutesToNearestCar(o.zone, o.fromLat, o.fromLon)));
        } else {
            Car car = o.car;
            r.put("car_time", String.valueOf(1 + (int) Math.ceil(km(car.lat, car.lon, o.fromLat, o.fromLon) * 1.3 / 0.5)));
            r.put("car_description", car.car);
            r.put("car_discription", car.car);
            r.put("car_nomer", car.number);
            r.put("driver_tel", car.phone);
            r.put("driver_fio", car.driver);
            r.put("driver_id", String.valueOf(1 + o.zone.cars.indexOf(car)));
            r.put("detail_drivers_info", List.of(obj("car_lat", String.valueOf(car.lat), "car_lon", String.valueOf(car.lon))));
            if (o.state.equals("completed")) r.put("detail_cost_info", List.of(obj("cost", String.valueOf(o.cost))));
        }
        return ok(r);
    }

    String stateName(Order o) {
        switch (o.state) {
            case "new": return "Идет поиск ближайшего автомобиля";
            case "car_assigned": return "К вам едет " + o.car.car + ", " + o.car.number;
            case "car_at_place": return "Машина ожидает вас";
            case "executing": return "В пути";
            case "completed": return "Поездка завершена";
            default: return "Заказ отменен";
        }
    }

    private Object rejectReasons(Order o) {
        if (o == null) return answer("6", "Заказ не найден", obj());
        List<Object> list = new ArrayList<>();
        // the zone's reasons are asked only once a driver has taken the order
        if (o.car != null && !o.state.equals("completed")) {
            for (int k = 0; k < o.zone.reasons.size(); k++) list.add(obj("text_reject", o.zone.reasons.get(k), "id_reject", String.valueOf(k + 1)));
        }
        return ok(obj("list_reject", list));
    }

    private Object rejectOrder(Map<String, String> f) {
        if (!f.containsKey("order_id")) return answer("3", "Неизвестный запрос", obj());
        Order o = orders.get(f.get("order_id"));
        if (o == null || o.state.equals("cancelled") || o.state.equals("rejected")) return answer("6", "Заказ не найден", obj());
        if (o.state.equals("completed")) return answer("200", "Заказ завершился", obj());
        o.state = "cancelled";
        release(o);
        return answer("201", "Заказ отменен", obj("comment", f.getOrDefault("comment", "")));
    }

    private void release(Order o) {
        if (o.car != null) o.car.order = null;
    }

    private Object rating(Map<String, String> f) {
        Order o = orders.get(f.get("id_order"));
        int stars = (int) d(f.get("rating"));
        if (o == null || !o.state.equals("completed") || !(stars >= 0 && stars <= 5)) return answer("6", "Заказ не найден", obj());
        o.rating = stars;
        return ok(obj());
    }

    private Object bonusInfo(Client c) {
        if (c == null) return answer("6", "Клиент не найден", obj());
        return ok(obj("bonus_count", String.valueOf(c.bonus), "bonus_text", "5% стоимости каждой поездки возвращается бонусами",
                "referal_code", c.referralCode, "discription", "Мой промокод в такси: " + c.referralCode,
                "promo_text", c.coupon ? "Купон: скидка 10% на следующую поездку" : ""));
    }

    private Object history(Client c) {
        if (c == null) return answer("6", "Клиент не найден", obj());
        List<Object> list = new ArrayList<>();
        for (Order o : c.orders) {
            if (!o.state.equals("completed") && !o.state.equals("cancelled") && !o.state.equals("rejected")) continue;
            list.add(obj("order_id", o.id, "adres_from", o.fromText, "adres_to", o.toText, "state_name", stateName(o),
                    "cost", o.state.equals("completed") ? String.valueOf(o.cost) : "0", "tip_pay", "0", "date_time", o.date,
                    "from_lat", String.valueOf(o.fromLat), "from_lon", String.valueOf(o.fromLon),
                    "to_lat", Double.isNaN(o.toLat) ? "" : String.valueOf(o.toLat), "to_lon", Double.isNaN(o.toLon) ? "" : String.valueOf(o.toLon)));
        }
        return ok(obj("LIST_REPORT_ORDER", list));
    }

    private Object referral(Client c, String code) {
        if (c == null) return answer("6", "Клиент не найден", obj());
        for (Client other : clients.values()) {
            if (other != c && other.referralCode.equalsIgnoreCase(code)) {
                other.bonus += 100;
                c.coupon = true;
                return ok(obj("info_referal", "Промокод принят: купон на скидку 10%"));
            }
        }
        return ok(obj("info_referal", "Промокод не найден"));
    }

    private Object payTypes(Client c) {
        if (c == null || c.card.isEmpty()) return answer("6", "Оплата картой не доступна", obj());
        return ok(obj("list_pay", List.of(obj("id", "0", "name", "Наличными"), obj("id", "1", "name", "Банковской картой"))));
    }

    private Object cardSettings(Client c) {
        if (c == null) return answer("6", "Ошибка", obj("text", "Сначала зарегистрируйтесь"));
        return ok(obj("alba_service_id", albaServiceId, "alba_key", albaKey, "alba_secret_key", albaSecret));
    }

    private Object linkCard(Client c, String payment) {
        if (c == null || payment == null || !"approved".equals(payments.get(payment))) return answer("6", "Оплата не найдена", obj());
        c.card = payment;
        return ok(obj());
    }

    private Object unlinkCard(Client c, String payment) {
        if (c == null || c.card.isEmpty() || !c.card.equals(payment)) return answer("6", "Карта не найдена", obj());
        c.card = "";
        return ok(obj());
    }

    // ---- the Yandex Maps "whatshere" page ----

    String whatshere(String point) {
        String config = "{}";
        if (point != null && point.contains(",")) {
            String[] lonLat = point.split(",");
            Address a = nearest(d(lonLat[1]), d(lonLat[0]));
            if (a != null) {
                config = GSON.toJson(obj("whatsherePreloadedResults", obj("exactResult",
                        obj("title", a.title(), "description", a.city + ", " + a.country))));
            }
        }
        return "<!DOCTYPE html><html><head><title>Яндекс Карты</title></head><body>"
                + "<script type=\"application/json\" class=\"config-view\">" + config + "</script></body></html>";
    }

    // the nearest address within a kilometre
    Address nearest(double lat, double lon) {
        Address best = null;
        double bestKm = 1;
        for (Address a : addresses) {
            double k = km(lat, lon, a.lat, a.lon);
            if (k < bestKm) { best = a; bestKm = k; }
        }
        return best;
    }

    // ---- DaData's address suggestions ----

    // A street, its house when a word of the query begins the house number, or a place: each word of the query is in it.
    Map<String, Object> suggest(Map<?, ?> body) {
        String[] words = s(body.get("query")).toLowerCase(Locale.ROOT).replace(",", " ").trim().split("\\s+");
        // This takes any count with no upper bound, while DaData returns at most 20 suggestions
        // whatever count asks for.
        int count = body.get("count") == null ? 10 : (int) d(body.get("count"));
        List<Object> list = new ArrayList<>();
        Set<String> streets = new HashSet<>();
        for (Address a : addresses) {
            String place = (a.city + " " + (a.name != null ? a.name : a.streetType + " " + a.street)).toLowerCase(Locale.ROOT);
            boolean house = false, matches = true;
            // Each word must appear here as a plain substring, while DaData's own search also
            // tolerates typos and a wrong keyboard layout.
            for (String w : words) {
                if (a.house != null && Character.isDigit(w.charAt(0)) && a.house.toLowerCase(Locale.ROOT).startsWith(w)) house = true;
                else matches &= place.contains(w);
            }
            if (!matches || list.size() >= count) continue;
            if (house) list.add(suggestion(a, true));
            else if (a.name != null || streets.add(a.city + " " + a.street)) list.add(suggestion(a, false));
        }
        return obj("suggestions", list);
    }

    private static Map<String, Object> suggestion(Address a, boolean withHouse) {
        String value = a.name != null ? "г " + a.city + ", " + a.name
                : "г " + a.city + ", " + a.streetType + " " + a.street + (withHouse ? ", д " + a.house : "");
        Map<String, Object> data = obj("name", a.name == null ? null : obj("full", a.name), "country", a.country, "region", a.city, "city", a.city,
                "street", a.street, "street_type", a.streetType, "house", withHouse ? a.house : null,
                "geo_lat", a.street == null || withHouse ? String.valueOf(a.lat) : null,
                "geo_lon", a.street == null || withHouse ? String.valueOf(a.lon) : null);
        return obj("value", value, "unrestricted_value", a.country + ", " + value, "data", data);
    }

    // ---- the card payment gateway ----

    Map<String, Object> gateway(String body, String signature) {
        Map<String, String> f = form(body);
        if (!albaServiceId.equals(f.get("service_id")) || !albaKey.equals(f.get("key")) || !md5(body + albaSecret).equals(signature))
            return obj("status", "error", "message", "Неверная подпись");
        if (!gatewayApproves) return obj("status", "declined", "message", "Платёж не прошёл");
        String id = "alba-" + nextPayment++;
        payments.put(id, "approved");
        return obj("status", "approved", "order_id", id);
    }

    // ---- the stand-in's own calls: the dispatcher and the gateway's answer ----

    Map<String, Object> admin(String call, Map<String, String> q) {
        switch (call) {
            case "advance": {
                Order o = orders.get(q.get("order_id"));
                if (o == null) return obj("error", "no such order");
                if ("rejected".equals(q.get("state"))) {
                    o.state = "rejected";
                    release(o);
                } else {
                    advance(o);
                }
                return obj("state", o.state);
            }
            case "gateway":
                gatewayApproves = Boolean.parseBoolean(q.get("approve"));
                return obj("approve", gatewayApproves);
            case "preorders":
                preordersAllowed = Boolean.parseBoolean(q.get("allowed"));
                return obj("allowed", preordersAllowed);
            default:
                return obj("error", "unknown call");
        }
    }

    // The next state: the nearest free car takes the order, arrives, drives, and completes it.
    void advance(Order o) {
        int k = List.of(STATES).indexOf(o.state);
        if (k < 0 || k == STATES.length - 1) return;
        if (o.state.equals("new")) {
            Car best = null;
            for (Car car : o.zone.cars) {
                if (car.order == null && (best == null || km(car.lat, car.lon, o.fromLat, o.fromLon) < km(best.lat, best.lon, o.fromLat, o.fromLon))) best = car;
            }
            if (best == null) return;
            o.car = best;
            best.order = o;
        } else if (o.state.equals("car_assigned")) {
            o.car.lat = o.fromLat;
            o.car.lon = o.fromLon;
        } else if (o.state.equals("car_at_place") && !Double.isNaN(o.toLat)) {
            o.car.lat = (o.fromLat + o.toLat) / 2;
            o.car.lon = (o.fromLon + o.toLon) / 2;
        } else if (o.state.equals("executing")) {
            if (!Double.isNaN(o.toLat)) {
                o.car.lat = o.toLat;
                o.car.lon = o.toLon;
            }
            o.cost = estimate(o);
            o.client.bonus += o.cost / 20;
            release(o);
        }
        o.state = STATES[k + 1];
    }

    // ---- helpers ----

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static double d(Object value) {
        try {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String s(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
