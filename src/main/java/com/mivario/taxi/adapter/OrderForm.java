/*
 * Runs the taxi order screen. It binds the screen's views, applies the user's edits (route points,
 * time, tariff, options) to the shared order in AppState, and redraws parts of the screen through
 * a bit-flag argument to updateViews. Point, route and time edits that leave the order defined
 * call requestPrice. requestPrice runs a PricesTask and cancels one still loading. searchAddress,
 * loadPresets and submitOrder start PointsTask, PresetsTask and OrderTask for their server calls.
 * bindViews must run before any other updateViews call, because updateViews writes into the view
 * fields that bindViews fills. restoreOrder rebuilds the order from stored JSON, either as it was
 * or as a return trip.
 */
package com.mivario.taxi.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.net.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the order screen's views and edits the shared order in AppState. Every edit goes through
 * state.orderForm.order, then redraws only the parts named by the updateViews flags.
 */
public class OrderForm {

    /**
     * OrderTask and PresetsTask read these four fields directly through their form reference, so
     * they must stay visible within the package.
     */
    protected Context context;
    protected Gson gson;
    protected AppState state;
    protected UiHelper notifier;

    /**
     * The last task of each kind is kept so that a newer request can cancel it while it is still
     * loading.
     */
    private PointsTask locationTask;
    private PricesTask pricingTask;

    /**
     * bindViews fills these view references, and they stay null until it runs.
     */
    LinearLayout optionsLayout;
    TextView fromText;
    /**
     * Indexed by destination slot, 0 to 2.
     */
    ArrayList<TextView> toTexts;
    /**
     * Holds the layouts for slots 1 and 2 only, so the layout for slot i sits at index i - 1.
     */
    ArrayList<LinearLayout> toLayouts;
    TextView addToText;
    Button timeButton;
    /**
     * One button per tariff code, in tariffCodes order. Index i therefore matches
     * getOrderClassPrice().getPrice(i) and orderClassIndex.
     */
    ArrayList<Button> classButtons;
    /**
     * One icon per option code, indexed like the characters of the options string.
     */
    ArrayList<ImageView> optionIcons;
    TextView priceText, sumTitle;
    Button orderButton;

    /**
     * A session check runs only while no user id is set. PresetsTask sets pendingMessage when a
     * load finishes, to the empty string on success, so a non-null value means presets were
     * already loaded and no new load starts here.
     */
    public OrderForm( Context c ) {
        context = c;
        gson = new Gson();
        state = AppState.getInstance();
        notifier = new UiHelper( context );
        if ( state.userId == 0 ) notifier.verifySession();
        if ( state.pendingMessage == null ) loadPresets();
    }

    /**
     * Sends point A, the destinations, the time and the city of point A, so getFrom() must return
     * a point.
     */
    public void requestPrice() {
        RequestParams params = new RequestParams();
        params.setUrl( "/order-price" );
        params.addParam( "userId", state.userId );
        params.addParam( "from", state.orderForm.order.getFromLatLng() );
        params.addParam( "to", state.orderForm.order.getToLatLng() );
        params.addParam( "datetime", state.orderForm.order.getDatetime() );
        params.addParam( "city", state.orderForm.order.getFrom().getCity() );
        // cancel a running price request
        if ( pricingTask != null && state.orderForm.priceLoading )
            pricingTask.cancelRequest();

        // The new task replaces the stored reference, so only the latest price request can be
        // cancelled later.
        pricingTask = new PricesTask( this );
        pricingTask.execute( params );
    }

