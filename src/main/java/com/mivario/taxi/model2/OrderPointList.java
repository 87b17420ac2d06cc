package com.mivario.taxi.model2;

import java.util.ArrayList;

// список точек назначения заказа Order, изначально из трёх пустых точек
class OrderPointList extends ArrayList<RoutePoint> {

    /**
     * Holds the Order this list was created for.
     */
    final Order owner;

    /**
     * Three empty points are always added, whatever size is given. size sets only the initial
     * capacity.
     */
    OrderPointList(Order owner, int size) {
        super(size);

        this.owner = owner;

        this.add(new RoutePoint());
        this.add(new RoutePoint());
        this.add(new RoutePoint());
    }

}
