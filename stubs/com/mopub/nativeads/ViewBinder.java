// Stand-in for com.mopub.nativeads.ViewBinder (ad SDK: the ad layout and the ids of its parts).
package com.mopub.nativeads;

public class ViewBinder {

    final int layoutId;
    final int titleId;
    final int mainImageId;
    final int iconImageId;
    final int callToActionId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        callToActionId = builder.callToActionId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId;
        private int mainImageId;
        private int iconImageId;
        private int callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
