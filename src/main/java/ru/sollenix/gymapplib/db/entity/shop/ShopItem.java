/*
 * Shop product record with string constants for its table and columns, a price, catalog and brand
 * links, availability and visibility flags, and a list of flavors. Flavors also travel as one
 * semicolon-separated string: the ten-argument constructor and parseFlavors split it into the
 * list, and getStringFlavors joins it back. The nested Serializer lets Gson build an item from a
 * JSON object. It derives the id from the name's hash, strips markup from the description, and
 * keeps -1 catalog and brand ids when those values throw NumberFormatException. Items sort by id
 * alone but are equal only when every field matches.
 */
package ru.sollenix.gymapplib.db.entity.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ru.sollenix.gymapplib.utils.Log;

public class ShopItem implements Serializable, IShopItem, Comparable<ShopItem> {

    public static final String TABLE_NAME = "SHOP_ITEM";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String PHOTO_URL = "PHOTO_URL";
    public static final String PRICE = "PRICE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String CATALOG_ID = "CATALOG_ID";
    public static final String BRAND_ID = "BRAND_ID";
    public static final String AVAILABLE = "AVAILABLE";
    public static final String VISIBLE = "VISIBLE";
    public static final String FLAVORS = "FLAVORS";

    private long id;
    private String name;
    private String photoUrl;
    private int price;
    private String description;
    /**
     * -1 is the starting value for catalogId and brandId, and the Serializer leaves it in place
     * when the JSON value is not numeric.
     */
    private long catalogId = -1;
    private long brandId = -1;
    private boolean available;
    private boolean visible;
    /**
     * Null rather than empty when no flavors were given, because parseFlavors creates the list
     * only on its first token.
     */
    private List<String> flavors;

    public ShopItem() {
    }

