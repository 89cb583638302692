package com.talrito.zhiweibao.model.eventBus;

/**
 * Event: a new location fix. address is shown ("" while locating), address1 is sent with an SOS,
 * cs is the city.
 */
public class updateMyAddress {
    private String address;
    private String address1;
    private String cs;

    public updateMyAddress(String address, String address1, String cs) {
        this.address = address;
        this.address1 = address1;
        this.cs = cs;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress1() {
        return address1;
    }

    public String getCs() {
        return cs;
    }
}
