/*
 * Holds one taxi order: a start point and three destination slots, tariff class and index, option
 * flags, scheduled time, status, price and rating. A new order starts with status search, class
 * econom and type android. calculatePrice builds the price from the attached TariffPrice, the
 * class index, the option flags lined up against the shared AppState option list, and the
 * discount. getFromLatLng and getToLatLng feed isDefined, and toJson writes the order as a JSON
 * object.
 */
package com.mivario.taxi.model2;

import com.mivario.taxi.app.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Order {

    public final static String TAG = "API/ORDER";

    private int orderId = 0; // заказ
    private int userId = 0; // пользователь
    private String createDate = ""; // дата создания заказа
    private String status = "search"; // статус заказа
    private String statusName = ""; // название статуса
    private String statusComment = "";
    private String statusDatetime = ""; // дата и время статуса
    private String userComing = "no"; // yes/no
    private String orderType = "android"; // источник заказа
    private String orderClass = "econom"; // тариф поездки - econom/comfort/business
    private String orderClassName = "Эконом";
    private int price = 0;
    /**
     * Character i lines up with entry i of appState.optionsHolder.options in calculatePrice, and
     * the string is used there only when both lengths match.
     */
    private String options = ""; // флаги опций заказа, '1' - опция выбрана
    private String datetime = ""; // время заказа
    private int arriveTime = 0;
    private float userRate = 0; // средняя оценка
    /**
     * Passed to TariffPrice.getPrice, where 0, 1 and 2 pick a price and any other value gives 0.
     */
    private int orderClassIndex = 0; // индекс тарифа поездки

    private boolean isComingShown = false;

    private RoutePoint from = new RoutePoint();
    /**
     * Starts with three empty RoutePoints, so getTo(int) and setTo(int, ...) work on indexes 0 to
     * 2 right away.
     */
    private ArrayList<RoutePoint> to = new OrderPointList(this, 3);
    private RateDetail userRateDetail = new RateDetail();
    private TariffPrice orderClassPrice = new TariffPrice();

    // пересчитать стоимость заказа в соответствии с опциями и скидкой
    public int calculatePrice() {
        // This is the base price for the class index. For an unknown index it is 0, so the option
        // step is skipped and only the discount step runs.
        double res = orderClassPrice.getPrice(orderClassIndex);
        // пересчет стоимости опциями
        if (res > 0 && options != null) {
            // Options are applied only when the shared list exists and has exactly as many entries
            // as the flag string has characters; otherwise the base price stands.
            AppState appState = AppState.getInstance();
            if (  (appState.optionsHolder.options != null)
                  && options.length() == appState.optionsHolder.options.size() ) {
                for (int i = 0; i < appState.optionsHolder.options.size(); i++) {
                    // Each selected option multiplies the running price by its factor, then adds
                    // its fixed amount, in list order. With base 100, factor 1.2 then add 50 gives
                    // 170, while the reverse order gives 180.
                    if (options.charAt(i) == '1') {
                        res = res * appState.optionsHolder.options.get(i).getFactor() +
                                appState.optionsHolder.options.get(i).getAdd();
                    }
                }
            }
        }
        // применить скидку
        res = orderClassPrice.getDiscount() > 0 ? (res * (1.f - orderClassPrice.getDiscount())) : res;
        // The discount fraction is taken off after the options. The result is rounded up, stored
        // in price and returned: 170 with discount 0.1 becomes 153, and 171 becomes 153.9, stored
        // as 154.
        this.price = (int)(Math.ceil(res));
        return price;
    }

    public int getArriveTime() {
        return arriveTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDatetime() {
        return datetime;
    }

    public RoutePoint getFrom() {
        return from;
    }

    // координаты точки отправления или пустая строка, если не заданы
    public String getFromLatLng() {
        // Formats the point as (lat,lng) with Float.toString. The result is empty when
        // RoutePoint.isComplete fails, meaning a coordinate is not positive.
        return (from.isComplete()
                ? ("(" + Float.toString(from.getLat()) + "," + Float.toString(from.getLng()) + ")")
                : "");
    }

    public String getOptions() {
        return options;
    }

    public String getOrderClass() {
        return orderClass;
    }

    public int getOrderClassIndex() {
        return orderClassIndex;
    }

    public String getOrderClassName() {
        return orderClassName;
    }

    public TariffPrice getOrderClassPrice() {
        return orderClassPrice;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusComment() {
        return statusComment;
    }

    public String getStatusDatetime() {
        return statusDatetime;
    }

    public String getStatusName() {
        return statusName;
    }

    public RoutePoint getTo(int pointIndex) {
        // An index outside the list gives null instead of throwing.
        return (pointIndex >= 0 && pointIndex < to.size() ? to.get(pointIndex) : null);
    }

    public ArrayList<RoutePoint> getTo() {
        return to;
    }

    // координаты заданных точек назначения через запятую
    public String getToLatLng() {
        String res = "";
        // Incomplete points are skipped without leaving a gap. With points 0 and 2 set you get
        // (a,b),(c,d), and with none set you get an empty string.
        for(RoutePoint point : to) {
            res = (point.isComplete() ?
                    (res + (res.isEmpty() ? "" : ",") + "(" + Float.toString(point.getLat()) + ","
                            + Float.toString(point.getLng()) + ")") : res);
        }
        return res;
    }

    public int getUserId() {
        return userId;
    }

    public float getUserRate() {
        return userRate;
    }

    public RateDetail getUserRateDetail() {
        return userRateDetail;
    }

    public boolean isArrived() {
        // Both arrived and paywait count as arrived.
        return (status != null
                && (status.equals("arrived")
                    || status.equals("paywait")));
    }

    public void isComingShown(boolean isComingShown) {
        this.isComingShown = isComingShown;
    }

    public boolean isComingShown() {
        return isComingShown;
    }

    public boolean isComplete() {
        // True for both the complete and the cancel status.
        return (status != null && (status.equals("complete") || status.equals("cancel")));
    }

    public boolean isDefined() {
        // Needs a complete start point and at least one complete destination.
        return (getFromLatLng().isEmpty() == false && getToLatLng().isEmpty() == false);
    }

    public boolean isRated() {
        // Either a positive userRate or all three detail scores above zero counts as rated.
        return (userRate > 0 || userRateDetail.isRated());
    }

    public boolean isUserComing() {
        return userComing != null && userComing.equals("yes");
    }

    public boolean isWithClient() {
        return (status != null && status.equals("client"));
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDatetime(String datetime) {
        // Stores null as an empty string.
        this.datetime = datetime == null ? "" : datetime;
    }

    public void setDatetime(Calendar c) {
        // время заказа ограничено диапазоном от +15 мин до конца дня через двое суток
        Calendar calendarNow = Calendar.getInstance();
        // The earliest allowed time is now plus 15 minutes; an earlier request is moved up to it.
        calendarNow.add(Calendar.MINUTE, 15);
        if (c.getTimeInMillis() < calendarNow.getTimeInMillis()) {
            // Only the local reference is replaced, so the caller's Calendar is not changed.
            c = calendarNow;
        }

        Calendar calendarMax = Calendar.getInstance();
        // The latest allowed time is 23:59:59 two days from today. A call on the 10th caps at
        // 23:59:59 on the 12th.
        calendarMax.add(Calendar.DATE, 2);
        calendarMax.set(Calendar.HOUR_OF_DAY, 23);
        calendarMax.set(Calendar.MINUTE, 59);
        calendarMax.set(Calendar.SECOND, 59);
        if (c.getTimeInMillis() > calendarMax.getTimeInMillis()) {
            c = calendarMax;
        }

        // Seconds are always written as 00, so a time of 14:37:45 is stored as 14:37:00.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", new Locale("ru", "RU"));
        this.datetime = dateFormat.format(c.getTime());
    }

    public void setFrom(RoutePoint from) {
        this.from = from;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setOrderClass(String orderClass) {
        this.orderClass = orderClass;
    }

    public void setOrderClassIndex(int orderClassIndex) {
        this.orderClassIndex = orderClassIndex;
    }

    public void setOrderClassName(String orderClassName) {
        this.orderClassName = orderClassName;
    }

    public void setOrderClassPrice(TariffPrice orderClassPrice) {
        this.orderClassPrice = orderClassPrice;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusComment(String statusComment) {
        this.statusComment = statusComment;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setTo(int pointIndex, RoutePoint to) {
        // Only existing slots are replaced. An out-of-range index is ignored, and the list never
        // grows here.
        if (pointIndex >= 0 && pointIndex < this.to.size()) {
            this.to.set(pointIndex, to);
        }
    }

    public void setTo(ArrayList<RoutePoint> to) {
        this.to = to;
        // The given list itself is kept, not copied, and padded with empty points up to three
        // entries, so the caller sees the additions. Longer lists are kept as they are.
        while (this.to.size() < 3) {
            this.to.add(new RoutePoint());
        }
    }

    public void setUserComing(String userComing) {
        this.userComing = userComing;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserId(String userId) {
        // Only null maps to 0; text that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        this.userId = (userId == null ? 0 : Integer.valueOf(userId));
    }

    public void setUserRate(float userRate) {
        this.userRate = userRate;
    }

    public void setUserRateDetail(RateDetail userRateDetail) {
        this.userRateDetail = userRateDetail;
    }

    public String toJson() {
        String to = "";
        for(RoutePoint point : this.to) {
            // Only non-null complete destinations are written, so the to array can hold fewer than
            // three entries or none.
            to = point != null && point.isComplete() ?
                    (to + (to.isEmpty() ? "" : ",") + point.toJson()) : to;
        }

        // createDate, statusName, statusComment and statusDatetime are written only when
        // non-empty. Ids and price are quoted strings. userComing, userRate, arriveTime and the
        // rating detail are not written.
        return ("{ \"orderId\": \"" + Integer.toString(orderId) + "\"," +
                " \"userId\": \"" + Integer.toString(userId) + "\"," +
                (createDate != null && !createDate.isEmpty() ? (" \"createDate\": \"" + JsonText.escape(createDate) + "\",") : "") +
                " \"status\": \"" + JsonText.escape(status) + "\"," +
                (statusName != null && !statusName.isEmpty() ? (" \"statusName\": \"" + JsonText.escape(statusName) + "\",") : "") +
                (statusComment != null && !statusComment.isEmpty() ?
                        (" \"statusComment\": \"" + JsonText.escape(statusComment) + "\",") : "") +
                (statusDatetime != null && !statusDatetime.isEmpty() ?
                        (" \"statusDatetime\": \"" + JsonText.escape(statusDatetime) + "\",") : "") +
                " \"from\": " + from.toJson() + "," +
                " \"to\": [" + to + "]," +
                " \"orderType\": \"" + JsonText.escape(orderType) + "\"," +
                " \"orderClass\": \"" + JsonText.escape(orderClass) + "\"," +
                " \"orderClassName\": \"" + JsonText.escape(orderClassName) + "\"," +
                " \"datetime\": \"" + JsonText.escape(datetime == null ? "" : datetime) + "\"," +
                " \"price\": \"" + Integer.toString(price) + "\"," +
                " \"options\": \"" + JsonText.escape(options == null ? "" : options) + "\" }");
    }

    @Override
    public String toString() {
        String to = "";
        for(RoutePoint point : this.to) {
            // The ';' separator is added only once some text has been collected. Leading empty
            // names therefore vanish while later ones leave gaps: names A, '' and B print A;;B.
            to = point != null ? (to + (to.isEmpty() ? "" : ";") + point.getPointName()) : to;
        }
        return ("ORDER{" +
                "orderId:" + Integer.toString(orderId) + "," +
                "userId:" + Integer.toString(userId) + "," +
                "status:" + status + "," +
                "from:" + (from != null ? from.getPointName() : "") + "," +
                "to:" + to + "," +
                "orderClass:" + orderClass + "," +
                "price:" + Integer.toString(price) + "," +
                "options:" + options + "," +
                "userRate:" + Float.toString(userRate) + "}");
    }

}
