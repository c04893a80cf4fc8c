/*
 * Describes one tray for Gson mapping and Android parcelling, holding an optional Product plus a
 * quantity as text and a minimum base quantity as a Long. writeToParcel and the Parcel constructor
 * move the same fields in the same order, with the product nested as its own Parcelable. isEmpty
 * treats a tray as empty whenever it lacks an id or a product.
 */
package com.torsalix.bbinstant.core.machine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Tray implements Parcelable {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("containerId")
    @Expose
    private String containerId;

    @SerializedName("lockcode")
    @Expose
    private String lockcode;

    @SerializedName("quantity")
    @Expose
    private String quantity;
    @SerializedName("product")
    @Expose
    private Product product;

    @SerializedName("containerStatus")
    @Expose
    private String containerStatus;

    /**
     * minBaseQuantity is a boxed Long, unlike the product's primitives, so a missing JSON key or a
     * parcelled null stays null and callers must check before unboxing.
     */
    @SerializedName("minBaseQuantity")
    @Expose
    private Long minBaseQuantity;

    @SerializedName("productSource")
    @Expose
    private String productSource;

    public Tray () { }

    /**
     * Read order must match writeToParcel field for field; the Product class loader lets readValue
     * find Product.CREATOR, so the nested product, and in turn its own nutrients, are rebuilt.
     */
    protected Tray(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        containerId = (String) in.readValue(String.class.getClassLoader());
        lockcode = (String) in.readValue(String.class.getClassLoader());
        quantity = (String) in.readValue(String.class.getClassLoader());
        product = (Product) in.readValue(Product.class.getClassLoader());
        containerStatus = (String) in.readValue(String.class.getClassLoader());
        minBaseQuantity = (Long) in.readValue(Long.class.getClassLoader());
        productSource = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<Tray> CREATOR = new Creator<Tray>() {
        @Override
        public Tray createFromParcel(Parcel in) {
            return new Tray(in);
        }

        @Override
        public Tray[] newArray(int size) {
            return new Tray[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(containerId);
        dest.writeValue(lockcode);
        dest.writeValue(quantity);
        // A null product is written as a null value and comes back null, which keeps an empty tray
        // empty after unparceling; a non-null product comes back with checkoutQty reset to 0.
        dest.writeValue(product);
        dest.writeValue(containerStatus);
        dest.writeValue(minBaseQuantity);
        dest.writeValue(productSource);
    }

    public String getContainerId() {
        return containerId;
    }

    public String getContainerStatus() {
        return containerStatus;
    }

    public String getId() {
        return id;
    }

    public String getLockcode() {
        return lockcode;
    }

    public Long getMinBaseQuantity() {
        return minBaseQuantity;
    }

    public String getName() {
        return name;
    }

    public Product getProduct() {
        return product;
    }

    public String getProductSource() {
        return productSource;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * A tray with id "A1" and no product is empty, and so is one with a product but no id; only a
     * tray with both set is not. quantity plays no part, so a tray with quantity "0" and both id
     * and product set is not empty.
     */
    public boolean isEmpty() {
        return null == id || null == product;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setContainerStatus(String containerStatus) {
        this.containerStatus = containerStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLockcode(String lockcode) {
        this.lockcode = lockcode;
    }

    public void setMinBaseQuantity(Long minBaseQuantity) {
        this.minBaseQuantity = minBaseQuantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setProductSource(String productSource) {
        this.productSource = productSource;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