    /**
     * Each bit redraws one part: 1 point A, 2 destinations, 4 time, 8 tariff buttons, 16 option
     * icons, 32 price. For example, 40 = 8 + 32 redraws the tariff buttons and the price, and 63
     * redraws everything.
     */
    public void updateViews( byte flags ) {
        if ( (flags & 1) == 1 ) // Text From
            if ( state.orderForm.order.getFrom().isComplete() ) {
                // A filled point shows its name, with its comment in parentheses only when the
                // comment is not empty.
                fromText.setText(
                        state.orderForm.order.getFrom().getPointName() +
                                (
                                        state.orderForm.order.getFrom().getComment().isEmpty() ? "" :
                                                " (" + state.orderForm.order.getFrom().getComment() + ")"
                                )
                );
                fromText.setSelected( true );
            } else {
                fromText.setText( R.string.order_label_from_select );
                fromText.setSelected( false );
            }

        if ( (flags & 2) == 2 ) {
            // Text To, Layout To
            for ( int i = 0; i < 3; i++ ) {
                boolean cond = false;
                RoutePoint routePoint = state.orderForm.order.getTo( i );
                if ( routePoint.isComplete() ) {
                    String text = routePoint.getPointName();
                    // The city name is added as a prefix only when point A is filled and this
                    // point lies in a different city.
                    if ( state.orderForm.order.getFrom().isComplete() &&
                            !routePoint.getCity().equals( state.orderForm.order.getFrom().getCity() ) ) {
                        text = routePoint.getCityName() + ", " + text;
                    }
                    text += routePoint.getComment().isEmpty() ? "" :
                            " (" + routePoint.getComment() + ")";
                    toTexts.get( i ).setText( text );
                    toTexts.get( i ).setSelected( true );
                    toTexts.get( i ).setVisibility( View.VISIBLE );
                    cond = true;
                } else {
                    toTexts.get( i ).setText( R.string.order_label_to_select );
                    toTexts.get( i ).setSelected( false );
                }
                if ( i > 0 ) {
                    cond = cond || state.orderForm.toVisible.get( i - 1 );
                    toLayouts.get( i - 1 )
                             .setVisibility( cond ? View.VISIBLE : View.GONE );
                }
            }

            // The add link hides once both extra slots are marked visible, which matches
            // onButtonClick finding no slot left to open.
            addToText.setVisibility(
                    state.orderForm.toVisible.get( 0 ) && state.orderForm.toVisible.get( 1 ) ?
                            View.GONE : View.VISIBLE
            );
        }

        if ( (flags & 4) == 4 ) // Text Time
            if ( state.orderForm.order.getDatetime()
                                .isEmpty() ) {
                timeButton.setText( R.string.order_label_time_now );
            } else {
                // A set time replaces the "now" label with a prefix and the relative date from
                // UiHelper.
                timeButton.setText( "На " +
                        UiHelper.formatRelativeDate( state.orderForm.order.getDatetime(), (byte) 4 )
                );
            }

        if ( (flags & 8) == 8 ) // Buttons Classes
            for ( int i = 0; i < state.tariffData.tariffNames.length; i++ ) {
                String text = state.tariffData.tariffNames[i];
                int price = state.orderForm.order.getOrderClassPrice().getPrice( i );
                // A price of 0 or less shows the name alone. A price of 350 shows the name, then a
                // new line with 350 and the unit suffix.
                text = price > 0 ? text + "\n" + Integer.toString( price ) + " р." : text;
                classButtons.get( i ).setText( text );
                // The selected tariff gets the selected state and orange text. Every other button
                // is reset to white, which clears an earlier selection.
                if ( i == state.orderForm.order.getOrderClassIndex() ) {
                    classButtons.get( i ).setSelected( true );
                    classButtons.get( i ).setTextColor(
                            context.getResources()
                                   .getColor( R.color.orange )
                    );
                } else {
                    classButtons.get( i ).setSelected( false );
                    classButtons.get( i ).setTextColor(
                            context.getResources()
                                   .getColor( R.color.white )
                    );
                }
            }

        if ( (flags & 16) == 16 ) // Icons Options
            for ( int i = 0, drawId, iconId; i < state.tariffData.optionCodes.length; i++ ) {
                // Option i is "on" only when character i of the options string is '1'. A null or
                // shorter string leaves the option off. For example, "010" with three codes gives
                // off, on, off.
                String check = state.orderForm.order.getOptions() != null &&
                        state.orderForm.order.getOptions()
                                       .length() > i &&
                        state.orderForm.order.getOptions()
                                       .charAt( i ) == '1' ? "on" : "off";
                // Builds a drawable name from the option code and its state. getIdentifier returns
                // 0 when no such drawable exists, and the generic options icon is used instead.
                drawId = context.getResources()
                                .getIdentifier(
                                        "ic_options_" + state.tariffData.optionCodes[i] + "_" + check, "drawable",
                                        context.getPackageName()
                                );
                iconId = drawId > 0 ? drawId : R.drawable.ic_action_options;
                optionIcons.get( i ).setImageResource( iconId );
            }

        if ( (flags & 32) == 32 ) {
            // Price
            if ( state.orderForm.order.getOrderClassPrice().getDiscount() > 0 ) {
                sumTitle.setText( context.getString( R.string.order_label_sum_discount ) + " " +
                        Math.round( state.orderForm.order.getOrderClassPrice()
                                                    .getDiscount() * 100 ) + "%" );
            } else {
                sumTitle.setText( context.getString( R.string.order_label_sum ) );
            }
            priceText.setText( Integer.toString( state.orderForm.order.getPrice() ) + "\u00a0\u0440." );
        }
    }

