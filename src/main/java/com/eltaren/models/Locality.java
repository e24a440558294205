/*
 * Describes a named locality with an id, a display name, coordinates and a zone id. It is built
 * from server JSON or from a Parcel. Besides the raw latitude and longitude, it keeps an android
 * Location with the same coordinates, which is rebuilt from them rather than parcelled. Address
 * uses it both in its JSON parsing and in its parcelling.
 */
package com.eltaren.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class Locality implements Parcelable {

    public String id;
    public String displayName;
    /**
     * These package-private coordinates are copied into location only at construction, so changing
     * them later does not update location.
     */
    double latitude;
    double longitude;
    public Location location;
    public String zoneId;

    public Locality(Parcel in) {
        this.id = in.readString();
        this.displayName = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        // The empty provider name means this Location only holds coordinates.
        this.location = new Location("");
        this.location.setLatitude(this.latitude);
        this.location.setLongitude(this.longitude);
        this.zoneId = in.readString();
    }

    public Locality(String id, String displayName, double latitude, double longitude, String zoneId) {
        super();
        this.id = id;
        this.displayName = displayName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoneId = zoneId;
        this.location = new Location("");
        this.location.setLatitude(this.latitude);
        this.location.setLongitude(this.longitude);
    }

    /**
     * id and display_name are required, while each coordinate defaults to 0.0 and zone_id is
     * optional. Any failure returns null, which Address.fromJson passes on as the address's
     * locality.
     */
    public static Locality fromJson(JSONObject obj){
        //{"id": 1, "display_name": "HSR Layout, Bangalore", "latitude": 12.9349, "longitude": 77.6466}
        Locality result;
        try {
            // getString also accepts a numeric id and returns its text, so an id of 1 becomes "1".
            String id = obj.getString("id");
            String displayName = obj.getString("display_name");
            double lat = obj.optDouble("latitude", 0.0);
            double lon = obj.optDouble("longitude", 0.0);
            Location loc = new Location("");
            loc.setLatitude(lat);
            loc.setLongitude(lon);
            String zoneId = obj.optString("zone_id");
            result = new Locality(id, displayName, lat, lon, zoneId);
        } catch (Exception e) {
            MyApplication.logMessage("Locality::fromJSON() Error init'ing from JSON ");
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Builds a tab-indented, multi-line text of the id, name, latitude and longitude; zoneId is
     * not included.
     */
    public String describe() {
        String result = "";
        if ( this != null ) {
            result += "\n\t loc_id : " + this.id;
            result += "\n\t loc_name : " + displayName;
            result += "\n\t lat : " + latitude;
            result += "\n\t lon : " + longitude;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Address.toString includes this text, for example "1-HSR Layout, Bangalore".
        return id + "-" + displayName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: id, name, latitude, longitude, zoneId.
        dest.writeString(this.id);
        dest.writeString(this.displayName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.zoneId);
    }

    public static final Parcelable.Creator<Locality> CREATOR
            = new Parcelable.Creator<Locality>() {
        public Locality fromParcel(Parcel in) {
            return new Locality(in);
        }
        public Locality[] newLocalityArray(int size) {
            return new Locality[size];
        }
        @Override
        public Locality createFromParcel(Parcel source) {
            return fromParcel(source);
        }
        @Override
        public Locality[] newArray(int size) {
            return newLocalityArray(size);
        }
    };
}
