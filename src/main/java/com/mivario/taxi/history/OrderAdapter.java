/*
 * Binds each history entry to a list row. getView inflates the row layout only when no recycled
 * view is given and caches its children in a ViewHolder stored as the view's tag. It then fills
 * every field from the card's Order, Car and Taxi. The adapter reads the same list it hands to
 * ArrayAdapter, so changes to that list show on the next redraw. A missing taxi image is requested
 * from MainActivity's historyController by row position.
 */
package com.mivario.taxi.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;
import com.mivario.taxi.model2.Car;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.model2.Taxi;

import java.util.ArrayList;

/**
 * Rows of the order history, one OrderCard each. The buttons carry their data in the view tags
 * that MainActivity.onClickEvent casts, and the details part follows the card's expand flag. Rows
 * are recycled, so every view a branch touches is set on both paths.
 */
public class OrderAdapter extends ArrayAdapter<OrderCard> {
    /**
     * Used for the inflater and cast to MainActivity for the image load, so a non-MainActivity
     * context would throw ClassCastException there.
     */
    private final Context context;
    /**
     * The same list given to ArrayAdapter, so a position counted by the adapter indexes this list
     * directly.
     */
    private final ArrayList<OrderCard> orders;

    public OrderAdapter(Context context, ArrayList<OrderCard> orders) {
        super(context, R.layout.activity_main_fr_history_listitem, orders);
        this.context = context;
        this.orders = orders;
    }

