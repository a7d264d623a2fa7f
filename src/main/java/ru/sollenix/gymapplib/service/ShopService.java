/*
 * Declares the Retrofit endpoints for the shop: an asynchronous GET that delivers the item
 * catalogue as a JSON array, and a form-encoded POST that sends an order as a version number plus
 * an order string. OrderRequest pairs a stored ShopOrder with the customer details entered at
 * checkout. Its nested Gson serializer turns that pair into one JSON object holding two views of
 * the same order, "order" and "ordercard", which both read from the same two sources.
 */
package ru.sollenix.gymapplib.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopOrder;
import ru.sollenix.gymapplib.shop.cart.CheckoutActivity;
import ru.sollenix.gymapplib.utils.Log;

public interface ShopService {

    /**
     * Base address for the two shop endpoints, whose paths below are relative to it.
     */
    String API_URL = "https://sportshop.example";
    int API_VERSION = 1;

    /**
     * Because the method returns void and takes a Callback, Retrofit runs the request
     * asynchronously and delivers the parsed JSON array to the callback.
     */
    @GET("/_webadmin_phpMyAdmin-4.4.15.1-all-languages/r.php")
    void getShopItems(Callback<JsonArray> callback);

    String DEV_GYM_APP = "https://dev.trainer-portal.example/api";

    @FormUrlEncoded
    @POST("/order/send/")
    void sendOrder(@Field("api_version") int apiVersion,
                   @Field("order") String order,
                   Callback<JsonObject> callback);

    /**
     * Holds the two sources the serializer reads; it has no getters, so the nested Serializer
     * reaches the private fields directly.
     */
    class OrderRequest {

        private ShopOrder mShopOrder;
        private CheckoutActivity.OrderInfo mOrderInfo;

        public OrderRequest(ShopOrder shopOrder, CheckoutActivity.OrderInfo orderInfo) {
            this.mShopOrder = shopOrder;
            this.mOrderInfo = orderInfo;
        }

        public static class Serializer implements JsonSerializer<OrderRequest> {

            @Override
            public JsonElement serialize(OrderRequest src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject result = new JsonObject();

                JsonObject order = makeOrder(src);
                result.add("order", order);
                JsonObject orderCard = makeOrderCard(src);
                result.add("ordercard", orderCard);

                Log.e("ShopService", "json: " + result.toString());

                return result;
            }

            /**
             * SimpleDateFormat keeps mutable state, so one Serializer instance should not format
             * dates on several threads at once; it yields day.month.four-digit-year text.
             */
            private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            /**
             * Flat summary of the order: the order's own fields (date, id, status, sum) are mixed
             * with the contact fields from checkout.
             */
            private JsonObject makeOrder(OrderRequest src) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("date", sdf.format(src.mShopOrder.getBirthday()));
                jsonObject.addProperty("clientOrderId", src.mShopOrder.getId());
                jsonObject.addProperty("status", src.mShopOrder.getStatusString());
                jsonObject.addProperty("city", src.mOrderInfo.city);
                jsonObject.addProperty("customer_name", src.mOrderInfo.name);
                jsonObject.addProperty("phone_number", src.mOrderInfo.phone);
                jsonObject.addProperty("sum", src.mShopOrder.getSum());
                jsonObject.addProperty("note", src.mOrderInfo.note);
                return jsonObject;
            }

            private JsonObject makeOrderCard(OrderRequest src) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("status", src.mShopOrder.getStatusString());
                jsonObject.addProperty("city", src.mOrderInfo.city);
                jsonObject.addProperty("customer_name", src.mOrderInfo.name);
                jsonObject.addProperty("e-mail", src.mOrderInfo.email);

                // One JSON object per OrderItem; an order with no items yields an empty "items"
                // array rather than a missing key.
                JsonArray jsonArray = new JsonArray();
                for (OrderItem orderItem : src.mShopOrder.getOrderItems()) {
                    JsonObject orderItemJson = new JsonObject();
                    ShopItem shopItem = orderItem.getShopItem();
                    orderItemJson.addProperty("name", shopItem.getName());
                    // "price" is the catalogue unit price from ShopItem, while "totalcostperitem"
                    // below comes from the OrderItem's own sum, so for 3 units at 100 it would
                    // carry 300 if getSum multiplies amount by price.
                    orderItemJson.addProperty("price", shopItem.getPrice());
                    orderItemJson.addProperty("quantity", orderItem.getAmount());
                    orderItemJson.addProperty("flavor", orderItem.getChosenFlavor());
                    orderItemJson.addProperty("totalcostperitem", orderItem.getSum());
                    jsonArray.add(orderItemJson);
                }
                jsonObject.add("items", jsonArray);

                // The order total is repeated here so that "ordercard" can be read on its own
                // without "order".
                jsonObject.addProperty("totalcostperorder", src.mShopOrder.getSum());
                jsonObject.addProperty("note", src.mOrderInfo.note);
                jsonObject.addProperty("date", sdf.format(src.mShopOrder.getBirthday()));
                jsonObject.addProperty("phone_number", src.mOrderInfo.phone);
                return jsonObject;
            }
        }
    }
}
