/*
 * Shop brand record holding id, name and photo URL, plus string constants for its table and
 * columns. A Gson annotation maps the JSON key photo_url onto photoUrl, while id and name use
 * their field names. Equality and hashing cover all three fields.
 */
package ru.sollenix.gymapplib.db.entity.shop;

import com.google.gson.annotations.SerializedName;

public class ShopBrand implements IShopItem {

    public static final String TABLE_NAME = "SHOP_BRAND";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String PHOTO_URL = "PHOTO_URL";

    private long id;
    private String name;
    /**
     * Gson reads and writes this field under the key photo_url instead of the Java field name.
     */
    @SerializedName("photo_url")
    private String photoUrl;

    public ShopBrand() {
    }

    public ShopBrand(long id, String name, String photoUrl) {
        this.id = id;
        this.name = name;
        this.photoUrl = photoUrl;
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

    /**
     * Value equality over id, name and photoUrl with null-safe string checks; two brands sharing
     * an id but differing in name are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShopBrand shopBrand = (ShopBrand) o;

        if (id != shopBrand.id) return false;
        if (name != null ? !name.equals(shopBrand.name) : shopBrand.name != null) return false;
        return photoUrl != null ? photoUrl.equals(shopBrand.photoUrl) : shopBrand.photoUrl == null;

    }

    @Override
    public int hashCode() {
        // Hash mixes the same three fields equals checks, folding the long id into an int by
        // xoring its halves.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (photoUrl != null ? photoUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ShopBrand{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                '}';
    }
}