    /**
     * Handles the add-destination link and the two delete buttons, then redraws the destinations.
     * to holds the slot being opened or removed, and 0 means none.
     */
    public void onButtonClick( int id ) {
        int to = 0;
        if ( id == R.id.orderToAdd ) {
            // Picks the first hidden extra slot. If toVisible(0) is false it opens slot 1;
            // otherwise, if toVisible(1) is false it opens slot 2; otherwise to is 0 and nothing
            // opens. The toVisible index is the slot number minus one.
            to = state.orderForm.toVisible.get( 0 ) ? (state.orderForm.toVisible.get( 1 ) ? 0 : 2) : 1;
            if ( to > 0 ) {
                state.orderForm.toVisible.set( to - 1, true );
            }
        } else {
            if ( id == R.id.orderTo_1_delete ) {
                // Slot 1 is cleared directly only when slot 2 is both hidden and empty. Otherwise
                // slot 2 shifts down first and slot 2 is the one cleared.
                if ( !state.orderForm.toVisible.get( 1 )
                    && !state.orderForm.order.getTo( 2 )
                                       .isComplete() ) {
                    to = 1;
                } else {
                    // A filled point 1 that gives way to an empty point 2 changes the route, though
                    // the reset below finds nothing filled to clear.
                    boolean emptied = state.orderForm.order.getTo( 1 ).isComplete()
                                      && !state.orderForm.order.getTo( 2 ).isComplete();
                    // move 2 -> 1
                    state.orderForm.toVisible.set( 0, state.orderForm.toVisible.get( 1 ) );
                    state.orderForm.order.setTo( 1, state.orderForm.order.getTo( 2 ) );
                    // del 2
                    to = 2;
                    if ( emptied && state.orderForm.order.isDefined() )
                        requestPrice();
                }
            } else if ( id == R.id.orderTo_2_delete ) {
                to = 2;
            }

            if ( to > 0 ) {
                state.orderForm.toVisible.set( to - 1, false );
                // Only a filled slot is reset, and only then is the price requested again. The
                // size check keeps getTo(to) inside the route list.
                if ( state.orderForm.order.getTo().size() > to && state.orderForm.order.getTo( to )
                                                                           .isComplete() ) {
                    state.orderForm.order.setTo( to, new RoutePoint() );
                    if ( state.orderForm.order.isDefined() )
                        requestPrice();
                }
            }
        }

        // Flag 2 redraws the destination texts, their layouts and the add link.
        updateViews( (byte) 2 );
    }

