/*
 * Holds playlist controller settings, built with a fluent Builder. The Builder's defaults are loop
 * off, NTP sync off, and no parent ID or initial index. build() copies the four builder values
 * into a new options object. The object's public fields can still be reassigned afterwards.
 */
package application.controllers;

public class PlaylistControllerOptions {
    public boolean loop;
    public boolean ntpSync;
    public String supportingItemsParentID;
    /**
     * This is an Integer rather than an int, so null can stand for "no index given"; null is the
     * Builder's default.
     */
    public Integer initialIndex;

    public static class Builder {
        private boolean loop;
        private boolean ntpSync;
        private String supportingItemsParentID;
        private Integer initialIndex;

        public Builder(){
            loop = false;
            ntpSync = false;
            supportingItemsParentID = null;
            initialIndex = null;
        }

        public Builder setLoop(boolean aLoop) {
            this.loop = aLoop;
            return this;
        }

        public Builder setNtpSync(boolean aNtpSync) {
            this.ntpSync = aNtpSync;
            return this;
        }

        public Builder setSupportingItemsParentID(String mSupportingItemsParentID) {
            this.supportingItemsParentID = mSupportingItemsParentID;
            return this;
        }

        public Builder setInitialIndex(Integer mInitialIndex) {
            this.initialIndex = mInitialIndex;
            return this;
        }

        /**
         * Each call makes a separate options object, so one builder can produce several, and later
         * setter calls do not affect objects already built.
         */
        public PlaylistControllerOptions build() {
            return new PlaylistControllerOptions(this);
        }
    }

    private PlaylistControllerOptions(Builder builder) {
        this.loop = builder.loop;
        this.ntpSync = builder.ntpSync;
        this.supportingItemsParentID = builder.supportingItemsParentID;
        this.initialIndex = builder.initialIndex;
    }
}
