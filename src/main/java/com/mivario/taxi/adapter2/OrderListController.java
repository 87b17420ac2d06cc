/*
 * Server loads, local additions and queued notifications all write into session.statusList.orders,
 * and the adapter built in bindViews shows that same list. Status loads go through loadOrders and
 * OrdersLoadTask, which hands results to mergeOrders; completed orders leave the list for history.
 * Cancel, complete and coming requests each run in their own AsyncTask, which reports back through
 * messenger. refreshViews is the common redraw step and also starts or stops the periodic reload
 * and the one-second paid-wait ticker. processEvents drains session.items, and the loading flag
 * keeps status loads to one at a time.
 */
package com.mivario.taxi.adapter2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;
import com.mivario.taxi.history.OrderHistory;
import com.mivario.taxi.model2.Notification;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.net.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * Keeps the active-order screen in step with session.statusList.orders: merges server results,
 * applies queued notifications and runs the reload and pay-wait timers. Its view methods expect
 * the UI thread and need bindViews to have run first.
 */
public class OrderListController
{
    /**
     * Cast to MainActivity and Activity in several methods, so it must be a MainActivity.
     */
    protected Context context;
    /**
     * Shared AppState singleton; its statusList.orders is the same list object the adapter
     * displays.
     */
    protected AppState session;
    protected UiHelper messenger;
    /**
     * Also used by the status tasks to parse their responses.
     */
    protected Gson gson;
    
    /**
     * Set when a pull gesture starts; OrdersLoadTask ends the gesture and clears it when its load
     * finishes.
     */
    boolean refreshing = false;
    /**
     * True between showLoading and hideLoading. loadOrders returns at once while it is set, and
     * processEvents holds update notifications instead.
     */
    boolean loading = false;
    
    /**
     * Non-null only while at least one order has status "paywait"; managed by updatePaidTimer.
     */
    Timer paidWaitTimer = null;
    /**
     * Non-null only while processEvents is holding update notifications for a later pass.
     */
    Timer refreshTimer = null;
    NotificationManager notificationManager;
    /**
     * refreshHandler and refreshRunnable are set and cleared as a pair; setRefreshTimer treats
     * both being non-null as "auto reload on".
     */
    Handler refreshHandler;
    Runnable refreshRunnable;
    
    /**
     * Null until bindViews runs; refreshViews does nothing before then.
     */
    ArrayAdapter<OrderCard> adapter;
    ListView listView;
    TextView holderText;
    TextView holderAction;
    LinearLayout loadingView;
    LinearLayout holderView;
    PullToRefreshLayout pullLayout;
    
