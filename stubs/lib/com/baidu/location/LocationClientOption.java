// Stand-in for the Baidu location options: takes the values the app sets and keeps none; the
// stand-in client does not act on them.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy; Baidu also has Battery_Saving, Device_Sensors.
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
