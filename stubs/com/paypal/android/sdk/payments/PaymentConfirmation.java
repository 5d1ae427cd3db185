// Stand-in for the PayPal Android SDK's PaymentConfirmation (the real SDK is not served here).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** Made by a test from the confirmation JSON it wants the result intent to carry. */
public class PaymentConfirmation implements Parcelable {
    private final String json;

    public PaymentConfirmation(String json) {
        this.json = json;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
