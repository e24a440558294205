package com.eltaren.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One dish line of an order: the dish name, its quantity and its cost, kept as the server sent
 * them. Parcelled inside Order.
 */
public class ListItem implements Parcelable {

    public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel parcel) {
            return new ListItem(parcel);
        }

        @Override
        public ListItem[] newArray(int i) {
            return new ListItem[i];
        }
    };

    public String name;
    public String quantity;
    public String price;

    public ListItem(String name, String quantity, String price) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ListItem(Parcel parcel) {
        name = parcel.readString();
        quantity = parcel.readString();
        price = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(quantity);
        parcel.writeString(price);
    }
}
