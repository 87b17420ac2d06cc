/*
 * Binds each OrderCard in the list to an order-status row. The row shows the order's number,
 * status and action buttons, its route, time, tariff and options, and then the car and the taxi.
 * getView inflates a row only when none is recycled, caches its child views in a ViewHolder stored
 * as the row's tag, and reads the holder back from the tag on reuse. Option rows follow AppState's
 * tariffData.optionCodes, so the holder's option list and the order's option flags share one
 * index. Taxi images that are named but not yet loaded are requested from MainActivity's
 * statusController, so the context must be a MainActivity.
 */
package com.mivario.taxi.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;
import com.mivario.taxi.model2.Car;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.model2.Taxi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TaxiStatusAdapter extends ArrayAdapter<OrderCard> {
    /**
     * Shared singleton, read for the tariff option codes both when a holder is built and when
     * options are bound.
     */
    private AppState appState;
    private final Context context;
    /**
     * The same list given to the superclass; getView reads it directly and checks the index
     * against its size first.
     */
    private final ArrayList<OrderCard> items;

    public TaxiStatusAdapter(Context context, ArrayList<OrderCard> items) {
        super(context, R.layout.activity_main_fr_status_listitem, items);
        this.context = context;
        this.items = items;
        appState = AppState.getInstance();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating with attachToRoot false applies the parent's layout params but leaves
            // adding the row to the list view.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_main_fr_status_listitem, parent, false);

            holder = new ViewHolder();
            if (convertView != null) {
                holder.orderIdText = (TextView) convertView.findViewById(R.id.statusOrderId);
                holder.statusNameText = (TextView) convertView.findViewById(R.id.statusName);

                holder.cancelButton = (Button) convertView.findViewById(R.id.statusCancel);
                holder.comingButton = (Button) convertView.findViewById(R.id.statusComing);
                holder.completeButton = (Button) convertView.findViewById(R.id.statusComplete);
                holder.comingCompleteBlock = (FrameLayout) convertView.findViewById(R.id.statusComingComplete);
                holder.commentBlock = (LinearLayout) convertView.findViewById(R.id.statusCommentBlock);
                holder.paymentTimeText = (TextView) convertView.findViewById(R.id.statusRedLine);
                holder.commentText = (TextView) convertView.findViewById(R.id.statusComment);

                holder.fromText = (TextView) convertView.findViewById(R.id.statusFrom);
                holder.toText = (TextView) convertView.findViewById(R.id.statusTo);
                holder.datetimeBlock = (LinearLayout) convertView.findViewById(R.id.statusDatetimeBlock);
                holder.datetimeText = (TextView) convertView.findViewById(R.id.statusDatetime);
                holder.tariffText = (TextView) convertView.findViewById(R.id.statusTariff);

                // option views are looked up by name: "statusOptions_<option>"
                holder.optionBlocks = new ArrayList<LinearLayout>(0);
                // Built in the same order as tariffData.optionCodes, so optionBlocks index k belongs
                // to option k in the loop below. The options must not change while holders are
                // reused.
                for (String name : appState.tariffData.optionCodes) {
                    int id = context.getResources().getIdentifier("statusOptions_" + name, "id", context.getPackageName());
                    holder.optionBlocks.add((LinearLayout) convertView.findViewById(id));
                }

                holder.carBlock = (LinearLayout) convertView.findViewById(R.id.statusCar);
                holder.carNumberPreText = (TextView) convertView.findViewById(R.id.statusCarNumberPre);
                holder.carNumberDigitsText = (TextView) convertView.findViewById(R.id.statusCarNumberDigits);
                holder.carNumberPostText = (TextView) convertView.findViewById(R.id.statusCarNumberPost);
                holder.carNameText = (TextView) convertView.findViewById(R.id.statusCarName);
                holder.taxiBlock = (LinearLayout) convertView.findViewById(R.id.statusTaxi);
                holder.taxiNameText = (TextView) convertView.findViewById(R.id.statusTaxiName);
                holder.taxiRatingBar = (RatingBar) convertView.findViewById(R.id.statusTaxiRating);
                holder.taxiImage = (ImageView) convertView.findViewById(R.id.statusTaxiImage);
                holder.callButton = (Button) convertView.findViewById(R.id.statusCall);

                // Storing the holder as the tag is what lets the else branch below skip every view
                // lookup when a row is reused.
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Order order = null;
        Car car = null;
        Taxi taxi = null;
        OrderCard orderCard = null;
        // A position past the end leaves order, car, taxi and card null, so the order section is
        // skipped and the car and taxi blocks are hidden.
        if (items.size() > position) {
            orderCard = items.get(position);
            order = orderCard.getOrder();
            taxi = orderCard.getTaxi();
            car = orderCard.getCar();
        }
        if (order != null) {
            holder.orderIdText.setText("Статус заказа №" + order.getOrderId());
            holder.statusNameText.setText(order.getStatusName());

            // The tags carry different types (Order here, the order id on the coming and complete
            // buttons, Taxi and OrderCard further down), so code reading them must cast each one
            // differently.
            holder.cancelButton.setTag(order);
            // Cancelling is disabled once the order is complete.
            holder.cancelButton.setEnabled(!order.isComplete());

            // The coming and complete buttons share one frame. Coming shows when the car has
            // arrived and the user has not yet said they are coming, and complete shows while the
            // order is with the client. Otherwise the whole frame is hidden.
            if ((order.isArrived() && !order.isUserComing()) || order.isWithClient()) {
                if (order.isArrived() && !order.isUserComing()) {
                    holder.comingButton.setTag(order.getOrderId());
                    holder.comingButton.setVisibility(View.VISIBLE);
                    holder.completeButton.setVisibility(View.GONE);
                } else    {
                    holder.completeButton.setTag(order.getOrderId());
                    holder.completeButton.setVisibility(View.VISIBLE);
                    holder.comingButton.setVisibility(View.GONE);
                }
                holder.comingCompleteBlock.setVisibility(View.VISIBLE);
            } else {
                holder.comingCompleteBlock.setVisibility(View.GONE);
            }

            if (order.getStatusComment() != null && !order.getStatusComment().isEmpty()) {
                holder.commentText.setVisibility(View.VISIBLE);
                holder.commentText.setText(order.getStatusComment());
            } else {
                holder.commentText.setVisibility(View.GONE);
            }

            // Accepted or go orders with a positive arrival estimate show the minutes here; the
            // paywait timer below uses the same text view.
            if ((order.getStatus().equals("accepted") || order.getStatus().equals("go")) && order.getArriveTime() > 0) {
                holder.paymentTimeText.setText("Машина прибудет в течение " + order.getArriveTime() + " мин.");
                holder.paymentTimeText.setVisibility(View.VISIBLE);
            } else if (order.getStatus().equals("paywait")) {
                // shows time elapsed since the status was set, as mm:ss
                try {
                    // A missing or empty time is turned into a ParseException, so the one catch
                    // hides the line both for that case and for an unparsable value.
                    if (order.getStatusDatetime() == null || order.getStatusDatetime().isEmpty()) {
                        throw new ParseException("datetime: null", 0);
                    }
                    Calendar datetime = Calendar.getInstance();
                    // Expects year-month-day and hour:minute:second separated by a space; the text
                    // is read in the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru", "RU"));
                    datetime.setTime(sdf.parse(order.getStatusDatetime()));
                    // Counts whole seconds from the status time to the device clock. For example,
                    // 185 seconds gives m = 3 and s = 5, shown as 03:05. Minutes are not wrapped
                    // into hours, so 3725 seconds shows as 62:05. The text is fixed at bind time
                    // and changes only when the row is bound again.
                    long calcTime = (System.currentTimeMillis() - datetime.getTimeInMillis()) / 1000;
                    int m = (int) (calcTime / 60);
                    int s = (int) (calcTime % 60);
                    holder.paymentTimeText.setText(String.format("%02d:%02d", m, s));
                    holder.paymentTimeText.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    holder.paymentTimeText.setVisibility(View.GONE);
                }
            } else {
                holder.paymentTimeText.setVisibility(View.GONE);
            }
            // Must come after both visibility decisions above: the block shows if either the time
            // line or the status comment is visible.
            holder.commentBlock.setVisibility((holder.paymentTimeText.getVisibility() == View.VISIBLE ||
                    holder.commentText.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

            // Only a complete start point is shown; a null or incomplete one leaves the text
            // empty.
            holder.fromText.setText(order.getFrom() != null && order.getFrom().isComplete() ? order.getFrom().getPointName() : "");
            String tmp = "";
            // Joins complete destinations with "; ". For example, points A, null and B give "A;
            // B", since null and incomplete points are skipped.
            for (RoutePoint point : order.getTo()) {
                if (point != null && point.isComplete()) {
                    tmp += (tmp.isEmpty() ? "" : "; ") + point.getPointName();
                }
            }
            holder.toText.setText(tmp);

            if (order.getDatetime() == null || order.getDatetime().isEmpty()) {
                holder.datetimeBlock.setVisibility(View.GONE);
            } else {
                holder.datetimeBlock.setVisibility(View.VISIBLE);
                holder.datetimeText.setText("На " + UiHelper.formatRelativeDate(order.getDatetime(), (byte) 2));
            }

            // The price is shown as a whole number with a currency suffix.
            holder.tariffText.setText(order.getOrderClassName() + ", " + Integer.toString(order.getPrice()) + " р.");

            // The option string holds one flag character per option code, and block k shows only
            // when character k is '1'. With three codes and "10", block 0 shows while blocks 1 and
            // 2 hide, because a missing character or a null string counts as off.
            for (int k = 0; k < appState.tariffData.optionCodes.length; k++) {
                if (order.getOptions() != null && order.getOptions().length() > k && order.getOptions().charAt(k) == '1') {
                    holder.optionBlocks.get(k).setVisibility(View.VISIBLE);
                } else {
                    holder.optionBlocks.get(k).setVisibility(View.GONE);
                }
            }
        }

        // The car block needs a non-empty car name; the number layout is chosen inside.
        if (car != null && car.getName() != null && !car.getName().isEmpty()) {
            // Without a prefix, the whole number goes into the digits view and the prefix and
            // suffix views are hidden. With a prefix, the number is shown as three separate parts.
            if (car.getNumberPre() == null || car.getNumberPre().isEmpty()) {
                holder.carNumberDigitsText.setText(car.getNumber());
                holder.carNumberPreText.setVisibility(View.GONE);
                holder.carNumberDigitsText.setVisibility(View.VISIBLE);
                holder.carNumberPostText.setVisibility(View.GONE);
            } else {
                holder.carNumberPreText.setText(car.getNumberPre());
                holder.carNumberPreText.setVisibility(View.VISIBLE);
                holder.carNumberDigitsText.setText(car.getNumberDigits());
                holder.carNumberDigitsText.setVisibility(View.VISIBLE);
                holder.carNumberPostText.setText(car.getNumberPost());
                holder.carNumberPostText.setVisibility(View.VISIBLE);
            }
            holder.carNameText.setText(car.getName());
            holder.carBlock.setVisibility(View.VISIBLE);
        } else {
            holder.carBlock.setVisibility(View.GONE);
        }

        // A taxi id of zero, the Taxi default, counts as no taxi, so both the taxi block and the
        // call button are hidden.
        if (taxi != null && taxi.getTaxiId() > 0) {
            holder.taxiBlock.setVisibility(View.VISIBLE);
            holder.taxiBlock.setTag(taxi);
            holder.taxiNameText.setText(taxi.getName());
            // The rating is shown only for a taxi whose status is on.
            if (taxi.isActive()) {
                holder.taxiRatingBar.setRating(taxi.getRating());
                holder.taxiRatingBar.setVisibility(View.VISIBLE);
            } else {
                holder.taxiRatingBar.setVisibility(View.GONE);
            }
            // There are three cases. No image name shows the placeholder, and a cached bitmap is
            // shown directly. A named but unloaded image shows the placeholder and asks the
            // controller to load it for this position, which happens again on every bind until a
            // bitmap is set on the Taxi.
            if (taxi.getImage() == null || taxi.getImage().isEmpty()) {
                holder.taxiImage.setImageResource(R.drawable.ic_taxi_no_image);
            } else if (taxi.getImageBitmap() != null) {
                holder.taxiImage.setImageBitmap(taxi.getImageBitmap());
            } else {
                holder.taxiImage.setImageResource(R.drawable.ic_taxi_no_image);
                ((MainActivity)context).statusController.loadTaxiImage(position);
            }
            // The call button carries the whole card rather than the taxi alone; its label differs
            // for a driver.
            holder.callButton.setTag(orderCard);
            if (taxi.isDriver()) {
                holder.callButton.setText(R.string.status_call_driver);
            } else {
                holder.callButton.setText(R.string.status_call_taxi);
            }
            holder.callButton.setVisibility(View.VISIBLE);
        } else {
            holder.taxiBlock.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
        }

        return(convertView);
    }
}
