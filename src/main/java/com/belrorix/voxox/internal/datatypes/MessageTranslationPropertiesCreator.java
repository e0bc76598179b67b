/*
 * Rebuilds MessageTranslationProperties from a Parcel through its Parcel constructor and allocates
 * typed arrays of it. The untyped Parcelable.Creator methods delegate to the typed ones.
 */
package com.belrorix.voxox.internal.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageTranslationPropertiesCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public MessageTranslationProperties fromParcel(Parcel source) {
        return new MessageTranslationProperties(source);
    }

    public MessageTranslationProperties[] createArray(int size) {
        return new MessageTranslationProperties[size];
    }
}