    /**
     * flavors arrives as one semicolon-separated string and is split through parseFlavors; null or
     * empty input leaves the list null.
     */
    public ShopItem(long id, String name, String photoUrl, int price, String description, long catalogId, long brandId, boolean available, boolean visible, String flavors) {
        this.id = id;
        this.name = name;
        this.photoUrl = photoUrl;
        this.price = price;
        this.description = description;
        this.catalogId = catalogId;
        this.brandId = brandId;
        this.available = available;
        this.visible = visible;
        parseFlavors(flavors);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(long catalogId) {
        this.catalogId = catalogId;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<String> getFlavors() {
        return flavors;
    }

    public void setFlavors(List<String> flavors) {
        this.flavors = flavors;
    }

    /**
     * Appends instead of replacing: calling it on an item that already has flavors adds the new
     * tokens after the old ones. StringTokenizer skips empty tokens, so "a;;b;" yields [a, b].
     */
    public void parseFlavors(String flavors) {
        if (flavors == null || flavors.isEmpty()) return;
        StringTokenizer st = new StringTokenizer(flavors, ";");
        while (st.hasMoreElements()) {
            String fl = st.nextElement().toString();
            // Creating the list here, per token, means input made only of separators such as ";;"
            // leaves flavors null.
            if (this.flavors == null) {
                this.flavors = new ArrayList<>();
            }
            this.flavors.add(fl);
        }
    }

    /**
     * Inverse of parseFlavors: [a, b] becomes "a;b;" with a trailing separator, which parseFlavors
     * skips on the way back. A null or empty list gives "". A flavor that itself contains a
     * semicolon comes back as two entries after a round trip.
     */
    public String getStringFlavors() {
        String s = "";
        if (flavors == null || flavors.isEmpty()) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        for (String fl : flavors) {
            sb.append(fl);
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Orders by id ascending: ids 3 vs 7 give -1, 7 vs 3 give 1, equal ids give 0, and a null
     * argument gives 1. Only the id is compared, so two items with the same id and different
     * prices compare as 0 while equals returns false.
     */
    @Override
    public int compareTo(ShopItem another) {
        if (another != null && getId() <= another.getId()) {
            return getId() < another.getId() ? -1 : 0;
        }
        return 1;
    }

    /**
     * All ten fields must match, and the flavor lists must hold the same strings in the same
     * order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShopItem shopItem = (ShopItem) o;

        if (id != shopItem.id) return false;
        if (price != shopItem.price) return false;
        if (catalogId != shopItem.catalogId) return false;
        if (brandId != shopItem.brandId) return false;
        if (available != shopItem.available) return false;
        if (visible != shopItem.visible) return false;
        if (name != null ? !name.equals(shopItem.name) : shopItem.name != null) return false;
        if (photoUrl != null ? !photoUrl.equals(shopItem.photoUrl) : shopItem.photoUrl != null)
            return false;
        if (description != null ? !description.equals(shopItem.description) : shopItem.description != null)
            return false;
        return flavors != null ? flavors.equals(shopItem.flavors) : shopItem.flavors == null;

    }

    @Override
    public int hashCode() {
        // Hash covers the same ten fields as equals in 31-multiplier form, folding each long by
        // xoring its upper and lower 32 bits.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (photoUrl != null ? photoUrl.hashCode() : 0);
        result = 31 * result + price;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (catalogId ^ (catalogId >>> 32));
        result = 31 * result + (int) (brandId ^ (brandId >>> 32));
        result = 31 * result + (available ? 1 : 0);
        result = 31 * result + (flavors != null ? flavors.hashCode() : 0);
        result = 31 * result + (visible ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ShopItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", price=" + price +
                ", description='" + description + '\'' +
                ", catalogId=" + catalogId +
                ", brandId=" + brandId +
                ", available=" + available +
                ", visible=" + visible +
                ", flavors=" + flavors +
                '}';
    }

    /**
     * Gson deserializer building a ShopItem from a JSON object. The keys name, photo_url, price,
     * description and available are read with get and no presence check, so each must be in the
     * object. flavor is optional.
     */
    public static class Serializer implements JsonDeserializer<ShopItem> {

        @Override
        public ShopItem deserialize(JsonElement jsonObject, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject json = jsonObject.getAsJsonObject();
            ShopItem shopItem = new ShopItem();

            String name = json.get("name").getAsString();
            // The id is String.hashCode of the name widened to long, so items with the same name
            // share an id and the id can be negative; e.g. name "a" gives 97.
            shopItem.setId(name.hashCode());
            shopItem.setName(name);

            // Every item built here is marked visible; no visibility value is read from the JSON.
            shopItem.setVisible(true);
            shopItem.setPhotoUrl(json.get("photo_url").getAsString());
            shopItem.setPrice(json.get("price").getAsInt());
            // Cleans the description in order: removes every slash, then anything shaped like
            // <...>, then entities like &amp;, then any leftover "<![", then drops everything from
            // the first "CDATA" on. Slashes go first, so "</p>" becomes "<p>" and the tag pattern
            // removes it. Example: "<p>Whey &amp; oats</p>" becomes "<p>Whey &amp; oats<p>", then
            // "Whey &amp; oats", then "Whey  oats" with two spaces.
            shopItem.setDescription(json.get("description").getAsString()
                    .replaceAll("/", "")
                    .replaceAll("\\<.*?>", "")
                    .replaceAll("&.*?;", "")
                    .replaceAll("\\<\\!\\[", "")
                    .split("CDATA")[0]);
            // Only NumberFormatException is caught here: a non-numeric catalog_id is logged and
            // catalogId keeps its -1 default.
            try {
                long catalogId = json.get("catalog_id").getAsLong();
                shopItem.setCatalogId(catalogId);
            } catch (NumberFormatException e) {
                Log.e("ShopItem", e.toString());
            }
            // Same rule for brand_id: a non-numeric value is logged and brandId stays at -1.
            try {
                long brandId = json.get("brand_id").getAsLong();
                shopItem.setBrandId(brandId);
            } catch (NumberFormatException e) {
                Log.e("ShopItem", e.toString());
            }
            shopItem.setAvailable(json.get("available").getAsBoolean());
            // flavor is optional: a missing key or a non-array value gives null here, and flavors
            // is then left null.
            JsonArray jsonFlavors = json.has("flavor") && json.get("flavor").isJsonArray() ? json.getAsJsonArray("flavor") : null;
            // An empty array is treated like a missing one, so flavors stays null rather than
            // becoming an empty list.
            if (jsonFlavors != null && jsonFlavors.size() > 0) {
                List<String> flavors = new ArrayList<>(jsonFlavors.size());
                for (JsonElement el : jsonFlavors) {
                    // Each array element is read as a string, and the list keeps the JSON array's
                    // order.
                    flavors.add(el.getAsString());
                }
                shopItem.setFlavors(flavors);
            }
            return shopItem;
        }
    }
}
