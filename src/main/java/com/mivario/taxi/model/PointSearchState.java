package com.mivario.taxi.model;

import com.mivario.taxi.model2.RoutePoint;

import java.util.ArrayList;

public class PointSearchState {

    public RoutePoint point = new RoutePoint();      // Выбранная точка
    public int resourceId = 0;                       // Поле формы, для которого выбирается точка
    public String searchTerm = "";                   // Строка поиска
    public String comment = "";                      // Комментарий к заказу
    public String city = "";                         // Город поиска
    public ArrayList<RoutePoint> foundPoints = // Найденные точки
            new ArrayList<RoutePoint>(0);
    public ArrayList<RoutePoint> cachedPoints = null;  // Популярные точки (null, пока не загружены)
    public int page = 1;                             // Номер страницы поиска
    public boolean hasMore = true;                   // Можно запросить ещё страницу

    /**
     * Restores field defaults except cachedPoints, which survives a reset. foundPoints gets a new
     * list rather than being cleared, so existing references keep the old list.
     */
    public void reset() {
        point = new RoutePoint();
        resourceId = 0;
        searchTerm = "";
        comment = "";
        city = "";
        foundPoints = new ArrayList<RoutePoint>(0);
        page = 1;
        hasMore = true;
    }
}
