/*
 * Immutable call-log entry adding a uid and missed, seen, incoming and blocked flags to the fields
 * held by MessageBase. Both builders share one generic BuilderBase whose setters return the
 * concrete builder type through self(). build() turns a null title or subtitle into an empty
 * string, then requires a non-null uid. withSeen makes an updated copy: Builder(SimpleCall) loads
 * every field, and only seen is changed.
 */
package com.belrorix.voxox.internal.datatypes;

import android.util.Log;

public final class SimpleCall extends MessageBase {

    private final String uid;
    private final boolean missed;
    private final boolean seen;
    private final boolean incoming;
    private final boolean blocked;

    protected SimpleCall(BuilderBase<?> b) {
        super(b);
        uid = b.uid;
        missed = b.missed;
        seen = b.seen;
        incoming = b.incoming;
        blocked = b.blocked;
    }

    public String getUid() {
        return uid;
    }

    public boolean isMissed() {
        return missed;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public SimpleCall withSeen(boolean seen) {
        // The copy goes through build() again; because uid, title and subtitle are copied from a
        // call that already passed, that check does not reject it.
        return new SimpleCall.Builder(this).setSeen(seen).build();
    }

    @Override
    public String toString() {
        // Uses the same label mapping as RecordedCall: title as to, subtitle as from, priority as
        // DB id, updatedAt as duration and level as type; the flags print as true or false.
        return "SimpleCall { " + "{to : " + getTitle() + "} " + "{from : " + getSubtitle() + "} "
                + "{remote Phone Number : " + getCategory() + "} " + "{DB id : " + getPriority()
                + "} " + "{timestamp : " + getCreatedAt() + "} " + "{Duration : " + getUpdatedAt()
                + "} " + "{type : " + getLevel() + "} " + "{uid : " + getUid() + "} "
                + "{Missed : " + isMissed() + "} " + "{mSeen : " + isSeen() + "} "
                + "{Incoming : " + isIncoming() + "} " + "{Blocked : " + isBlocked() + "} ";
    }

    public static abstract class BuilderBase<T extends BuilderBase<T>> extends
            MessageBaseBuilder<T> {

        private String uid;
        /**
         * Each flag is false when its setter is not called.
         */
        private boolean missed, seen, incoming, blocked;

        protected BuilderBase() {
            super();
        }

        public T setUid(String uid) {
            this.uid = uid;
            return self();
        }

        public T setMissed(boolean missed) {
            this.missed = missed;
            return self();
        }

        public T setSeen(boolean seen) {
            this.seen = seen;
            return self();
        }

        public T setIncoming(boolean incoming) {
            this.incoming = incoming;
            return self();
        }

        public T setBlocked(boolean blocked) {
            this.blocked = blocked;
            return self();
        }

        public SimpleCall build() {
            if (title == null) {
                super.setTitle("");
            }

            if (subtitle == null) {
                super.setSubtitle("");
            }

            SimpleCall m = new SimpleCall(this);

            // uid has no default, so a builder that never called setUid always ends here: the
            // values are logged under the SimpleCall tag and IllegalStateException is thrown.
            if (m.getTitle() == null || m.getSubtitle() == null || m.getUid() == null) {
                Log.e("SimpleCall", "build() : " + m.getTitle() + " : " + m.getSubtitle() + " : "
                        + m.getUid());
                throw new IllegalStateException();
            }

            return m;
        }
    }

    public static class Builder extends BuilderBase<Builder> {
        public Builder() {
            super();
        }

        /**
         * Copies every MessageBase field and every flag of sc, so the copy differs only in setters
         * called afterwards.
         */
        protected Builder(SimpleCall sc) {
            super();
            self().setTitle(sc.getTitle()).setSubtitle(sc.getSubtitle()).setCategory(sc.getCategory())
                    .setPriority(sc.getPriority()).setCreatedAt(sc.getCreatedAt())
                    .setUpdatedAt(sc.getUpdatedAt()).setLevel(sc.getLevel()).setUid(sc.getUid())
                    .setMissed(sc.isMissed()).setSeen(sc.isSeen()).setIncoming(sc.isIncoming())
                    .setBlocked(sc.isBlocked());
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
