/*
 * Holds a delivery address with its locality, coordinates, landmark and type. It is built from a
 * server JSON object or from a Parcel, and can be written back to a Parcel in the same field
 * order. createListItem binds a list view to it, and delete sends a delete request and then
 * notifies the registered listener. Equality and hash code depend only on the id.
 */
package com.eltaren.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.eltaren.customViews.AddressListItem;
import com.eltaren.network.RequestAddressDelete;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class Address implements Parcelable {

	/**
	 * Notified by delete after the delete request is queued; it may be null, in which case delete
	 * only sends the request.
	 */
	protected AddressListener listener;

	public String id;
	public Locality locality;
	public String name;
	public String address;
	public String landmark;
	public LatLng latLng;
	public int type;
	/**
	 * Holds the view made by the latest createListItem call; it stays null until that method runs.
	 */
	public AddressListItem listItem;
	public Address(String id, String name, String address, Locality locality, LatLng latLng, String landmark, int type) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.locality = locality;
		this.latLng = latLng;
		this.landmark = landmark;
		this.type = type;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Address(Parcel in) {
		// The order must match writeToParcel exactly: id, name, address, locality, latitude,
		// longitude, landmark, type.
		this.id = in.readString();
		this.name = in.readString();
		this.address = in.readString();
		this.locality = in.readParcelable(Locality.class.getClassLoader());
		// Java evaluates arguments left to right, so the first double read becomes the latitude,
		// matching the write order.
		this.latLng = new LatLng(in.readDouble(), in.readDouble());
		this.landmark = in.readString();
		this.type = in.readInt();
	}

	/**
	 * Requires the keys id, address_name, address and locality; a missing one throws and the
	 * method returns null. Landmark defaults to an empty string, type to 0 and each coordinate to
	 * 0.0. Locality.fromJson returns null on its own failure, so the result can have a null
	 * locality without failing here.
	 */
	public static Address fromJson(JSONObject obj){
		MyApplication.logMessage("Address::fromJSON() input = " + obj);
		Address result;
		try {
			String id = obj.getString("id");
			String addressName = obj.getString("address_name");
			String addressString = obj.getString("address");
			String landmark = obj.optString("landmark", "");
			int type = obj.optInt("type", 0);
			double lat = obj.optDouble("latitude", 0.0);
			double lon = obj.optDouble("longitude", 0.0);
			LatLng latlng = new LatLng(lat, lon);
			Locality loc;
			JSONObject localityJsonObj = obj.getJSONObject("locality");
			loc = Locality.fromJson(localityJsonObj);
			result = new Address(id, addressName, addressString, loc, latlng, landmark, type);
		} catch (Exception e) {
			MyApplication.logMessage("Address::fromJSON() Error init'ing from JSON ");
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public AddressListItem createListItem(Context context) {
		listItem = new AddressListItem(context, this);
		return listItem;
	}

	public interface AddressListener {
		void onAddressChanged(Address address);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object addrObj) {
		boolean result = false;
		if (!(addrObj instanceof Address)) {
			result = false;
		} else {
			Address addrToCompare = (Address) addrObj;
			// Two addresses with the same id but different text count as equal, which matches
			// hashCode using only the id.
			result = id.equals(addrToCompare.id);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public void delete() {
		// The listener is called right after the request is queued, without waiting for the server
		// to answer.
		new RequestAddressDelete(id, null).execute();
		if (listener != null) {
			listener.onAddressChanged(this);
		}
	}

	@Override
	public String toString() {
		return id + "-" + name +"-" + address + "-" + locality;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeParcelable(locality, flags);
		// latLng must be non-null here, because both coordinates are read from it.
		dest.writeDouble(latLng.latitude);
		dest.writeDouble(latLng.longitude);
		dest.writeString(landmark);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<Address> CREATOR
		= new Parcelable.Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel source) {
			return new Address(source);
		}
		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	public void setListener(AddressListener listener) {
		this.listener = listener;
	}
}
