/*
 * Describes a product for JSON mapping through Gson and for passing between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor move the same fields in the same order
 * using writeValue and readValue, which tag each value with its type so null Strings survive the
 * trip. checkoutQty is kept apart from both of these paths.
 */
package com.torsalix.bbinstant.core.machine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Product implements Parcelable {
    public Product() {}

    @SerializedName("productid")
    @Expose
    private String productid;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("category")
    @Expose
    private String category;

    @SerializedName("price")
    @Expose
    private String price;

    @SerializedName("weight")
    @Expose
    private String weight;

    @SerializedName("ingridents")
    @Expose
    private String ingridents;

    /**
     * discountPercentage and isWeightInconsistent are primitives, so a missing JSON key leaves
     * them at 0 and false rather than null.
     */
    @SerializedName("discountPercentage")
    @Expose
    private long discountPercentage;

    /**
     * Nested Nutrients object; Gson fills it from a JSON object under this key, and it is
     * parcelled as a Parcelable value inside this product.
     */
    @SerializedName("nutrients")
    @Expose
    private Nutrients nutrients;

    @SerializedName("isWeightInconsistent")
    @Expose
    private boolean isWeightInconsistent;

    @SerializedName("masterPrice")
    @Expose
    private String masterPrice;

    @SerializedName("measurement")
    @Expose
    private String measurement;

    @SerializedName("dietaryType")
    @Expose
    private String dietaryType;

    @SerializedName("temperatureType")
    @Expose
    private String temperatureType;

    @SerializedName("productSource")
    @Expose
    private String productSource;

    @SerializedName("labelImage")
    @Expose
    private String labelImage;


    private int checkoutQty;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later value into the wrong field. For example, if name
     * were written before productid, productid would receive the name text, and a Long or Boolean
     * landing on a String field fails its cast.
     */
    protected Product(Parcel in) {
        productid = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        description = (String) in.readValue(String.class.getClassLoader());
        image = (String) in.readValue(String.class.getClassLoader());
        category = (String) in.readValue(String.class.getClassLoader());
        price = (String) in.readValue(String.class.getClassLoader());
        weight = (String) in.readValue(String.class.getClassLoader());
        ingridents = (String) in.readValue(String.class.getClassLoader());
        // readValue returns a boxed Long that is unboxed into the primitive field; writeToParcel
        // always writes the boxed primitive, so the value read back is never null. The same holds
        // for isWeightInconsistent below.
        discountPercentage = (Long) in.readValue(Long.class.getClassLoader());
        // Passing the Nutrients class loader lets readValue locate Nutrients.CREATOR to rebuild
        // the nested object; a null nutrients is written as a null value and read back as null.
        nutrients = (Nutrients) in.readValue(Nutrients.class.getClassLoader());
        isWeightInconsistent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        masterPrice = (String) in.readValue(String.class.getClassLoader());
        measurement = (String) in.readValue(String.class.getClassLoader());
        dietaryType = (String) in.readValue(String.class.getClassLoader());
        temperatureType = (String) in.readValue(String.class.getClassLoader());
        productSource = (String) in.readValue(String.class.getClassLoader());
        labelImage = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the name CREATOR when recreating a Product from
     * a Parcel, so its name and modifiers must stay as they are.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(productid);
        dest.writeValue(name);
        dest.writeValue(description);
        dest.writeValue(image);
        dest.writeValue(category);
        dest.writeValue(price);
        dest.writeValue(weight);
        dest.writeValue(ingridents);
        dest.writeValue(discountPercentage);
        dest.writeValue(nutrients);
        dest.writeValue(isWeightInconsistent);
        dest.writeValue(masterPrice);
        dest.writeValue(measurement);
        dest.writeValue(dietaryType);
        dest.writeValue(temperatureType);
        dest.writeValue(productSource);
        dest.writeValue(labelImage);
    }

    public String getCategory() {
        return category;
    }

    public int getCheckoutQty() {
        return checkoutQty;
    }

    public String getDescription() {
        return description;
    }

    public String getDietaryType() {
        return dietaryType;
    }

    /**
     * Boxes the primitive field, so the result is never null; a product whose JSON had no discount
     * returns 0.
     */
    public Long getDiscountPercentage() {
        return discountPercentage;
    }

    public String getImage() {
        return image;
    }

    public String getIngridents() {
        return ingridents;
    }

    public Boolean getIsWeightInconsistent() {
        return isWeightInconsistent;
    }

    public String getLabelImage() {
        return labelImage;
    }

    public String getMasterPrice() {
        return masterPrice;
    }

    public String getMeasurement() {
        return measurement;
    }

    public String getName() {
        return name;
    }

    public Nutrients getNutrients() {
        return nutrients;
    }

    public String getPrice() {
        return price;
    }

    public String getProductSource() {
        return productSource;
    }

    public String getProductid() {
        return productid;
    }

    public String getTemperatureType() {
        return temperatureType;
    }

    public String getWeight() {
        return weight;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Sets the quantity kept only on this instance; it does not travel through the Parcel.
     */
    public void setCheckoutQty(int checkoutQty) {
        this.checkoutQty = checkoutQty;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDietaryType(String dietaryType) {
        this.dietaryType = dietaryType;
    }

    /**
     * Unboxes the argument into a primitive field, so passing null throws a NullPointerException
     * instead of clearing the value.
     */
    public void setDiscountPercentage(Long discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIngridents(String ingridents) {
        this.ingridents = ingridents;
    }

    /**
     * Same unboxing as setDiscountPercentage: a null argument throws rather than storing false.
     */
    public void setIsWeightInconsistent(Boolean isWeightInconsistent) {
        this.isWeightInconsistent = isWeightInconsistent;
    }

    public void setLabelImage(String labelImage) {
        this.labelImage = labelImage;
    }

    public void setMasterPrice(String masterPrice) {
        this.masterPrice = masterPrice;
    }

    public void setMeasurement(String measurement) {
        this.measurement = measurement;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNutrients(Nutrients nutrients) {
        this.nutrients = nutrients;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductSource(String productSource) {
        this.productSource = productSource;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setTemperatureType(String temperatureType) {
        this.temperatureType = temperatureType;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
