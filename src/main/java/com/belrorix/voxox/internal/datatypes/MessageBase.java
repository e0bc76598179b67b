/*
 * Immutable base for message values: every field is copied once from a builder in the constructor
 * and afterwards only exposed through getters. The builder takes a self-referencing type
 * parameter, so the setters declared here return the concrete subclass builder and subclass
 * setters can chain after them.
 */
package com.belrorix.voxox.internal.datatypes;

public abstract class MessageBase {
//region Variables
    private final String  title;
    private final String  subtitle;
    private final PhoneNumber category;
    private final int     priority;
    private final long    createdAt;
    private final long    updatedAt;
    private final int     level;
//endregion

//region Init
    protected MessageBase(MessageBaseBuilder<?> builder) {
        // Copies builder state at construction, so later builder changes do not reach this
        // instance. Fields never set stay null or 0.
        this.title    = builder.title;
        this.subtitle = builder.subtitle;
        this.category = builder.category;
        this.priority = builder.priority;
        this.createdAt= builder.createdAt;
        this.updatedAt= builder.updatedAt;
        this.level    = builder.level;
    }
//endregion

//region Public API
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public PhoneNumber getCategory() {
        return category;
    }

    public int getPriority() {
        return priority;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getLevel() {
        return level;
    }

//endregion

//region Builder
    public static abstract class MessageBaseBuilder<T extends MessageBaseBuilder<T>> {

        /**
         * title and subtitle are protected so subclass builders can read them directly; the other
         * fields are reachable only through the setters.
         */
        protected String  title;
        protected String  subtitle;
        private   PhoneNumber category;
        private   int     priority;
        private   long    createdAt;
        private   long    updatedAt;
        private   int     level;

        protected MessageBaseBuilder() {
        }

        public T setTitle(String title) {
            this.title = title;
            return self();
        }

        public T setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return self();
        }

        public T setCategory(PhoneNumber category) {
            this.category = category;
            return self();
        }

        public T setPriority(int priority) {
            this.priority = priority;
            return self();
        }

        public T setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
            return self();
        }

        public T setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
            return self();
        }

        public T setLevel(int level) {
            this.level = level;
            return self();
        }

        /**
         * Subclasses return their concrete builder here, and every setter returns it, so chains
         * keep the subclass type.
         */
        protected abstract T self();
    }
//endregion
}
