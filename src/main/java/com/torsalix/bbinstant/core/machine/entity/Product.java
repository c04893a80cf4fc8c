package com.torsalix.bbinstant.core.machine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import c.b.b.w.FieldExposed;
import c.b.b.w.FieldAlias;

/**
 * Product parceled as a fixed sequence of values. writeToParcel and the Parcel constructor must
 * list the fields in exactly the same order, or every later field is read into the wrong slot.
 */
@Keep
public class Product implements Parcelable {
    public Product() {}

    @FieldAlias("productid")
    @FieldExposed
    private String productid;

    @FieldAlias("name")
    @FieldExposed
    private String name;

    @FieldAlias("description")
    @FieldExposed
    private String description;

    @FieldAlias("image")
    @FieldExposed
    private String image;

    @FieldAlias("category")
    @FieldExposed
    private String category;

    @FieldAlias("price")
    @FieldExposed
    private String price;

    @FieldAlias("weight")
    @FieldExposed
    private String weight;

    /**
     * The misspelled alias is the key as it stands, and matching is done on it.
     */
    @FieldAlias("ingridents")
    @FieldExposed
    private String ingridents;

    /**
     * This is a primitive long, so it is 0 when absent. The boxed getter therefore never returns
     * null.
     */
    @FieldAlias("discountPercentage")
    @FieldExposed
    private long discountPercentage;

    @FieldAlias("nutrients")
    @FieldExposed
    private Nutrients nutrients;

    /**
     * This is a primitive boolean, so it defaults to false when absent.
     */
    @FieldAlias("isWeightInconsistent")
    @FieldExposed
    private boolean isWeightInconsistent;

    @FieldAlias("masterPrice")
    @FieldExposed
    private String masterPrice;

    @FieldAlias("measurement")
    @FieldExposed
    private String measurement;

    @FieldAlias("dietaryType")
    @FieldExposed
    private String dietaryType;

    @FieldAlias("temperatureType")
    @FieldExposed
    private String temperatureType;

    @FieldAlias("productSource")
    @FieldExposed
    private String productSource;

    @FieldAlias("labelImage")
    @FieldExposed
    private String labelImage;


    /**
     * Not annotated and not parceled, so it never comes from the external data, and a copy rebuilt
     * from a Parcel starts at 0.
     */
    private int checkoutQty;

    /**
     * Reads back in the order writeToParcel writes. Each readValue returns the boxed type that
     * writeValue stored.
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
        // Cast to Long and unboxed into a long. This relies on writeToParcel always having written
        // a non-null boxed long.
        discountPercentage = (Long) in.readValue(Long.class.getClassLoader());
        // The Nutrients class loader lets readValue find Nutrients.CREATOR for the nested value. A
        // null nutrients round-trips as null.
        nutrients = (Nutrients) in.readValue(Nutrients.class.getClassLoader());
        // Unboxed into a boolean, which relies on the written value being the non-null boxed
        // primitive.
        isWeightInconsistent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        masterPrice = (String) in.readValue(String.class.getClassLoader());
        measurement = (String) in.readValue(String.class.getClassLoader());
        dietaryType = (String) in.readValue(String.class.getClassLoader());
        temperatureType = (String) in.readValue(String.class.getClassLoader());
        productSource = (String) in.readValue(String.class.getClassLoader());
        labelImage = (String) in.readValue(String.class.getClassLoader());
    }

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

    /**
     * Each writeValue tags the value's type, so null Strings and the nested Nutrients survive the
     * round trip. checkoutQty is deliberately absent from the sequence.
     */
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
     * Boxes the primitive, so the result is never null.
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

    /**
     * Boxes the primitive, so the result is never null.
     */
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
     * The argument is unboxed into a long, so it must not be null.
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
     * The argument is unboxed into a boolean, so it must not be null.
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
