// Stand-in for the Box Android SDK's BoxAndroidOAuthData (not served here): the served
// BoxOAuthToken, parcelable so that the sign-in screen can hand it back.
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.dao.BoxOAuthToken;

import java.util.HashMap;
import java.util.Map;

public class BoxAndroidOAuthData extends BoxOAuthToken implements Parcelable {
	public static final Parcelable.Creator<BoxAndroidOAuthData> CREATOR = new Parcelable.Creator<BoxAndroidOAuthData>() {
		public BoxAndroidOAuthData createFromParcel(Parcel in) {
			Map<String, Object> map = new HashMap<String, Object>();
			in.readMap(map, getClass().getClassLoader());
			return new BoxAndroidOAuthData(map);
		}

		public BoxAndroidOAuthData[] newArray(int size) {
			return new BoxAndroidOAuthData[size];
		}
	};

	public BoxAndroidOAuthData() {
	}

	public BoxAndroidOAuthData(Map<String, Object> map) {
		super(map);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(properties());
	}
}
