// Stand-in for the payment terminal SDK's StaffMember (com.adyen.library), an SDK no registry
// serves: one row of the SDK's staff table, as StaffManagementDAO reads and writes it.
package com.adyen.library;

public class StaffMember {

    private long pin;
    private String name;
    private byte[] picture;
    private int mke;
    private int moto;
    private int refund;
    private int admin;

    public long getPin() {
        return pin;
    }

    public void setPin(long pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    public int getMke() {
        return mke;
    }

    public void setMke(int mke) {
        this.mke = mke;
    }

    public int getMoto() {
        return moto;
    }

    public void setMoto(int moto) {
        this.moto = moto;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }
}