    /**
     * Holds the row's child views, found once on inflation, so binding a recycled row needs no
     * findViewById.
     */
    static class ViewHolder {
        TextView dateText;
        TextView statusNameText;
        TextView fromText;
        TextView toText;
        TextView tariffText;
        TextView expandText;
        LinearLayout detailsBlock;
        TextView orderIdText;
        TextView datetimeText;
        TextView carText;
        LinearLayout taxiBlock;
        TextView taxiNameText;
        RatingBar taxiRatingBar;
        ImageView taxiImage;
        Button userRateButton;
        LinearLayout ratingBlock;
        RatingBar ratingBar;
        Button backButton;
        Button repeatButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh row gets a holder. A recycled one came from this adapter, so its tag is
        // always a ViewHolder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_main_fr_history_listitem, parent, false);

            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.historyDate);
            holder.statusNameText = (TextView) convertView.findViewById(R.id.historyStatus);
            holder.fromText = (TextView) convertView.findViewById(R.id.historyFrom);
            holder.toText = (TextView) convertView.findViewById(R.id.historyTo);
            holder.tariffText = (TextView) convertView.findViewById(R.id.historyTariff);
            holder.expandText = (TextView) convertView.findViewById(R.id.historyExpandDetails);
            holder.detailsBlock = (LinearLayout) convertView.findViewById(R.id.historyDetails);
            holder.orderIdText = (TextView) convertView.findViewById(R.id.historyOrderId);
            holder.datetimeText = (TextView) convertView.findViewById(R.id.historyDatetime);
            holder.carText = (TextView) convertView.findViewById(R.id.historyCar);
            holder.taxiBlock = (LinearLayout) convertView.findViewById(R.id.historyTaxi);
            holder.taxiNameText = (TextView) convertView.findViewById(R.id.historyTaxiName);
            holder.taxiRatingBar = (RatingBar) convertView.findViewById(R.id.historyTaxiRating);
            holder.taxiImage = (ImageView) convertView.findViewById(R.id.historyTaxiImage);
            holder.userRateButton = (Button) convertView.findViewById(R.id.historyUserRate);
            holder.ratingBlock = (LinearLayout) convertView.findViewById(R.id.historyRatingBar);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.historyRating);
            holder.backButton = (Button) convertView.findViewById(R.id.historyBack);
            holder.repeatButton = (Button) convertView.findViewById(R.id.historyRepeat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The card's Order is used without a null check, so each card must carry one.
        OrderCard card = orders.get(position);
        Order order = card.getOrder();
        Car car = card.getCar();
        Taxi taxi = card.getTaxi();

        // The same creation date is formatted again, with the other code, in the order number
        // line.
        holder.dateText.setText(UiHelper.formatRelativeDate(order.getCreateDate(), (byte) 3));
        holder.statusNameText.setText(order.getStatusName());

        // Route as in the status list: incomplete points blank, destinations joined with "; ".
        holder.fromText.setText(order.getFrom() != null && order.getFrom().isComplete() ? order.getFrom().getPointName() : "");
        String to = "";
        // getTo is iterated directly, so it must not be null. For points A, null, B, where A and B
        // are complete, the loop gives "A; B", since the separator is added only once text exists.
        for (RoutePoint point : order.getTo()) {
            if (point != null && point.isComplete()) {
                to += (to.isEmpty() ? "" : "; ") + point.getPointName();
            }
        }
        holder.toText.setText(to);
        // For a class named Comfort and a price of 250, this reads "Comfort, 250 р.".
        holder.tariffText.setText(order.getOrderClassName() + ", " + Integer.toString(order.getPrice()) + " р.");

        // The expand control carries the order id in its tag; whether the details show comes from
        // card.isExpand.
        holder.expandText.setTag(order.getOrderId());
        holder.detailsBlock.setVisibility(card.isExpand() ? View.VISIBLE : View.GONE);
        holder.orderIdText.setText("Заказ №" + order.getOrderId() + " от " + UiHelper.formatRelativeDate(order.getCreateDate(), (byte) 1));
        // With no datetime the line is hidden. Otherwise it reads "На " plus the formatted value.
        if (order.getDatetime() == null || order.getDatetime().isEmpty()) {
            holder.datetimeText.setVisibility(View.GONE);
        } else {
            holder.datetimeText.setText("На " + UiHelper.formatRelativeDate(order.getDatetime(), (byte) 1));
            holder.datetimeText.setVisibility(View.VISIBLE);
        }

        // The number is whole without a prefix, otherwise built from its three parts.
        if (car != null && car.getName() != null && !car.getName().isEmpty()) {
            // Name Lada with parts A, 123 and BC gives "Lada, A 123 BC"; with an empty prefix it
            // gives "Lada, " plus getNumber.
            holder.carText.setText(car.getName() + ", " + (car.getNumberPre() == null || car.getNumberPre().isEmpty()
                    ? car.getNumber() : car.getNumberPre() + " " + car.getNumberDigits() + " " + car.getNumberPost()));
            holder.carText.setVisibility(View.VISIBLE);
        } else {
            holder.carText.setVisibility(View.GONE);
        }

        // The default id of 0 means no taxi. An image not loaded yet is asked for only while the
        // details are open; the load redraws the list when it ends.
        if (taxi != null && taxi.getTaxiId() > 0) {
            holder.taxiNameText.setText(taxi.getName());
            holder.taxiRatingBar.setRating(taxi.getRating());
            // The rating bar shows only for active taxis, while name and image show for every taxi
            // with an id.
            holder.taxiRatingBar.setVisibility(taxi.isActive() ? View.VISIBLE : View.GONE);
            if (taxi.getImageBitmap() != null) {
                holder.taxiImage.setImageBitmap(taxi.getImageBitmap());
            } else {
                holder.taxiImage.setImageResource(R.drawable.ic_taxi_no_image);
                // This runs on every bind of an expanded row whose bitmap is still null, so the
                // load can be requested again on each redraw until the bitmap is set.
                if (taxi.getImage() != null && !taxi.getImage().isEmpty() && card.isExpand()) {
                    ((MainActivity) context).historyController.loadTaxiImage(position);
                }
            }
            holder.taxiBlock.setVisibility(View.VISIBLE);
        } else {
            holder.taxiBlock.setVisibility(View.GONE);
        }

        // Unrated orders offer the rate button, rated ones show the given rating, which opens its
        // details.
        if (order.isRated()) {
            // The rating block's tag holds the rate detail, while the rate button's tag holds the
            // whole Order.
            holder.ratingBlock.setTag(order.getUserRateDetail());
            holder.ratingBar.setRating(order.getUserRate());
            holder.ratingBlock.setVisibility(View.VISIBLE);
            holder.userRateButton.setVisibility(View.GONE);
        } else {
            holder.userRateButton.setTag(order);
            holder.userRateButton.setVisibility(View.VISIBLE);
            holder.ratingBlock.setVisibility(View.GONE);
        }

        // OrderForm.restoreOrder parses this JSON back into an Order.
        holder.backButton.setTag(order.toJson());
        // Both buttons get the same JSON, built by a separate toJson call for each.
        holder.repeatButton.setTag(order.toJson());

        return convertView;
    }
}
