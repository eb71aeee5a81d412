/*
 * Read-only holder for a BannerDao list plus a coupon link and image; the field names match the
 * JSON keys, so renaming them breaks the mapping.
 */
package com.dalvitec.tseven.model;

import java.util.List;

public class MainInfoDao {
    private List<BannerDao> banner_list;
    private String coupon_url;
    private String coupon_img;

    public List<BannerDao> getBanner_list() {
        return banner_list;
    }

    public String getCoupon_url() {
        return coupon_url;
    }

    public String getCoupon_img() {
        return coupon_img;
    }
}
