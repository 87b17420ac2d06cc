package com.mivario.taxi.model;

import com.mivario.taxi.model2.RoutePoint;

import java.util.ArrayList;

public class OrderDetails {

    public RoutePoint address = new RoutePoint();    // Адрес подачи
    public int code = 0;                             // Код точки подачи
    public String name = "";                         // Имя пассажира
    public String comment = "";                      // Комментарий к заказу
    public String phone = "";                        // Телефон пассажира
    public ArrayList<RoutePoint> stops = // Список остановок по пути
            new ArrayList<RoutePoint>(0);
    public ArrayList<RoutePoint> previousStops = null;  // Предыдущий список промежуточных остановок
    public int count = 1;                            // Количество новых заказов
    public boolean active = true;                    // Признак активного заказа

    /**
     * Restores field defaults except previousStops, which survives a reset. stops gets a new list
     * rather than being cleared, so existing references keep the old stops.
     */
    public void reset() {
        address = new RoutePoint();
        code = 0;
        name = "";
        comment = "";
        phone = "";
        stops = new ArrayList<RoutePoint>(0);
        count = 1;
        active = true;
    }
}
