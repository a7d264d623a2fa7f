/*
 * Implements a shop catalog item as a mutable id and name pair, with value equality on both
 * fields.
 */
package ru.sollenix.gymapplib.db.entity.shop;

public class ShopCatalog implements IShopItem {

    private long id;
    private String name;

    /**
     * Leaves id at 0 and name null; the setters then fill them in.
     */
    public ShopCatalog() {
    }

    public ShopCatalog(long id, String name) {
        this.id = id;
        this.name = name;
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

    /**
     * Two catalogs are equal only when they are of the same class with equal ids and equal names,
     * and two null names count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShopCatalog shopCatalog = (ShopCatalog) o;

        if (id != shopCatalog.id) return false;
        return name != null ? name.equals(shopCatalog.name) : shopCatalog.name == null;

    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its upper and lower halves, then mixes in the
     * name. For example, id 1 with a null name gives 31 * 1 + 0 = 31. Because both equals and
     * hashCode read the mutable fields, changing them while the object sits in a HashSet or is a
     * HashMap key makes it unfindable there.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ShopCatalog{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