    /**
     * Parses a picked point and stores it as point A or as destination 0 to 2, chosen by the id of
     * the tapped view. Every throw comes before the order is changed, so any failure, including an
     * unknown id, only shows the not-found toast.
     */
    public void setPoint( int resourceId, String json ) {
        try {
            if ( resourceId <= 0 ) {
                throw new Exception( "point.resourceId is invalid" );
            }
            if ( json == null || json.isEmpty() ) {
                throw new JsonSyntaxException( "json is null" );
            }
            RoutePoint point = gson.fromJson( json, RoutePoint.class );
            if ( point == null ) {
                throw new JsonSyntaxException( "point is null" );
            }
            if ( resourceId == R.id.orderFrom ) {
                state.orderForm.order.setFrom( point );
                updateViews( (byte) 1 );
            } else {
                int to = 0;
                switch ( resourceId ) {
                    // Slot 0 keeps the default to = 0.
                    case R.id.orderTo_0://0
                        break;
                    case R.id.orderTo_1://1
                        to = 1;
                        break;
                    case R.id.orderTo_2://2
                        to = 2;
                        break;
                    default:
                        throw new Exception("point.to is invalid");
                }
                state.orderForm.order.setTo( to, point );
                updateViews( (byte) 2 );
            }
            // Either kind of point triggers a price request once the order is defined.
            if ( state.orderForm.order.isDefined() )
                requestPrice();
        } catch ( Exception e ) {
            notifier.showToast( R.string.points_not_found );
        }
    }

    /**
     * Finds views by ids built from names: orderTo_0 to orderTo_2, orderTo_1_layout and
     * orderTo_2_layout, orderTariff_<code> and orderOptions_<code>. getIdentifier returns 0 for a
     * name with no matching id.
     */
    public void bindViews( View layout ) {
        int id;
        fromText = (TextView) layout.findViewById( R.id.orderFrom );

        toTexts = new ArrayList<TextView>( 0 );
        for ( int i = 0; i < 3; i++ ) {
            id = context.getResources()
                        .getIdentifier( "orderTo_" + Integer.toString( i ), "id",
                                context.getPackageName());
            toTexts.add( (TextView) layout.findViewById( id ) );
        }

        toLayouts = new ArrayList<LinearLayout>( 0 );
        // Starts at 1 because slot 0 has no toggled layout, which places slot i at index i - 1.
        for ( int i = 1; i < 3; i++ ) {
            id = context.getResources()
                        .getIdentifier( "orderTo_" + Integer.toString( i ) + "_layout", "id",
                                context.getPackageName());
            toLayouts.add( (LinearLayout) layout.findViewById( id ) );
        }

        addToText = (TextView) layout.findViewById( R.id.orderToAdd );
        timeButton = (Button) layout.findViewById( R.id.orderTime );

        classButtons = new ArrayList<Button>( 0 );
        for ( String code : state.tariffData.tariffCodes ) {
            id = context.getResources()
                        .getIdentifier( "orderTariff_" + code, "id", context.getPackageName() );
            classButtons.add( (Button) layout.findViewById( id ) );
        }

        optionIcons = new ArrayList<ImageView>( 0 );

        for ( String code : state.tariffData.optionCodes ) {
            id = context.getResources()
                        .getIdentifier( "orderOptions_" + code, "id", context.getPackageName() );
            optionIcons.add( (ImageView) layout.findViewById( id ) );
        }

        optionsLayout = (LinearLayout) layout.findViewById( R.id.orderOptions );
        priceText = (TextView) layout.findViewById( R.id.orderSum );
        sumTitle = (TextView) layout.findViewById( R.id.orderSumTitle );
        orderButton = (Button) layout.findViewById( R.id.orderAdd );

        // 63 sets all six flag bits, so every part is drawn from the current order.
        updateViews( (byte) 63 );
    }

    /**
     * Only the text after the first "q=" becomes the search term, so "x?q=Main St" sends "Main
     * St". A null or empty string, or one without "q=", shows the not-found toast instead.
     */
    public void searchAddress( String location ) {
        if ( location == null || location.isEmpty() || !location.contains( "q=" ) ) {
            notifier.showToast( R.string.points_not_found );
        } else {
            RequestParams params = new RequestParams();
            params.setUrl( "/order-location" );
            params.addParam( "term", location.substring( location.indexOf( "q=" ) + 2 ) );
            // cancel
            if ( locationTask != null && locationTask.isLoading() )
                locationTask.cancelRequest();
            // start search
            locationTask = new PointsTask( this );
            locationTask.execute( params );
        }
    }

