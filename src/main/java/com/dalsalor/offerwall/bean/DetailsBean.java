/*
 * Item detail record that extends BaseCompatBean, so it inherits Serializable and the private
 * checked flag. It holds a name, description, price, image, count, status and extra data, each
 * through a plain getter and setter. Price and status are kept as strings rather than numbers, and
 * count is the only int field.
 */
package com.dalsalor.offerwall.bean;

public class DetailsBean extends BaseCompatBean {
    private String name;        //名称
    private String description; //介绍
    private String price;
    private String image;
    private int count;
    private String status;      //领取状态
    private String extra;       //附加数据

    // 名称
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //介绍
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCount() {
        return count;
    }

    /**
     * count defaults to 0 when never set.
     */
    public void setCount(int count) {
        this.count = count;
    }

    // 领取状态
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
