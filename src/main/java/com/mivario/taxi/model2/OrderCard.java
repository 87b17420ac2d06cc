/*
 * Bundles an Order with a Taxi and a Car record plus an expand flag, each part non-null by
 * default. toJson nests each part's own JSON under the keys order, taxi and car, and toString also
 * adds the expand flag.
 */
package com.mivario.taxi.model2;

// заказ вместе со сведениями о такси и машине
public class OrderCard {

    /**
     * These fields are package-private, so other classes in model2 can reach them directly,
     * besides the getters.
     */
    Order order = new Order();
    Taxi taxi = new Taxi();
    Car car = new Car();
    // флаг раскрытия
    boolean isExpand = false;

    public Car getCar() {
        return car;
    }

    public Order getOrder() {
        return order;
    }

    public Taxi getTaxi() {
        return taxi;
    }

    public void isExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String toJson() {
        // Only the order part can be replaced, through setOrder; taxi and car keep whatever object
        // they hold.
        return ("{ \"order\": " + order.toJson() + ", \"taxi\": " + taxi.toJson() + ", \"car\": " + car.toJson() + " }");
    }

    @Override
    public String toString() {
        return ("{order:" + order.toString() + ",taxi:" + taxi.toString() + ",car:" + car.toString() +
                ",expand:" + isExpand + "}");
    }

}
