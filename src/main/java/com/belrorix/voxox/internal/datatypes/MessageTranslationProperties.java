/*
 * Mutable, Parcelable translation settings: an enabled flag, a translation quota, original and
 * target languages, display and fallback languages, and which message direction translation
 * covers. appliesTo combines the enabled flag with the scope to decide whether a message of a
 * given direction is covered. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order.
 */
package com.belrorix.voxox.internal.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrorix.voxox.internal.datatypes.Message2.Direction;

public class MessageTranslationProperties implements Parcelable {
    //region statics
    public static final Creator<MessageTranslationProperties> CREATOR = new MessageTranslationPropertiesCreator();

    private int maxTranslations;
    private int usedTranslations;
    private boolean enabled;
    private String originalLanguage;
    private String translationLanguage;
    private String displayLanguage;
    private String fallbackLanguage;
    private Direction translationScope;
    //endregion

    //region Constructors
    public MessageTranslationProperties() {
        // resetDefaults sets the flag, display and fallback languages and scope. The quota
        // counters then start at -1 and the original and translation languages at "", which
        // resetDefaults leaves untouched.
        resetDefaults();
        this.maxTranslations = -1;
        this.usedTranslations = -1;
        this.originalLanguage = "";
        this.translationLanguage = "";
    }
    //endregion

    //region get/set API

    public int getMaxTranslations() {
        return maxTranslations;
    }

    public int getUsedTranslations() {
        return usedTranslations;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public String getTranslationLanguage() {
        return translationLanguage;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public String getFallbackLanguage() {
        return fallbackLanguage;
    }

    public Direction getTranslationScope() {
        return translationScope;
    }

    public void setMaxTranslations(int maxTranslations) {
        this.maxTranslations = maxTranslations;
    }

    public void setUsedTranslations(int usedTranslations) {
        this.usedTranslations = usedTranslations;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }
    public void setTranslationLanguage(String translationLanguage) {
        this.translationLanguage = translationLanguage;
    }
    public void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }
    public void setFallbackLanguage(String fallbackLanguage) {
        this.fallbackLanguage = fallbackLanguage;
    }

    public void setTranslationScope(Direction translationScope) {
        this.translationScope = translationScope;
    }

    /**
     * Maps an ordinal to a Direction; an index outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setTranslationScopeByIndex(int index) {
        this.translationScope = Direction.values()[index];
    }

    //endregion

    //region Public API
    public boolean isAllScope() {
        return translationScope == Direction.ALL;
    }

    /**
     * Only a positive maximum counts as a limit, so the default -1 and a value of 0 both report no
     * limit.
     */
    public boolean hasLimit() {
        return getMaxTranslations() > 0;
    }

    /**
     * Always false when disabled. When enabled, ALL scope matches any direction; otherwise the
     * argument must equal the scope. For example, enabled with scope ALL returns true for every
     * argument, null included.
     */
    public boolean appliesTo(Direction messageDirection) {
        boolean result = false;
        if (isEnabled()) {
            result = isAllScope();
            if (!result) {
                result = messageDirection == getTranslationScope();
            }
        }
        return result;
    }

    /**
     * Resets only the enabled flag, display and fallback languages, and scope; quota counters and
     * original and translation languages keep their values.
     */
    public void resetDefaults() {
        setEnabled(false);
        setDisplayLanguage("en");
        setFallbackLanguage("es");
        setTranslationScope(Direction.ALL);
    }
    //endregion

    //region Parcelable
    MessageTranslationProperties(Parcel parcel) {
        // Reads in the same order writeToParcel writes. enabled travels as 1 or 0 and the scope as
        // its ordinal, so the field order here and in writeToParcel must change together.
        this.maxTranslations = parcel.readInt();
        this.usedTranslations = parcel.readInt();
        this.enabled = parcel.readInt() == 1;
        this.originalLanguage = parcel.readString();
        this.translationLanguage = parcel.readString();
        this.displayLanguage = parcel.readString();
        this.fallbackLanguage = parcel.readString();
        this.translationScope = Direction.values()[parcel.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(maxTranslations);
        parcel.writeInt(usedTranslations);
        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeString(originalLanguage);
        parcel.writeString(translationLanguage);
        parcel.writeString(displayLanguage);
        parcel.writeString(fallbackLanguage);
        // ordinal() throws NullPointerException if the scope was set to null.
        parcel.writeInt(translationScope.ordinal());
    }
    //endregion
}