    public OrderListController(Context con)
    {
        context = con;
        gson = new Gson();
        session = AppState.getInstance();
        messenger = new UiHelper(context);
        // May be null here; processEvents asks for it again before use.
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Returns the position of the first order with this id, or -1 when statusList is missing, the
     * list is empty or nothing matches.
     */
    public int indexOfOrder(int orderId)
    {
        if(session.statusList != null && session.statusList.orders.size() > 0)
            for(int i = 0; i < session.statusList.orders.size(); i++)
                if(session.statusList.orders.get(i).getOrder().getOrderId() == orderId) return i;
        return -1;
    }
    
    /*
     * Обработка поступающих событий
     */
    public void processEvents()
    {
        // Applies queued notifications in session.items to the list. Nothing happens until
        // statusList and its order list exist and it is visible and statusVisible. Update events
        // reload their orders, message events append to the status comment, and attention events
        // count only once the order has arrived.
        if(session.statusList == null) return;
        if(session.statusList.orders == null) return;
        if(!session.statusList.visible || !session.statusList.statusVisible) return;
        
        // Cleared before the empty-queue check, so every call that passes the visibility tests
        // resets it.
        session.runStatusImmediately = false;
        if(session.items.size() == 0) return;
        
        try
        {
            // The manager is fetched again if it was missing. If it is still null, the throw
            // reaches the catch and no notification is applied.
            if(this.notificationManager == null)
            {
                this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(this.notificationManager == null) throw new Exception("NotificationManager is null");
            }
    
            int index = -1;
            Order readOrder = null;
            // Collects update notifications; their order ids are reloaded, or the items are kept
            // for a later pass if a load is running.
            ArrayList<Notification> holdItems = new ArrayList<Notification>(0);
    
            for(Notification notif : session.items)
            {
                // Items with an id of 0 or below are skipped. They are not held, so the queue step
                // below drops them.
                if(notif.getId() > 0)
                {
                    index = indexOfOrder(notif.getId());
                    
                    if(notif.isUpdate())
                    {
                        if(index >= 0)
                        {
                            readOrder = session.statusList.orders.get(index).getOrder();
                            if(notif.getText().equals("arrived") || notif.getText().equals("paywait"))
                                ((MainActivity)this.context).showComingDialog(readOrder);
                        }
                        // Held whether or not the order is in the list yet, so a new order's id is
                        // still requested.
                        holdItems.add(notif);
                    }
                    else if(notif.isMessage())
                    {
                        if(index >= 0)
                        {
                            readOrder = session.statusList.orders.get(index).getOrder();
                            String oldComment = (readOrder.getStatusComment() == null) ? "" : readOrder.getStatusComment();
                            String newComment = oldComment;
                            String orderTime = UiHelper.formatRelativeDate(notif.getTime(), (byte)5);
                            // Lines are joined with a newline and the time is added in brackets
                            // when present. With old "A", text "B" and time "T" this gives "A\nB
                            // (T)"; with an empty old comment and no time, just "B".
                            newComment += oldComment.isEmpty() ? "" : "\n";
                            newComment += notif.getText();
                            newComment += orderTime.isEmpty() ? "" : " ("+orderTime+")";
                            
                            readOrder.setStatusComment(newComment);
                            // Once the message shows in the order's comment, the system
                            // notification with that id is removed.
                            this.notificationManager.cancel(notif.getId());
                        }
                    }
                    else if(notif.isAttention())
                    {
                        if(index >= 0)
                        {
                            readOrder = session.statusList.orders.get(index).getOrder();
                            // Attention items for orders that have not arrived are neither
                            // cancelled nor shown, and the queue step drops them.
                            if(readOrder.isArrived())
                            {
                                this.notificationManager.cancel(notif.getId());
                                if(notif.getText().equals("arrived") || notif.getText().equals("paywait"))
                                    ((MainActivity)this.context).showComingDialog(readOrder);
                            }
                        }
                    }
                }
            }

            // Mode 1 redraws the list and switches the periodic reload on or off depending on
            // whether any order exists.
            refreshViews((byte)1);
            
            if(!loading)
            {
                // Ids of held items are joined, so items 12 and 15 give "12,15". With no update
                // items the string stays empty, and the request goes out with no orderId.
                String loadIds = "";
                for(Notification notif : holdItems)
                    loadIds += (loadIds.isEmpty() ? "" : ",") + notif.getId();
                loadOrders(loadIds);
                // Cleared after the request is started, so the queue step below empties
                // session.items and stops the retry timer.
                holdItems.clear();
            }
            
            if(holdItems.size() > 0)
            {
                // While a load runs, only the held update items stay queued, and every 1200 ms
                // processEvents is called again until a load can start.
                session.items = holdItems;
                if(refreshTimer == null)
                {
                    refreshTimer = new Timer();
                    refreshTimer.schedule(new UiRefreshTimerTask(this), 0, 1200);
                }
            }
            else
            {
                session.items.clear();
                if(refreshTimer != null)
                {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }
        catch(Exception ex)
        {
            // A failure before the queue step leaves session.items as it was, so the next pass
            // tries those items again.
            messenger.showToast(R.string.err_update);
        }
    }
    
    /*
     * Применить изменения
     */
    public void refreshViews(byte mode)
    {
        // Before bindViews nothing happens here, including the paid-wait check.
        if(adapter == null) return;
        
        // Mode bits: 1 redraws and sets the auto reload, 2 updates the empty-list placeholder, and
        // 3 does both.
        if((mode & 1) == 1)
        {
            adapter.notifyDataSetChanged();
            if(session.statusList.orders != null && session.statusList.orders.size() > 0)
                setRefreshTimer((byte)1,(byte)1);
            else
                setRefreshTimer((byte)0,(byte)1);
        }
        
        if((mode & 2) == 2)
        {
            // The placeholder shows only when the list is empty and the loading view is hidden. A
            // null statusMessage means no load has finished, an empty one means a clean load with
            // no orders, and any other value is an error text.
            if(adapter.getCount() == 0 && session.statusList.orders != null && session.statusList.orders.size() == 0 && loadingView.getVisibility() == View.GONE)
            {   
                if(session.statusList.statusMessage == null)
                    holderText.setText(R.string.loading_still);
                else if(session.statusList.statusMessage.isEmpty())
                    holderText.setText(R.string.status_none);
                else
                    holderText.setText(session.statusList.statusMessage);
                // The retry action appears only with an error text; pressing it reloads through
                // RetryClickListener.
                holderAction.setVisibility((session.statusList.statusMessage == null || session.statusList.statusMessage.isEmpty())
                    ? View.GONE
                    : View.VISIBLE);
                holderView.setVisibility(View.VISIBLE);
            }
            else
            {
                holderView.setVisibility(View.GONE);
            }
        }
        
        // Runs on every redraw, so the paid-wait timer stops on the first tick after no order is
        // in "paywait".
        updatePaidTimer();
    }
    
    /*
     * Включить\выключить автоматическое обновление
     */
    public void setRefreshTimer(byte state, byte force)
    {
        // force values 0 and 1 both act, and any other value makes the call do nothing. A start
        // when the pair already exists is ignored, so repeated mode-1 redraws do not stack posts.
        // The first reload comes after 6000 ms, and then RefreshRunnable reposts every 12000 ms.
        if(state == 1)
        {
            if(force == 1 || force == 0)
            {
                if(refreshHandler == null || refreshRunnable == null)
                {
                    if(refreshHandler == null) refreshHandler = new Handler();
                    if(refreshRunnable == null) refreshRunnable = new RefreshRunnable(this);
                    refreshHandler.postDelayed(refreshRunnable, 6000);
                }
            }
        }
        else if(state == 0)
        {
            if(force == 1 || force == 0)
            {
                if(refreshHandler != null && refreshRunnable != null)
                {
                    refreshHandler.removeCallbacks(refreshRunnable);
                    // Also drops any other pending post on this handler. Both fields are then
                    // nulled, so the next start builds a fresh pair.
                    refreshHandler.removeCallbacksAndMessages(null);
                    refreshHandler = null;
                    refreshRunnable = null;
                }
            }
        }
    }
    
    /*
     * Отменить заказ
     */
    public void cancelOrder(int orderId, String comment)
    {
        // Ids of 0 or below never reach the server.
        if(orderId <= 0)
        {
            messenger.showToast(R.string.order_not_found);
            return;
        }
        
        RequestParams params = new RequestParams();
        params.setUrl("/status-cancel");
        params.addParam("userId", session.userId);
        params.addParam("orderId", orderId);
        // Without a comment the parameter is left out entirely.
        if(comment != null) params.addParam("comment", comment);
        
        // CancelOrderTask only reports the server's state text and leaves the list unchanged.
        new CancelOrderTask(this)
            .execute(params);
    }
    
    /*
     * Разместить элементы страницы
     */
    public void bindViews(View view)
    {
        // Must run before loading or refresh calls, which use the adapter and views found here.
        // Assumes session.statusList is set.
        pullLayout = (PullToRefreshLayout)view.findViewById(R.id.pullLayout);
        // A completed pull calls PullRefreshListener, which reloads every active order.
        ActionBarPullToRefresh.from((Activity)context).allChildrenArePullable()
            .listener(new PullRefreshListener(this))
            .setup(pullLayout);
        
        // The adapter wraps session.statusList.orders itself, so list edits show after
        // notifyDataSetChanged.
        adapter = new TaxiStatusAdapter(context, session.statusList.orders);
        
        listView = (ListView)view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        
        loadingView = (LinearLayout)view.findViewById(R.id.loading);
        holderView = (LinearLayout)view.findViewById(R.id.holder);
        holderText = (TextView)view.findViewById(R.id.holderText);
        holderAction = (TextView)view.findViewById(R.id.holderAction);
        holderAction.setOnClickListener(new RetryClickListener(this));
        
        // lastUpdate stays 0 until a status load finishes, so the first bind triggers a full load.
        // With an empty list, "+" becomes an empty id string and the request carries only userId.
        if(session.statusList.lastUpdate == 0)
            this.loadOrders("+");
        
        // Mode 2 only updates the placeholder; the list redraw follows when a load or event
        // arrives.
        this.refreshViews((byte)2);
    }
    
    /*
     * Добавить заказ
     */
    public void addOrder(String data)
    {
        try
        {
            // JsonSyntaxException is thrown on purpose so that empty input, a failed parse and
            // missing status names all end in the same order_not_found toast.
            if(data == null || data.isEmpty()) throw new JsonSyntaxException("json is null");
            Order order = gson.fromJson(data, Order.class);
            if(order == null) throw new JsonSyntaxException("order is null");
            if(session.tariffData == null || session.tariffData.statusNames == null || session.tariffData.statusNames.length == 0)
                throw new Exception("Status names is empty");
            
            // The local creation time is stamped in "yyyy-MM-dd HH:mm:ss" form, and the first
            // configured status name is used as the initial status.
            order.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru","RU")).format(System.currentTimeMillis()));
            order.setStatusName(session.tariffData.statusNames[0]);
            order.setTo(order.getTo());
            
            OrderCard items = new OrderCard();
            items.setOrder(order);
            
            ArrayList<OrderCard> orders = new ArrayList<OrderCard>(0);
            orders.add(items);
            
            // isFirst true puts a new order at the head of the list; an order already present is
            // replaced in place.
            mergeOrders(orders, true);
        }
        catch(Exception ex)
        {
            messenger.showToast(R.string.order_not_found);
        }
    }
    
    /*
     * Объединение заказов
     */
    public void mergeOrders(ArrayList<OrderCard> orders, boolean isFirst)
    {
        // An empty or null batch returns before any redraw.
        if(orders == null || orders.size() == 0) return;
        
        // Taken once before the loop, so when the list starts empty a batch holding the same id
        // twice adds it twice.
        boolean isEmpty = session.statusList.orders.size() == 0;
        int existIndex = -1;
        // A newly created OrderHistory is only held in this local variable.
        OrderHistory historyController = ((MainActivity)context).historyController;
        //Если контроллер истории не создан - создаём новый
        if(historyController == null) historyController = new OrderHistory(context);
        //Список заказов для добавления в историю заказов
        ArrayList<OrderCard> historyItems = new ArrayList<OrderCard>(0);
        
        Order receivedOrder;
        for(OrderCard item: orders)
        {
            //Полученный заказ
            receivedOrder = item.getOrder();
            existIndex = isEmpty ? -1 : indexOfOrder(receivedOrder.getOrderId());
            // A completed order goes to history and leaves the list, even if it was never shown.
            if(receivedOrder.isComplete())
            {
                historyItems.add(item);
                
                //Удаляем заказ из списка
                if(existIndex >= 0) session.statusList.orders.remove(existIndex);
            }
            else if(existIndex >= 0)
            {
                //Переносим признак isComingShown из прежнего элемента
                receivedOrder.isComingShown(session.statusList.orders.get(existIndex).getOrder().isComingShown());
                //Заменяем элемент в списке
                session.statusList.orders.set(existIndex, item);
            }
            else
            {
                //Новый заказ добавляем в начало или в конец списка
                if(isFirst)
                    session.statusList.orders.add(0, item);
                else
                    session.statusList.orders.add(item);
            }
            
            //Очищаем уведомления
            if(this.notificationManager != null)
                this.notificationManager.cancel(receivedOrder.getOrderId());
        }
        
        // Mode 3 redraws the list, updates the placeholder and rechecks both timers before any tab
        // switch.
        this.refreshViews((byte)3);
        // Tab 2 is selected only when the batch held at least one completed order.
        if(historyItems.size() > 0)
        {
            //Если были получены завершённые заказы - добавляем в историю
            historyController.addOrders(historyItems, true);
            //Переключение вкладки
            ((MainActivity)context).selectTab(2);
        }
    }
    
    /*
     * Флаг ручного обновления списка (pull-to-refresh)
     */
    public void setRefreshing(boolean refreshing)
    {
        this.refreshing = refreshing;
    }
    
    /*
     * Проверка на оплату
     */
    public void updatePaidTimer()
    {
        // Counts orders in status "paywait"; any count above zero keeps the timer running.
        int paidWaitCount = 0;
        if(session.statusList.orders != null && session.statusList.orders.size() > 0)
            for(OrderCard items: session.statusList.orders)
            {
                if(items.getOrder() != null)
                {
                    if(items.getOrder().getStatus().equals("paywait")) paidWaitCount++;
                }
            }
        
        if(paidWaitCount > 0)
        {
            if(paidWaitTimer == null)
            {
                paidWaitTimer = new Timer();
                // Ticks start at once and repeat every 1000 ms, each redrawing through
                // PaidWaitTimerTask on the UI thread.
                paidWaitTimer.schedule(new PaidWaitTimerTask(this), 0, 1000);
            }
        }
        else
        {
            if(paidWaitTimer != null)
            {
                paidWaitTimer.cancel();
                paidWaitTimer = null;
            }
        }
    }
    
    /*
     * Завершение заказа
     */
    public void completeOrder(int orderId) {
        // Ids of 0 or below only show a toast; no request is sent.
        if(orderId <= 0)
            messenger.showToast(R.string.order_not_found);
        else
        {
            RequestParams params = new RequestParams();
            params.setUrl("/status-complete");
            params.addParam("userId", session.userId);
            params.addParam("orderId", orderId);
            
            // CompleteOrderTask only reports the result, and the list changes on a later load.
            new CompleteOrderTask(this).execute(params);
        }
    }
    
    /*
     * Запрос заказов с сервера
     */
    public void loadOrders(String orderIds)
    {
        // Calls during a running load are dropped, not queued.
        if(loading) return;
        
        // "+" stands for every order already in the list. With ids 3 and 7 in the list, "+"
        // becomes "3,7". Without a "+" the ids pass through unchanged.
        if(orderIds != null && orderIds.contains("+"))
        {
            if(session.statusList.orders != null && session.statusList.orders.size() > 0)
            {
                String activeIds = "";
                for(OrderCard items : session.statusList.orders)
                    activeIds += (activeIds.isEmpty() ? "" : ",") + items.getOrder().getOrderId();
                orderIds = activeIds + (orderIds.equals("+") ? "" : ",") + orderIds;
            }
            else
            {
                // With no active orders the id string becomes empty, and the request then carries
                // no orderId.
                orderIds = "";
            }
        }
        
        RequestParams params = new RequestParams();
        params.setUrl("/status");
        params.addParam("userId", session.userId);
        if(orderIds != null && !orderIds.isEmpty())
            params.addParam("orderId", orderIds);
        
        // OrdersLoadTask calls showLoading in onPreExecute, so loading is set before this method
        // returns.
        new OrdersLoadTask(this).execute(params);
    }
    
    /*
     * Состояние загрузки (показ)
     */
    public void showLoading()
    {
        // While the loading view is visible, mode 2 keeps the placeholder hidden.
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        refreshViews((byte)2);
    }
    
    /*
     * Состояние загрузки (скрыть)
     */
    public void hideLoading(String message)
    {
        // Clearing the flag lets the next loadOrders call, or held notifications, go through.
        loading = false;
        loadingView.setVisibility(View.GONE);
        refreshViews((byte)2);
        
        // A clean load passes an empty message, so only errors and server state texts are shown.
        if(message != null && !message.isEmpty())
            messenger.showMessage(message);
    }
    
    /*
     * Отправка статуса /status-coming по заказу
     */
    public void notifyComing(int orderId)
    {
        // Ids of 0 or below never reach the server.
        if(orderId <= 0)
        {
            messenger.showToast(R.string.order_not_found);
            return;
        }
        
        RequestParams params = new RequestParams();
        params.setUrl("/status-coming");
        params.addParam("userId", session.userId);
        params.addParam("orderId", orderId);
        
        // ComingTask marks the order as coming on success and redraws the list.
        new ComingTask(this)
            .execute(params);
    }
    
    /*
     * Загрузка изображения такси
     */
    public void loadTaxiImage(int position)
    {
        try
        {
            // Each failed check, including an image that is already loaded, ends in the err_image
            // toast.
            if(session.statusList == null || session.statusList.orders.size() == 0) throw new Exception("List is null");
            if(session.statusList.orders.size() <= position) throw new Exception("Item is null");
            if(session.statusList.orders.get(position).getTaxi() == null || session.statusList.orders.get(position).getTaxi().getImage().isEmpty()) throw new Exception("Taxi is null");
            if(session.statusList.orders.get(position).getTaxi().getImageBitmap() != null) throw new Exception("Image already exists");
            
            // TaxiImageTask gets the row position and the address, and checks both again before
            // storing the bitmap.
            new TaxiImageTask(this, position)
                .execute(session.statusList.orders.get(position).getTaxi().getImage());
        }
        catch(Exception ex)
        {
            messenger.showToast(R.string.err_image);
        }
    }
}
