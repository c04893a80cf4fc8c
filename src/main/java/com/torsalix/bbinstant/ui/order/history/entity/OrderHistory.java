/*
 * Holds one order-history record as Gson maps it from JSON, with nested line items and payment
 * transactions, and lets it travel between Android components as a Parcelable. Gson fills fields
 * by their @SerializedName keys, while the Parcel constructors and writeToParcel methods flatten
 * and rebuild the same state field by field in a fixed order. OrderHistory writes its item and
 * transaction lists as arrays of nested Parcelables, so the Item and Transactions CREATORs are
 * used when the outer record is read back. Apart from getType, which substitutes an empty string
 * for null, accessors pass stored values through unchanged.
 */
package com.torsalix.bbinstant.ui.order.history.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class OrderHistory implements Parcelable {
    /**
     * The Android framework reads this public static field by name to rebuild instances;
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * whose slots are all null.
     */
    public static final Creator CREATOR = new Creator() {
        public OrderHistory createFromParcel(Parcel in) {
            return new OrderHistory(in);
        }

        public OrderHistory[] newArray(int size) {
            return new OrderHistory[size];
        }
    };
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("amount")
    private double amount;
    @Expose
    @SerializedName("paymentMode")
    private String paymentMode;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Arrives as a JSON boolean but travels through a Parcel as an int, as writeToParcel shows.
     */
    @Expose
    @SerializedName("picked")
    private boolean picked;
    @Expose
    @SerializedName("discountApplied")
    private double discountApplied;
    @Expose
    @SerializedName("creditUsed")
    private double creditUsed;
    @Expose
    @SerializedName("creditGiven")
    private double creditGiven;
    /**
     * Either list may be null when the JSON has no such key, and the Parcel round trip keeps that
     * null.
     */
    @Expose
    @SerializedName("items")
    private List<Item> items;
    @Expose
    @SerializedName("transactions")
    private List<Transactions> transactions;
    @Expose
    @SerializedName("priorUnpaidDue")
    private double priorUnpaidDue;
    @Expose
    @SerializedName("paidAsOfThisOrder")
    private double paidAsOfThisOrder;
    @Expose
    @SerializedName("duePaid")
    private double duePaid;
    @Expose
    @SerializedName("balanceAsOfThisOrder")
    private double balanceAsOfThisOrder;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("dsName")
    private String dsName;
    @Expose
    @SerializedName("machineLocation")
    private String machineLocation;
    @Expose
    @SerializedName("lob")
    private String lob;
    /**
     * Read through getType, which never returns null, unlike every other accessor in this class.
     */
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Gson can create an instance through this no-arg constructor before filling fields; keys
     * missing from the JSON leave strings and lists null, doubles 0.0 and picked false.
     */
    public OrderHistory() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel values carry no names,
     * so adding, removing or reordering a field in one method without the other shifts every later
     * read onto the wrong data.
     */
    public OrderHistory(Parcel in) {
        this.id = in.readString();
        this.date = in.readString();
        this.amount = in.readDouble();
        this.paymentMode = in.readString();
        this.status = in.readString();
        // Any stored int other than 1 reads back as false; writeToParcel only writes 1 or 0.
        this.picked = in.readInt() == 1;
        this.discountApplied = in.readDouble();
        this.creditUsed = in.readDouble();
        this.creditGiven = in.readDouble();
        // readArrayList rebuilds each element from the class name written with it, using this
        // class loader to resolve Item, and returns a new ArrayList rather than the list that was
        // written.
        this.items = in.readArrayList(Item.class.getClassLoader());
        // Same as items, with the loader resolving the nested Transactions class.
        this.transactions = in.readArrayList(Transactions.class.getClassLoader());
        this.priorUnpaidDue = in.readDouble();
        this.paidAsOfThisOrder = in.readDouble();
        this.duePaid = in.readDouble();
        this.balanceAsOfThisOrder = in.readDouble();
        this.city = in.readString();
        this.dsName = in.readString();
        this.machineLocation = in.readString();
        this.lob = in.readString();
        this.type = in.readString();
    }

    /**
     * Stores both lists by reference, so later changes to a list passed in show through getItems
     * and getTransactions.
     */
    public OrderHistory(String id, String date, double amount, String paymentMode, String status, boolean picked,
            double discountApplied, double creditUsed, double creditGiven, List<Item> items,
            List<Transactions> transactions, double priorUnpaidDue, double paidAsOfThisOrder, double duePaid,
            double balanceAsOfThisOrder, String city, String dsName, String machineLocation, String lob, String type) {
        this.id = id;
        this.date = date;
        this.amount = amount;
        this.paymentMode = paymentMode;
        this.status = status;
        this.picked = picked;
        this.discountApplied = discountApplied;
        this.creditUsed = creditUsed;
        this.creditGiven = creditGiven;
        this.items = items;
        this.transactions = transactions;
        this.priorUnpaidDue = priorUnpaidDue;
        this.paidAsOfThisOrder = paidAsOfThisOrder;
        this.duePaid = duePaid;
        this.balanceAsOfThisOrder = balanceAsOfThisOrder;
        this.city = city;
        this.dsName = dsName;
        this.machineLocation = machineLocation;
        this.lob = lob;
        this.type = type;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored here; nested elements go through writeArray, which records each element's
     * class name before that element's own writeToParcel output.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.date);
        dest.writeDouble(this.amount);
        dest.writeString(this.paymentMode);
        dest.writeString(this.status);
        // Encodes the boolean as 1 or 0, the form the Parcel constructor turns back with == 1.
        dest.writeInt(this.picked ? 1 : 0);
        dest.writeDouble(this.discountApplied);
        dest.writeDouble(this.creditUsed);
        dest.writeDouble(this.creditGiven);
        // a null list is written as a null array, which readArrayList turns back into null
        dest.writeArray(this.items == null ? null : this.items.toArray());
        // toArray copies the list into an Object[] so writeArray can write each Transactions
        // element as a Parcelable.
        dest.writeArray(this.transactions == null ? null : this.transactions.toArray());
        // These four doubles follow the two arrays, so they are only read correctly once both
        // lists have been consumed in full.
        dest.writeDouble(this.priorUnpaidDue);
        dest.writeDouble(this.paidAsOfThisOrder);
        dest.writeDouble(this.duePaid);
        dest.writeDouble(this.balanceAsOfThisOrder);
        dest.writeString(this.city);
        dest.writeString(this.dsName);
        dest.writeString(this.machineLocation);
        dest.writeString(this.lob);
        dest.writeString(this.type);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getPaymentMode() {
        return this.paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public boolean isPicked() {
        return this.picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getDiscountApplied() {
        return this.discountApplied;
    }

    public void setDiscountApplied(double discountApplied) {
        this.discountApplied = discountApplied;
    }

    public double getCreditUsed() {
        return this.creditUsed;
    }

    public void setCreditUsed(double creditUsed) {
        this.creditUsed = creditUsed;
    }

    public double getCreditGiven() {
        return this.creditGiven;
    }

    public void setCreditGiven(double creditGiven) {
        this.creditGiven = creditGiven;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this record.
     */
    public List<Item> getItems() {
        return this.items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<Transactions> getTransactions() {
        return this.transactions;
    }

    public void setTransactions(List<Transactions> transactions) {
        this.transactions = transactions;
    }

    public double getPriorUnpaidDue() {
        return this.priorUnpaidDue;
    }

    public void setPriorUnpaidDue(double priorUnpaidDue) {
        this.priorUnpaidDue = priorUnpaidDue;
    }

    public double getPaidAsOfThisOrder() {
        return this.paidAsOfThisOrder;
    }

    public void setPaidAsOfThisOrder(double paidAsOfThisOrder) {
        this.paidAsOfThisOrder = paidAsOfThisOrder;
    }

    public double getDuePaid() {
        return this.duePaid;
    }

    public void setDuePaid(double duePaid) {
        this.duePaid = duePaid;
    }

    public double getBalanceAsOfThisOrder() {
        return this.balanceAsOfThisOrder;
    }

    public void setBalanceAsOfThisOrder(double balanceAsOfThisOrder) {
        this.balanceAsOfThisOrder = balanceAsOfThisOrder;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDsName() {
        return this.dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public String getMachineLocation() {
        return this.machineLocation;
    }

    public void setMachineLocation(String machineLocation) {
        this.machineLocation = machineLocation;
    }

    public String getLob() {
        return this.lob;
    }

    public void setLob(String lob) {
        this.lob = lob;
    }

    /**
     * Turns a null type into "", so callers can compare or show it without a null check; the field
     * itself stays null and is still written to a Parcel as null.
     */
    public String getType() {
        return this.type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * One line item of an order; the outer record's readArrayList rebuilds each one through this
     * class's CREATOR.
     */
    @Keep
    public static class Item implements Parcelable {
        public static final Creator CREATOR = new Creator() {
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("name")
        private String name;
        /**
         * Held as a double, so a fractional quantity from JSON is kept as it is.
         */
        @Expose
        @SerializedName("quantity")
        private double quantity;
        @Expose
        @SerializedName("price")
        private double price;
        @Expose
        @SerializedName("unitPrice")
        private double unitPrice;
        @Expose
        @SerializedName("mrp")
        private double mrp;
        @Expose
        @SerializedName("image")
        private String image;

        public Item() {
        }

        /**
         * Must read in the same order writeToParcel writes: id, name, quantity, price, unitPrice,
         * mrp, image.
         */
        public Item(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.quantity = in.readDouble();
            this.price = in.readDouble();
            this.unitPrice = in.readDouble();
            this.mrp = in.readDouble();
            this.image = in.readString();
        }

        /**
         * Arguments map one-to-one onto fields in declaration order, unlike the Transactions
         * constructor below.
         */
        public Item(String id, String name, double quantity, double price, double unitPrice, double mrp, String image) {
            this.id = id;
            this.name = name;
            this.quantity = quantity;
            this.price = price;
            this.unitPrice = unitPrice;
            this.mrp = mrp;
            this.image = image;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes the seven fields in the order the Parcel constructor reads them; flags is
         * ignored.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeDouble(this.quantity);
            dest.writeDouble(this.price);
            dest.writeDouble(this.unitPrice);
            dest.writeDouble(this.mrp);
            dest.writeString(this.image);
        }

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getQuantity() {
            return this.quantity;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getPrice() {
            return this.price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getUnitPrice() {
            return this.unitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public double getMrp() {
            return this.mrp;
        }

        public void setMrp(double mrp) {
            this.mrp = mrp;
        }

        public String getImage() {
            return this.image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * One payment record holding two order ids, a date, four amounts and a payment mode, parcelled
     * in a fixed field order of its own.
     */
    @Keep
    public static class Transactions implements Parcelable {
        public static final Creator CREATOR = new Creator() {
            public Transactions createFromParcel(Parcel in) {
                return new Transactions(in);
            }

            public Transactions[] newArray(int size) {
                return new Transactions[size];
            }
        };
        @Expose
        @SerializedName("paidOrderId")
        private String paidOrderId;
        @Expose
        @SerializedName("dueOrderId")
        private String dueOrderId;
        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("paidAmount")
        private double paidAmount;
        @Expose
        @SerializedName("originalDue")
        private double originalDue;
        /**
         * The key keeps the lowercase "o" in "Fromother"; Gson matches it exactly, so changing its
         * case would leave this field at 0.0.
         */
        @Expose
        @SerializedName("amountPaidFromotherMode")
        private double amountPaidFromotherMode;
        @Expose
        @SerializedName("amountPaidFromWallet")
        private double amountPaidFromWallet;
        @Expose
        @SerializedName("paymentMode")
        private String paymentMode;

        public Transactions() {
        }

        /**
         * Reads amountPaidFromotherMode before amountPaidFromWallet, matching writeToParcel rather
         * than the constructor's argument order.
         */
        public Transactions(Parcel in) {
            this.paidOrderId = in.readString();
            this.dueOrderId = in.readString();
            this.date = in.readString();
            this.paidAmount = in.readDouble();
            this.originalDue = in.readDouble();
            this.amountPaidFromotherMode = in.readDouble();
            this.amountPaidFromWallet = in.readDouble();
            this.paymentMode = in.readString();
        }

        /**
         * The wallet amount comes before the other-mode amount in this argument list, the reverse
         * of field and Parcel order, and both are doubles, so a swap is not caught by the
         * compiler; for example new Transactions(p, d, dt, 100, 150, 30, 70, m) sets
         * amountPaidFromWallet to 30 and amountPaidFromotherMode to 70.
         */
        public Transactions(String paidOrderId, String dueOrderId, String date, double paidAmount, double originalDue,
                double amountPaidFromWallet, double amountPaidFromotherMode, String paymentMode) {
            this.paidOrderId = paidOrderId;
            this.dueOrderId = dueOrderId;
            this.date = date;
            this.paidAmount = paidAmount;
            this.originalDue = originalDue;
            this.amountPaidFromotherMode = amountPaidFromotherMode;
            this.amountPaidFromWallet = amountPaidFromWallet;
            this.paymentMode = paymentMode;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes paymentMode last, after the four doubles, in the same order the Parcel
         * constructor reads them.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.paidOrderId);
            dest.writeString(this.dueOrderId);
            dest.writeString(this.date);
            dest.writeDouble(this.paidAmount);
            dest.writeDouble(this.originalDue);
            dest.writeDouble(this.amountPaidFromotherMode);
            dest.writeDouble(this.amountPaidFromWallet);
            dest.writeString(this.paymentMode);
        }

        public String getPaidOrderId() {
            return this.paidOrderId;
        }

        public void setPaidOrderId(String paidOrderId) {
            this.paidOrderId = paidOrderId;
        }

        public String getDueOrderId() {
            return this.dueOrderId;
        }

        public void setDueOrderId(String dueOrderId) {
            this.dueOrderId = dueOrderId;
        }

        public String getDate() {
            return this.date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public double getPaidAmount() {
            return this.paidAmount;
        }

        public void setPaidAmount(double paidAmount) {
            this.paidAmount = paidAmount;
        }

        public double getOriginalDue() {
            return this.originalDue;
        }

        public void setOriginalDue(double originalDue) {
            this.originalDue = originalDue;
        }

        public double getAmountPaidFromotherMode() {
            return this.amountPaidFromotherMode;
        }

        public void setAmountPaidFromotherMode(double amountPaidFromotherMode) {
            this.amountPaidFromotherMode = amountPaidFromotherMode;
        }

        public double getAmountPaidFromWallet() {
            return this.amountPaidFromWallet;
        }

        public void setAmountPaidFromWallet(double amountPaidFromWallet) {
            this.amountPaidFromWallet = amountPaidFromWallet;
        }

        public String getPaymentMode() {
            return this.paymentMode;
        }

        public void setPaymentMode(String paymentMode) {
            this.paymentMode = paymentMode;
        }
    }
}