    /**
     * Copies a stored order into the shared one. With an empty string and type 0 the form resets,
     * as OrderTask does after a successful order. Type 2 builds a return trip. Any type above 0
     * requires both coordinates in the stored order.
     */
    public void restoreOrder( String json, int type ) {
        try {
            if ( json == null ) {
                throw new JsonSyntaxException( "json is null" );
            }
            // An empty string yields a new Order, so restoreOrder("", 0) clears the form instead
            // of failing.
            Order stored = json.isEmpty() ? new Order() : gson.fromJson( json, Order.class );
            if ( stored == null ) {
                throw new JsonSyntaxException( "Stored is null" );
            }
            if ( state.orderForm == null ) {
                throw new Exception( "Order not set" );
            }
            if ( type > 0 && (stored.getFromLatLng()
                                    .isEmpty()
                    || stored.getToLatLng()
                             .isEmpty()) ) {
                throw new Exception( "Order not defined" );
            }
            if ( state.userState.tariffs == null ) {
                throw new Exception( "tariffs undefined" );
            }
            // Point A
            switch ( type ) {
                case 2:
                    // point A is the last point B
                    for ( int i = stored.getTo()
                                        .size() - 1; i >= 0; i-- ) {
                        if ( stored.getTo( i )
                                   .isComplete() ) {
                            state.orderForm.order.setFrom(
                                    stored.getTo( i )
                            );
                            break;
                        }
                    }
                    break;
                default:
                    state.orderForm.order.setFrom( stored.getFrom() );
            }
            // Point B
            switch ( type ) {
                case 2:
                    // Slot 0 takes the old point A and slots 1 and 2 get new empty points, which
                    // keeps three slots.
                    ArrayList<RoutePoint> route = new ArrayList<RoutePoint>( 0 );
                    route.add( stored.getFrom() );
                    route.add( new RoutePoint() );
                    route.add( new RoutePoint() );
                    state.orderForm.order.setTo( route );
                    break;
                default:
                    state.orderForm.order.setTo( stored.getTo() );
            }
            // StartTime
            if ( stored.getDatetime() == null || stored.getDatetime()
                                                       .isEmpty() ) {
                state.orderForm.order.setDatetime( "" );
            } else {
                // Keeps the stored time of day but moves the date on by the gap between creation
                // and scheduled time, counted from now. Example: created Mon 10:00 for Tue 09:00
                // and restored Fri 12:00. The gap of 23 h gives Sat 11:00, and setting the hour
                // and minute gives Sat 09:00.
                Calendar now = Calendar.getInstance();
                // yyyy-MM-dd HH:mm:ss
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss",
                        new Locale( "ru", "RU" ) );
                try {
                    long daytime = now.getTimeInMillis();
                    now.setTime(
                            sdf.parse( stored.getDatetime() )
                    );
                    // time
                    int hours = now.get( Calendar.HOUR_OF_DAY );
                    int minutes = now.get( Calendar.MINUTE );
                    // date
                    long datetime = now.getTimeInMillis();
                    now.setTime(
                            sdf.parse( stored.getCreateDate() )
                    );

                    // Math.abs makes the shift forward even when the scheduled time is earlier
                    // than the creation date.
                    now.setTimeInMillis(
                            daytime + Math.abs( datetime - now.getTimeInMillis() )
                    );
                    // time
                    now.set( Calendar.HOUR_OF_DAY, hours );
                    now.set( Calendar.MINUTE, minutes );

                    state.orderForm.order.setDatetime( now );
                } catch ( ParseException e ) {
                    state.orderForm.order.setDatetime( "" );
                }
            }
            // Tariff
            for ( int i = 0; i < state.tariffData.tariffCodes.length; i++ ) {
                if ( stored.getOrderClass()
                           .equals( state.tariffData.tariffCodes[i] ) ) {
                    if ( state.userState.tariffs.isEnabled(
                            i
                    ) ) {
                        state.orderForm.order.setOrderClass( state.tariffData.tariffCodes[i] );
                        state.orderForm.order.setOrderClassName( state.tariffData.tariffNames[i] );
                        state.orderForm.order.setOrderClassIndex( i );
                    } else {
                        notifier.showMessage( "Машины класса '" + state.tariffData.tariffNames[i] +
                                "' временно недоступны" );
                    }
                    break;
                }
            }
            // Tariff Price
            if ( stored.getOrderClassPrice() != null ) {
                state.orderForm.order.setOrderClassPrice( stored.getOrderClassPrice() );
            }
            // Options
            if ( stored.getOptions()
                       .length() != state.tariffData.optionCodes.length ) {
                state.orderForm.order.setOptions( "" );
            } else {
                state.orderForm.order.setOptions( stored.getOptions() );
            }
            // Final
            state.orderForm.order.setPrice( 0 );
            if ( state.orderForm.order.isDefined() )
                requestPrice();

            state.orderForm.resetToVisible();
        } catch ( Exception e ) {
            // Only the missing-tariffs case has its own toast. Every other failure, JSON errors
            // included, shows "order not found".
            if ( "tariffs undefined".equals( e.getMessage() ) ) {
                notifier.showToast( R.string.err_tariffs );
            } else {
                notifier.showToast( R.string.order_not_found );
            }
        }
    }

    /**
     * Stores a picked time, redraws the time button (flag 4) and reprices a defined order. A null
     * time only shows a message.
     */
    public void setTime( Calendar time ) {
        try {
            if ( time == null ) {
                throw new Exception( "Time not set" );
            }
            state.orderForm.order.setDatetime( time );
            updateViews( (byte) 4 );

            if ( state.orderForm.order.isDefined() )
                requestPrice();
        } catch ( Exception e ) {
            notifier.showMessage( "Время заказа не определено" );
        }
    }

    /**
     * presetsLoading marks a running presets load. PresetsTask sets it before starting and clears
     * it when done, so repeated calls start no second load. Option codes and names must both be
     * present and of equal length.
     */
    public void loadPresets() {
        if ( !state.presetsLoading ) {
            if ( state.tariffData.optionCodes == null || state.tariffData.optionCodes.length == 0 ||
                    state.tariffData.optionCodes.length != state.tariffData.optionTitles.length ) {
                notifier.showToast( R.string.options_not_found );
            } else {
                RequestParams params = new RequestParams();
                params.setUrl( "/settings-presets" );
                params.addParam( "userId", state.userId );

                new PresetsTask( this ).execute( params );
            }
        }
    }

    /**
     * Checks the tariff data, the index range and that the user's tariffs enable this index before
     * changing the class. It then calls calculatePrice instead of requestPrice, and flags 40 = 8 +
     * 32 redraw the buttons and the price.
     */
    public void selectTariff( int index ) {
        try {
            if ( state.tariffData == null || state.tariffData.tariffCodes == null ||
                    state.tariffData.tariffCodes.length == 0 ) {
                throw new Exception( "tariffs not set" );
            }
            if ( index < 0 || index >= state.tariffData.tariffCodes.length ) {
                throw new Exception( "tariff is invalid" );
            }
            if ( state.tariffData.tariffNames == null || state.tariffData.tariffCodes.length !=
                    state.tariffData.tariffNames.length ) {
                throw new Exception( "tariffs names is invalid" );
            }
            if ( state.userState.tariffs == null ) {
                throw new Exception( "tariffs undefined" );
            }
            if ( !state.userState.tariffs.isEnabled(
                    index
            ) ) throw new Exception( "tariff disabled" );

            state.orderForm.order.setOrderClass( state.tariffData.tariffCodes[index] );
            state.orderForm.order.setOrderClassName( state.tariffData.tariffNames[index] );
            state.orderForm.order.setOrderClassIndex( index );
            state.orderForm.order.calculatePrice();

            updateViews( (byte) 40 );
        } catch ( Exception e ) {
            // Errors are told apart by their message text, so the strings thrown above must match
            // the ones tested here.
            if ( "tariffs undefined".equals( e.getMessage() ) ) {
                notifier.showToast( R.string.err_tariffs );
            } else if ( "tariff disabled".equals( e.getMessage() ) ) {
                notifier.showMessage( "Машины выбранного класса временно недоступны" );
            } else {
                notifier.showToast( R.string.order_err_tariff );
            }
        }
    }

    /**
     * Stores the options string as given once the option codes and titles are present and of equal
     * length. Flags 48 = 16 + 32 redraw the option icons and the price.
     */
    public void selectOptions( String options ) {
        try {
            if ( options == null ) {
                throw new Exception( "Options not set" );
            }
            if ( state.tariffData == null || state.tariffData.optionCodes == null ||
                    state.tariffData.optionCodes.length == 0 ) {
                throw new Exception( "Options codes not set" );
            }
            if ( state.tariffData.optionTitles == null || state.tariffData.optionTitles.length !=
                    state.tariffData.optionCodes.length ) {
                throw new Exception( "Options names is invalid" );
            }
            state.orderForm.order.setOptions( options );
            state.orderForm.order.calculatePrice();

            updateViews( (byte) 48 );
        } catch ( Exception e ) {
            notifier.showToast( R.string.options_not_found );
        }
    }

    /**
     * The checks run in this order, and the first one that fails shows its toast: user rating,
     * user status, point A, point B, a price still loading, then a valid price. Missing rating or
     * status data also triggers a presets reload.
     */
    public void submitOrder() {
        if ( state.orderForm.order.getUserId() != state.userId ) {
            state.orderForm.order.setUserId( state.userId );
        }
        if ( !state.userState.isRatingValid() ) {
            if ( state.userState.rating == null ) {
                notifier.showToast( R.string.order_err_user );
                loadPresets();
            } else {
                notifier.showToast( R.string.order_err_user_rating );
            }
        } else if ( !state.userState.isStatusValid() ) {
            if ( state.userState.state == null ) {
                notifier.showToast( R.string.order_err_user );
                loadPresets();
            } else {
                notifier.showToast( R.string.order_err_user_status );
            }
        } else if ( state.orderForm.order.getFromLatLng()
                                   .isEmpty() ) {
            notifier.showToast( R.string.order_err_point_a );
        } else if ( state.orderForm.order.getToLatLng()
                                   .isEmpty() ) {
            notifier.showToast( R.string.order_err_point_b );
        } else if ( state.orderForm.priceLoading ) {
            notifier.showToast( R.string.order_err_price_loading );
        } else if ( state.orderForm.priceError != null &&
                state.orderForm.priceError.isEmpty() &&
                state.orderForm.order.getPrice() != 0 ) {
            if ( state.orderForm.order.getOrderClass()
                                .isEmpty() ) {
                notifier.showToast( R.string.order_err_tariff );
            } else {
                // Only the first filled destination is compared with point A. If it is the same
                // place, the order is not sent.
                for ( RoutePoint point : state.orderForm.order.getTo() ) {
                    if ( !point.isComplete() ) continue;
                    if ( state.orderForm.order.getFrom()
                                        .is(
                                                point
                                        )) {
                        notifier.showToast( R.string.points_err_same );
                        return;
                    }
                    break;
                }

                RequestParams params = new RequestParams();
                params.setUrl( "/order" );
                // The order type records the platform release before the order is serialized into
                // the request.
                state.orderForm.order.setOrderType( "android " + Build.VERSION.RELEASE + "/ 1.1.6" );

                params.addParam( "post", state.orderForm.order.toJson() );

                // OrderTask handles the reply and, on success, resets this form.
                new OrderTask( this ).execute( params );
            }
        } else {
            requestPrice();
            notifier.showToast( R.string.order_err_price );
        }
    }
}
