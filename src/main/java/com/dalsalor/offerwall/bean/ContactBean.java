/*
 * Plain holder for phone, email and address strings. Email and address have getters and setters,
 * while phone can only be set. Unlike most beans here, it is not Serializable.
 */
package com.dalsalor.offerwall.bean;

public class ContactBean {
    private String phone;
    private String email;
    private String address;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
